/*
 * Hosts a SettingsView. The target read from the fragment arguments in onCreate is handed to the
 * view once it is inflated in onCreateView, and resume and back-press events are passed on to that
 * view.
 */
package com.alravik.android.news.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.alravik.android.news.R
import com.alravik.android.news.ui.view.nav.SettingsView
import com.alravik.android.news.utils.AnalyticsUtility

class SettingsFragment : Fragment() {
    /**
     * Assigned only in onCreateView. onResume and onBackPressed both read it, so they must not run
     * before the view exists.
     */
    private lateinit var settingsView: SettingsView
    var settingsTarget: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Stays null when the arguments lack this key, and setTarget then receives null.
            settingsTarget = arguments!!.getString("SETTINGS_TARGET")
        }
    }

    override fun onResume() {
        super.onResume()
        settingsView.onResume()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Pause chartbeat tracking.
        AnalyticsUtility.chartbeatPause(context)
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        settingsView = view.findViewById(R.id.settings_view)
        settingsView.setTarget(settingsTarget)
        return view
    }

    fun onBackPressed(): Boolean {
        return settingsView.onBackPressed()
    }
}
