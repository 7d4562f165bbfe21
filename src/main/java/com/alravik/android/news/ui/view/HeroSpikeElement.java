package com.alravik.android.news.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.fragment.NewsListFragment;

/**
 * One related story ("spike") under a hero card: its headline, opening the story when tapped.
 */
public class HeroSpikeElement extends AppCompatTextView {

    public HeroSpikeElement(Context context) {
        super(context);
    }

    public HeroSpikeElement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeroSpikeElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A spike needs a headline to be shown.
     */
    public static boolean isAcceptableHeroSpike(Content content) {
        return content != null && !TextUtils.isEmpty(content.getTitle());
    }

    /**
     * @param frontHeadline replaces the content's title when given
     */
    public void configure(final Content content, String frontHeadline,
                          final NewsListFragment.NewsListClickListener listener) {
        setText(TextUtils.isEmpty(frontHeadline) ? content.getTitle() : frontHeadline);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // -1: opened outside the list position scheme, as a single story.
                    listener.onContentClicked(content, v, -1);
                }
            }
        });
    }
}
