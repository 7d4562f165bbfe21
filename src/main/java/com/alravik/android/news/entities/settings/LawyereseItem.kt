package com.alravik.android.news.entities.settings

import android.content.Context
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration

/**
 * A legal page (terms, privacy ...) shown in ActivityLawyerese. With a docType its url comes from
 * the app config (ApplicationConfiguration.getDocumentUrl), otherwise from url.
 */
class LawyereseItem : Action() {

    var docType: String? = null
    var url: String? = null

    override fun getTypeId(): PrefType = PrefType.LAWYERESE_ITEM

    override fun load(context: Context) {
        docType?.let { type ->
            ApplicationConfiguration.getAppConfig(context)?.getDocumentUrl(type)?.let { url = it }
        }
    }
}
