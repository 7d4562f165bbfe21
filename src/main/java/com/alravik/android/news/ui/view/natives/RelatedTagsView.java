/*
 * Lays out tag labels left to right and starts a new row when the next label would pass the inner
 * width, using the same spacing between tags and between rows. setTags rebuilds the children from
 * the models. onMeasure and onLayout each walk the children with the same wrapping rule, so a
 * change to one loop must be made in the other.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.view.model.RelatedTagModel;

import java.util.List;

/**
 * The topics of an article as a wrapping row of underlined tags; a tag opens its topic page.
 */
public class RelatedTagsView extends ViewGroup {

    /**
     * Gap in pixels, used both horizontally between tags and vertically between rows.
     */
    private int spacing;

    public RelatedTagsView(Context context) {
        super(context);
        init();
    }

    public RelatedTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        spacing = getResources().getDimensionPixelSize(R.dimen.related_tags_spacing);
    }

    public void setTags(List<RelatedTagModel> tags) {
        // Old tags are dropped first, so a null list leaves the view empty and isEmpty true.
        removeAllViews();
        if (tags == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final RelatedTagModel tag : tags) {
            // Tags without display text are skipped, so a list of only such tags also leaves the
            // view empty.
            if (tag.getDisplayText() == null) {
                continue;
            }
            // The item layout's root must be an UnderlineTagTextView or this cast fails.
            UnderlineTagTextView tagView = (UnderlineTagTextView) inflater.inflate(R.layout.related_tag_item, this, false);
            tagView.setText(tag.getDisplayText());
            if (tag.getTagType() == ActivityTopic.Type.TOPIC_TAG && tag.getUrlText() != null) {
                tagView.setOnClickListener(v -> getContext().startActivity(
                        ActivityTopic.getTopicTagIntent(getContext(), tag.getUrlText(), tag.getDisplayText())));
            } else {
                // A tag that cannot be opened gets an empty range, which draws no underline.
                tagView.setTextRange(0, 0);
            }
            addView(tagView);
        }
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every tag stays on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 check puts a tag wider than the row alone on its own row instead of
            // wrapping before it. For example, with maxWidth 300, spacing 8 and widths 120, 150
            // and 100, the first two sit at x 0 and 128. The third would end at 386, so it wraps
            // to x 0, and the used width stays 278.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // Subtracting spacing leaves out the gap after the last tag of the row.
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = getChildCount() == 0 ? 0 : y + rowHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps by the final width, which can differ from the one onMeasure used when its width
        // was unspecified.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + w, getPaddingTop() + y + child.getMeasuredHeight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
