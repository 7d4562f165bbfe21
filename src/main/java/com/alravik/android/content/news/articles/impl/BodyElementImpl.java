package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.BodyElement;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A body element as the content API sends it: {"type": "text", "value": "<p>...</p>"}, or
 * {"type": "asset", "value": "<asset id>"}, which is read as a BodyAssetReference.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type",
        defaultImpl = BodyElementImpl.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = BodyElementImpl.class, name = "text"),
        @JsonSubTypes.Type(value = BodyAssetReference.class, name = "asset")
})
public class BodyElementImpl implements BodyElement {
    private static final long serialVersionUID = 1L;

    private String value;

    @Override
    @JsonIgnore
    public BodyElementType getType() {
        return BodyElementType.TEXT;
    }

    @Override
    public String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }
}
