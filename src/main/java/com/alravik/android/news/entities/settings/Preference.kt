package com.alravik.android.news.entities.settings

import android.content.Context

/**
 * A settings element whose value, if any, is stored as a shared preference under key.
 */
open class Preference : PreferenceElement() {

    var key: String? = null

    override fun getTypeId(): PrefType = PrefType.PREFERENCE

    override fun load(context: Context) {
    }
}
