/*
 * Flattens a set of LocalProperty entries into one RecyclerView list of state header rows and
 * publication name rows. Each name row has a checkbox that shows whether PublicationsViewModel
 * contains that row's site id. processData sorts the set and fills two structures indexed by
 * position: statesAndNames for each row's text and positionToIdMap for each row's id.
 * getItemViewType, onBindViewHolder and isDividerEligible all read those two structures. A tap on
 * a name row goes to that holder's OnPublicationClickListener, which toggles the checkbox and then
 * reports the site id to the PublicationClickListener registered on the adapter.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.ui.view.model.PublicationsViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddPublicationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_STATE = 1;
    private static final int ITEM_VIEW_TYPE_NAME = 2;
    /**
     * Marker stored in positionToIdMap for header positions, kept apart from the site ids of name
     * rows as long as no site id equals Integer.MIN_VALUE.
     */
    private static final int STATE_ID = Integer.MIN_VALUE;

    private List<String> statesAndNames;
    private Map<Integer, Integer> positionToIdMap;
    private PublicationClickListener publicationClickListener;
    private PublicationsViewModel model;

    public AddPublicationsAdapter(Context context, Set<LocalProperty> publications, PublicationsViewModel model) {
        processData(publications);
        this.model = model;
    }

    /**
     * True for a name row directly followed by a header, which is the last name row of every state
     * group except the final one. With rows [StateA, Pub1, Pub2, StateB, Pub3], position 2 gives
     * true. Position 1 gives false because position 2 is a name, and position 4 gives false
     * because it is the last row.
     */
    public boolean isDividerEligible(int position) {
        Integer thisIs = positionToIdMap.get(position);
        Integer nextIs = positionToIdMap.get(position+1);

        return (thisIs == null || thisIs != STATE_ID)
            && position < positionToIdMap.size() - 1
            && nextIs != null && nextIs == STATE_ID;
    }

    public void setPublicationClickListener(PublicationClickListener publicationClickListener) {
        this.publicationClickListener = publicationClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_VIEW_TYPE_STATE){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.publications_state_item, parent, false);
            holder = new PublicationStateViewHolder(itemView);
        } else if (viewType == ITEM_VIEW_TYPE_NAME) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.publications_name_item, parent, false);
            // Each name holder gets its own listener instance, so the site id and checkbox set on
            // it in onBindViewHolder travel with the holder when it is recycled.
            OnPublicationClickListener listener = new OnPublicationClickListener(model);
            holder = new PublicationNameViewHolder(itemView, listener);
        } else {
            holder = new CollapseViewHolder(new View(parent.getContext()));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType ==  ITEM_VIEW_TYPE_NAME){
            PublicationNameViewHolder vh = (PublicationNameViewHolder)holder;

            vh.textView.setText(statesAndNames.get(position));
            
            // processData adds a map entry for every row it appends, so a name position always
            // unboxes to its site id.
            int siteId = positionToIdMap.get(position);
            // The listener is rebound on every bind, so a recycled holder's clicks report the
            // publication it now shows, not the one it showed before.
            vh.onPublicationClickListener.updatePositionId(siteId);
            vh.onPublicationClickListener.setCheckBox(vh.checkBox);
            // The checked state is read from the model on each bind, so a recycled checkbox does
            // not keep the previous row's state.
            vh.checkBox.setChecked(model.containsId(siteId));
            vh.checkBox.setContentDescription(statesAndNames.get(position));

        }else if (viewType == ITEM_VIEW_TYPE_STATE){
            PublicationStateViewHolder vh = (PublicationStateViewHolder)holder;

            vh.textView.setText(statesAndNames.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return statesAndNames.size();
    }

    @Override
    public int getItemViewType(int position) {
        Integer id = positionToIdMap.get(position);
        if (id != null && id == STATE_ID){
            return ITEM_VIEW_TYPE_STATE;
        } else{
            return ITEM_VIEW_TYPE_NAME;
        }
    }

    /**
     * Rebuilds both structures from scratch with processData; the old list and map are replaced,
     * not edited.
     */
    public void setData(Set<LocalProperty> localProperties) {
        processData(localProperties);
    }

    private void processData(Set<LocalProperty> localProperties){
        List<LocalProperty> properties = new ArrayList<>();
        properties.addAll(localProperties);
        Collections.sort(properties, new LocalProperty.LocalPropertyComparator());

        statesAndNames = new ArrayList<>();
        positionToIdMap = new HashMap<>();

        String state = "";
        for (LocalProperty property: properties){
            // A header is added whenever a property's state differs from the previous property's,
            // so a state gets a single header only when the sort places its properties together.
            // For sorted states [A, A, B] this gives five rows, with headers at positions 0 and 3.
            if (!property.getState().equals(state)) {
                state = property.getState();
                statesAndNames.add(property.getStateFullName());
                positionToIdMap.put(statesAndNames.size() - 1, STATE_ID);
            }
            statesAndNames.add(property.getPublicationName());
            positionToIdMap.put(statesAndNames.size() - 1, property.getSiteId());
        }
    }

    private static class PublicationStateViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public PublicationStateViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.publications_item_name);
        }
    }

    public static class PublicationNameViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private AppCompatCheckBox checkBox;
        private AddPublicationsAdapter.OnPublicationClickListener onPublicationClickListener;

        public PublicationNameViewHolder(@NonNull View itemView,  AddPublicationsAdapter.OnPublicationClickListener onPublicationClickListener) {
            super(itemView);

            textView = itemView.findViewById(R.id.publications_item_name);
            checkBox = itemView.findViewById(R.id.publications_name_check_box);
            this.onPublicationClickListener = onPublicationClickListener;
            itemView.setOnClickListener(this.onPublicationClickListener);
        }
    }

    private class OnPublicationClickListener implements View.OnClickListener{

        private PublicationsViewModel model;
        private int publicationId;
        private AppCompatCheckBox checkBox;

        public OnPublicationClickListener(PublicationsViewModel model){
            this.model = model;
        }

        public void updatePositionId(int siteId){
            publicationId = siteId;
        }

        public void setCheckBox(AppCompatCheckBox checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // The adapter's listener field is read at click time, so a listener set after holders
            // were created still applies; until one is set, taps do nothing.
            if (publicationClickListener != null) {
                if (checkBox != null) {
                    // A checked box is always unchecked, but an unchecked box is checked only
                    // while model.size() is not 5. The id is reported in every case, even when the
                    // box stays as it was.
                    if (checkBox.isChecked()){
                        checkBox.setChecked(false);
                    } else if (model.size() != 5) {
                        checkBox.setChecked(true);
                    }
                }

                publicationClickListener.onPublicationClicked(publicationId);
            }
        }
    }

    private static class CollapseViewHolder extends RecyclerView.ViewHolder {

        public CollapseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface PublicationClickListener{
        void onPublicationClicked(int publicationId);
    }
}
