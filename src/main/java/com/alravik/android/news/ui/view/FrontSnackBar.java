package com.alravik.android.news.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.news.R;

/**
 * Snackbar shown at the bottom of the fronts (e.g. the app rating prompt): a message with up to
 * two buttons and a close button. Its host keeps the prompt's state (SnackbarStateListener).
 */
public class FrontSnackBar extends LinearLayout {

    public interface SnackbarStateListener {
        void setState(int snackbarState);

        int getState();
    }

    private final TextView message;
    private final Button positive;
    private final Button negative;

    public FrontSnackBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.front_snack_bar, this);
        message = findViewById(R.id.snackbar_message);
        positive = findViewById(R.id.snackbar_positive);
        negative = findViewById(R.id.snackbar_negative);
        setCloseListener(null);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positive.setText(text);
        positive.setVisibility(VISIBLE);
        positive.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setVisibility(VISIBLE);
        negative.setOnClickListener(listener);
    }

    /**
     * The close button removes the bar, then calls the listener (if any).
     */
    public void setCloseListener(final View.OnClickListener listener) {
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void dismiss() {
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
