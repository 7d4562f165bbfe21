package com.alravik.android.content.news.articles.entities;

/**
 * An asset shown in indexes with a thumbnail and a line of extra information.
 */
public interface IndexAsset extends Asset {
    String getThumbnail();

    String getAdditionalInfo();
}
