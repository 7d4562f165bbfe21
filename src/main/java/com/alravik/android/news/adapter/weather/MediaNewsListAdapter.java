/*
 * Rows come from a MediaNewsListViewModel built from the contents and their front headlines. On a
 * VR front, one extra footer row is added past the model's items. Positions below
 * model.getItemCount() are model items, and the next position is the footer. Header and ordinary
 * gloss cards are styled when created. Binding maps the item and its headline to a
 * FrontContentViewModel, and forwards taps, shares and saves to the stored click listener, which
 * each lambda reads when it fires.
 */
package com.alravik.android.news.adapter.weather;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.NewsListAdapter;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.FrontGlossArticle;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.ui.view.model.MediaNewsListViewModel;
import com.alravik.android.news.ui.view.model.NewsListViewModel;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.List;

/**
 * A media front (videos, galleries, VR): the first item as a large gloss card, the rest as gloss
 * cards, and on a VR front a footer that opens the VR app.
 */
public class MediaNewsListAdapter extends NewsListAdapter {

    /**
     * The footer launches the app with this package name. If that app is not installed, it opens
     * the store page for the same name.
     */
    private static final String VR_STORIES_PACKAGE = "com.alravik.vrstories";

    private final MediaNewsListViewModel model;
    /**
     * This is read once from the resources. It picks the header card's style and whether cards use
     * the dark or light theme.
     */
    private final boolean isTablet;
    private NewsListFragment.NewsListClickListener newsListClickListener;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;

    public MediaNewsListAdapter(Context context, List<Content> contents, LongSparseArray<String> frontHeadlines,
                                NewsListFragment.NewsListClickListener newsListClickListener,
                                IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener) {
        super(context);
        this.model = new MediaNewsListViewModel(context, contents, frontHeadlines);
        this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
        this.newsListClickListener = newsListClickListener;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
    }

    @NonNull
    @Override
    public MediaNewsListViewModel getModel() {
        return model;
    }

    @NonNull
    @Override
    public NewsListFragment.NewsListClickListener getNewsListClickListener() {
        return newsListClickListener;
    }

    /**
     * The click lambdas read this field when they fire, so cards that are already bound also use
     * the new listener.
     */
    public void setNewsListClickListener(NewsListFragment.NewsListClickListener newsListClickListener) {
        this.newsListClickListener = newsListClickListener;
    }

    /**
     * The icon listener is passed into setData at bind time, so only rows bound after this call
     * get the new one.
     */
    public void setIconStatusUpdateRegistrationListener(IconStatusUpdateRegistrationListener listener) {
        this.iconStatusUpdateRegistrationListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 10 model items on a VR front give 11 rows with the footer at position 10.
        // Any other front gives 10.
        return model.getItemCount() + (model.isVRMediaFront() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The >= test gives the footer type to the position just past the model. This relies on
        // getItemCount adding that row only on VR fronts.
        return position >= model.getItemCount() ? MediaNewsListViewModel.ViewTypes.VIEW_TYPE_VR_FOOTER
                : model.getNewsListItems().get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == MediaNewsListViewModel.ViewTypes.VIEW_TYPE_VR_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_front_footer, parent, false);
            footer.setOnClickListener(v -> {
                // getLaunchIntentForPackage returns null when the package is not installed, which
                // selects the store fallback.
                Intent intent = v.getContext().getPackageManager().getLaunchIntentForPackage(VR_STORIES_PACKAGE);
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + VR_STORIES_PACKAGE));
                }
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // Neither the VR app nor a store is available; nothing to open.
                }
            });
            return new NewsListAdapter.SimpleViewHolder(footer);
        }
        FrontGlossArticle card = new FrontGlossArticle(parent.getContext());
        // Only the header card gets the toolbar padding. Its style depends on isTablet, while
        // every other card always uses style 0.
        if (viewType == MediaNewsListViewModel.ViewTypes.VIEW_TYPE_HEADER_CONTENT_GLOSS) {
            card.setStyle(isTablet ? 1 : 0);
            card.setCardType(-1);
            card.setPaddingForToolbar();
        } else {
            card.setStyle(0);
            card.setCardType(-2);
        }
        return new NewsListAdapter.SimpleViewHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The footer is not a FrontGlossArticle. Returning here also keeps its position, one past
        // the model's list, from being used as an index.
        if (!(holder.itemView instanceof FrontGlossArticle)) {
            return;
        }
        FrontGlossArticle card = (FrontGlossArticle) holder.itemView;
        // Every model row is taken to be a content item. Any other item class throws
        // ClassCastException.
        final NewsListViewModel.NewsListContentItem item =
                (NewsListViewModel.NewsListContentItem) model.getNewsListItems().get(position);
        // Tablets draw these cards dark and phones draw them light, unlike the day-in-pictures
        // list, which is always dark.
        FrontContentViewModel.Theme theme = isTablet ? FrontContentViewModel.Theme.THEME_DARK : FrontContentViewModel.Theme.THEME_LIGHT;
        card.setData(FrontContentViewModel.Mapper.map(item.getContent(), item.getFrontHeadline(), card.getContext(),
                theme, FrontContentViewModel.FrontType.MEDIA), iconStatusUpdateRegistrationListener);
        card.setContentClickListener(v -> {
            // The originating-front context is set before the click is forwarded, so it is already
            // in place when onContentClicked runs.
            AnalyticsUtility.setOriginatingFrontCardContext(true, true, false);
            // The adapter position is read at tap time, so it gives the row's current index, or -1
            // if the row has been removed.
            newsListClickListener.onContentClicked(item.getContent(), v, holder.getAdapterPosition());
        });
        card.setShareClickListener(v -> newsListClickListener.onShareClicked(item.getContent(), v));
        card.setSaveClickListener(v -> newsListClickListener.onSaveClicked(item.getContent(), v));
    }
}
