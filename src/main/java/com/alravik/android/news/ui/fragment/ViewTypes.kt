/*
 * Integer row-type codes that tell title, slide and ad items apart.
 */
package com.alravik.android.news.ui.fragment

class ViewTypes {
    companion object {
        const val TITLE = 0
        const val SLIDE = 1
        const val AD = 2
    }
}
