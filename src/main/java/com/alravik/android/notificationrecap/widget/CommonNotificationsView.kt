/*
 * Connects the recap list to its adapter and switches between the list and the empty message.
 */
package com.alravik.android.notificationrecap.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.notificationrecap.R
import com.alravik.android.notificationrecap.lifecycle.NotificationsRecapVM

/**
 * The recap list, or a line saying there are no notifications.
 */
class CommonNotificationsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun attach(viewModel: NotificationsRecapVM, adapter: RecyclerView.Adapter<*>) {
        // Both ids are looked up among this view's children, so the layout that holds them must
        // already be inflated.
        val list = findViewById<RecyclerView>(R.id.notifications_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Emptiness is read once here; a later change to the list does not swap the views until
        // attach is called again.
        val empty = viewModel.notifications.isEmpty()
        list.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.notifications_empty).visibility = if (empty) View.VISIBLE else View.GONE
    }
}
