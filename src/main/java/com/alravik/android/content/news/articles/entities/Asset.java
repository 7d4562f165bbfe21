package com.alravik.android.content.news.articles.entities;

/**
 * A content item that can also stand inside another one (an image, video, gallery, ...).
 */
public interface Asset extends Content {
    /**
     * Whether it is being shown as an item of a video playlist (for analytics).
     */
    boolean isFromPlaylist();

    /**
     * Whether it was opened from an article's "In This Story" carousel (for analytics).
     */
    boolean isFromInThisStoryCarousel();
}
