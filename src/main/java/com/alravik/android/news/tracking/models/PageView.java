/*
 * Realm row for one tracked screen view. It holds the screen name and time, the session number,
 * the content id, the primary tag as an id and name pair, the section, subsection, topic and
 * subtopic, the content type, the originating section and the consumed flag. Plain getters and
 * setters read and write every field.
 */
package com.alravik.android.news.tracking.models;

import io.realm.RealmObject;

/**
 * One tracked screen: what was shown, in which session, and whether its content was read
 * (consumed).
 */
public class PageView extends RealmObject {

    private String id = "";
    private String name;
    private long time;
    /**
     * If left unset it stays 0. SessionTracker never gives that id to a session, because its ids
     * start at 1 and go up by one.
     */
    private long session;
    /**
     * A long that stays 0 until it is set.
     */
    private long contentId;
    /**
     * The tag's id and its display name are stored side by side and are set separately.
     */
    private String primaryTagId;
    private String primaryTagName;
    /**
     * The section, subsection, topic and subtopic place the screen in the navigation; the
     * originating section records where it was opened from.
     */
    private String section;
    private String subsection;
    private String topic;
    private String subtopic;
    private String contentType;
    private String originatingSection;
    /**
     * Starts false and is only changed through setConsumed.
     */
    private boolean consumed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getPrimaryTagId() {
        return primaryTagId;
    }

    public void setPrimaryTagId(String primaryTagId) {
        this.primaryTagId = primaryTagId;
    }

    public String getPrimaryTagName() {
        return primaryTagName;
    }

    public void setPrimaryTagName(String primaryTagName) {
        this.primaryTagName = primaryTagName;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSubsection() {
        return subsection;
    }

    public void setSubsection(String subsection) {
        this.subsection = subsection;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSubtopic() {
        return subtopic;
    }

    public void setSubtopic(String subtopic) {
        this.subtopic = subtopic;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getOriginatingSection() {
        return originatingSection;
    }

    public void setOriginatingSection(String originatingSection) {
        this.originatingSection = originatingSection;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
