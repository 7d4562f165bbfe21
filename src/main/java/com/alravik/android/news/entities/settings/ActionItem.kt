package com.alravik.android.news.entities.settings

import android.content.Context

/**
 * An action that SettingsPresenter.resolveActionItem runs by the element's id.
 */
class ActionItem : Action() {
    override fun getTypeId(): PrefType = PrefType.ACTION_ITEM

    override fun load(context: Context) {
    }
}
