/*
 * Binds each row to the notification at the same index in the view model's list. The item count
 * comes from the same list, so the adapter shows whatever list the view model holds when the rows
 * are laid out.
 */
package com.alravik.android.notificationrecap.recyclerview.widget

import android.app.PendingIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.notificationrecap.R
import com.alravik.android.notificationrecap.lifecycle.NotificationsRecapVM

/**
 * Rows of the notification recap: title and text; tapping a row opens what the notification opens.
 */
class ListAdapter(private val viewModel: NotificationsRecapVM) : RecyclerView.Adapter<ListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.notification_title)
        val text: TextView = view.findViewById(R.id.notification_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.notifications_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = viewModel.notifications[position]
        holder.title.text = item.title
        holder.text.text = item.text
        // The listener captures this row's item, so a recycled holder gets a fresh listener on
        // each bind.
        holder.itemView.setOnClickListener {
            try {
                // A notification with no content intent does nothing when tapped.
                item.contentIntent?.send()
            } catch (e: PendingIntent.CanceledException) {
                // The notification's target is gone; nothing to open.
            }
        }
    }

    override fun getItemCount() = viewModel.notifications.size
}
