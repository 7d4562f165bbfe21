/*
 * Shows the section navigation list inside a SectionsView, built from the raw nav_config resource
 * through NavigationTransformer. The view is cached per navigation destination label in
 * ActivityNavigation.labelToViewModelMap. onCreateView reuses the cached view and restores its
 * scroll when an entry exists, then stores a fresh entry. onStop writes the current scroll back
 * into that entry, while the expanded module survives recreation through the saved-instance
 * bundle. Search, settings and section taps are forwarded to the host, which must implement
 * SectionListFragmentInteractionListener or onAttach throws.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.entities.Navigation
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.nav.SectionsView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.android.news.utils.PreferencesManager

class SectionsFragment : Fragment() {
    private var listener: SectionListFragmentInteractionListener? = null
    private lateinit var label: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        AnalyticsUtility.chartbeatPause(context)
        val navController = NavHostFragment.findNavController(this)
        // label is lateinit and first assigned here; onStop reads it to find the same cache entry.
        label = navController.currentDestination?.label.toString()
        val viewModel = ActivityNavigation.labelToViewModelMap[label]
        // Reuse the view cached for this destination, if any
        val sectionsView = (viewModel?.view ?: SectionsView(context)) as SectionsView

        // A module saved in the bundle takes precedence; the view's own expanded module is the
        // fallback, which only carries state when a cached view was reused.
        var expandedModule = savedInstanceState?.getSerializable(EXPANDED_MODULE) as? NavModule
        if (expandedModule == null) {
            expandedModule = sectionsView.expandedModule
        }
        val navigation: Navigation = NewsContent.getNavigation(context, R.raw.nav_config,
                NavigationTransformer())
        sectionsView.setData(this, navigation, expandedModule)
        // Scroll is restored only when a cached entry existed for this label.
        viewModel?.let {
            sectionsView.restoreScrollState(it.scroll)
        }
        // Replaces the entry with a new model wrapping this view, and onStop later stores the
        // scroll into it.
        ActivityNavigation.labelToViewModelMap[label] =
                ActivityNavigation.FragmentViewModel(sectionsView)

        return sectionsView
    }

    override fun onResume() {
        super.onResume()
        // The host's shortcut module is cleared on every resume.
        listener?.clearShortcutModule()
    }

    override fun onStop() {
        super.onStop()
        // A null scroll state leaves the cached value unchanged.
        val scroll = (view as SectionsView).saveScrollState()
        scroll?.let {
            val viewModel = ActivityNavigation.labelToViewModelMap[label]
            viewModel?.scroll = it
        }
    }
    override fun onDestroyView() {
        (view as SectionsView).onDestroy()
        super.onDestroyView()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses as? so that a missing view stores null instead of throwing.
        outState.putSerializable(EXPANDED_MODULE, (view as? SectionsView)?.expandedModule)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.sections_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Search is shown only when the app configuration enables it, and both icons switch to their
     * night variants in night mode.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val isSearchEnabled = ApplicationConfiguration.getAppConfig(context)
                .searchConfig.searchEnabled()
        menu.findItem(R.id.search_the_app)?.isVisible = isSearchEnabled
        context?.let {
            val isNightMode = PreferencesManager.getNightModeEnabled(it)
            menu.findItem(R.id.settings_gear)?.setIcon(
                    if (isNightMode) ContextCompat.getDrawable(it, R.drawable.ic_settings_light)
                    else ContextCompat.getDrawable(it, R.drawable.ic_settings)
            )
            menu.findItem(R.id.search_the_app)?.setIcon(
                    if (isNightMode) ContextCompat.getDrawable(it, R.drawable.ic_search_night)
                    else ContextCompat.getDrawable(it, R.drawable.ic_search_day)
            )
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * The search and settings items report true as handled; any other item falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.search_the_app -> {
            listener?.onSearchIconClicked()
            true
        }
        R.id.settings_gear -> {
            listener?.onSettingsIconClicked()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    fun navigateToSection(navModule: NavModule) {
        // Has no effect while detached, because listener is null then.
        listener?.onSectionClicked(navModule)
    }

    fun scrollToTop() {
        (view as SectionsView).resetScroll()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SectionListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() +
                    " must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface SectionListFragmentInteractionListener {
        fun onSettingsIconClicked()
        fun onSearchIconClicked()
        fun onSectionClicked(navModule: NavModule)
        fun clearShortcutModule()
    }

    companion object {
        /**
         * The bundle key is prefixed with the class's qualified name.
         */
        private val EXPANDED_MODULE = SectionsFragment::class.qualifiedName + "EXPANDED_MODULE"
    }
}
