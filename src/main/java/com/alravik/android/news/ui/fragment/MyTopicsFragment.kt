/*
 * Hosts the My Topics page in a child container, forwards toolbar search and settings taps to the
 * activity, and on every resume stores the visit time. The FORCE_REFRESH argument is handed to the
 * page once, when it is created. NEW_TOPIC_CONTENT shows the page's new-stories button and is then
 * cleared. A one-time tooltip is built on resume and dismissed on pause.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.ToolTip.SimpleTooltip
import com.alravik.android.news.utils.PreferencesManager

/**
 * The My Topics tab: the stories of the followed topics (a MyTopicsPagerFragment page), with the
 * search and settings icons. Visiting it records the visit time that the new-content badge is
 * measured against.
 */
class MyTopicsFragment : Fragment() {

    /**
     * This is set in onAttach only when the host implements the interface; when it is null, taps
     * do nothing but are still reported as handled.
     */
    private var listener: MyTopicsFragmentInteractionListener? = null
    private var toolTip: SimpleTooltip? = null

    interface MyTopicsFragmentInteractionListener {
        fun onSettingsIconClicked()
        fun onSearchIconClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.my_topics_fragment, container, false)
        // After recreation the child fragment manager restores the page, so a new one is added
        // only to an empty container.
        if (childFragmentManager.findFragmentById(R.id.my_topics_container) == null) {
            val page = MyTopicsPagerFragment.newInstance(false, arguments?.getBoolean("FORCE_REFRESH") ?: false)
            // commitNow attaches the page immediately, so showNewStoriesButton can find it by id
            // during onResume.
            childFragmentManager.beginTransaction().add(R.id.my_topics_container, page).commitNow()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        PreferencesManager.setMostRecentTopicsVisitTime(context)
        // New stories found while the reader was elsewhere are offered once.
        if (arguments?.getBoolean("NEW_TOPIC_CONTENT") == true) {
            // Clearing the flag in the arguments means later resumes, including after recreation,
            // do not show the button again.
            arguments?.putBoolean("NEW_TOPIC_CONTENT", false)
            showNewStoriesButton()
        }
        showManageToolTip()
    }

    override fun onPause() {
        clearToolTip()
        super.onPause()
    }

    /**
     * This does nothing when the page is not attached, and the page itself ignores the call before
     * its views exist.
     */
    fun showNewStoriesButton() {
        (childFragmentManager.findFragmentById(R.id.my_topics_container) as? MyTopicsPagerFragment)?.showNewStoriesButton()
    }

    /**
     * The coach mark pointing at settings, where topics are managed, appears on the first visit.
     */
    private fun showManageToolTip() {
        val activity = activity ?: return
        // The tip is marked seen before it is shown, so it is offered at most once even if the
        // fragment pauses before the posted code runs.
        if (PreferencesManager.hasCoachMarkManageSeen(activity)) return
        PreferencesManager.setCoachMarkManageSeen(activity, true)
        // Posting delays building the tooltip until after the current layout pass, so the anchor
        // view has a position on screen.
        view?.post {
            toolTip = SimpleTooltip.Builder(activity)
                .anchorView(activity.findViewById(R.id.settings_gear))
                .text(R.string.cm_manage_description)
                .gravity(Gravity.BOTTOM)
                .build()
            toolTip?.show()
        }
    }

    fun clearToolTip() {
        toolTip?.dismiss()
        toolTip = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This menu must contain search_the_app and settings_gear for onOptionsItemSelected to
        // handle them.
        inflater.inflate(R.menu.top_stories_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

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

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? MyTopicsFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
