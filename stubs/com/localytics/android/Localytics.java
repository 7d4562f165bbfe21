// Stand-in for the Localytics SDK (not served): no analytics service here, so events go nowhere.
package com.localytics.android;

import java.util.Map;

public class Localytics {
    public static void setIdentifier(String key, String value) {
    }

    public static void setCustomerId(String customerId) {
    }

    public static void openSession() {
    }

    public static void tagScreen(String screen) {
    }

    public static void upload() {
    }

    public static void tagEvent(String event) {
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
    }

    public static void tagEvent(String event, Map<String, String> attributes, long customerValueIncrease) {
    }

    // AnalyticsUtility.7.kt passes an Int here, which Kotlin does not widen to long.
    public static void tagEvent(String event, Map<String, String> attributes, int customerValueIncrease) {
    }
}
