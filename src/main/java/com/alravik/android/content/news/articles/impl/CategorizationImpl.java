/*
 * Holds a four-level taxonomy path (section, subsection, topic, subtopic) plus a display name,
 * read from JSON. The private setters are not called inside the class. transform makes the display
 * name non-null, and toString joins the levels that are present into a slash-separated path.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategorizationImpl implements Categorization, Transformable {
    private static final long serialVersionUID = 7063569658272532381L;
    private String section;
    private String subsection;
    private String topic;
    private String subtopic;
    protected String taxonomyEntityDisplayName;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSection() {
        return section;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSubsection() {
        return subsection;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public String getSubtopic() {
        return subtopic;
    }

    @Override
    public String getTaxonomyEntityDisplayName() {
        return taxonomyEntityDisplayName;
    }

    /**
     * Transformable implementation
     */
    @Override
    public void transform() throws InvalidEntityException {
        // Normalises a missing display name to an empty string, so callers reading it after
        // transform never receive null.
        if(taxonomyEntityDisplayName == null) {
            taxonomyEntityDisplayName = "";
        }
    }

    private void setSection(String section) {
        this.section = section;
    }

    private void setSubsection(String subsection) {
        this.subsection = subsection;
    }

    private void setTopic(String topic) {
        this.topic = topic;
    }
        
    private void setSubtopic(String subtopic) {
        this.subtopic = subtopic;
    }

    @Override
    public String toString() {
        // Empty or null lower levels are left out, so section "news", subsection "", topic "local"
        // gives "news/local".
        String desc = section;
        if(subsection != null && !subsection.isEmpty())
            desc += "/"+subsection;        
        if(topic != null && !topic.isEmpty())
            desc += "/"+topic;        
        if(subtopic != null && !subtopic.isEmpty())
            desc += "/"+subtopic;        
        return desc;
    }
}
