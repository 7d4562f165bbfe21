/*
 * Draws the settings_divider drawable under every visible row of a RecyclerView. getItemOffsets
 * reserves the divider's height below each row. onDraw then paints the divider in that gap, moved
 * by the row's vertical translation and faded with the row's alpha, so it follows a row during
 * drag and fade animations.
 */
package com.alravik.android.news.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;

/**
 * Divider under each row of the reorderable "my publications" list. It follows a row while the
 * row is dragged (its translation), so the divider moves with it.
 */
public class MyPublicationsItemDecorator extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public MyPublicationsItemDecorator(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.settings_divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without this gap the rows would sit flush and the divider would paint over the next row.
        outRect.bottom = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // For example, a row with bottom 300 dragged by translationY -40 gets its divider at
            // 260.
            int top = (int) (child.getBottom() + child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            // For example, a child alpha of 0.5 gives (int) 127.5 = 127.
            divider.setAlpha((int) (255 * child.getAlpha()));
            divider.draw(c);
        }
    }
}
