/*
 * Builds one article card in the popular layout, light theme, with popularCount passed to the
 * view-model mapper in place of a front type. The constructor reads from a resource whether the
 * front has one column, then builds the card at once through initView. update calls initView
 * again, so the viewed state is re-read from RealmDb and the public view field gets a new card.
 * Click, long-click, save and share on the card are forwarded, with the content, to the news list
 * click listener.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontArticle;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.AnalyticsUtility;

public class PopularModule extends Front.FrontModule {

    private Content content;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;
    /**
     * Public and replaced by every initView call, so anyone holding an earlier card keeps the old
     * instance after update.
     */
    public View view;
    private int popularCount;
    private String templateName;
    private boolean isSingleColumn;

    public PopularModule(final Context context,
                         final Content content,
                         IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                         String templateName,
                         final NewsListFragment.NewsListClickListener newsListClickListener,
                         int popularCount) {
        super(newsListClickListener);
        this.content = content;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
        this.templateName = templateName;
        this.popularCount = popularCount;

        // Read once at construction; nothing in this class refreshes it afterwards.
        this.isSingleColumn = context.getResources().getInteger(R.integer.numberOfFrontCols) == 1;

        initView(context);
    }

    private void initView(Context context) {
        FrontArticle popularModule = new FrontArticle(context, R.layout.front_article_popular);

        // The headline argument is null here, so the mapper gets no front headline for a popular
        // card.
        FrontContentViewModel frontContentViewModel = FrontContentViewModel.Mapper.map(content, null,
                context,
                FrontContentViewModel.Theme.THEME_LIGHT, popularCount);

        boolean isViewed = false;

        // A null content skips both the viewed lookup and the grey tint, so the card is drawn as
        // not viewed.
        if(content != null) {
            if (RealmDb.identifyViewedContentEnabled) {
                isViewed = RealmDb.isViewed(content.getId());

                if (isViewed){
                    View image = popularModule.findViewById(R.id.image);
                    // A viewed item gets a grey background on the image view, in addition to the
                    // flag passed to setData.
                    image.setBackgroundColor(context.getResources().getColor(R.color.viewed_content_grey));
                }
            }
        }

        popularModule.setData(frontContentViewModel, iconStatusUpdateRegistrationListener, isViewed);
        popularModule.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListClickListener != null) {
                    if (isSingleColumn) {
                        // Only recorded in single-column layouts; the first flag is true for every
                        // content type except TEXT, so a text story gives false and any other type
                        // gives true.
                        AnalyticsUtility.setOriginatingFrontCardContext(content.getContentType() == Content.ContentType.TEXT ? false : true, false, false);
                    }
                    newsListClickListener.onContentClicked(content, v, getPosition(), sectionType);
                }
            }
        });
        popularModule.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                newsListClickListener.onLongClicked(content, view, getPosition());
                // Returning true consumes the long press, so no click is fired after it.
                return true;
            }
        });
        popularModule.setSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListClickListener != null) {
                    newsListClickListener.onSaveClicked(content, v);
                }
            }
        });
        popularModule.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsListClickListener != null) {
                    newsListClickListener.onShareClicked(content, v);
                }
            }
        });

        view = popularModule;
    }

    @Override
    public View getView(final ViewGroup container) {
        // The constructor always fills view, so this rebuild runs only if the public field was set
        // to null from outside.
        if (view == null) {
            initView(container.getContext());
        }

        return view;
    }

    @Override
    public void update(final Context context) {
        initView(context);   //Identify viewed content states( pass boolean to setData() function )

    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }

    public Content getContent() {
        return content;
    }
}
