/*
 * Inflates a full-screen modal and picks its title, message and both button labels from the
 * notificationsEnabled flag alone. Each button first removes the modal from its parent, then calls
 * the ModalClickListener if one is set. With no listener set, a tap only closes the modal.
 */
package com.alravik.android.news.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.news.R;

/**
 * Modal shown after the first topic follow. With notifications on it confirms that alerts will
 * come (positive) or offers to manage topics (negative); with notifications off it offers the
 * system settings (positive) or "not now" (negative). Either button closes it.
 */
public class NotificationsModalView extends FrameLayout {

    public interface ModalClickListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    private ModalClickListener listener;

    public NotificationsModalView(Activity activity, boolean notificationsEnabled) {
        super(activity);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflate(activity, R.layout.notifications_modal_view, this);
        ((TextView) findViewById(R.id.modal_title)).setText(notificationsEnabled
                ? R.string.notifications_modal_on_title : R.string.notifications_modal_off_title);
        ((TextView) findViewById(R.id.modal_message)).setText(notificationsEnabled
                ? R.string.notifications_modal_on_message : R.string.notifications_modal_off_message);
        Button positive = findViewById(R.id.modal_positive);
        // The labels depend on the state but the callbacks do not. The listener must know which
        // state the modal was built with to act on a tap.
        positive.setText(notificationsEnabled ? R.string.okay_button : R.string.go_to_settings_button);
        positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed before the callback, so whatever the callback shows does not appear
                // under this modal.
                close();
                if (listener != null) {
                    listener.onPositiveButtonClick();
                }
            }
        });
        Button negative = findViewById(R.id.modal_negative);
        negative.setText(notificationsEnabled ? R.string.manage_topics_button : R.string.not_now_button);
        negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (listener != null) {
                    listener.onNegativeButtonClick();
                }
            }
        });
    }

    /**
     * May be set after construction, since the buttons read the field at tap time.
     */
    public void setListener(ModalClickListener listener) {
        this.listener = listener;
    }

    private void close() {
        // Does nothing when the modal has no ViewGroup parent, e.g. when it was already removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
