/*
 * Holds the recent-sections ribbon and a list of navigation modules. setData creates one
 * presenter, builds an adapter over the modules as reordered by SectionUtils for phone or tablet,
 * then binds the ribbon to the same presenter. The other methods read or change the open module,
 * save and restore the list's scroll position, and detach the adapter.
 */
package com.alravik.android.news.ui.view.nav;

import android.content.Context;
import android.os.Parcelable;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.SectionsAdapter;
import com.alravik.android.news.ui.fragment.SectionsFragment;
import com.alravik.android.news.ui.presenters.SectionsPresenter;
import com.alravik.android.news.ui.view.RecentSectionsRibbon;
import com.alravik.android.news.utils.SectionUtils;

/**
 * The sections list: the ribbon of recently visited sections above every section of the
 * navigation, one of which may be unfolded to show its subsections.
 */
public class SectionsView extends LinearLayout {

    private final RecentSectionsRibbon recentSectionsRibbon;
    private final RecyclerView recyclerView;
    /**
     * Stays null until setData is called; setExpandedModule dereferences it, so it needs setData
     * first.
     */
    private SectionsAdapter adapter;

    public SectionsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.sections_view, this);
        recentSectionsRibbon = findViewById(R.id.recent_sections_ribbon);
        recyclerView = findViewById(R.id.sections_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setData(SectionsFragment fragment, Navigation navigation, NavModule expandedModule) {
        // Each call builds a new presenter and adapter, so the previously open module is lost
        // unless it is passed in as expandedModule.
        SectionsPresenter presenter = new SectionsPresenter(fragment, this);
        adapter = new SectionsAdapter(SectionUtils.rearrangeModuleList(navigation.getAllModules(),
                getResources().getBoolean(R.bool.isTablet)), presenter);
        recyclerView.setAdapter(adapter);
        if (expandedModule != null) {
            // Applied after the adapter is attached, so the given module opens in the new list.
            adapter.setExpandedModule(expandedModule);
        }
        recentSectionsRibbon.setData(presenter, navigation);
    }

    public NavModule getExpandedModule() {
        // Null before setData, or whatever the adapter reports when no module is open.
        return adapter == null ? null : adapter.getExpandedModule();
    }

    public void setExpandedModule(NavModule module) {
        adapter.setExpandedModule(module);
    }

    public Parcelable saveScrollState() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Returns the layout manager's own saved state, meant to be handed back to
        // restoreScrollState; it is null when there is no layout manager.
        return layoutManager == null ? null : layoutManager.onSaveInstanceState();
    }

    public void restoreScrollState(Parcelable state) {
        if (state != null && recyclerView.getLayoutManager() != null) {
            // A null state leaves the current position as it is.
            recyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    public void resetScroll() {
        recyclerView.scrollToPosition(0);
    }

    public void onDestroy() {
        // Detaching the adapter makes the list remove its rows.
        recyclerView.setAdapter(null);
    }
}
