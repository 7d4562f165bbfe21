/*
 * Stands for a feed entry whose type is not recognized. It records the feed's "type" string and
 * reports ContentType.UNKNOWN. Its transform always throws with that string as the message, so
 * every such entry fails validation.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
class UnknownContent extends ContentImpl implements Content, Transformable {
	
	private static final long serialVersionUID = 2968487094502469251L;
	
	private String feedContentType;

	@Override
	public long getId() {
		return super.id;
	}
	
	/**
	 * Takes a boxed Long; a null argument throws NullPointerException on unboxing.
	 */
	public void setId(final Long newId) {
		super.id = newId;
	}
	
	@Override
	@JsonIgnore
	public Content.ContentType getContentType() {
		return Content.ContentType.UNKNOWN;
	}
	
	@JsonProperty("type")
	public void setContentType(String ctString) {
		feedContentType = ctString;
	}
	
	/**
	 * Echoes the raw feed type back under "type" on serialization, while getContentType is ignored
	 * there.
	 */
	@JsonProperty("type")
	public String getType() {
		return feedContentType;
	}

	@Override
    public void transform() throws InvalidEntityException {
		throw new InvalidEntityException(feedContentType);
	}
}
