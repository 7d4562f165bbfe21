/*
 * Subclasses the shared widget job service, overriding only which widget provider class it
 * reports.
 */
package com.alravik.local.library.news.palitem.ui.widget

class WidgetJobService: com.alravik.android.news.ui.widget.WidgetJobService() {

    override fun getWidgetProviderClass(): Class<*>? {
        return USATodayWidgetProvider::class.java
    }
}
