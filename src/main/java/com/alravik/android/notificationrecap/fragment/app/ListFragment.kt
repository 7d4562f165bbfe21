/*
 * Shows the notifications recap list using a view model shared with the host activity. onCreate
 * must run before onCreateView, because the view is attached to that view model and to an adapter
 * built on it.
 */
package com.alravik.android.notificationrecap.fragment.app

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.alravik.android.notificationrecap.R
import com.alravik.android.notificationrecap.lifecycle.NotificationsRecapVM
import com.alravik.android.notificationrecap.recyclerview.widget.ListAdapter
import com.alravik.android.notificationrecap.widget.CommonNotificationsView

class ListFragment: androidx.fragment.app.Fragment() {

    private lateinit var viewModel: NotificationsRecapVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity scope means every fragment in that activity gets the same instance; with no
        // activity attached, creation throws.
        viewModel = activity?.let{ ViewModelProviders.of(it).get(NotificationsRecapVM::class.java) } ?: throw(Exception("No Activity Attached"))
        viewModel.onCreate(context)
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): android.view.View {
        // The layout root must be a CommonNotificationsView, or this cast throws.
        val view = inflater.inflate(R.layout.notifications_list_fragment, container, false) as CommonNotificationsView
        view.attach(viewModel, ListAdapter(viewModel))
        return view
    }
}
