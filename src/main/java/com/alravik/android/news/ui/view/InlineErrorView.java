/*
 * Inflates a vertical, horizontally centred error layout into itself and keeps its message and
 * button in fields. Callers fill them after construction through setErrorMessage and
 * configureButton.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravik.android.news.R;

/**
 * An error message shown in place of a screen's content, with a button that offers the way out
 * (search again, retry).
 */
public class InlineErrorView extends LinearLayout {

    private TextView messageView;
    private Button button;

    public InlineErrorView(Context context) {
        super(context);
        init();
    }

    public InlineErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.inline_error_view, this);
        messageView = findViewById(R.id.inline_error_message);
        button = findViewById(R.id.inline_error_button);
    }

    public void setErrorMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setErrorMessage(int messageId, int colorId) {
        // Sets the text first, then its colour; colorId is a colour resource that ContextCompat
        // resolves against the view's context.
        setErrorMessage(messageId);
        messageView.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * iconId 0 shows the button without an icon.
     */
    public void configureButton(int iconId, int textId, OnClickListener listener) {
        // The icon goes on the left side and the three zeros leave top, right and bottom empty. A
        // zero iconId also clears an icon set by an earlier call.
        button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        button.setText(textId);
        button.setOnClickListener(listener);
    }
}
