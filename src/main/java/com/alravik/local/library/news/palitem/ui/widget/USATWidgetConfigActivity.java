package com.alravik.local.library.news.palitem.ui.widget;

/**
 * The configuration screen for the {@link USATodayWidgetProvider USATodayWidgetProvider} AppWidget.
 */
public class USATWidgetConfigActivity extends com.alravik.android.news.ui.widget.USATWidgetConfigActivity {
    @Override
    protected Class<?> getWidgetProviderClass() {
        return USATodayWidgetProvider.class;
    }
}
