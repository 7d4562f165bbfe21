/*
 * Plugs this app's own widget provider class and widget job service class into the shared widget
 * provider, which asks for them through the two overrides.
 */
package com.alravik.local.library.news.palitem.ui.widget;

/**
 * Implementation of App Widget functionality.
 */
public class USATodayWidgetProvider extends com.alravik.android.news.ui.widget.USATodayWidgetProvider {
    @Override
    protected Class<?> getWidgetProviderClass() {
        return USATodayWidgetProvider.class;
    }

    @Override
    protected Class<?> getWidgetJobServiceClass() { return WidgetJobService.class; }

}
