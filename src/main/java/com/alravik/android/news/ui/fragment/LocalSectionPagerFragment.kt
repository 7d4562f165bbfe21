/*
 * Shows either a landing page that invites the user to choose publications, or a ViewPager with
 * one SectionNewsListFragment per selected local publication. onAttach requires the host to
 * implement LocalSectionPagerFragmentListener. onCreate resolves the nav module from the arguments
 * or the saved state. onCreateView finds the views and calls updateProperties, which picks landing
 * page or pager from the publications stored in PreferencesManager. When the pager is used,
 * updateProperties builds the adapter, jumps to the selected publication and binds the host's
 * ribbon. The inner adapter keeps weak references to its page fragments by siteId, so the
 * page-change listener can send front tracking to the page that was selected.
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
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.ui.activity.ActivityPublicationSelection
import com.alravik.android.news.ui.view.LocalFrontRibbon
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedHashMap

class LocalSectionPagerFragment : Fragment()  {

    lateinit var pager: ViewPager
    lateinit var landingPage: LocalPromoView
    lateinit var localModule: NavModule

    /**
     * Assigned only in updateProperties, and only when at least one publication is selected. While
     * the landing page is shown it stays unset.
     */
    private lateinit var adapter: LocalSectionPagerAdapter
    private var listener: LocalSectionPagerFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.local_section_pager_fragment, container, false)

        pager = view.findViewById(R.id.section_pager)
        landingPage = view.findViewById(R.id.local_front_landing_page)
        // The close button is hidden, and onCloseButtonClicked below does nothing.
        landingPage.hideCloseButton()

        landingPage.setLocalPromoViewClickListener(object : LocalPromoView.LocalPromoViewClickListener {
            override fun onChoosePublicationsClicked(v: View) {
                context?.apply {
                    startActivity(ActivityPublicationSelection.getActivityPublicationSelectionIntent(this))
                }
            }

            override fun onCloseButtonClicked(v: View) {}

        })
        // Called after pager and landingPage are found because it toggles their visibility. It
        // also relies on localModule having been set in onCreate.
        updateProperties()

        pager.addOnPageChangeListener(AnalyticsPagechangeListener())

        // listener is set in onAttach, which runs before onCreateView, so the host's ribbon can be
        // bound here. updateProperties binds it again whenever it installs an adapter.
        listener?.apply {
            getLocalFrontRibbon()?.setupWithViewPager(pager)
        }

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.apply {
            val navigation = NewsContent.getNavigation(this, R.raw.nav_config, NavigationTransformer())
            // The arguments are checked first, and the saved state is read only when the arguments
            // carry no name.
            val navName = arguments?.getString("NAV_MODULE_ARG") ?: savedInstanceState?.getString("NAV_MODULE_ARG")
            localModule = navigation.getModuleByName(navName)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is LocalSectionPagerFragment.LocalSectionPagerFragmentListener) {
            throw RuntimeException(context.toString() + "must implement LocalSectionPagerFragmentListener")
        }
        listener = context
    }

    interface LocalSectionPagerFragmentListener {
        fun getLocalFrontRibbon(): LocalFrontRibbon?
    }

    private inner class AnalyticsPagechangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            // Returns null when this page's fragment was never instantiated or its weak reference
            // has been cleared. The type check below then skips tracking.
            val f: Fragment? = adapter.getFragmentAtPosition(position)
            var fragment: SectionNewsListFragment
            if (f is SectionNewsListFragment) {
                fragment = f as SectionNewsListFragment
                // Tracking runs only for a page whose data is already displayed.
                if (fragment.isDataDisplayed) {
                    fragment.trackFront()
                }
            }
        }

    }

    fun updateProperties() {
        context?.apply {
            // With no selected publications the landing page is shown. Otherwise each call builds
            // a fresh adapter from the current selections, so calling this again after the
            // selections change refreshes the pages.
            val publicationsIds = PreferencesManager.getSelectedPublicationsList(this)
            if (publicationsIds.isEmpty()) {
                showLandingPage()
            } else {
                adapter = LocalSectionPagerAdapter(localModule)
                pager.adapter = adapter
                pager.currentItem = adapter.getSelectedPropertyPosition()

                showPager()
                listener?.apply {
                    getLocalFrontRibbon()?.setupWithViewPager(pager)
                }
            }
        }
    }

    private inner class LocalSectionPagerAdapter(val localModule: NavModule) : FragmentStatePagerAdapter(childFragmentManager) {

        /**
         * The order follows the stored publication IDs. IDs with no matching property are skipped,
         * so for IDs [10, 99, 22] with no property for 99, position 0 is siteId 10 and position 1
         * is siteId 22.
         */
        val properties: MutableList<LocalProperty> = ArrayList()
        /**
         * The map is keyed by siteId, and its weak references let the state adapter drop page
         * fragments without this map keeping them alive.
         */
        private val fragments: MutableMap<Int, WeakReference<Fragment>> = LinkedHashMap()

        init {
            val publicationsIds = PreferencesManager.getSelectedPublicationsList(context)
            for (publicationId in publicationsIds) {
                val property = Utils.getLocalPropertById(context, publicationId)
                property?.apply {
                    properties.add(this)
                }
            }
        }

        /**
         * Finds the index of the property whose siteId equals the selected publication ID. For
         * siteIds [10, 22] with 22 selected it returns 1, and it returns -1 when nothing matches.
         */
        fun getSelectedPropertyPosition(): Int {
            var i = 0
            val selectedPublication = PreferencesManager.getPublicationSelectedId(context)
            properties.forEach {
                if (it.siteId == selectedPublication) {
                    return i
                }
                i++
            }
            return -1
        }

        fun getPropertyAtPosition(position: Int): LocalProperty {
            return properties[position]
        }

        fun getFragmentAtPosition(position: Int): Fragment? {
            val property = properties[position]
            val reference = fragments[property.siteId]
            return reference?.get()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val property = properties[position]
            // The super call may hand back a fragment restored by the fragment manager without
            // calling getItem, so the map is filled here to cover both new and restored pages.
            val fragment: Fragment = super.instantiateItem(container, position) as Fragment
            fragments[property.siteId] = WeakReference<Fragment>(fragment)
            return fragment
        }

        override fun getItem(position: Int): Fragment {
            // Each page gets the module name and its property's siteId.
            return SectionNewsListFragment.newInstance(localModule.getName(), properties[position].siteId)
        }

        override fun getCount(): Int {
            return properties.size
        }
    }

    private fun showLandingPage(){
        landingPage.visibility = View.VISIBLE
        pager.visibility = View.GONE
    }

    private fun showPager() {
        landingPage.visibility = View.GONE
        pager.visibility = View.VISIBLE
    }

    fun isPropertyOnScreen(propertySiteId: Int) : Boolean {
        // Compares against the siteId of the page currently shown. This needs adapter to have been
        // assigned by updateProperties.
        return propertySiteId == adapter.getPropertyAtPosition(pager.currentItem).siteId
    }

}
