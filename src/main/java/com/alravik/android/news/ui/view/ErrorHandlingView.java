/*
 * Builds a centred vertical error panel from an inflated layout and lets callers replace its texts
 * and its button. Every constructor runs init, which looks up the three child views that all later
 * setters write to. Until a setter is called, the panel shows the connectivity texts with a retry
 * label. setData replaces everything, including the button's visibility and listener; updateData
 * changes only the texts, and setButtonClickListener changes only the button.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.news.R;

/**
 * Full-width error message: a title, a message and an optional button (retry by default).
 */
public class ErrorHandlingView extends LinearLayout {

    private TextView title;
    private TextView message;
    private Button button;

    public ErrorHandlingView(Context context) {
        super(context);
        init();
    }

    public ErrorHandlingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErrorHandlingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflation must come before the lookups, because findViewById searches the children this
        // call adds.
        inflate(getContext(), R.layout.error_handling_view, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = findViewById(R.id.error_title);
        message = findViewById(R.id.error_message);
        button = findViewById(R.id.error_button);
        // Until setData, it reads as a connectivity error with a retry button.
        title.setText(R.string.connectivity_title);
        message.setText(R.string.connectivity_error_message);
        button.setText(R.string.retry_button);
    }

    public void setData(String titleText, String messageText, boolean showButton,
                        View.OnClickListener listener) {
        // Falls back to the retry label, so callers that give no button text get the default
        // wording.
        setData(titleText, messageText, showButton, listener, getResources().getString(R.string.retry_button));
    }

    public void setData(String titleText, String messageText, boolean showButton,
                        View.OnClickListener listener, String buttonText) {
        title.setText(titleText);
        message.setText(messageText);
        button.setText(buttonText);
        // GONE rather than INVISIBLE, so a hidden button takes no space in the centred column.
        button.setVisibility(showButton ? VISIBLE : GONE);
        button.setOnClickListener(listener);
    }

    /**
     * Changes the texts and keeps the button as it was set; a message id of -1 shows no message.
     */
    public void updateData(int titleResId, int messageResId) {
        title.setText(titleResId);
        // -1 is checked before the lookup because it is not a resource id; any other id is
        // resolved with getText, which keeps styled text.
        message.setText(messageResId == -1 ? "" : getResources().getText(messageResId));
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        // Attaching a listener also reveals the button, even after setData hid it.
        button.setVisibility(VISIBLE);
        button.setOnClickListener(listener);
    }
}
