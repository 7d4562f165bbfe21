package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A news article.
 */
public interface Article extends Content
{
	String getCopyright();

	String getSeries();

	boolean hasVideo();

	String getTopic();

	/**
	 * AbstractArticle scans getAssets() in order and returns the first asset with this id, or null
	 * when none matches.
	 */
	Asset getAsset(long id);

	Asset getLayoutPriorityAsset();

	Asset getNotificationAsset();

	String getLogoUrl();

	String getBody();

	String getSubHead();

    String getSubsection();

    String getTaxonomyEntityDisplayName();

    String getSection();

    @Override
    List<? extends Asset> getAssets();

    List<? extends BodyElement> getBodyElements();
}
