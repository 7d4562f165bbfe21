package com.alravik.android.news.utils

/**
 * What this device and this reader support right now ("AR", "notAdFree", "generalSubscription"...).
 * Screens add and remove features as they learn them; modules and targeting rules ask.
 */
private val supportedFeatures = mutableSetOf<String>()

fun supports(feature: String): Boolean = synchronized(supportedFeatures) { feature in supportedFeatures }

/**
 * True when every requirement is supported; no requirements are always met.
 */
fun supports(requirements: Collection<String>?): Boolean = requirements?.all { supports(it) } ?: true

fun addFeatureSupport(feature: String) {
    synchronized(supportedFeatures) { supportedFeatures.add(feature) }
}

fun removeFeatureSupport(feature: String) {
    synchronized(supportedFeatures) { supportedFeatures.remove(feature) }
}
