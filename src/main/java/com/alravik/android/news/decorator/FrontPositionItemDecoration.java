/*
 * Draws each visible RecyclerView row's adapter position as red text on top of that row, as a
 * visual aid. The constructor sets up the shared paint once, and onDrawOver reuses it for every
 * attached child on every frame.
 */
package com.alravik.android.news.decorator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * This class will help visualize pos. numbers added to RecyclerView
 */
public class FrontPositionItemDecoration extends RecyclerView.ItemDecoration {

    Paint paint = new Paint();

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        for(int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a child that is
            // being removed, so such a row is labelled "RV pos: -1".
            final int position = parent.getChildAdapterPosition(child);
            int x = (child.getRight());
            x -= 300; // x offset

            int y = (child.getTop());
            y += 100; // y offset

            String positionString = "RV pos: "+position;

            c.drawText(positionString,x,y,paint);
        }
    }

    public FrontPositionItemDecoration() {
        paint.setColor(Color.RED);
        paint.setTextSize(50);

        // background component
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
    }

    Paint backgroundPaint;
}
