/*
 * Fills a personalized module's settings from a raw map of config values, one key at a time, and
 * returns itself so building and transforming fit in one expression.
 */
package com.alravik.android.news.impl

import com.alravik.android.content.Transformer
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.PersonalizedModuleConfig

/**
 * One entry of the app config's personalizedModules. Missing keys keep the defaults: disabled,
 * text content, a count of 1 within the current session.
 */
class PersonalizedModuleConfigImpl : PersonalizedModuleConfig, Transformer<Map<String, *>, PersonalizedModuleConfigImpl> {
    override var type: String? = null
    override var enabled: Boolean = false
    override var title: String = ""
    override var analyticsTag: String = ""
    override var pageViewType: String? = null
    override var perSessionAttribute: String? = null
    override var sessionCount: Int = 0
    override var count: Int = 1
    override var contentType: Content.ContentType = Content.ContentType.TEXT

    override fun transform(input: Map<String, *>): PersonalizedModuleConfigImpl {
        // A key is applied only when present and non-null, so an absent key keeps the property's
        // default. A present value of another type throws ClassCastException from the cast.
        input["type"]?.let { type = it as String }
        input["enabled"]?.let { enabled = it as Boolean }
        input["title"]?.let { title = it as String }
        input["analyticsTag"]?.let { analyticsTag = it as String }
        input["pageViewType"]?.let { pageViewType = it as String }
        input["perSessionAttribute"]?.let { perSessionAttribute = it as String }
        // Reading through Number accepts Integer, Long or Double from the parser. toInt truncates,
        // so 2.9 becomes 2.
        input["sessionCount"]?.let { sessionCount = (it as Number).toInt() }
        input["count"]?.let { count = (it as Number).toInt() }
        input["contentType"]?.let { contentType = Content.ContentType.fromString(it as String) }
        return this
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
