package com.alravik.android.news.impl;

import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.EnhancedFeedbackConfig;

/**
 * Read by Jackson from the app config's enhancedFeedback; no key of it is read yet.
 */
public class EnhancedFeedbackConfigImpl implements EnhancedFeedbackConfig {

    private static final long serialVersionUID = 1L;

    public void transform() throws InvalidEntityException {
    }
}
