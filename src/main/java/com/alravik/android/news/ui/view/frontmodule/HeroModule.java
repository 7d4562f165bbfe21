/*
 * Builds and holds one light-themed hero article card whose layout depends on column and
 * card-height flags. It forwards the card's content, share, save and long-click events to the
 * inherited list click listener. In single-column mode, a content tap also records the originating
 * card context for analytics before the listener is called. The constructor stores all flags and
 * builds the card. update and getView rebuild from the same flags, and each build reads the viewed
 * state again.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.FrontHeroArticle;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.AnalyticsUtility;

public class HeroModule extends Front.FrontModule {

    private View view;
    private Content content;
    private String frontHeadline;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;
    /**
     * Forwarded to the card on every build and also checked inside the content tap handler.
     */
    private boolean heroSpikesEnabled;
    private boolean isSingleColumn;
    private boolean isTallCard;

    public HeroModule(Context context,
                      Content content,
                      String frontHeadline,
                      IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                      boolean heroSpikesEnabled,
                      boolean isSingleColumn,
                      boolean isTallCard,
                      NewsListFragment.NewsListClickListener newsListClickListener) {
        super(newsListClickListener);
        this.content = content;
        this.frontHeadline = frontHeadline;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
        this.heroSpikesEnabled = heroSpikesEnabled;
        this.isSingleColumn = isSingleColumn;
        this.isTallCard = isTallCard;
        initView(context);
    }

    private void initView(Context context) {
        FrontHeroArticle item = new FrontHeroArticle(context);
        item.setHeroSpikesEnabled(heroSpikesEnabled);
        // A card type is chosen only for single-column fronts: a tall card gets 2 and any other
        // card gets 1. When isSingleColumn is false, setCardType is never called, so isTallCard
        // then has no effect.
        if (isSingleColumn) {
            if (isTallCard) {
                item.setCardType(2);
            } else {
                item.setCardType(1);
            }
        }

        FrontContentViewModel data = FrontContentViewModel.Mapper.map(content,
                                                                      frontHeadline,
                                                                      context,
                                                                      FrontContentViewModel.Theme.THEME_LIGHT,
                                                                      FrontContentViewModel.FrontType.HOME);

        // Stays false unless content is non-null and viewed tracking is enabled, so no lookup
        // happens otherwise.
        boolean isViewed = false;
        if (content != null && RealmDb.identifyViewedContentEnabled) {
            isViewed = RealmDb.isViewed(content.getId());
        }

        // The click listener goes to the card itself as well as being wired into the handlers
        // below, alongside the icon listener and the viewed flag.
        item.setData(data, iconStatusUpdateRegistrationListener, newsListClickListener, isViewed);
        item.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (heroSpikesEnabled && content != null) {
                    content.getHeroSpikes();
                }

                if (newsListClickListener != null) {
                    // Runs only on single-column fronts. The first argument is true for any
                    // content type other than TEXT, so a text story passes false, while the last
                    // two arguments are fixed at true and false.
                    if (isSingleColumn) {
                        AnalyticsUtility.setOriginatingFrontCardContext(content.getContentType() != Content.ContentType.TEXT, true, false);
                    }
                    // getPosition and sectionType are read when the tap happens, not when the card
                    // is built.
                    newsListClickListener.onContentClicked(content, view, getPosition(), sectionType);
                }
            }
        });

        item.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newsListClickListener != null) {
                    newsListClickListener.onShareClicked(content, view);
                }
            }
        });

        item.setSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newsListClickListener != null) {
                    newsListClickListener.onSaveClicked(content, view);
                }
            }
        });

        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (newsListClickListener != null) {
                    newsListClickListener.onLongClicked(content, view, getPosition());
                }
                // Returning true consumes the long press, so it is not followed by a plain click.
                return true;
            }
        });

        this.view = item;
    }

    @Override
    public View getView(ViewGroup parent) {
        if (view == null) {
            initView(parent.getContext());
        }

        return view;
    }

    @Override
    public void update(Context context) {
        // Rebuilds the card from the stored flags and content, replacing the held view.
        initView(context);
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }
}
