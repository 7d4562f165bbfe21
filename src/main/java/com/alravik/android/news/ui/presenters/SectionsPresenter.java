package com.alravik.android.news.ui.presenters;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.ui.fragment.SectionsFragment;
import com.alravik.android.news.ui.view.RecentSectionsRibbon;
import com.alravik.android.news.ui.view.nav.SectionsView;
import com.alravik.android.news.utils.SectionUtils;

/**
 * Presenter of the sections list: opens the tapped section through the fragment and expands or
 * collapses a section's subsections in the view.
 */
public class SectionsPresenter implements RecentSectionsRibbon.RecentsEventListener {

    private final SectionsFragment fragment;
    private final SectionsView view;

    public SectionsPresenter(SectionsFragment fragment, SectionsView view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Row kind of a module in the sections list: 1 a section without subsections, 2 a section
     * whose subsections unfold, 3 the local news entry, 4 the marketplace.
     */
    public static int getSectionsAdapterViewType(NavModule module) {
        if (module.getName().equalsIgnoreCase(SectionUtils.MAGICAL_MARKETPLACE_NAME)) {
            return 4;
        } else if (module.getNavigationType() == NavModule.NavType.LOCAL) {
            return 3;
        } else if (SectionUtils.isSimpleSection(module)) {
            return 1;
        }
        return 2;
    }

    /**
     * A folder cannot be shown itself: its top headlines module stands for it.
     */
    public static NavModule getNonFolderNavModule(NavModule module) {
        if (module.getNavigationType() == NavModule.NavType.FOLDER && module.getTopHeadlines() != null) {
            return module.getTopHeadlines();
        }
        return module;
    }

    public void onSectionClicked(NavModule module) {
        fragment.navigateToSection(module);
    }

    /**
     * Tapping the expanded section again collapses it.
     */
    public void onSectionExpandClicked(NavModule module) {
        view.setExpandedModule(module.equals(view.getExpandedModule()) ? null : module);
    }

    @Override
    public void onRecentsRibbonSectionClicked(NavModule module) {
        onSectionClicked(module);
    }
}
