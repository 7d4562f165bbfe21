/*
 * A mutable topic with an id and a display name. The setters let Jackson fill it as an element of
 * a front module's topics list.
 */
package com.alravik.android.news.impl.topics;

import com.alravik.android.news.entities.topics.SuggestedTopic;

public class SuggestedTopicImpl implements SuggestedTopic {

    private static final long serialVersionUID = 1L;

    private String id;
    private String displayName;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
