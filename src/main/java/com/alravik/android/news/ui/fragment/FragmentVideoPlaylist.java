/*
 * Lists a playlist's videos in a RecyclerView whose adapter and saved scroll position both come
 * from the host activity, which must implement VideoPlaylistTracker. Scrolling writes the first
 * visible position back to the tracker, so a recreated view reopens at the same place. A card tap
 * changes the tracker's current video, and highlightVideo is called from outside when the playing
 * video changes.
 */
package com.alravik.android.news.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.VideoPlaylistAdapter;
import com.alravik.android.news.utils.VideoPlaylistTracker;

/**
 * The list of a playlist's videos, the one playing highlighted. A tap plays that video from its
 * start. The host activity is the playlist's tracker.
 */
public class FragmentVideoPlaylist extends Fragment implements VideoPlaylistAdapter.VideoCardHolderClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VideoPlaylistTracker tracker;

    public static FragmentVideoPlaylist newInstance() {
        return new FragmentVideoPlaylist();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException when the host activity does not implement
        // VideoPlaylistTracker.
        tracker = (VideoPlaylistTracker) requireActivity();
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_video_playlist, container, false);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new VideoPlaylistAdapter(requireContext(), this, tracker));
        // This restores the position that the scroll listener below saved in the tracker for an
        // earlier view.
        layoutManager.scrollToPosition(tracker.getScrollPosition());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // The tracker is updated on every scroll step, so it always holds the latest first
                // visible row.
                tracker.setScrollPosition(layoutManager.findFirstVisibleItemPosition());
            }
        });
        return recyclerView;
    }

    @Override
    public void onCardClick(long id) {
        // The current position is reset before the new video is set, so the switch does not carry
        // the old position over.
        tracker.resetCurrentPosition();
        tracker.setCurrentVideo(id);
    }

    /**
     * Redraws the cards so the video now playing is the highlighted one, and brings it into view.
     */
    public void highlightVideo(Video video) {
        // Calls arriving before the view exists, or after its adapter is gone, do nothing.
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        // indexOf matches by equals and gives -1 for a video not in the playlist; the cards are
        // still redrawn but the list does not scroll.
        int position = tracker.getVideoPlaylist().getAssetVideos().indexOf(video);
        // Setting the same adapter again makes the RecyclerView drop its views and bind every card
        // afresh, which redraws the highlight.
        recyclerView.setAdapter(recyclerView.getAdapter());
        if (position >= 0) {
            layoutManager.scrollToPosition(position);
        }
    }
}
