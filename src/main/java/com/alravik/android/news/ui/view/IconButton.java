/*
 * Builds a horizontal pill with an optional icon and a white label entirely in code, so it needs
 * no layout file. Every constructor runs init, which creates both children once and stores them in
 * fields. The setData overloads and setImageResource later update those fields. Callers choose
 * between label only, an icon by resource or an icon by drawable; a null drawable hides the icon.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravik.android.news.R;

/**
 * A small badge of an icon followed by a label, e.g. a video icon with "Play | 2:10".
 */
public class IconButton extends LinearLayout {

    private ImageView icon;
    private TextView text;

    public IconButton(Context context) {
        super(context);
        init();
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * One padding dimension pads all four sides of the pill. It is also the label's left padding,
     * which makes the gap between icon and label.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.icon_button_padding);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(getContext());
        int size = getResources().getDimensionPixelSize(R.dimen.icon_button_icon_size);
        addView(icon, new LayoutParams(size, size));
        text = new TextView(getContext());
        text.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        text.setPadding(padding, 0, 0, 0);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.media_pill_background);
    }

    public void setData(String label) {
        // The label-only form hides any icon that an earlier call showed.
        icon.setVisibility(View.GONE);
        text.setText(label);
    }

    public void setData(int iconRes, String label) {
        setData(ContextCompat.getDrawable(getContext(), iconRes), label);
    }

    public void setData(Drawable drawable, String label) {
        // A null drawable hides the icon instead of leaving an empty square of the icon size.
        icon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        icon.setImageDrawable(drawable);
        text.setText(label);
    }

    public void setImageResource(int iconRes) {
        // Shows the icon again even if an earlier setData hid it; the label stays as it was.
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(iconRes);
    }
}
