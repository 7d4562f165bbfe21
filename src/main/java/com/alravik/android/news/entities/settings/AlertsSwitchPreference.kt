package com.alravik.android.news.entities.settings

/**
 * The switch of one push alert tag, added to the notifications for each tag of the app config.
 */
class AlertsSwitchPreference(id: String?, title: String?, description: String?, key: String?) : SwitchPreference() {

    init {
        init(id, title, description)
        this.key = key
    }

    override fun getTypeId(): PrefType = PrefType.ALERT_SWITCH_PREFERENCE
}
