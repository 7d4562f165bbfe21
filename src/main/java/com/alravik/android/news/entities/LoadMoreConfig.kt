/*
 * A serializable settings holder with an enabled flag, a list of front strings and a search count.
 */
package com.alravik.android.news.entities

import java.io.Serializable

interface LoadMoreConfig : Serializable {
    var enabled:Boolean
    var fronts: List<String>
    var searchCount: Int
}
