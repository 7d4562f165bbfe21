/*
 * Builds and holds one dark-themed glossy article card, optionally branded with a logo and set to
 * a chosen style. It routes the card's content, share, save and long-click events to the inherited
 * list click listener. The constructor stores every option and builds the card. update and getView
 * rebuild from the same stored options, so a rebuilt card keeps its logo and style. No
 * viewed-state lookup is made for this card.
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

public class GlossyModule extends Front.FrontModule {

    private View view;
    private Content content;
    private String frontHeadline;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;
    /**
     * Style handed to the card. Any negative value skips setStyle and leaves the card's own
     * default style in place.
     */
    private int frontGlossArticleStyle;
    private String logoUrl;

    public GlossyModule(Context context,
                        Content content,
                        String frontHeadline,
                        IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                        int frontGlossArticleStyle,
                        String logoUrl,
                        NewsListFragment.NewsListClickListener newsListClickListener) {
        super(newsListClickListener);
        this.content = content;
        this.frontHeadline = frontHeadline;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
        this.frontGlossArticleStyle = frontGlossArticleStyle;
        this.logoUrl = logoUrl;
        initView(context);
    }

    private void initView(Context context) {
        final FrontGlossArticle item = new FrontGlossArticle(context);

        // A null URL skips setBrandLogo, so no logo is requested for the card.
        if (logoUrl != null) {
            item.setBrandLogo(logoUrl);
        }

        // Zero counts as a valid style here. Only values below zero, such as -1, are skipped.
        if (frontGlossArticleStyle >= 0) {
            item.setStyle(frontGlossArticleStyle);
        }

        FrontContentViewModel data = FrontContentViewModel.Mapper.map(content,
                frontHeadline,
                context,
                FrontContentViewModel.Theme.THEME_DARK,
                FrontContentViewModel.FrontType.HOME);
        // Binds the view model together with the icon status listener. Unlike BigStandardModule
        // and HeroModule, no viewed flag is computed or passed.
        item.setData(data, iconStatusUpdateRegistrationListener);
        item.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is checked at tap time; when it is null, a tap on the card does
                // nothing.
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
                // Consumes the long press so that it is not also handled as a click.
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

    public Content getContent() {
        return content;
    }
}
