/*
 * Inflates a full-screen modal into itself. Both buttons remove it from its parent, and the
 * positive one then calls the FreeTrialClickListener if one is set. Closing only detaches the
 * view, so whoever shows it must add it to a ViewGroup.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alravik.android.news.R;

/**
 * Launch modal offering a free trial of the local subscription; its button hands on to the
 * subscribe flow, and either button closes it.
 */
public class LocalTrialModalView extends FrameLayout {

    public interface FreeTrialClickListener {
        void onStartFreeTrialButtonClick();
    }

    private FreeTrialClickListener listener;

    public LocalTrialModalView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflate(context, R.layout.local_trial_modal_view, this);
        findViewById(R.id.modal_positive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modal is removed before the callback runs, so the callback finds it already
                // off the screen.
                close();
                if (listener != null) {
                    listener.onStartFreeTrialButtonClick();
                }
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void setFreeTrialClickListener(FreeTrialClickListener listener) {
        this.listener = listener;
    }

    private void close() {
        // Does nothing when the modal has no ViewGroup parent, e.g. when it was already removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
