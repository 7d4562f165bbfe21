/*
 * Reports whether a string is null or has no characters.
 */
package com.alravik.android.news.utils;

/**
 * Small string checks.
 */
public class StringUtilities {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
