package com.alravik.android.news.entities.settings

import android.content.Context
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper

/**
 * A choice among entries (the labels shown) and entryValues (what is stored), two lists of the
 * same length.
 */
class ListPreference : Preference() {

    var entries: List<String> = emptyList()
    var entryValues: List<String> = emptyList()
    var defaultValue: String = ""
    var value: String = ""

    override fun getTypeId(): PrefType = PrefType.LIST_PREFERENCE

    override fun load(context: Context) {
        value = PreferencesSynchKeeper.getStringPreference(context, key, defaultValue) ?: defaultValue
    }

    /**
     * Stores the entry value at position.
     */
    fun setValue(context: Context, position: Int) {
        value = entryValues[position]
        PreferencesSynchKeeper.setStringPreference(context, key, value)
    }
}
