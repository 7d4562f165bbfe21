package com.alravik.android.news.entities.settings

import android.content.Context
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper

/**
 * An on/off preference, stored as a boolean under key.
 */
abstract class BooleanPreference : Preference() {

    var defaultValue: Boolean = false

    /**
     * Set alone, the value is not stored; setValue(context, value) stores it.
     */
    var value: Boolean = false

    override fun load(context: Context) {
        value = PreferencesSynchKeeper.getBooleanPreference(context, key, defaultValue)
    }

    fun setValue(context: Context, value: Boolean) {
        this.value = value
        PreferencesSynchKeeper.setBooleanPreference(context, key, value)
    }
}
