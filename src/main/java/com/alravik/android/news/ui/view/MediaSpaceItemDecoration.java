package com.alravik.android.news.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a media front: a gap below every card and between the two columns of a grid. A VR
 * front ends with a footer that gets no gap.
 */
public class MediaSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean isVr;

    public MediaSpaceItemDecoration(int spacing, boolean isVr) {
        this.spacing = spacing;
        this.isVr = isVr;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return;
        }
        if (isVr && position == adapter.getItemCount() - 1) {
            return;
        }
        outRect.bottom = spacing;
        if (view.getLayoutParams() instanceof androidx.recyclerview.widget.GridLayoutManager.LayoutParams) {
            androidx.recyclerview.widget.GridLayoutManager.LayoutParams params =
                    (androidx.recyclerview.widget.GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.getSpanSize() == 1) {
                // Two cards share a row: each gives half the gap to the middle.
                if (params.getSpanIndex() == 0) {
                    outRect.right = spacing / 2;
                } else {
                    outRect.left = spacing / 2;
                }
            }
        }
    }
}
