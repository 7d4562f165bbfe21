/*
 * Draws a drawable divider before each row of a LinearLayoutManager list, plus one more after the
 * last attached row. getItemOffsets reserves divider space above (vertical) or to the left of
 * (horizontal) every item except position 0. onDrawOver then paints the divider across the padded
 * width or height at each child's leading edge. Both callbacks go through getOrientation, which
 * throws unless the layout manager is a LinearLayoutManager.
 */
package com.alravik.android.news.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;

public class SimpleDividerItemDecorator extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecorator(Context context) {
        // Loaded once from resources; when it is null, both callbacks return early with no spacing
        // and no drawing.
        mDivider = context.getResources().getDrawable(R.drawable.settings_divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (mDivider == null) {
            return;
        } else if (parent.getChildPosition(view) < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = mDivider.getIntrinsicHeight();
        } else {
            outRect.left = mDivider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        int orientation = getOrientation(parent);

        int left;
        int right;
        int top;
        int bottom;
        int size;
        // The cross-axis extent is fixed here from the parent's padding, and the main-axis bounds
        // are set per child below; for example, width 1080 with 16 px padding on each side gives
        // left 16 and right 1064.
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = mDivider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            top = 0;
            bottom = 0;
        } else {
            size = mDivider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            left = 0;
            right = 0;
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts just outside the child's top margin and extends size pixels
                // downward, into the gap that getItemOffsets reserved.
                top = child.getTop() - params.topMargin;
                bottom = top + size ;
            } else {
                left = child.getLeft() - params.leftMargin;
                right = left + size;
            }
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

        // An extra divider closes the list past the last attached child's bottom or right margin;
        // getItemOffsets reserves no space for it.
        if (childCount > 0) {
            View child = parent.getChildAt(childCount - 1);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else {
                left = child.getRight() + params.rightMargin;
                right = left + size;
            }
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    private int getOrientation(RecyclerView parent) {
        // Any other layout manager, or none, makes both callbacks throw IllegalStateException;
        // GridLayoutManager passes because it extends LinearLayoutManager.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
        return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }
}
