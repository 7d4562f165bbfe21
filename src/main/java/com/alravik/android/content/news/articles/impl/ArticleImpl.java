/*
 * Concrete article type. When serialized, Jackson writes a "type" property holding the content
 * type's canonical name, for example "text" for TEXT.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A news article.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleImpl extends TextContent
{
	private static final long serialVersionUID = -2331540909310011427L;

	@JsonProperty("type")
    public String getType()
    {
        return this.getContentType().getCanonicalName();
    }
}
