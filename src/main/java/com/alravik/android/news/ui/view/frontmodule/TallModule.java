/*
 * Builds one tall article card for a Content item and its front headline, mapped with the
 * THEME_AUX_DARK theme on the home front. The constructor builds the card at once through
 * initView. update calls initView again, so the viewed flag is re-read from RealmDb and the stored
 * view becomes a new card. Content, share, save and long clicks are forwarded with the content to
 * the news list click listener when that listener is non-null.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.FrontTallArticle;
import com.alravik.android.news.usertracking.RealmDb;

public class TallModule extends Front.FrontModule {

    private Content content;
    private String frontHeadline;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;

    /**
     * Holds the last card built; every initView call replaces it, and getView hands out this
     * field.
     */
    private View view;

    public TallModule(final Context context, final Content content,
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
        FrontTallArticle tallModule = new FrontTallArticle(context);

        // The headline given to the constructor goes to the mapper unchanged, so a null headline
        // reaches the mapper as null.
        FrontContentViewModel frontContentViewModel = FrontContentViewModel.Mapper.map(content,
                frontHeadline,
                context,
                FrontContentViewModel.Theme.THEME_AUX_DARK, FrontContentViewModel.FrontType.HOME);

        boolean isViewed = false;

        // The flag stays false for null content or when the RealmDb viewed-content switch is off,
        // and the card is then drawn as not viewed.
        if(content != null) {
            if (RealmDb.identifyViewedContentEnabled) {
                isViewed = RealmDb.isViewed(content.getId());
            }
        }

        tallModule.setData(frontContentViewModel, iconStatusUpdateRegistrationListener, isViewed);
        tallModule.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(newsListClickListener != null) {
                    // getPosition is read when the card is tapped, so the module's current
                    // position in the front is reported.
                    newsListClickListener.onContentClicked(content, v, getPosition(), sectionType);
                }
            }
        });
        tallModule.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(newsListClickListener != null) {
                    newsListClickListener.onShareClicked(content, v);
                }
            }
        });
        tallModule.setSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListClickListener != null) {
                    newsListClickListener.onSaveClicked(content, v);
                }
            }
        });
        tallModule.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(newsListClickListener != null) {
                    newsListClickListener.onLongClicked(content, v, getPosition());
                }

                // Returning true consumes the long press whether or not a listener is set, so no
                // click is fired after it.
                return true;
            }
        });
        view = tallModule;
    }

    @Override
    public View getView(final ViewGroup container) {
        // The constructor always sets view, so this rebuild from the container's context normally
        // does not happen.
        if (view == null) {
            initView(container.getContext());
        }

        return view;
    }

    @Override
    public void update(final Context context) {
        // Builds a new card, so the view shown must be fetched again through getView to pick up
        // the new viewed state.
        initView(context);
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }
}
