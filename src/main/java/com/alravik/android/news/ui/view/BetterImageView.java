package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.alravik.android.news.R;

/**
 * Custom ImageView that can size itself to its width and a configured aspect ratio
 */
public class BetterImageView extends AppCompatImageView {

    Context context;
    Drawable drawable;
    String scaleType;
    int ratioWidth, ratioHeight;

    public BetterImageView(Context context) {
        this(context, null, 0);
    }

    public BetterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BetterImageView);
        scaleType = a.getString(R.styleable.BetterImageView_scaleType);
        ratioWidth = a.getInt(R.styleable.BetterImageView_aspectRatioWidth, 0);
        ratioHeight = a.getInt(R.styleable.BetterImageView_aspectRatioHeight, 0);

        // An unset or zero part falls back to 1:1, which also keeps the height formula from
        // dividing by zero.
        if((ratioWidth == 0) || (ratioHeight == 0)){
            ratioWidth = 1;
            ratioHeight = 1;
        }

        this.context = context;
    }

    /**
     * With scaleType "fitWidth" the view takes the available width and derives its height
     * from the configured aspect ratio instead of the image's original width/height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if((scaleType != null) && (scaleType.equals("fitWidth"))){
            int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // The measure mode is ignored. Padding is subtracted from both sides. Width 1000 at
            // 16:9 with no padding gives 9000 / 16 = 562 (integer division).
            int height = width * ratioHeight / ratioWidth - getPaddingBottom() - getPaddingTop();
            setMeasuredDimension(width, height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Sets the visually selected state of this gallery image (selected has a larger alpha value)
     *
     * @param isSelected: determines if this current instance is selected
     */
    public void setIsSelected(boolean isSelected){
        if(isSelected){
            this.setAlpha(255);
        }
        else{
            this.setAlpha(context.getResources().getInteger(R.integer.thumb_gallery_unselected_alpha));
        }
    }

}
