/*
 * Builds and holds one dark-themed big article card for a front list, mapping its Content into a
 * FrontContentViewModel and wiring the card's content, share, save and long-click events to the
 * inherited list click listener. The constructor builds the card at once. update rebuilds it
 * against a new Context, and getView rebuilds it only when no card is held. Each rebuild reads the
 * viewed state again, so a card built after the article was seen can reflect that.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontBigStandardArticle;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.usertracking.RealmDb;

public class BigStandardModule extends Front.FrontModule {

    /**
     * The card last built by initView. Each rebuild replaces it, so a view returned earlier by
     * getView is no longer the one held afterwards.
     */
    private View view;
    private Content content;
    private String frontHeadline;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;

    public BigStandardModule(Context context,
                             Content content,
                             String frontHeadline,
                             IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                             NewsListFragment.NewsListClickListener newsListClickListener) {
        // The listener goes to the superclass, and the click handlers below read it through the
        // inherited field, together with getPosition and sectionType.
        super(newsListClickListener);
        this.content = content;
        this.frontHeadline = frontHeadline;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
        // Runs after every field is assigned, because initView reads content, frontHeadline and
        // the icon listener.
        initView(context);
    }

    private void initView(Context context) {
        FrontBigStandardArticle item = new FrontBigStandardArticle(context);
        item.setStyle(1, true);
        item.setPaddingForToolbar();

        FrontContentViewModel data = FrontContentViewModel.Mapper.map(content,
                frontHeadline,
                context,
                FrontContentViewModel.Theme.THEME_DARK,
                FrontContentViewModel.FrontType.HOME);

        // Stays false when content is null or viewed tracking is off, so no database lookup
        // happens in those cases.
        boolean isViewed = false;
        if (content != null && RealmDb.identifyViewedContentEnabled) {
            isViewed = RealmDb.isViewed(content.getId());
        }
        item.setData(data, iconStatusUpdateRegistrationListener, isViewed);
        item.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handler checks the listener at tap time, so with a null listener the card
                // ignores taps instead of throwing.
                if (newsListClickListener != null) {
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
                // Returning true consumes the long press, so Android does not also deliver a plain
                // click for it.
                return true;
            }
        });

        this.view = item;
    }

    @Override
    public void update(Context context) {
        initView(context);
    }

    @Override
    public View getView(ViewGroup parent) {
        if (view == null) {
            initView(parent.getContext());
        }

        return view;
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }

    public Content getContent() {
        return content;
    }
}
