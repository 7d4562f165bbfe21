/*
 * Holds a typed string, loaded and stored under key through PreferencesSynchKeeper. With a null
 * key, load leaves defaultValue and setValue only changes the value in memory.
 */
package com.alravik.android.news.entities.settings

import android.content.Context
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper

/**
 * A text the user types in; without a key it is not stored.
 */
class EditTextPreference : Preference() {

    var defaultValue: String = ""
    var value: String = ""

    override fun getTypeId(): PrefType = PrefType.EDIT_TEXT_PREFERENCE

    override fun load(context: Context) {
        value = key?.let { PreferencesSynchKeeper.getStringPreference(context, it, defaultValue) } ?: defaultValue
    }

    fun setValue(context: Context, value: String) {
        this.value = value
        // With a null key nothing is written, so the next load gives defaultValue.
        key?.let { PreferencesSynchKeeper.setStringPreference(context, it, value) }
    }
}
