/*
 * Inflates a vertical promo layout and wires its close and choose buttons once, in init. Both
 * handlers read the listener field at tap time, so it can be set or replaced after construction;
 * with none set, taps do nothing. hideCloseButton takes the close button out of the layout and
 * leaves only the choose action.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alravik.android.news.R;

/**
 * Invitation to pick local publications: a "choose publications" button and a close button.
 */
public class LocalPromoView extends LinearLayout {

    public interface LocalPromoViewClickListener {
        void onCloseButtonClicked(View v);

        void onChoosePublicationsClicked(View v);
    }

    /**
     * Null until set; both button handlers check it before each call.
     */
    private LocalPromoViewClickListener listener;

    public LocalPromoView(Context context) {
        super(context);
        init();
    }

    public LocalPromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LocalPromoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.local_promo_view, this);
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the promo view itself, not the tapped button, unlike the choose
                    // callback below.
                    listener.onCloseButtonClicked(LocalPromoView.this);
                }
            }
        });
        findViewById(R.id.local_promo_choose_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Here the tapped button is passed, not the promo.
                    listener.onChoosePublicationsClicked(v);
                }
            }
        });
    }

    public void setLocalPromoViewClickListener(LocalPromoViewClickListener listener) {
        this.listener = listener;
    }

    public void hideCloseButton() {
        // GONE, not INVISIBLE, so the button also gives up its space.
        findViewById(R.id.close_button).setVisibility(GONE);
    }
}
