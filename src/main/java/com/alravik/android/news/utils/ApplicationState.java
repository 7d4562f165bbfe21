package com.alravik.android.news.utils;

/**
 * Process-wide state: whether the home screen still has its cold-start run ahead of it.
 */
public class ApplicationState {

    private static ApplicationState instance;

    private boolean isColdStart = true;

    public static synchronized ApplicationState getInstance() {
        if (instance == null) {
            instance = new ApplicationState();
        }
        return instance;
    }

    public boolean getIsColdStart() {
        return isColdStart;
    }

    public void setIsColdStart(boolean isColdStart) {
        this.isColdStart = isColdStart;
    }
}
