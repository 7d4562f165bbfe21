package com.alravik.android.news.utils;

/**
 * Switches that instrumentation tests can read instead of the real state. All are off, so the
 * app always takes its real paths.
 */
public class TestingRuntimeVariablesUtility {

    public static class AdFree {
        private static boolean enabled = false;

        public static boolean isEnabled() {
            return enabled;
        }
    }

    public static class ContentAccessUtility {
        private static boolean bypassHasAccess = false;
        private static boolean hasAccess = false;

        public static boolean bypassHasAccess() {
            return bypassHasAccess;
        }

        public static boolean hasAccess() {
            return hasAccess;
        }
    }

    public static class FrontActivity {
        private static boolean hideTooltips = false;
        private static boolean bypassOnboarding = false;

        public static boolean hideTooltips() {
            return hideTooltips;
        }

        public static boolean bypassOnboarding() {
            return bypassOnboarding;
        }
    }
}
