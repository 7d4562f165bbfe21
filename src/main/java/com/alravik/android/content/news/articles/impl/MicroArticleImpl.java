/*
 * Holds a short article summary that Jackson fills from JSON, ignoring unknown keys. The setters
 * map keys such as "processedThumbnail" onto fields. transform must run after deserialization: it
 * passes the headline, description and thumbnail through GeneralUtilities and sets hasDescription,
 * which no setter touches.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.MicroArticle;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MicroArticleImpl implements MicroArticle, Transformable {
	
	private static final long serialVersionUID = 1666570678150202211L;
	
	protected long id;
	protected String headline;
	protected String thumbnailUrl;
	protected String description;
	/**
	 * Set only in transform, so it reads false until transform has run.
	 */
	protected boolean hasDescription;
	
	@Override
	public String getDescription() {
		return description;
	}
	@Override
	public String getHeadline() {
		return headline;
	}
	@Override
	public long getId() {
		return id;
	}
	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	@Override
	public boolean hasDescription() {
		return hasDescription;
	}

	@JsonProperty("description")
	public void setDescription(String description) {
		this.description = description;
	}

	@JsonProperty("headline")
	public void setHeadline(String headline) {
		this.headline = headline;
	}

	@JsonProperty("id")
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The thumbnail arrives under the JSON key "processedThumbnail", not under the field's name.
	 */
	@JsonProperty("processedThumbnail")
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	@Override
	public void transform() throws InvalidEntityException {
		this.headline = GeneralUtilities.nullToEmpty(this.headline);
		this.description = GeneralUtilities.extraNullChecker(this.description);
		// hasDescription is taken from the checked value before a null is replaced with an empty
		// string. After transform, getDescription never returns null, yet callers can still tell
		// that the description was missing.
		this.hasDescription = description != null;
		if (this.description == null)
			this.description = "";
		this.thumbnailUrl  = GeneralUtilities.sanitizeUriString(this.thumbnailUrl);
	}
}
