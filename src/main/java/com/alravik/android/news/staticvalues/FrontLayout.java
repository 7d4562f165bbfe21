package com.alravik.android.news.staticvalues;

/**
 * Front layouts named by a front's layoutName.
 */
public class FrontLayout {

    public enum FrontLayoutType {
        STANDARD("standard"),
        TALL_HERO("tall-hero");

        private final String remoteConfigName;

        FrontLayoutType(String remoteConfigName) {
            this.remoteConfigName = remoteConfigName;
        }

        /**
         * One-column layout for a layout name; an unknown or null name gives STANDARD.
         */
        public static FrontLayoutType getByNameInRemoteConfigForOneColumn(String name) {
            for (FrontLayoutType type : values()) {
                if (type.remoteConfigName.equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return STANDARD;
        }
    }
}
