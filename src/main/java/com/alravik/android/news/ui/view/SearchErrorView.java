package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.news.R;

/**
 * What a search shows instead of results: "no results" with the query, or the error with a retry
 * button.
 */
public class SearchErrorView extends LinearLayout {

    private final TextView title;
    private final TextView message;
    private final View retryButton;

    public SearchErrorView(Context context) {
        this(context, null);
    }

    public SearchErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.search_error_view, this);
        title = findViewById(R.id.search_error_title);
        message = findViewById(R.id.search_error_message);
        retryButton = findViewById(R.id.retry_button);
    }

    /**
     * An error: its message and a button that tries again.
     */
    public void setData(String errorMessage, OnClickListener retryListener) {
        title.setVisibility(GONE);
        message.setText(errorMessage);
        retryButton.setVisibility(VISIBLE);
        retryButton.setOnClickListener(retryListener);
    }

    /**
     * No results: a title and a description, nothing to retry.
     */
    public void setData(String errorTitle, String description) {
        title.setVisibility(VISIBLE);
        title.setText(errorTitle);
        message.setText(description);
        retryButton.setVisibility(GONE);
        retryButton.setOnClickListener(null);
    }
}
