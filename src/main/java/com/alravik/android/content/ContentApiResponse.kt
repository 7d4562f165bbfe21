package com.alravik.android.content

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A content API answer: the queries alias their result as "response"; a missing id or front
 * leaves it null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContentApiResponse(var data: Data? = null) {
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Data(var response: Any? = null)
}
