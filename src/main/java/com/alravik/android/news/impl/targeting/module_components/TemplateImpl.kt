package com.alravik.android.news.impl.targeting.module_components

import android.content.Context
import com.alravik.android.exceptions.InvalidEntityException
import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.impl.targeting.templates.WebView
import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * {"type": "webview", "attributes": {...}}: how a targeted module shows in the news list. Only
 * web view templates can be built; another type makes the module fail to load.
 */
class TemplateImpl(val context: Context?) : Template {
    var type: String = ""
    var attributes: Template.Attributes? = null

    override fun transform(input: Map<String, *>?): TemplateImpl {
        TransformUtil.transform({
            type = it[Template.TYPE] as String
            if (type != Template.Types.WEBVIEW) {
                throw InvalidEntityException("Unsupported template type $type")
            }
            @Suppress("UNCHECKED_CAST")
            attributes = WebView(context).transform((it[Template.ATTRIBUTES] ?: emptyMap<String, Any>()) as Map<String, Any>)
        }, input, javaClass.simpleName)
        return this
    }

    override fun build(): NewsListViewModel.NewsListItem =
        attributes?.build() ?: throw IllegalStateException("Template was not transformed")
}
