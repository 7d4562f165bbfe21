package com.alravik.android.news.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around search results. When section matches lead the list, their row sits flush at the
 * top, with no gap above it.
 */
public class SearchItemDecorator extends RecyclerView.ItemDecoration {

    private final int spacing;
    private boolean sectionSearchIncluded;

    public SearchItemDecorator(int spacing) {
        this.spacing = spacing;
    }

    public void setSectionSearchIncluded(boolean sectionSearchIncluded) {
        this.sectionSearchIncluded = sectionSearchIncluded;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0 && sectionSearchIncluded) {
            outRect.set(0, 0, 0, spacing);
            return;
        }
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
