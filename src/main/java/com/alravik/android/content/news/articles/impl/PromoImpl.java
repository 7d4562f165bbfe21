/*
 * Represents a promo that points to an external URL and carries no body. It is built either by
 * Jackson or by copying the listing fields of an ArticleImpl. The body accessors ignore input and
 * return null. transform adds a url check after AbstractArticle's transform.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoImpl extends AbstractArticle implements Promo, Transformable {
	
	private static final long serialVersionUID = -3581500542071162675L;
	public PromoImpl() { }
	
	/**
	 * Reads ssts and promoImage straight from the source's fields and the other values through
	 * getters. Body elements are not taken over.
	 */
	public PromoImpl(final ArticleImpl articleSource) {
		this.id = articleSource.getId();
		this.title = articleSource.getTitle();
		this.url = articleSource.getUrl();
		this.canonicalUrl = articleSource.getCanonicalUrl();
		this.shortUrl = articleSource.getShortUrl();
		this.headline = articleSource.getHeadline();
		this.shortHeadline = articleSource.getShortHeadline();
		this.primaryTag = articleSource.getPrimaryTag();
		this.relatedTopics = articleSource.getRelatedTopics();
		this.description = articleSource.getDescription();
		this.dateCreated = articleSource.getDateCreated();
		this.dateModified = articleSource.getDateModified();
		this.ssts = articleSource.ssts;

		this.promoImage = articleSource.promoImage; 
	}

	@Override
	@JsonIgnore
	public Content.ContentType getContentType() {
		return Content.ContentType.EXTERNAL_URL;
	}
	
	/**
	 * Serialized as "type", holding the canonical name of EXTERNAL_URL, so output names the
	 * promo's content type.
	 */
	@JsonProperty("type")
	public String getType() {
		return getContentType().getCanonicalName();
	}

	@Override
    @JsonProperty("body")
	public void setBodyElements(final List<BodyElementImpl> lst) {
		// promos carry no body
	}
	
	@Override
    @JsonProperty("body")
	public List<? extends BodyElement> getBodyElements() {
		// Always null here, so callers of getBodyElements must handle a missing body.
		return null;
	}
	
	@Override
	protected List<BodyElementImpl> getInternalBodyElements() {
		return null;
	}

	@Override
	public void transform() throws InvalidEntityException {
		super.transform();
		// Checked after super.transform, so the url tested is whatever the parent transform left
		// in place.
		if (this.url == null)
			throw new InvalidEntityException("no promo url");
	}
}
