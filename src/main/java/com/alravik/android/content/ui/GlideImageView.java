/*
 * Glide requests are made on the application context rather than the view's, so loads follow the
 * app's lifecycle, not an activity's. clear() cancels the view's request and empties it.
 */
package com.alravik.android.content.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * ImageView that loads its picture from a URL through Glide. A null or blank URL clears it.
 */
public class GlideImageView extends AppCompatImageView {

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        // The trim() makes a URL of only spaces count as blank.
        if (url == null || url.trim().isEmpty()) {
            clear();
            return;
        }
        // Glide replaces any earlier request aimed at this view, so the newest URL wins.
        Glide.with(getContext().getApplicationContext()).load(url).into(this);
    }

    public void clear() {
        // Cancelling first keeps a pending load from setting a picture after the drawable is
        // emptied.
        Glide.with(getContext().getApplicationContext()).clear(this);
        setImageDrawable(null);
    }
}
