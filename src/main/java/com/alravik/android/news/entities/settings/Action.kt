package com.alravik.android.news.entities.settings

/**
 * A settings element that does something when chosen, instead of holding a value.
 */
abstract class Action : PreferenceElement()
