/*
 * Binds a video asset's JSON onto an entity and then normalizes it in transform. Transform rejects
 * videos without renditions, derives the display length and the millisecond length from each
 * other, and picks a still image. Several setters bind JSON keys that differ from the field names,
 * such as duration to length, origin to source and keywords to tags. URL values are run through
 * sanitizeUrlString as they are set. Lengths, defaults and the still are settled only in
 * transform, so the getters are meant to be read after it runs.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.IndexAsset;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.GeneralUtilities;

import java.util.List;
import java.util.Locale;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoImpl extends AssetImpl implements Video, IndexAsset, Transformable {
    private String brightcoveId;
    private String credit;

    private Map<String, String> crops;
    private String length;
    /**
     * Set only by transform, either from the first rendition or by parsing length; it stays 0 when
     * neither yields a value.
     */
    private int lengthInMs;
    private String prestoDateCreated;
    private List<RenditionImpl> renditions;
    private String shortHeadline;
    private String source;
    private String sourceCode;
    private String tags;
    private String thumbnail;
    private String videostill;
    private String webUrl;

    private static final long serialVersionUID = -1664060151910480091L;

    /**
     * A video's additional info is its display length, such as "2:05" after transform.
     */
    @Override
    public String getAdditionalInfo() {
        return length;
    }

    @JsonIgnore
    @Override
    public Content.ContentType getContentType() {
        return Content.ContentType.VIDEO;
    }

    /**
     * The "type" JSON key is produced from the fixed VIDEO content type, while getContentType
     * itself is kept out of JSON.
     */
    @JsonProperty("type")
    public String getType() {
        return getContentType().getCanonicalName();
    }

    @Override
    public String getBrightcoveId() {
        return brightcoveId;
    }

    @Override
    public String getCredit() {
        return credit;
    }

    /**
     * Looks up a crop by key, such as the "16_9" key transform reads, and sanitizes it on the way
     * out; with no crops map the result is null without calling the sanitizer.
     */
    @Override
    public String getCrop(String cropType) {
        return (crops == null) ? null : GeneralUtilities.sanitizeUrlString(crops.get(cropType));
    }

    @JsonProperty("prestoDateCreated")
    public void setPrestoDateCreated(String prestoDateCreated) {
        this.prestoDateCreated = prestoDateCreated;
    }

    @Override
    public String getPrestoDateCreated() {
        return prestoDateCreated;
    }

    public Map<String, String> getCrops() {
        return crops;
    }

    @Override
    public String getShortDescription() {
        return description;
    }

    @Override
    public String getLength() {
        return length;
    }

    @Override
    public long getLengthInMs() {
        return lengthInMs;
    }

    @Override
    public List<RenditionImpl> getRenditions() {
        return renditions;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getSourceCode() {
        return sourceCode;
    }

    @Override
    public String getTags() {
        return tags;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * An empty short headline falls back to the full title; any other short headline is returned
     * as is.
     */
    @Override
    public String getTitle() {
        return (shortHeadline.equals("")) ? title : shortHeadline;
    }

    @JsonProperty("shortHeadline")
    public void setShortHeadline(String shortHeadline) {
        this.shortHeadline = shortHeadline;
    }

    @JsonProperty("shortHeadline")
    public String getShortHeadline() {
        return shortHeadline;
    }

    @Override
    public String getVideostill() {
        return videostill;
    }

    @JsonProperty("brightcoveId")
    public void setBrightcoveId(String brightcoveId) {
        this.brightcoveId = brightcoveId;
    }

    /**
     * Both "author" and "credit" write the credit field, so when a feed carries both, whichever
     * setter Jackson calls later wins.
     */
    @Override
    @JsonProperty("author")
    public void setAuthor(String author) {
        this.credit = author;
    }

    @JsonProperty("credit")
    public void setCredit(String credit) {
        this.credit = credit;
    }

    @JsonProperty("crops")
    public void setCrops(Map<String, String> crops) {
        this.crops = crops;
    }

    /**
     * The feed's "duration" key holds the display length, which transform expects in "m:ss" form.
     */
    @JsonProperty("duration")
    public void setLength(String length) {
        this.length = length;
    }

    @JsonProperty("renditions")
    public void setRenditions(List<RenditionImpl> renditions) {
        this.renditions = renditions;
    }

    @Override
    @JsonProperty("origin")
    public void setSource(String source) {
        this.source = source;
    }

    @JsonProperty("keywords")
    public void setTags(String tags) {
        this.tags = tags;
    }

    @JsonProperty("thumbnail")
    public void setThumbnail(String thumbnail) {
        this.thumbnail = GeneralUtilities.sanitizeUrlString(thumbnail);
    }

    @JsonProperty("videoStill")
    public void setVideoStill(String videoStill) {
        this.videostill = GeneralUtilities.sanitizeUrlString(videoStill);
    }

    @JsonProperty("contentUrl")
    public void setWebUrl(String webUrl) {
        this.webUrl = GeneralUtilities.sanitizeUrlString(webUrl);
    }

    /**
     * Validates the video, reconciles length and lengthInMs, fills defaults for absent text fields
     * and chooses the still image.
     */
    @Override
    public void transform() throws InvalidEntityException {
        // This check runs before the base transform, so a video without renditions fails first;
        // the length fallback below relies on renditions.get(0) existing.
        if (renditions == null || renditions.isEmpty()) {
            throw new InvalidEntityException("no renditions");
        }

        super.transform();

        // With no duration, length is built from the first rendition: 125000 ms gives 125 s, that
        // is 2 minutes and 5 seconds, so "2:05"; 3725000 ms gives "62:05". A rendition length of 0
        // or less leaves length null.
        if (length == null) {
            lengthInMs = renditions.get(0).getLength();

            if (lengthInMs > 0) {
                int lengthInSecs = lengthInMs / 1000;
                StringBuilder timeStr = new StringBuilder();

                // Total minutes, not wrapped into hours
                int mins = lengthInSecs / 60;
                lengthInSecs %= 60;

                length = String.format(Locale.US, "%d:%02d", mins, lengthInSecs);
            }
        } else {
            // Parses "m:ss" back into milliseconds: "2:05" gives 125 s, so 125000. Any other
            // number of parts, such as "1:02:05", or a non-numeric part leaves lengthInMs
            // unchanged.
            String[] lenArr = length.split(":");

            if (lenArr.length == 2) {
                try {
                    int len = Integer.parseInt(lenArr[0]) * 60 + Integer.parseInt(lenArr[1]);
                    lengthInMs = len * 1000;

                } catch (NumberFormatException e) {
                    // Do nothing.
                }
            }
        }

        // These defaults are applied after the length work, so the null check on length above
        // still sees the raw feed value.
        brightcoveId = GeneralUtilities.nullToEmpty(brightcoveId);
        credit = GeneralUtilities.nullToEmpty(credit);
        length = GeneralUtilities.nullToEmpty(length);
        source = GeneralUtilities.nullToEmpty(source);
        sourceCode = GeneralUtilities.nullToEmpty(sourceCode);
        tags = GeneralUtilities.nullToEmpty(tags);
        shortHeadline = GeneralUtilities.nullToEmpty(shortHeadline);

        // When a crops map exists, its 16_9 entry replaces any still from the feed; without crops,
        // the thumbnail is used only when no still was given.
        if (crops != null) {
            setVideoStill(crops.get("16_9"));
        } else if (videostill == null) {
            setVideoStill(getThumbnail());
        }
    }
}
