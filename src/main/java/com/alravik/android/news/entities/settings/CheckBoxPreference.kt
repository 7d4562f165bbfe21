/*
 * A BooleanPreference shown as a check box, with no storage of its own.
 */
package com.alravik.android.news.entities.settings

class CheckBoxPreference : BooleanPreference() {
    override fun getTypeId(): PrefType = PrefType.CHECK_BOX_PREFERENCE
}
