package com.alravik.android.news.entities.settings

/**
 * A screen whose PreferenceTab children show as tabs.
 */
class TabbedPreferenceScreen : PreferenceScreen() {
    override fun getTypeId(): PrefType = PrefType.TABBED_PREFERENCE_SCREEN
}
