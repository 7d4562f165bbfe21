package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.io.InputStream

/**
 * Reads the settings tree (R.raw.settings_config): a JSON PreferenceScreen whose elements name
 * their kind in "type" (see PreferenceElement).
 */
object Settings {

    @JvmStatic
    @Throws(IOException::class)
    fun parsePreferenceStructure(input: InputStream): PreferenceScreen {
        input.use {
            return ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(it, PreferenceScreen::class.java)
        }
    }
}
