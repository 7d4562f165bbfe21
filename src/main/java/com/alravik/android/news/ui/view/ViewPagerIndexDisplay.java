/*
 * Draws a horizontal row of page indicators, one ImageView per page, with one child showing a
 * selected drawable and state. setDrawable and setNumberOfViews both rebuild every child through
 * trySetChildren, which re-applies the stored selection. setSelected only swaps drawables and
 * image state between the old and new child, without rebuilding. onMeasure takes the whole size
 * offered, and onLayout centres the row using the first child's measured size and a fixed gap.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alravik.android.news.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndexDisplay extends ViewGroup {

    private static final String LOG_TAG = "ViewPagerIndexDisplay";

    private static final int DEFAULT_PADDING = 10;
    Drawable drawable;
    Drawable selectedDrawable;
    List<ImageView> imageViews;
    int numberOfViews=1;
    int paddingBetweenItems;
    int currentSelectedIndex;
    int itemWidth;
    int itemHeight;


    public ViewPagerIndexDisplay(Context context) {
        this(context, null);
    }

    public ViewPagerIndexDisplay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the gap, the item width and height, and the source drawable from the styleable
     * attributes. The item size falls back to WRAP_CONTENT, so each child wraps its drawable
     * unless a size is given. Without a source drawable the constructor throws, after the
     * TypedArray has been recycled.
     */
    public ViewPagerIndexDisplay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // -1 means nothing is selected, so children built before the first setSelected call all
        // show the plain drawable.
        currentSelectedIndex = -1;
        paddingBetweenItems = DEFAULT_PADDING;

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ViewPagerIndexDisplay);

        paddingBetweenItems = a.getDimensionPixelSize(1, DEFAULT_PADDING);
        itemWidth = a.getDimensionPixelSize(2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemHeight = a.getDimensionPixelSize(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable src = a.getDrawable(3);
        a.recycle();
        Log.d(LOG_TAG, "itemWidth,itemHeight: " + itemWidth + "," + itemHeight);
        if (null == src) {
            throw new IllegalStateException("src required in xml");
        }

        setDrawable(src);

    }

    /**
     * The selected drawable is a separate instance built from the same constant state, so setting
     * SELECTED_STATE_SET on the selected child does not share a Drawable object with the
     * unselected children.
     */
    public void setDrawable(Drawable d){
        this.drawable = d;
        this.selectedDrawable = d.getConstantState().newDrawable();
        trySetChildren();
    }

    public void setNumberOfViews(int numberOfViews){
        this.numberOfViews = numberOfViews;
        trySetChildren();
    }

    /**
     * Any index outside 0..childCount-1, including -1, is still stored but changes no child. It
     * takes effect if a later rebuild creates that many children.
     */
    public void setSelected(int index){
        int oldIndex = this.currentSelectedIndex;

        if (oldIndex > - 1 && oldIndex < getChildCount() ) {
            ImageView oldSelectedImage = (ImageView) getChildAt(this.currentSelectedIndex);
            oldSelectedImage.setImageDrawable(this.drawable);
            oldSelectedImage.setImageState(EMPTY_STATE_SET, false);

        }
        this.currentSelectedIndex = index;
        if(this.currentSelectedIndex > -1 && this.currentSelectedIndex < getChildCount()) {
            ImageView newSelectedImageView = (ImageView) getChildAt(this.currentSelectedIndex);
            newSelectedImageView.setImageDrawable(this.selectedDrawable);
            newSelectedImageView.setImageState(SELECTED_STATE_SET, false);
        }
    }

    /**
     * With a null drawable or a count of zero or less, the view is left with no children. In that
     * case onMeasure and onLayout take their early-return paths.
     */
    private void trySetChildren(){
        removeAllViews();
        imageViews = new ArrayList<ImageView>(this.numberOfViews);
        if(null != this.drawable && this.numberOfViews > 0) {
            LayoutParams layoutParams;
            for (int i = 0; i < this.numberOfViews; i++) {
                ImageView v = new ImageView(getContext());
                layoutParams = new LayoutParams(itemWidth, itemHeight);
                v.setLayoutParams(layoutParams);
                v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Keeps the selection across rebuilds. For example, with index 2 selected and the
                // count raised from 3 to 5, child 2 is created already selected.
                if( i == this.currentSelectedIndex ){
                    v.setImageDrawable(this.selectedDrawable);
                    v.setImageState(SELECTED_STATE_SET, false);
                }else {
                    v.setImageDrawable(this.drawable);
                }

                imageViews.add(v);
                addView(v);
            }
            invalidate();
        }
    }

    /**
     * Reports exactly the offered width and height whatever the spec mode. Each child is measured
     * AT_MOST that size, so it stays within the view's bounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        //Measure Width
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        //Measure Height
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //No children to measure
        if (count < 1) {
            setMeasuredDimension(width, height);
            return;
        }


        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }

        setMeasuredDimension(width, height);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        if (count < 1) {
            return;
        }

        // All children are placed with the first child's size, because every child gets the same
        // LayoutParams.
        int childHeight = getChildAt(0).getMeasuredHeight();
        int childWidth = getChildAt(0).getMeasuredWidth();

        int stepSize = paddingBetweenItems + childWidth;

        int totalWidth = (stepSize * count) - paddingBetweenItems; //dont include padding on far side
        // The row is centred. With a gap of 10, a child width of 20, 3 children and a view 200
        // wide, the step is 30, totalWidth is 80 and the margin is 60. The children then occupy
        // 60–80, 90–110 and 120–140.
        int rightSideMarginForScroll = (r - l - totalWidth) / 2;

        int currentRight = rightSideMarginForScroll + childWidth;
        int currentLeft = rightSideMarginForScroll;

        for (int i = 0; i < count; i++) {
            getChildAt(i).layout(currentLeft, 0, currentRight, childHeight);
            currentLeft += stepSize;
            currentRight = currentLeft + childWidth;
        }
    }

}
