/*
 * Holds SimpleTooltip, a text bubble shown in a PopupWindow next to an anchor view. Its Builder
 * collects the context, anchor, text resource and gravity, with BOTTOM by default, and build
 * passes itself to the private constructor. The constructor builds the styled TextView and the
 * popup and makes a tap on the text dismiss it. show measures the bubble to place it above the
 * anchor for TOP gravity, or below it for any other.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravik.android.news.R;

/**
 * Tooltips (coach marks) that point at a view.
 */
public class ToolTip {

    /**
     * A bubble of text above or below its anchor, closed by a tap.
     */
    public static class SimpleTooltip {

        private final PopupWindow popup;
        private final View anchorView;
        private final int gravity;

        private SimpleTooltip(Builder builder) {
            anchorView = builder.anchorView;
            gravity = builder.gravity;
            TextView text = new TextView(builder.context);
            text.setText(builder.textResId);
            text.setTextColor(ContextCompat.getColor(builder.context, R.color.white));
            text.setBackgroundResource(R.drawable.tooltip_background);
            int padding = builder.context.getResources().getDimensionPixelSize(R.dimen.card_spacing);
            text.setPadding(padding, padding, padding, padding);
            // The popup wraps the text's size and is focusable.
            popup = new PopupWindow(text, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(true);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Does nothing without an anchor attached to a window.
         */
        public void show() {
            // With no window token the anchor is not attached to a window yet, and the call does
            // nothing.
            if (anchorView == null || anchorView.getWindowToken() == null) {
                return;
            }
            View content = popup.getContentView();
            // The bubble is measured before it is shown, because its height is needed for the
            // offset.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // showAsDropDown places the popup under the anchor. For TOP, an anchor 48px high and a
            // bubble 60px high give -108, which lifts the bubble so its bottom meets the anchor's
            // top.
            int yOffset = gravity == Gravity.TOP ? -(anchorView.getHeight() + content.getMeasuredHeight()) : 0;
            popup.showAsDropDown(anchorView, 0, yOffset);
        }

        public boolean isShowing() {
            return popup.isShowing();
        }

        public void dismiss() {
            // Guarded, so a second dismiss, or a tap after closing, is a no-op.
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }

        public static class Builder {
            private final Context context;
            private View anchorView;
            private int textResId;
            /**
             * Any gravity other than TOP shows the bubble below the anchor.
             */
            private int gravity = Gravity.BOTTOM;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder anchorView(View anchorView) {
                this.anchorView = anchorView;
                return this;
            }

            public Builder text(int textResId) {
                this.textResId = textResId;
                return this;
            }

            public Builder gravity(int gravity) {
                this.gravity = gravity;
                return this;
            }

            public SimpleTooltip build() {
                return new SimpleTooltip(this);
            }
        }
    }
}
