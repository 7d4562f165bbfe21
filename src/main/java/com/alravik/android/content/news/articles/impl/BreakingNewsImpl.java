/*
 * Holds a breaking-news alert read from JSON, where several pairs of keys fill the same field
 * ("title"/"headline", "description"/"brief", "associatedAssetUrl"/"associatedUrl"). Date strings
 * are parsed into Calendar values when set. transform rejects an alert whose JSON never supplied
 * associatedAssetId and fills a missing modified date from the created date.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.CalendarDateTimeUtility;

import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BreakingNewsImpl implements BreakingNewsArticle, Transformable {

    /**
     * Becomes true only in setAssociatedAssetId, so transform can tell a missing key apart from an
     * id of 0.
     */
    private boolean hasBreakingNewsId = false;
    private long id;
    private String title;
    private String description;
    private Calendar dateModified;
    private Calendar dateCreated;
    private Calendar expirationDate;
    private long associatedAssetId;
    private String associatedUrl;
    /**
     * Stays true when the JSON has no "isBreakingNews" key.
     */
    private boolean isBreakingNews = true;


    /**
     * @param id article id */
    @JsonProperty("id")
    public void setId(long id) {
        this.id = id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId() {
        return id;
    }

    @JsonProperty("title")
    public void setTitle(String title){ this.title = title; }

    /**
     * Alias of setTitle; if both keys are present, whichever Jackson applies later wins.
     */
    @JsonProperty("headline")
    public void setHeadline(String title){ this.title = title; }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return title;
    };
    @JsonProperty("description")
    public void setDescription(String description){ this.description = description; }
    /**
     * Alias of setDescription, with the same later-wins behaviour when both keys appear.
     */
    @JsonProperty("brief")
    public void setBrief(String description){ this.description = description; }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return description;
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public Calendar getDateModified() {
        return dateModified;
    };
    @JsonProperty("dateModified")
    public void setDateModified(String dateModified){
        // The string is parsed as a database-format date time into a Calendar.
        this.dateModified = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(dateModified);
        CalendarDateTimeUtility.convertCalendarToArticlesAPIDataFormat(this.dateModified);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Calendar getDateCreated() {
        return dateCreated;
    };
    @JsonProperty("dateCreated")
    public void setDateCreated(String dateCreated){
        this.dateCreated = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar((dateCreated));
    }

    /**
     * @return the expirationDate
     */
    @Override
    public Calendar getExpirationDate() {
        return expirationDate;
    };
    @JsonProperty("expirationDate")
    public void setExpirationDate(String expirationDate){
        this.expirationDate = CalendarDateTimeUtility.convertDatabaseFormatDateTimeToCalendar(expirationDate);
    }

    /**
     * @param associatedAssetId the id of breaking news story
     */
    @JsonProperty("associatedAssetId")
    public void setAssociatedAssetId(long associatedAssetId) {
        this.associatedAssetId = associatedAssetId;
        // The flag is set even when the id is 0, because transform checks that the key was
        // present, not its value.
        hasBreakingNewsId = true;
    }

    /**
     * @return associatedAssetId the id of breaking news story
     */
    @Override
    public long getAssociatedAssetId() {
        return associatedAssetId;
    }

    /**
     * @return whether this is breaking news
     */
    @Override
    public boolean isBreakingNews() {
        return isBreakingNews;
    }

    @JsonProperty("associatedAssetUrl")
    public void setAssociatedAssetUrl(String associatedUrl) {
        // Writes the same field as setAssociatedUrl, so either JSON key fills getAssociatedUrl.
        this.associatedUrl = associatedUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAssociatedUrl() {
        return associatedUrl;
    }

    /**
     * JSON serialization
     */
    @JsonProperty("associatedUrl")
    public void setAssociatedUrl(String url) {
        associatedUrl = url;
    }

    /**
     * JSON serialization
     */
    @JsonProperty("isBreakingNews")
    public void setIsBreakingNews(boolean isBreakingNews) {
        this.isBreakingNews = isBreakingNews;
    }
    
    @Override
    public void transform() throws InvalidEntityException {
        // An alert lacking "associatedAssetId" is rejected before any other defaulting.
        if (!hasBreakingNewsId) {
            throw new InvalidEntityException("Breaking News has no associatedAssetId");
        }
        
        //Use creation date if modified date was null
        if (dateModified == null) {
            // If both dates are missing, dateModified stays null.
            dateModified = dateCreated;
        }
        
    }
}
