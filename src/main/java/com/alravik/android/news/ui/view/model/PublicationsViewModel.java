/*
 * Keeps an ordered list of selected publication ids, loaded from PreferencesManager when
 * constructed, capped at five and free of duplicates. Adding, moving and removing change the list
 * in memory, then tell each registered ModelChangedListener which indices were affected. Nothing
 * is saved until updatePreferences writes the list back together with its first id.
 */
package com.alravik.android.news.ui.view.model;

import android.content.Context;

import com.alravik.android.news.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class PublicationsViewModel {

    /**
     * Only addPropertyId checks this limit.
     */
    public static final int MAXIMUM_SELECTED_PROPERTIES = 5;

    private List<Integer> propertyIds;
    private List<ModelChangedListener> modelChangedListeners;

    public PublicationsViewModel(Context context) {
        propertyIds = PreferencesManager.getSelectedPublicationsList(context);
        modelChangedListeners = new ArrayList();
    }

    public void addModelChangedListener(ModelChangedListener listener) {
        modelChangedListeners.add(listener);
    }

    public void removeModelChangedListener(ModelChangedListener listener) {
        modelChangedListeners.remove(listener);
    }

    /**
     * Returns false and notifies no one when five ids are already held or the id is already
     * present; with [3, 7], adding 7 fails and adding 9 gives [3, 7, 9].
     */
    public boolean addPropertyId(int id) {
        if (propertyIds.size() < MAXIMUM_SELECTED_PROPERTIES &&
                !propertyIds.contains(id)) {
            propertyIds.add(id);
            for (ModelChangedListener listener : modelChangedListeners) {
                listener.onEntryAdded();
            }
            return true;
        } else return false;
    }

    public void moveIdToIndex(int id, int newIndex) {
        if (propertyIds.contains(id)) {
            int oldIndex = propertyIds.indexOf(id);
            // The int argument makes this a removal by position, not by value.
            propertyIds.remove(oldIndex);
            // newIndex counts positions after the removal; moving 3 in [3, 7, 9] to 2 gives [7, 9,
            // 3] and reports (0, 2).
            propertyIds.add(newIndex, id);
            for (ModelChangedListener listener : modelChangedListeners) {
                listener.onEntryMoved(oldIndex, newIndex);
            }
        }
    }

    public void removePropertyId(int id) {
        if (propertyIds.contains(id)) {
            // The index is taken before removal so listeners learn where the entry used to be.
            int index = propertyIds.indexOf(id);
            propertyIds.remove(index);
            for (ModelChangedListener listener : modelChangedListeners) {
                listener.onEntryRemoved(index);
            }
        }
    }

    public int getPropertyIdAtIndex(int index) {
        // An index at or past the end yields -1 instead of throwing.
        if (index < propertyIds.size()) {
            return propertyIds.get(index);
        } else {
            return -1;
        }
    }

    public List<Integer> getPropertyIds() {
        // Returns the live list, so edits made through it reach no listener.
        return propertyIds;
    }

    public boolean containsId(int id) {
        return propertyIds.contains(id);
    }

    public int size() {
        return propertyIds.size();
    }

    public void updatePreferences(Context context) {
        PreferencesManager.setSelectedPublicationsList(context, propertyIds);

        // The first id becomes the selected publication; an empty list stores -1.
        if (propertyIds.size() > 0) {
            PreferencesManager.setPublicationsSelectedId(context, propertyIds.get(0));
        } else {
            PreferencesManager.setPublicationsSelectedId(context, -1);
        }
    }

    public interface ModelChangedListener {
        void onEntryRemoved(int index);

        void onEntryMoved(int oldIndex, int newIndex);

        void onEntryAdded();
    }

}
