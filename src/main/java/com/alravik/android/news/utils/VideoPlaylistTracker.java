/*
 * Contract for an object that exposes a video playlist, tracks the current video by id, and stores
 * a resettable integer scroll position.
 */
package com.alravik.android.news.utils;

import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;

public interface VideoPlaylistTracker {
  int getScrollPosition();
  long getCurrentVideoId();
  Video getCurrentVideo();
  void resetCurrentPosition();
  void setScrollPosition(int selectedIndex);
  void setCurrentVideo(long videoId);
  VideoPlaylist getVideoPlaylist();
}
