/*
 * Represents a playlist of videos bound from JSON. Its transform picks a cover image from the
 * playlist's videos and rejects playlists that hold nothing. Which check applies depends on
 * whether assets were populated: a populated playlist must contain asset objects, and any other
 * playlist must at least list asset ids.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.exceptions.InvalidEntityException;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoPlaylistImpl extends AssetImpl implements VideoPlaylist, Asset {
        
    private static final long serialVersionUID = -990733613543246075L;
    private String imageUrl;

    @JsonIgnore
    @Override
    public List<? extends Asset> getAssetVideos() {
        return getAssets();
    }

    @JsonIgnore
    @Override
    public Content.ContentType getContentType() {
        return Content.ContentType.VIDEO_PLAYLIST;
    }

    @JsonProperty("type")
    public String getType() {
        return getContentType().getCanonicalName();
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Section and subsection are both read from the object returned by getSsts on the base asset.
     */
    @Override
    public String getSection() {
        return getSsts().getSection();
    }

    @Override
    public String getSubSection() {
        return getSsts().getSubsection();
    }

    /**
     * Scans in list order and stops at the first Video that has a non-null still, or else a
     * non-null thumbnail. Videos with neither are skipped, and an image that is already set stays
     * unchanged.
     */
    @Override
    public void processAssets() {
        // Use the first video that has a still or thumbnail as the playlist image
        for (int i = 0; i < assets.size(); i++) {
            if (getImageUrl() == null && assets.get(i) instanceof Video) {
                Video assetVideo = (Video) assets.get(i);

                if (assetVideo.getVideostill() != null) {
                    imageUrl = assetVideo.getVideostill();
                    return;
                }
                if (assetVideo.getThumbnail() != null) {
                    imageUrl = assetVideo.getThumbnail();
                    return;
                }
            }
        }
    }

    @Override
    public void transform() throws InvalidEntityException {
        // The base transform runs first, so the asset checks below see the state it leaves.
        super.transform();

        if (areAssetsPopulated()) {
            processAssets();
        }

        // A populated playlist whose assets list is empty fails, as does an unpopulated one with
        // no asset ids; for example, zero ids with assets not populated throws "No videos in video
        // playlist".
        if (areAssetsPopulated()) {
            if (assets == null || assets.size() == 0) {
                throw new InvalidEntityException("No videos in video playlist");
            }
        } else {
            if (assetIds == null || assetIds.size() == 0) {
                throw new InvalidEntityException("No videos in video playlist");
            }
        }
    }
}
