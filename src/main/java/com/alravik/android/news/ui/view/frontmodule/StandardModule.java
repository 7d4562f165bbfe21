/*
 * Builds a single article card, light theme on the home front, for one Content item and its front
 * headline. The constructor builds the card at once through initView. update calls initView again,
 * so the viewed flag is re-read from RealmDb and the cached view is replaced with a new card.
 * Content, share, save and long clicks on the card are forwarded with the content to the news list
 * click listener, and skipped when that listener is null.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontArticle;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.usertracking.RealmDb;

public class StandardModule extends Front.FrontModule {

    private Content content;
    private String frontHeadline;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;
    /**
     * Replaced by every initView call; getView returns whichever card was built last.
     */
    private View view;

    public StandardModule(final Context context, final Content content,
                          String frontHeadline,
                          IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,

                          final NewsListFragment.NewsListClickListener newsListClickListener) {
        super(newsListClickListener);
        this.content = content;
        this.frontHeadline = frontHeadline;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
        initView(context);
    }

    private void initView(final Context context) {
        FrontArticle article = new FrontArticle(context);

        FrontContentViewModel frontContentViewModel = FrontContentViewModel.Mapper.map(content, frontHeadline,
                context,
                FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME);

        boolean isViewed = false;

        // The viewed flag stays false when content is null or when the RealmDb viewed-content
        // switch is off.
        if(content != null) {
            if (RealmDb.identifyViewedContentEnabled) {
                isViewed = RealmDb.isViewed(content.getId());
            }
        }

        article.setData(frontContentViewModel, iconStatusUpdateRegistrationListener, isViewed);
        article.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListClickListener != null) {
                    newsListClickListener.onShareClicked(content, v);
                }
            }
        });
        article.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListClickListener != null) {
                    // getPosition is read at click time, so the module's position when tapped is
                    // reported, not its position when the card was built.
                    newsListClickListener.onContentClicked(content, v, getPosition(), sectionType);
                }
            }
        });
        article.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (newsListClickListener != null) {
                    newsListClickListener.onLongClicked(content, v, getPosition());
                }
                // Returning true consumes the long press even when no listener is set, so no click
                // follows it.
                return true;
            }
        });
        article.setSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListClickListener != null) {
                    newsListClickListener.onSaveClicked(content, v);
                }
            }
        });
        view = article;
    }

    @Override
    public View getView(final ViewGroup container) {
        // The constructor always sets view, so this branch normally does not run; when it does,
        // the card is built from the container's context.
        if (view == null) {
            initView(container.getContext());
        }

        return view;
    }

    @Override
    public void update(final Context context) {
        // Builds a new card rather than updating the old one, so a caller must fetch it again
        // through getView to show the refreshed viewed state.
        initView(context);
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }

    public Content getContent() {
        return content;
    }
}
