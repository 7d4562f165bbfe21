/*
 * Pairs a content id with its taxonomy; Jackson deserializes it as IdListItemImpl.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.articles.impl.IdListItemImpl;

@JsonDeserialize(as=IdListItemImpl.class)
public interface IdListItem
{
    long getId();

    Categorization getSsts();
}
