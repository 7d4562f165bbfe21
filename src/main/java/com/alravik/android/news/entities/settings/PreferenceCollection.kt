package com.alravik.android.news.entities.settings

import android.content.Context

/**
 * An element that holds other elements. Its flat list shows the visible children in order, each
 * category and tab followed by its own visible children; a nested screen shows as one row.
 * notifyUpdated rebuilds the flat list in place after children or their visibility changed.
 */
abstract class PreferenceCollection : PreferenceElement() {

    var preferences: MutableList<PreferenceElement> = mutableListOf()

    private val flatPreferences: MutableList<PreferenceElement> = mutableListOf()

    fun getFlatPreferences(): MutableList<PreferenceElement> = flatPreferences

    fun notifyUpdated() {
        flatPreferences.clear()
        addVisible(this, flatPreferences)
    }

    private fun addVisible(collection: PreferenceCollection, out: MutableList<PreferenceElement>) {
        for (element in collection.preferences) {
            if (element.visibility) {
                out.add(element)
                if (element is PreferenceCollection && element !is PreferenceScreen) {
                    addVisible(element, out)
                }
            }
        }
    }

    /**
     * Loads the stored values of every element below, then builds the flat lists.
     */
    override fun load(context: Context) {
        for (element in preferences) {
            element.load(context)
        }
        notifyUpdated()
    }

    /**
     * The first element with that id, searched depth first through every level; null if none.
     */
    fun findPreference(id: PrefId): PreferenceElement? {
        for (element in preferences) {
            if (element.id == id) return element
            if (element is PreferenceCollection) {
                element.findPreference(id)?.let { return it }
            }
        }
        return null
    }

    /**
     * The element whose id has this name, ignoring case (e.g. "notifications" from a deep link).
     */
    fun findPreference(idName: String): PreferenceElement? {
        val id = PrefId.values().firstOrNull { it.name.equals(idName, true) } ?: return null
        return findPreference(id)
    }

    /**
     * The screen that shows element: element itself when it is a screen, else the nearest screen
     * above it; screen is the nearest one above this collection.
     */
    protected fun findScreenOf(element: PreferenceElement, screen: PreferenceScreen?): PreferenceScreen? {
        for (child in preferences) {
            if (child === element) return if (child is PreferenceScreen) child else screen
            if (child is PreferenceCollection) {
                child.findScreenOf(element, child as? PreferenceScreen ?: screen)?.let { return it }
            }
        }
        return null
    }
}
