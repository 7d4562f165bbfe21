package com.alravik.android.news.scoreboard

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * How a team shows on the scoreboard: its short name and logo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LiveEventTag(var name: String? = null, var logo: String? = null) : Serializable
