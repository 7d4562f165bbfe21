package com.alravik.android.content.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.alravik.android.content.news.articles.entities.Image;
import com.bumptech.glide.Glide;

/**
 * Glide image view that keeps a width:height ratio (its height follows its width) and picks the
 * image crop that matches that ratio, e.g. "16_9" for 16:9.
 */
public class FlexGlideImageView extends GlideImageView {

    private int widthRatio;
    private int heightRatio;

    public FlexGlideImageView(Context context) {
        super(context);
    }

    public FlexGlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexGlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
        requestLayout();
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0 && heightRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width * heightRatio / widthRatio);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Loads the crop of the current ratio, or the image's best crop when there is no ratio or no
     * crop for it.
     */
    public void setImage(Image image) {
        setImage(image, false, widthRatio > 0 && heightRatio > 0 ? widthRatio + "_" + heightRatio : null);
    }

    /**
     * @param fitWhole shows the whole picture inside the view instead of filling it
     * @param crop     the crop name, e.g. "4_3"
     */
    public void setImage(Image image, boolean fitWhole, String crop) {
        if (image == null) {
            clear();
            return;
        }
        setScaleType(fitWhole ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
        String url = crop != null ? image.getCrop(crop) : null;
        if (url == null || url.isEmpty()) {
            url = image.getCrop("bestCrop");
        }
        setImageUrl(url);
    }

    /**
     * Darkens the picture: 0.7 keeps 70% of its brightness (e.g. under a play badge).
     */
    public void setDegradation(float degradation) {
        int level = Math.round(255 * Math.max(0f, Math.min(1f, degradation)));
        setColorFilter(Color.rgb(level, level, level), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void clear() {
        Glide.with(getContext().getApplicationContext()).clear(this);
        setImageDrawable(null);
    }
}
