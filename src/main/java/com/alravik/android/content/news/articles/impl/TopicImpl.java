/*
 * A topic read by Jackson that keeps its dateTagged both as raw text and as a Calendar. Its
 * display name and feed exclusion may also come through a nested "tag". transform must run after
 * deserialization. It requires a non-blank id and reads the followIgnoreWhenPrimary attribute. It
 * falls back from display name to name and sets isExcludedFromFollowing from the feed exclusion, a
 * sponsor-style name or an empty display name.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.impl.contentapi.Tag;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.CalendarDateTimeUtility;
import com.alravik.android.utils.GeneralUtilities;

import java.util.Calendar;
import java.util.Map;
import java.util.regex.Pattern;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicImpl extends Topic implements Transformable {
	private static final long serialVersionUID = 4168679132089460336L;
	/**
	 * Matches lowercased names that start with "sponsor", then whitespace, then a hyphen or an en
	 * dash. For example, "sponsor - travel" matches but "sponsored" does not.
	 */
	private static final Pattern SPONSOR_PATTERN = Pattern.compile("^sponsor\\s+[\\-\u2013].*");
	//Attributes	
	private String id;
	private String name;
	private String displayName;
	private String path;
	private String schema;
	private String type;
	private int storiesCount;
	private boolean primary;
	private Image image;
	private String imageUrl;
	private Map<String, Object> attributes;
	private String rawDateCreated;
	protected Calendar dateCreated;
	/**
	 * Derived only in transform; no setter writes it.
	 */
	private boolean isExcludedFromFollowing = false;
	private boolean excludedInFeed = false;

	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}	

	@Override
	public String getId() {
		return id;
	}	
	
	@Override
	public String getDisplayName() {
		return displayName;
	}

	@JsonProperty("displayName")
	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getName() {
		return name;
	}

	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getPath() {
		return path;
	}

	@JsonProperty("path")
	public void setPath(String path) {
		this.path = path;
	}

	@JsonProperty("schema")
	public void setSchema(String schema) {
		this.schema = schema;
	}

	@JsonProperty("attributes")
	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	@Override
	public String getSchema() {
		return schema;
	}	

	@Override
	public String getImageUrl() {
		// An image wins, giving its 16_9 crop. Otherwise imageUrl is returned only when
		// extraNullChecker does not yield null for it; in every other case the result is an empty
		// string.
		return image != null ? image.getCrop("16_9") : GeneralUtilities.extraNullChecker(imageUrl) != null ? imageUrl : "";
	}

	public void setImageUrl(final String imageUrl) { this.imageUrl = imageUrl; }

	@Override
	public int getTopicStoriesCount() {
		return storiesCount;
	}

	@JsonProperty("totalAssetCount")
	public void setStoriesCount(int storiesCount) {
		this.storiesCount = storiesCount;
	}

	@Override
	public Image getImage() {
		return image;
	}

	@JsonProperty("image")
	public void setImage(Image image) {
		this.image = image;
	}

	@Override
	public boolean isPrimary() { return primary; }

	/**
	 * Returns the tagging date parsed in setInitialPublishDate, under the interface's updated-date
	 * name.
	 */
	@Override
	public Calendar getDateUpdated() {
		return dateCreated;
	}

	@JsonProperty("dateTagged")
	public void setInitialPublishDate(String dateText) {
		rawDateCreated = dateText;
		// Both forms are kept so that serialization can return the date text exactly as it was
		// received.
		dateCreated = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(dateText);
	}
	
	@JsonProperty("dateTagged")
	public String getRawDateCreated() {
		// When only the Calendar is set, the text is built from it once and cached in
		// rawDateCreated.
		if (rawDateCreated == null)
			rawDateCreated = CalendarDateTimeUtility.convertCalendarToArticlesAPIDataFormat(this.dateCreated);
		return rawDateCreated;
	}

	@JsonProperty("isPrimary")
	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	@JsonProperty("type")
	public void setType (final String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}

	/**
	 * A nested tag sets displayName and excludedInFeed. Either may be overwritten again by a later
	 * "displayName" key or by transform's attribute check.
	 */
	@JsonProperty("tag")
	public void setTaxoTag(Tag tag){
		if(tag != null){
			this.setDisplayName(tag.getDisplayName());
			excludedInFeed = tag.getExcludedInFeed();
		}

	}

	@Override
	public boolean isExcludedFromFollowing() {
		return isExcludedFromFollowing;
	}

	@Override
	public TopicState getInteraction() {
		return null;
	}

	@Override
	public void transform() throws InvalidEntityException {
		id = GeneralUtilities.extraNullChecker(id);
		// Blank ids are rejected as well as null ones, so an id of "  " fails.
		if (id == null || "".equals(id.trim()))
			throw new InvalidEntityException("Topics cannot have a null id");

		// Only a String value is read, case-insensitively. A Boolean true or any other type leaves
		// excludedInFeed as the tag set it.
		if(attributes!=null && attributes.containsKey("followIgnoreWhenPrimary")){
			Object excluded = attributes.get("followIgnoreWhenPrimary");
			if (excluded instanceof String){
				excludedInFeed = ((String) excluded).equalsIgnoreCase("true");
			}

		}

		String cleanedName = GeneralUtilities.nullToEmpty(this.name);
		String cleanedDisplayName =	GeneralUtilities.nullToEmpty(this.displayName);
		// When the cleaned display name is empty, the cleaned name takes its place, so a display
		// name shows whenever either field has text.
		if(cleanedDisplayName.isEmpty()){
			displayName = cleanedName;
		}
		else{
			displayName = cleanedDisplayName;
		}
		boolean isSponsor = !(cleanedName == null) && SPONSOR_PATTERN.matcher(cleanedName.toLowerCase()).matches() ;
		// Any one of the three reasons excludes the topic. For example, the name "Sponsor –
		// Travel" is excluded by the pattern alone, even with a display name set.
		isExcludedFromFollowing = excludedInFeed || isSponsor || displayName.isEmpty();
		this.schema = GeneralUtilities.extraNullChecker(this.schema);
	}
}
