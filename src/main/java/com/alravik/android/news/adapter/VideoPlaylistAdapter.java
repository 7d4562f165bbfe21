/*
 * Shows the videos of the playlist held by a VideoPlaylistTracker as cards and reports taps by
 * video id to a click listener. Binding fills each card's title, length, thumbnail and id, while
 * the highlight is chosen when the card attaches to the window by comparing its id with the
 * tracker's current video id. A highlighted card swaps its length label for the now-playing text
 * and takes its background from a colour state list; a plain card reverses those changes.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.VideoPlaylistTracker;

import java.util.List;

public class VideoPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected VideoPlaylist videoPlaylist;
    protected List<? extends Asset> videos;
    protected VideoCardHolderClickListener clickListener;
    protected VideoPlaylistTracker videoPlaylistTracker;
    protected ColorStateList csl;
    protected Context context;

    /**
     * State set used to pick the highlight colour from csl, as for a card that is both pressed and
     * selected.
     */
    protected int[] selectStates = new int[] {
            android.R.attr.state_pressed,
            android.R.attr.state_selected };

    public VideoPlaylistAdapter(Context context, VideoCardHolderClickListener clickListener, VideoPlaylistTracker videoPlaylistTracker) {
        this.videoPlaylist = videoPlaylistTracker.getVideoPlaylist();
        // Playlist and video list are read once here; counting and binding use these references,
        // not the tracker.
        this.videos = videoPlaylist.getAssetVideos();
        this.clickListener = clickListener;
        this.videoPlaylistTracker = videoPlaylistTracker;
        this.context = context;
        this.csl = context.getResources().getColorStateList(R.color.video_playlist_hightlight);
    }

    public static class PlaylistCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private VideoCardHolderClickListener clickListener;
        /**
         * Id of the video last bound to this card; the click handler reports this value, so it is
         * meaningful only after onBindViewHolder has run.
         */
        public long currentId;
        public TextView videoTitle;
        public View videoCard;
        public TextView videoLength;
        public TextView nowPlayingText;
        public FlexGlideImageView videoThumbnail;
        public int position;

        public PlaylistCardViewHolder(View itemView, VideoCardHolderClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            videoLength = itemView.findViewById(R.id.video_length);
            videoTitle = itemView.findViewById(R.id.video_title);
            nowPlayingText = itemView.findViewById(R.id.now_playing);
            videoThumbnail = itemView.findViewById(R.id.video_thumbnail);
            videoCard = itemView.findViewById(R.id.playlist_item);
            // The whole card is the click target; with a null listener taps do nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onCardClick(currentId);
            }
        }
    }

    public interface VideoCardHolderClickListener {
        void onCardClick(long id);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.video_playlist_item, parent, false);
        return new PlaylistCardViewHolder(itemView, clickListener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The highlight is chosen on attach rather than on bind, so a card scrolled back into view
        // reflects the tracker's current video at that moment even if it was bound earlier.
        super.onViewAttachedToWindow(holder);

        PlaylistCardViewHolder viewHolder = (PlaylistCardViewHolder) holder;
        // highlightView and deselectView each set every property the other changes, so a recycled
        // card never keeps an earlier card's state.
        boolean selected = viewHolder.currentId == videoPlaylistTracker.getCurrentVideoId();
        if (selected) {
            highlightView(viewHolder);
        } else {
            deselectView(viewHolder);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each asset is cast to Video, so the list must hold only Video instances.
        Video video = (Video) videos.get(position);
        PlaylistCardViewHolder viewHolder = (PlaylistCardViewHolder) holder;
        viewHolder.videoTitle.setText(video.getTitle());
        viewHolder.videoLength.setText(video.getLength());
        viewHolder.currentId = video.getId();
        viewHolder.videoThumbnail.setImageUrl(video.getThumbnail());
        viewHolder.position = position;
    }

    @Override
    public int getItemCount() {
        // A null video list shows as an empty playlist.
        return videos == null ? 0 : videos.size();
    }

    public void highlightView(PlaylistCardViewHolder viewHolder) {
        // The second argument is the fallback colour when csl has no entry for the
        // pressed-and-selected state.
        viewHolder.videoCard.setBackgroundColor(csl.getColorForState(selectStates,R.color.white));
        viewHolder.videoTitle.setTextColor(viewHolder.videoTitle.getResources().getColor(R.color.white));
        // The length label is hidden and the now-playing label shown; deselectView reverses both.
        viewHolder.videoLength.setVisibility(View.GONE);
        viewHolder.nowPlayingText.setVisibility(View.VISIBLE);
    }

    public void deselectView(PlaylistCardViewHolder viewHolder) {
        // Plain cards go back to a white background and a black title.
        viewHolder.videoCard.setBackgroundColor(viewHolder.videoCard.getResources().getColor(R.color.white));
        viewHolder.videoTitle.setTextColor(viewHolder.videoTitle.getResources().getColor(R.color.black));
        viewHolder.nowPlayingText.setVisibility(View.GONE);
        viewHolder.videoLength.setVisibility(View.VISIBLE);
    }
}
