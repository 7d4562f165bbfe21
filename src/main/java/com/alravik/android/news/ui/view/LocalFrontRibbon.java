/*
 * Reads the reader's chosen publication ids from PreferencesManager, resolves them to
 * LocalProperty objects and shows them in a horizontal RecyclerView. The tab whose site id is the
 * stored selected id is marked. Selection lives in the stored preference, in the adapter's
 * selected position and, once setupWithViewPager is called, in the pager's current page, where
 * page index equals index in properties. A tab tap writes the preference and moves the pager; a
 * page change writes the preference and marks the tab. init calls updateTabs, so the ribbon is
 * filled as soon as it is built.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.SpecialHeaderLocalPublicationsAdapter;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ribbon of the local front: its title, then the reader's publications, the current one
 * marked. Choosing a publication selects it (and pages the local pager, when one is bound); the
 * title and the choice are reported to the ClickListener.
 */
public class LocalFrontRibbon extends LinearLayout {

    public interface ClickListener {
        void onSubtitleClicked(String subtitle);

        void onTitleClicked(String title);
    }

    private TextView title;
    private RecyclerView publications;
    private SpecialHeaderLocalPublicationsAdapter adapter;
    /**
     * The same list object is handed to each new adapter and read by the pager listener.
     * updateTabs clears and refills it in place, so index i is both tab i and page i.
     */
    private final List<LocalProperty> properties = new ArrayList<>();
    private ClickListener clickListener;
    private ViewPager viewPager;

    public LocalFrontRibbon(Context context) {
        super(context);
        init();
    }

    public LocalFrontRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.local_front_ribbon_content, this);
        title = findViewById(R.id.local_ribbon_title);
        publications = findViewById(R.id.local_ribbon_publications);
        publications.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reports whatever text the title shows at tap time.
                    clickListener.onTitleClicked(title.getText().toString());
                }
            }
        });
        updateTabs();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Rebuilds the tabs from the selected publications.
     */
    public void updateTabs() {
        properties.clear();
        for (Integer id : PreferencesManager.getSelectedPublicationsList(getContext())) {
            LocalProperty property = Utils.getLocalPropertById(getContext(), id);
            // Ids with no matching property are skipped, so there can be fewer tabs than stored
            // ids.
            if (property != null) {
                properties.add(property);
            }
        }
        // Every rebuild replaces the adapter, so the marked tab is lost until updateSelectedTab
        // below restores it from the preference.
        adapter = new SpecialHeaderLocalPublicationsAdapter(getContext(), properties);
        adapter.setOnPublicationSelectListener(new SpecialHeaderLocalPublicationsAdapter.OnPublicationSelectListener() {
            @Override
            public void onPublicationSelected(LocalProperty property) {
                PreferencesManager.setPublicationsSelectedId(getContext(), property.getSiteId());
                if (viewPager != null) {
                    // Tab index equals page index, so indexOf gives the page. If the page changes,
                    // the pager listener writes the preference again and marks the tab.
                    viewPager.setCurrentItem(properties.indexOf(property));
                }
                if (clickListener != null) {
                    clickListener.onSubtitleClicked(property.getPublicationName());
                }
            }
        });
        publications.setAdapter(adapter);
        updateSelectedTab();
    }

    /**
     * Marks the publication stored as selected.
     */
    public void updateSelectedTab() {
        // When no property has the stored id, the loop ends without marking any tab.
        int selectedId = PreferencesManager.getPublicationSelectedId(getContext());
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).getSiteId() == selectedId) {
                select(i);
                return;
            }
        }
    }

    private void select(int position) {
        // Ignores positions outside the tab list, e.g. pager page 3 when only two publications
        // resolved.
        if (adapter != null && position >= 0 && position < properties.size()) {
            adapter.setSelectedPosition(position);
            publications.scrollToPosition(position);
        }
    }

    /**
     * Keeps the ribbon and the local pager (one page a selected publication) on the same
     * publication.
     */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages beyond the tab list are ignored and leave the preference unchanged.
                if (position < properties.size()) {
                    PreferencesManager.setPublicationsSelectedId(getContext(), properties.get(position).getSiteId());
                    select(position);
                }
            }
        });
        // Aligns the ribbon with the pager's current page at once, since no page-change event has
        // fired yet.
        select(pager.getCurrentItem());
    }
}
