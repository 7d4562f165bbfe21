package com.alravik.android.news.entities.settings

/**
 * A headed group of elements within a screen.
 */
class PreferenceCategory : PreferenceCollection() {
    override fun getTypeId(): PrefType = PrefType.PREFERENCE_CATEGORY
}
