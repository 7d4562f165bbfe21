package com.alravik.android.news.entities.settings

import android.content.Context

/**
 * Shows a dialog with a title and a message.
 */
class DialogItem : PreferenceElement() {

    var dialogTitle: String? = null
    var dialogInfo: String? = null

    override fun getTypeId(): PrefType = PrefType.DIALOG_ITEM

    override fun load(context: Context) {
    }
}
