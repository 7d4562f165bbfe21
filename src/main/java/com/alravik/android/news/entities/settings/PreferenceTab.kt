package com.alravik.android.news.entities.settings

/**
 * One tab of a TabbedPreferenceScreen; its summary shows above its elements.
 */
class PreferenceTab : PreferenceCollection() {
    override fun getTypeId(): PrefType = PrefType.PREFERENCE_TAB
}
