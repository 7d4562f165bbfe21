/*
 * Builds a JSON object from whichever search fields are non-null, then backslash-escapes its
 * double quotes so the string can sit inside another quoted string. The singular type and tag
 * fields are folded into their list forms. The query is escaped once before serialization, and the
 * whole result is escaped once after.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import org.json.JSONArray
import org.json.JSONObject

private const val SITE_CODE = "site_code"

private const val SITE_CODES = "site_codes"

private const val CONTENT_TYPES = "types"

private const val SIZE = "size"

private const val TIME_AGO = "time_ago"

private const val NO_OLDER_THAN = "no_older_than"

private const val DECAY_SCALE = "decayScale"

private const val TAG_IDS = "tag_ids"

private const val QUERY = "query"

private const val IDS = "ids"

private const val NO_CONTENT_SOURCE_CODES = "not_content_source_codes"

/**
 * Every field is mutable and optional. toEscapedString writes back contentTypes and tagIds when it
 * folds in the singular values, so changing contentType or tagId after the first call has no
 * effect.
 */
class SearchParameters @JvmOverloads constructor(

        var contentType: String? = null,
        var contentTypes: List<String>? = null,
        var tagId: String? = null,
        var tagIds: List<String>? = null,
        var size: Int? = null,
        var siteCode: String? = null,
        var siteCodes: List<String>? = null,
        var timeAgo: String? = null,
        var decayScale: String? = null,
        var noOlderThan: String? = null,
        var query: String? = null,
        var notContentSourceCodes: List<String>? = null,
        var ids: List<String>? = null
) {

    // Escapes every double quote that is not already preceded by a backslash.
    private fun escapeQuotes(string: String): String {
        var ret = string
        if (ret.contains("\"")) {
            val sb = StringBuilder()
            var singleSlash = false
            for (c in ret) {
                if (!singleSlash && c == '\"') {
                    sb.append("\\\"")
                } else {
                    sb.append(c)
                }
                // Records whether the previous character was a backslash, so a quote that is
                // already escaped is kept: a"b becomes a\"b, while a\"b stays unchanged.
                singleSlash = c == '\\'
            }
            ret = sb.toString()
        }
        return ret
    }

    fun toEscapedString(): String {
        val jsonObject = JSONObject()
        // contentType is used only when contentTypes is unset; if both are set, contentType is
        // dropped.
        if (contentType != null && contentTypes == null) {
            contentTypes = listOf<String>(contentType!!)
        }
        if (contentTypes != null) {
            val typesArray = JSONArray(contentTypes)
            jsonObject.put(CONTENT_TYPES, typesArray)
        }
        if (tagId != null && tagIds == null) {
            tagIds = listOf<String>(tagId!!)
        }
        if (tagIds != null) {
            jsonObject.put(TAG_IDS, JSONArray(tagIds))
        }
        // Unlike types and tags, siteCode and siteCodes become two separate keys when both are
        // set.
        if (siteCode != null) {
            jsonObject.put(SITE_CODE, siteCode)
        }
        if (siteCodes != null) {
            jsonObject.put(SITE_CODES, JSONArray(siteCodes))
        }
        if (size != null) {
            jsonObject.put(SIZE, size!!)
        }
        if (timeAgo != null) {
            jsonObject.put(TIME_AGO, timeAgo)
        }
        if (decayScale != null) {
            jsonObject.put(DECAY_SCALE, decayScale)
        }
        if (ids != null) {
            jsonObject.put(IDS, JSONArray(ids))
        }
        query?.let {
            jsonObject.put(QUERY, escapeQuotes(it))
        }
        noOlderThan?.let {
            jsonObject.put(NO_OLDER_THAN, it)
        }
        notContentSourceCodes?.let {
            jsonObject.put(NO_CONTENT_SOURCE_CODES, JSONArray(it))
        }
        // JSONObject writes quotes inside values as \", and the backslash check leaves those
        // alone, so only the structural quotes change: {"size":5} becomes {\"size\":5}.
        return escapeQuotes(jsonObject.toString())
    }


}
