/*
 * Builds a ViewPager over a section's front subsections, read from the bundled nav config, and
 * opens it on the module named in NAV_MODULE_ARG. onCreate resolves that module, moves up to its
 * parent and keeps only the front-type tabs. The adapter creates a media or section list fragment
 * for each tab. Page changes are reported to a host that implements the listener, and
 * pageToNavModule and isNavModuleOnScreen let the host move and query the pager.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.news.utils.NavigationTransformer

/**
 * A section's fronts side by side: one page a subsection that is a front (a media front for the
 * video and photo indexes), opened on the module it was given. Swiping tells the listener which
 * module is shown.
 */
class SectionPagerFragment : Fragment() {

    private lateinit var pager: ViewPager
    private var modules: List<NavModule> = emptyList()
    private var listener: SectionPagerFragmentListener? = null

    interface SectionPagerFragmentListener {
        fun onSwipeToNavModule(module: NavModule)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navigation is loaded again from R.raw.nav_config on each onCreate.
        val navigation = NewsContent.getNavigation(requireContext(), R.raw.nav_config, NavigationTransformer())
        val module = navigation.getModuleByName(arguments?.getString(NAV_MODULE_ARG))
        // A child module yields its parent's front tabs, a parent its own front children, and a
        // leaf with no parent only itself when it is a front. When no module comes back the list
        // is empty.
        modules = getTabs(module?.parent ?: module).filter { isFront(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        pager = ViewPager(inflater.context)
        // Fragment pager adapters need the pager to have an id to add their pages under.
        pager.id = R.id.section_pager
        pager.adapter = SectionPagerAdapter()
        // The starting page is set before the listener is added, so the first selection is not
        // reported to the host.
        pager.currentItem = indexOf(arguments?.getString(NAV_MODULE_ARG))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                listener?.onSwipeToNavModule(modules[position])
            }
        })
        return pager
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? SectionPagerFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * A null or unknown name, or an empty tab list, gives -1, which is raised to 0, the first tab.
     */
    private fun indexOf(moduleName: String?): Int = modules.indexOfFirst { it.name == moduleName }.coerceAtLeast(0)

    fun pageToNavModule(module: NavModule) {
        // pager is lateinit, so this throws if called before onCreateView.
        pager.currentItem = indexOf(module.name)
    }

    fun isNavModuleOnScreen(module: NavModule?): Boolean =
        module != null && ::pager.isInitialized && modules.getOrNull(pager.currentItem)?.name == module.name

    /**
     * Only the page on screen is resumed; neighbouring pages kept by the pager stay started.
     */
    private inner class SectionPagerAdapter : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            val module = modules[position]
            // The four index types get media lists; every other front type gets a section list.
            return when (module.navigationType) {
                NavModule.NavType.VIDEOINDEX, NavModule.NavType.PHOTOGALLERYINDEX,
                NavModule.NavType.TAGGALLERYINDEX, NavModule.NavType.VRVIDEOINDEX -> MediaNewsListFragment.newInstance(module.name)
                else -> SectionNewsListFragment.newInstance(module.name)
            }
        }

        override fun getCount(): Int = modules.size

        override fun getPageTitle(position: Int): CharSequence? = modules[position].displayName
    }

    companion object {
        const val NAV_MODULE_ARG = "NAV_MODULE_ARG"

        /**
         * Only modules of these types become pages in the pager.
         */
        private val FRONT_TYPES = setOf(NavModule.NavType.HEADLINES, NavModule.NavType.USATFEATURE,
            NavModule.NavType.VIDEOINDEX, NavModule.NavType.PHOTOGALLERYINDEX, NavModule.NavType.TAGGALLERYINDEX,
            NavModule.NavType.VRVIDEOINDEX, NavModule.NavType.INLINEPROMO, NavModule.NavType.AR)

        /**
         * Whether the module is shown as a front (the others open their own screen).
         */
        @JvmStatic
        fun isFront(module: NavModule): Boolean = module.navigationType in FRONT_TYPES

        /**
         * A section's tabs: its subsections, or the section itself when it has none.
         */
        @JvmStatic
        fun getTabs(section: NavModule?): List<NavModule> {
            val children = section?.children
            // For example, a section with children [A, B] gives [A, B]; a section with none gives
            // [section]; null gives an empty list.
            return if (children.isNullOrEmpty()) listOfNotNull(section) else children.toList()
        }
    }
}
