/*
 * Video asset contract built on IndexAsset. It adds a Brightcove id, the length both as text and
 * in milliseconds, credit, source, still image, tags, renditions and crop lookup by name. It also
 * redeclares several inherited getters with @Override.
 */
package com.alravik.android.content.news.articles.entities;

import java.util.Calendar;
import java.util.List;

public interface Video extends IndexAsset
{
	String getBrightcoveId();

	String getLength();

	String getCredit();

	long getLengthInMs();

	String getSource();

	String getSourceCode();

	String getShortDescription();

	String getVideostill();

    @Override
    String getCst();

    String getTags();

    List<? extends Rendition> getRenditions();

    String getPrestoDateCreated();

    @Override
    String getThumbnail();

    @Override
    int getSiteId();

    @Override
    Calendar getDateCreated();

    @Override
    Calendar getDateModified();

	String getCrop(final String cropName);

}
