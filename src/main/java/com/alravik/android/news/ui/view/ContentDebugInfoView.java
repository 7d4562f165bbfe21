package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.alravik.android.content.news.articles.entities.Content;

/**
 * Debug panel (turned on in the debug settings) that shows the ids and URL of the content that
 * was long pressed. Tapping it hides it.
 */
public class ContentDebugInfoView extends AppCompatTextView {

    public ContentDebugInfoView(Context context) {
        super(context);
        init();
    }

    public ContentDebugInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    public void displayDebugInfo(Content content) {
        setText("id: " + content.getId()
                + "\ntype: " + content.getContentType()
                + "\ntitle: " + content.getTitle()
                + "\nurl: " + content.getUrl()
                + "\nsite: " + content.getSiteCode() + " (" + content.getSiteId() + ")"
                + "\ncst: " + content.getCst());
    }
}
