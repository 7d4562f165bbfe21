/*
 * Builds and holds one glossy card fixed to style 2 with a dark theme. It sends the card's
 * content, share, save and long-click events to the inherited list click listener, along with the
 * module's position and section type. The constructor builds the card at once. update rebuilds it
 * with a new Context, and getView rebuilds it only when none is held. Unlike GlossyModule, it
 * takes no logo or style argument, and it makes no viewed-state lookup.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.FrontGlossArticle;

public class GlossySmallModule extends Front.FrontModule {

    private View view;
    private Content content;
    private String frontHeadline;
    /**
     * Handed to the card's setData on every build, so it must be assigned before initView runs.
     */
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;

    public GlossySmallModule(Context context,
                             Content content,
                             String frontHeadline,
                             IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                             NewsListFragment.NewsListClickListener newsListClickListener) {
        super(newsListClickListener);
        this.content = content;
        this.frontHeadline = frontHeadline;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
        // Called last, after all the fields it reads have been assigned.
        initView(context);
    }

    private void initView(Context context) {
        final FrontGlossArticle item = new FrontGlossArticle(context);
        // The fixed style is set before the data is mapped and bound, the same order GlossyModule
        // uses for its optional style.
        item.setStyle(2);
        FrontContentViewModel data = FrontContentViewModel.Mapper.map(content,
                frontHeadline,
                context,
                FrontContentViewModel.Theme.THEME_DARK,
                FrontContentViewModel.FrontType.HOME);
        item.setData(data, iconStatusUpdateRegistrationListener);

        item.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener the tap is a no-op rather than an error.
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
                // Returns true to consume the long press, so no plain click is delivered
                // afterwards.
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

        // Returns the held card as it is. Unlike BrandedContentModule, it does not detach the card
        // from an earlier parent.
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
