package com.alravik.android.news.entities.topics;

import java.io.Serializable;

/**
 * A topic (a content tag) offered to the user to follow.
 */
public interface SuggestedTopic extends Serializable {

    String getId();

    String getDisplayName();
}
