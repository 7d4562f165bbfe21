/*
 * Describes one playable media rendition read by Jackson. The URL may come from "contentUrl" or
 * "videoURL" and the rate from "bitrate" or "encodingRate"; when both keys of a pair appear, the
 * one set later wins. transform sanitizes the URL and rejects the rendition if that leaves null.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Rendition;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RenditionImpl implements Rendition, Transformable {
	
	private static final long serialVersionUID = -7912395215042753171L;

	private String url;
	/**
	 * Stays -1 when neither rate key is present, so a missing rate can be told apart from a rate
	 * of zero.
	 */
	private long encodingRate = -1;
	private int length;
	private boolean audioOnly; 

	@Override 
	public String getUrl() {
		return url;
	}

	@Override
	public long getEncodingRate() {
		return encodingRate;
	}

	@Override
	public boolean isAudioOnly() {
		return audioOnly;
	}

   public int getLength() {
	   return length;
   }

	@JsonProperty("contentUrl")
	public void setUrl(final String newUrl) {
		this.url = newUrl;
	}

	@JsonProperty("videoURL")
	public void setVideoUrl(final String newUrl) {
		this.url = newUrl;
	}

	@JsonProperty("bitrate")
	public void setBitrate(long encodingRate) {
		setEncodingRate(encodingRate);
	}

	@JsonProperty("encodingRate")
	public void setEncodingRate(long newEncodingRate) {
		this.encodingRate = newEncodingRate;
	}

	@JsonProperty("audioOnly")
	public void setAudioOnly(boolean newAudioOnly) {
		this.audioOnly = newAudioOnly;
	}

	/**
	 * The JSON key is "duration", although the field and getter are named length.
	 */
	@JsonProperty("duration")
	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public void transform() throws InvalidEntityException {
		// The sanitized value replaces the raw one. Any null that sanitizeUriString returns fails
		// the entity.
		this.url = GeneralUtilities.sanitizeUriString(url);
		if (this.url == null)
			throw new InvalidEntityException("no valid url");
	}
}
