/*
 * Holds one item's taxonomy attributes (section, subsection, topic, subtopic and display name). It
 * is serializable, and Jackson deserializes any field of this type as CategorizationImpl.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.articles.impl.CategorizationImpl;

import java.io.Serializable;

/**
 * Represents a collection of site specific taxonomy (SSTS) attributes.
 */
@JsonDeserialize(as=CategorizationImpl.class)
public interface Categorization extends Serializable
{
    String getSubtopic();

    String getSection();

    String getSubsection();

    String getTaxonomyEntityDisplayName();

    String getTopic();
}
