/*
 * Describes one module on a front page: its element type, position and display name, where its
 * content comes from, its requirements, layout sizing and any suggested topics, in serializable
 * form.
 */
package com.alravik.android.news.entities;

import com.alravik.android.news.entities.topics.SuggestedTopic;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public interface FrontModuleConfig extends Serializable {

    FrontElementType getType();
    String getDisplayName();
    int getPosition();
    String getContentUrlSuffix();
    String getHtmlUrl();
    String getContentId();
    String getSiteCode();
    String getSiteId();
    String getApiKey();
    String getDeepLinkUrl();
    Set<String> getRequirements();

    int getHeight();
    int getFrozenMinutes();
    int getItemCount();

    List<? extends SuggestedTopic> getTopics();
    String getFeaturedTopicsTag();
    boolean useFeaturedTopicsList();

}
