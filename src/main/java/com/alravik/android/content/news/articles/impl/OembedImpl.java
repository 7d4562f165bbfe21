/*
 * Models an oEmbed asset read by Jackson, with its URL taken from "oembedUrl". Its size, provider,
 * type and HTML can come as flat top-level keys or nested under "oembed"; the nested form is read
 * into InnerOembed and copied over. Whichever setter Jackson calls last wins for each value.
 * transform runs AssetImpl's transform first, then rejects an asset with no HTML and normalizes
 * the url and text fields.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OembedImpl extends AssetImpl implements Oembed, Transformable {
	private static final long serialVersionUID = -5167629374437459592L;

	/**
	 * Holder for the nested "oembed" object only. The enclosing class's setOembed reads its
	 * private fields directly, so it needs no getters.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class InnerOembed implements Serializable {

		private static final long serialVersionUID = 5202650771043975944L;

		private int width;
		private int height;
		private String html;
		private String provider;
		private String type;
		private String originalType;

		@JsonProperty("width")
		public void setWidth(int width) {
			this.width = width;
		}

		@JsonProperty("height")
		public void setHeight(int height) {
			this.height = height;
		}

		@JsonProperty("provider_name")
		public void setProvider(String provider) {
			this.provider = provider;
		}

		@JsonProperty("type")
		public void setType(String type) {
			this.type = type;
		}

		@JsonProperty("original_type")
		public void setOriginalType(String originalType) {
			this.originalType = originalType;
		}

		@JsonProperty("html")
		public void setHtml(String html) {
			this.html = html;
		}
	}

	private int width, height;
	private String provider, oembedType, originalType, html;

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public Content.ContentType getContentType() {
		return Content.ContentType.OEMBED;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public String getProvider() {
		return provider;
	}

	@Override
	public String getType() {
		return oembedType;
	}

	@Override
	public String getOriginalType() {
		return originalType;
	}

	@Override
	public String getHtml() {
		return html;
	}

	@JsonProperty("oembedUrl")
	public void setOembedUrl(String oembedUrl) {
		this.url = oembedUrl;
	}

	@JsonProperty("oembed")
	public void setOembed(InnerOembed ob) {
		height = ob.height;
		width = ob.width;
		html = ob.html;
		provider = ob.provider;
		oembedType = ob.type;
		originalType = ob.originalType;
	}

	@JsonProperty("width")
	public void setWidth(int width) {
		this.width = width;
	}

	@JsonProperty("height")
	public void setHeight(int height) {
		this.height = height;
	}

	@JsonProperty("providerName")
	public void setProvider(String provider) {
		this.provider = provider;
	}

	@JsonProperty("oembedType")
	public void setOembedType(String type) {
		this.oembedType = type;
	}

	@JsonProperty("originalType")
	public void setOriginalType(String origType) {
		this.originalType = origType;
	}

	@JsonProperty("html")
	public void setHtml(String html) {
		this.html = html;
	}

	@Override
	public void transform() throws InvalidEntityException {
		super.transform();
		// Checked before any normalization, so missing HTML fails the entity whatever the other
		// fields hold.
		if (html == null)
			throw new InvalidEntityException("no HTML");
		this.url = GeneralUtilities.sanitizeUrlString(this.url);
		provider = GeneralUtilities.nullToEmpty(provider);
		oembedType = GeneralUtilities.nullToEmpty(oembedType);
		// A missing original type falls back to the already normalized oembedType. For example,
		// type "video" with no original_type leaves originalType equal to whatever oembedType
		// became.
		originalType = originalType == null ? this.oembedType : GeneralUtilities.nullToEmpty(originalType);
	}
}
