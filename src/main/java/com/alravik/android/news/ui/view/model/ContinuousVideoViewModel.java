package com.alravik.android.news.ui.view.model;

import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;

import java.util.List;

/**
 * What the "up next" card shows of a recommendation: its first video's name, length and picture.
 * url stays null when there is no such video.
 */
public class ContinuousVideoViewModel {
    public String title;
    public String duration;
    public String url;

    public static class Mapper {
        public static ContinuousVideoViewModel map(TaboolaRecommendation recommendation) {
            ContinuousVideoViewModel viewModel = new ContinuousVideoViewModel();
            List<? extends TaboolaRecommendation.TaboolaAsset> assets = recommendation.getAssetsWithId();
            if (assets == null || assets.isEmpty()) {
                return viewModel;
            }
            TaboolaRecommendation.TaboolaAsset next = assets.get(0);
            viewModel.title = next.getName();
            viewModel.duration = next.getDuration();
            viewModel.url = thumbnailUrl(next);
            return viewModel;
        }
    }

    public static String thumbnailUrl(TaboolaRecommendation.TaboolaAsset asset) {
        if (asset.getThumbnails() != null && !asset.getThumbnails().isEmpty()) {
            return asset.getThumbnails().get(0).getUrl();
        }
        return null;
    }
}
