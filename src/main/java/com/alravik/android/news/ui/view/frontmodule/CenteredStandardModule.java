/*
 * Builds and holds one light-themed, centred article card for a front list. A tap anywhere on the
 * card becomes a content-click event, and a long press becomes a long-click event. The card is
 * built in the constructor and rebuilt by update, or by getView when none is held. It has no share
 * or save handlers and no icon status listener.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontCenteredArticle;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.usertracking.RealmDb;

public class CenteredStandardModule extends Front.FrontModule {

    private View view;
    private Content content;
    private String frontHeadline;

    public CenteredStandardModule(Context context,
                                  String frontHeadline,
                                  Content content,
                                  NewsListFragment.NewsListClickListener newsListClickListener) {
        this.content = content;
        this.frontHeadline = frontHeadline;
        // Sets the inherited listener field directly rather than passing it to the superclass
        // constructor. It must be set before initView, whose handlers read it.
        this.newsListClickListener = newsListClickListener;
        initView(context);
    }

    private void initView(Context context) {
        final FrontCenteredArticle item = new FrontCenteredArticle(context);

        FrontContentViewModel data = FrontContentViewModel.Mapper.map(content,
                frontHeadline,
                context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.HOME);

        // Looked up only when content exists and viewed tracking is on; otherwise the card is
        // bound as not viewed.
        boolean isViewed = false;
        if (content != null && RealmDb.identifyViewedContentEnabled) {
            isViewed = RealmDb.isViewed(content.getId());
        }
        item.setData(data, isViewed);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the card itself rather than the clicked view, along with the module's
                // position and section type, both read at tap time.
                newsListClickListener.onContentClicked(content, item, getPosition(), sectionType);
            }
        });

        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (newsListClickListener != null) {
                    newsListClickListener.onLongClicked(content, view, getPosition());
                }

                // Consumes the long press so that no ordinary click follows it.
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
        initView(context);
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }
}
