/*
 * Shows a searchable list of publications the user can add to or remove from a shared
 * PublicationsViewModel, confirming each add with a custom toast. During setup, processData
 * filters the configured local properties into the display set and builds a lowercase name index;
 * the adapter is then given that display set. Typing in the SearchView swaps the adapter's data
 * between the full set and a substring match over the index. Taps go through onPublicationClicked,
 * which toggles the id in the model. The view also listens to the model so it can redraw after a
 * removal.
 */
package com.alravik.android.news.ui.view.UserEd;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AddPublicationsAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.ui.view.model.PublicationsViewModel;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.UtilNativeViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddPublicationsView extends FrameLayout implements
        AddPublicationsAdapter.PublicationClickListener,
        PublicationsViewModel.ModelChangedListener {

    /**
     * Bundle key under which onSaveViewState stores the search text and onRestoreViewState reads
     * it back.
     */
    private static final String SEARCH_VIEW_TEXT = "SEARCH_VIEW_TEXT";
    /**
     * Minimum query length before filtering starts; it is compared against the lowercased text
     * before trimming.
     */
    private static final int SEARCH_QUERY_THRESHOLD = 2;

    private RecyclerView recyclerView;
    private SearchView searchView;
    private AddPublicationsAdapter addPublicationsAdapter;
    /**
     * Maps each lowercase state full name and lowercase publication name to the properties that
     * carry it; built once in processData and scanned by searchPublications.
     */
    private Map<String, Set<LocalProperty>> locPropNameToPropMap;
    //All local properties that can be displayed, shown while no search is active.
    private Set<LocalProperty> locPropsToDisplay = new HashSet<>();
    //Local properties matching the current search query.
    private Set<LocalProperty> searchLocPropsToDisplay = new HashSet<>();
    private LocalPropertiesConfiguration localPropertiesConfiguration;
    private PublicationsViewModel viewModel;
    private Toast toast;

    public AddPublicationsView(Context context, PublicationsViewModel viewModel) {
        super(context);
        init(context, viewModel);
    }

    public AddPublicationsView(Context context, @Nullable AttributeSet attrs, PublicationsViewModel viewModel) {
        super(context, attrs);
        init(context, viewModel);
    }

    public AddPublicationsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, PublicationsViewModel viewModel) {
        super(context, attrs, defStyleAttr);
        init(context, viewModel);
    }

    public AddPublicationsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes, PublicationsViewModel viewModel) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, viewModel);
    }

    /**
     * processData must run before the adapter is created, because the adapter is built with the
     * same locPropsToDisplay set that processData fills.
     */
    private void init(Context context, PublicationsViewModel viewModel) {
        inflate(context, R.layout.add_publications_view, this);
        this.viewModel = viewModel;
        this.viewModel.addModelChangedListener(this);

        localPropertiesConfiguration = LocalPropertiesConfiguration.getLocalPropsConfig(context.getApplicationContext());
        // The production environment's site id is passed to processData so that site can be left
        // out of the list.
        int prodSiteID = ApplicationConfiguration.getAppConfig(getContext().getApplicationContext()).getEnvironment(Environment.EnvironmentType.PRODUCTION).getSiteId();
        processData(localPropertiesConfiguration.getLocalProperties(), prodSiteID);

        recyclerView = (RecyclerView) findViewById(R.id.publications_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
        searchView = (SearchView) findViewById(R.id.publication_search_view);
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setOnQueryTextListener(new PublicationsSearchQueryListener());

        // On tablets the list is centred at a fixed publications width instead of filling the
        // screen.
        if (getResources().getBoolean(R.bool.isTablet)) {
            UtilNativeViews.setCenterHorizontalGravity(recyclerView, (int) getResources().getDimension(R.dimen.publications_width));
        }

        addPublicationsAdapter = new AddPublicationsAdapter(getContext(), locPropsToDisplay, this.viewModel);
        addPublicationsAdapter.setPublicationClickListener(this);
        recyclerView.setAdapter(addPublicationsAdapter);
    }

    /**
     * Gives the adapter a different set and redraws the whole list; used to switch between search
     * results and the full set.
     */
    private void setAdapter(Set<LocalProperty> propertySet) {
        addPublicationsAdapter.setData(propertySet);
        addPublicationsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPublicationClicked(int id) {
        // A tap on an id the model already holds deselects it, recording the removal under the
        // publication's name.
        if (viewModel.containsId(id)) {
            LocalProperty property = localPropertiesConfiguration.getLocalPropertyById(id);
            AnalyticsUtility.trackLocalPublicationRemoved(getContext(), property.getPublicationName());
            viewModel.removePropertyId(id);
        } else {
            // A false result from the model takes the "Maximum Publications Selected" branch
            // instead of the confirmation.
            boolean added = viewModel.addPropertyId(id);

            int yOffset = getDistanceFromBottomOfWindow();

            // Cancels the previous toast so quick successive taps show only the latest message.
            if (toast != null) {
                toast.cancel();
            }

            if (added) {
                List<String> list = new ArrayList<>();
                // Analytics receives the names of every currently selected publication, including
                // the one just added.
                for (Integer i : viewModel.getPropertyIds()) {
                    list.add(getLocalPropertyNameFromId(i));
                }

                AnalyticsUtility.trackLocalPublicationSelected(getContext(), list.toArray(new String[list.size()]));
                String publicationName = getLocalPropertyNameFromId(id);

                String str1 = publicationName + "\n";
                // The count is read after the add, so selecting a third publication shows "has
                // been added (3/5)".
                String str2 = String.format("has been added (%1$d/%2$d)", viewModel.size(), 5);
                StringBuilder sb = new StringBuilder();
                sb.append(str1).append(str2);
                SpannableStringBuilder snackbarText = new SpannableStringBuilder(sb.toString());

                RelativeSizeSpan rss = new RelativeSizeSpan(1.3f);
                // Only the first line, the publication name, is enlarged 1.3 times and bolded; the
                // newline and status line keep the default style.
                snackbarText.setSpan(rss, 0, publicationName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                snackbarText.setSpan(new StyleSpan(Typeface.BOLD), 0, publicationName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Both branches inflate the same custom toast layout and put the styled text into
                // its text view.
                View view = inflater.inflate(R.layout.publication_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView toastTextView = (TextView) view.findViewById(R.id.toast_textview);
                toastTextView.setText(snackbarText);

                toast = new Toast(getContext().getApplicationContext());
                toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, yOffset);
                toast.setView(view);
                toast.show();
            } else {
                String str1 = "Maximum Publications Selected";
                String str2 = "Remove one or more to change your selections.";
                StringBuilder sb = new StringBuilder();
                sb.append(str1).append("\n").append(str2);
                SpannableStringBuilder snackbarText = new SpannableStringBuilder(sb.toString());
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                snackbarText.setSpan(boldSpan, 0, str1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(R.layout.publication_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
                TextView toastTextView = (TextView) view.findViewById(R.id.toast_textview);
                toastTextView.setText(snackbarText);

                toast = new Toast(getContext().getApplicationContext());
                toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, yOffset);
                toast.setView(view);
                // The limit message uses the long duration; the confirmation toast uses the
                // default duration.
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    private String getLocalPropertyNameFromId(int id) {
        LocalProperty property = localPropertiesConfiguration.getLocalPropertyById(id);
        return property.getPublicationName();
    }

    /**
     * Returns the gap between this view's bottom edge and the bottom of the display. For a 1920 px
     * display with the view at y 200 and 1600 px tall, the bottom is at 1800, giving 120. With
     * BOTTOM gravity, that offset lines the toast up with the view's bottom edge.
     */
    private int getDistanceFromBottomOfWindow() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int[] coordinates = new int[2];
        getLocationOnScreen(coordinates);

        int yGlobal = coordinates[1] + getHeight();

        return size.y - yGlobal;
    }

    @Override
    public void onEntryAdded() {
    }

    @Override
    public void onEntryRemoved(int index) {
        // The whole list is redrawn 300 ms after the model reports a removal, so the removed row's
        // state refreshes after that delay.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                addPublicationsAdapter.notifyDataSetChanged();
            }
        }, 300);
    }

    @Override
    public void onEntryMoved(int fromIndex, int toIndex) {
    }

    /**
     * Clears the previous result set, then replaces it with a freshly built set and hands that to
     * the adapter.
     */
    private void performSearch(String query) {
        searchLocPropsToDisplay.clear();
        searchLocPropsToDisplay = searchPublications(query, locPropNameToPropMap);
        setAdapter(searchLocPropsToDisplay);
    }

    /**
     * Returns all local properties whose map key contains the given query.
     */
    private Set<LocalProperty> searchPublications(String searchQueryString, Map<String, Set<LocalProperty>> propertiesHashMap) {
        Set<LocalProperty> searchPropertySet = new HashSet<>();
        for (String key : propertiesHashMap.keySet()) {
            // Uses a substring match, so "ark" matches the key "arkansas" and any publication name
            // containing "ark". Because results go into a set, a property matched by both its
            // state and its name appears once.
            if (key.contains(searchQueryString)) {
                searchPropertySet.addAll(propertiesHashMap.get(key));
            }
        }
        return searchPropertySet;
    }

    /**
     * Collects the properties to display, skipping the production site and site 1,
     * and indexes them by lowercase state name and publication name.
     */
    private void processData(List<? extends LocalProperty> properties, int prodSiteId) {
        // Each property adds at most two keys, so the size is only a starting capacity.
        locPropNameToPropMap = new HashMap<>(properties.size());

        for (LocalProperty property : properties) {
            int siteId = property.getSiteId();
            // Properties from the production site and from site 1 are left out of both the display
            // set and the index.
            if(siteId != prodSiteId && siteId != 1) {
                locPropsToDisplay.add(property);
                // Each property is indexed under both its state and its publication name. If the
                // two strings are equal, both additions go to one key's set.
                String state = property.getStateFullName().toLowerCase();
                String publicationName = property.getPublicationName().toLowerCase();

                if (!locPropNameToPropMap.containsKey(state)) {
                    locPropNameToPropMap.put(state, new HashSet<LocalProperty>());
                }
                locPropNameToPropMap.get(state).add(property);

                if (!locPropNameToPropMap.containsKey(publicationName)) {
                    locPropNameToPropMap.put(publicationName, new HashSet<LocalProperty>());
                }
                locPropNameToPropMap.get(publicationName).add(property);
            }
        }
    }

    public Bundle onSaveViewState() {
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_VIEW_TEXT, String.valueOf(searchView.getQuery()));
        return bundle;
    }

    /**
     * Restores the saved search query.
     */
    public void onRestoreViewState(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String searchViewText = bundle.getString(SEARCH_VIEW_TEXT);
        // Passing false restores the text without submitting, but the text change still reaches
        // PublicationsSearchQueryListener and re-filters the list.
        searchView.setQuery(searchViewText, false);
    }

    private class PublicationsSearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // The length check runs before trimming, so " o" (length 2) passes and searches for
            // "o", and two spaces search for the empty string, which every key contains.
            String query = newText.toLowerCase();
            if (query.length() >= SEARCH_QUERY_THRESHOLD) {
                query = query.trim();
                performSearch(query);
            } else {
                // Queries shorter than the threshold, including a cleared box, bring back the full
                // display set.
                setAdapter(locPropsToDisplay);
            }
            return true;
        }
    }
}
