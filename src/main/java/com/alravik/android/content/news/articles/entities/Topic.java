/*
 * Abstract serializable base for a followable tag; subclasses supply its identity, display fields,
 * image, story count, flags, update time and the reader's interaction.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A tag of content that readers can follow.
 */
public abstract class Topic implements Serializable {
    /**
     * Fixed serial version for Java serialization of this class's state.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The reader's interaction with a topic.
     */
    public interface TopicState {
    }

    public abstract String getId();

    public abstract String getName();

    public abstract String getDisplayName();

    public abstract String getPath();

    public abstract String getSchema();

    public abstract String getType();

    public abstract String getImageUrl();

    public abstract Image getImage();

    public abstract int getTopicStoriesCount();

    public abstract boolean isPrimary();

    public abstract boolean isExcludedFromFollowing();

    public abstract Calendar getDateUpdated();

    public abstract TopicState getInteraction();
}
