// Stand-in for comScore Analytics 5.x: holds the configuration; start sends nothing (no measurement service here).
package com.comscore;

import android.content.Context;

public class Analytics {
    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static void start(Context context) {
    }
}
