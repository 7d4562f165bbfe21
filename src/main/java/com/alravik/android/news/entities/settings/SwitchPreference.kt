/*
 * A BooleanPreference that changes nothing but its reported kind, SWITCH_PREFERENCE.
 */
package com.alravik.android.news.entities.settings

open class SwitchPreference : BooleanPreference() {
    override fun getTypeId(): PrefType = PrefType.SWITCH_PREFERENCE
}
