package com.alravik.android.news.entities.settings

/**
 * A page of settings; the root of the settings tree is one too.
 */
open class PreferenceScreen : PreferenceCollection() {

    override fun getTypeId(): PrefType = PrefType.PREFERENCE_SCREEN

    fun findContainingScreen(element: PreferenceElement): PreferenceScreen? = findScreenOf(element, this)
}
