/*
 * Rows come from the recommendation's assets-with-id list, by position, and a tap hands the asset
 * back to the video activity that owns the adapter. The adapter keeps no list of its own.
 * getItemCount and onBindViewHolder each call getAssetsWithId() again, so they agree only while
 * that list stays the same between notifications. Each row is inflated once per holder, and
 * binding sets its title, duration, thumbnail and click handler.
 */
package com.alravik.android.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityVideo;
import com.alravik.android.news.ui.view.model.ContinuousVideoViewModel;

/**
 * The recommended videos under the "up next" card; a tap plays that one.
 */
public class ContinuousVideoListAdapter extends RecyclerView.Adapter<ContinuousVideoListAdapter.VideoViewHolder> {

    private final TaboolaRecommendation recommendation;
    private final ActivityVideo activityVideo;

    public ContinuousVideoListAdapter(TaboolaRecommendation recommendation, ActivityVideo activityVideo) {
        this.recommendation = recommendation;
        this.activityVideo = activityVideo;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.continuous_video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // The position indexes the same list that getItemCount sizes, so the two must describe the
        // same data.
        final TaboolaRecommendation.TaboolaAsset asset = recommendation.getAssetsWithId().get(position);
        holder.title.setText(asset.getName());
        holder.length.setText(asset.getDuration());
        // The thumbnail address comes from the view model's helper and is not read straight off
        // the asset.
        holder.thumbnail.setImageUrl(ContinuousVideoViewModel.thumbnailUrl(asset));
        // The lambda keeps the asset bound here. It reads the holder's adapter position only at
        // tap time, so it reports where the row sits then, not where it was bound.
        holder.itemView.setOnClickListener(v ->
                activityVideo.playVideoFromTaboolaClick(asset.getAssetId(), false, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return recommendation.getAssetsWithId().size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final FlexGlideImageView thumbnail;
        final TextView title;
        final TextView length;

        /**
         * Each view is found once when the holder is made, so later binds only set values.
         */
        VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            title = itemView.findViewById(R.id.video_title);
            length = itemView.findViewById(R.id.video_length);
        }
    }
}
