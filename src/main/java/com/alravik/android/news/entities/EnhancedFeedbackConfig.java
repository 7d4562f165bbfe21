package com.alravik.android.news.entities;

import java.io.Serializable;

/**
 * The app config's enhancedFeedback section.
 */
public interface EnhancedFeedbackConfig extends Serializable {
}
