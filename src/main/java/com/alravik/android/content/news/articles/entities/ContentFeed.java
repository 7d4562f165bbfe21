/*
 * Models a content feed as Jackson reads it into ContentFeedImpl. The main contents, editors'
 * picks and hero spikes each come as a list paired with a LongSparseArray of headline strings. The
 * feed also carries its layout, logo URL, taxonomy strings and a merged-feed flag.
 */
package com.alravik.android.content.news.articles.entities;

import android.util.LongSparseArray;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.articles.impl.ContentFeedImpl;

import java.io.Serializable;
import java.util.List;

/**
 * Interface for a content feed.
 */
@JsonDeserialize(as = ContentFeedImpl.class)
public interface ContentFeed extends Serializable {

	String getSsts();

	String getSectionCst();

	List<Content> getContents();

	LongSparseArray<String> getContentsFrontHeadlines();

    List<Content> getEditorsPicks();

    LongSparseArray<String> getEditorsPicksFrontHeadlines();

	String getLayout();

	boolean isMergedFeed();

	String getLogoUrl();

    List<Content> getHeroSpikes();

    LongSparseArray<String> getHeroSpikesFrontHeadlines();
}
