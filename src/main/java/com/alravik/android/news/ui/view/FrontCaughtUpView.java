package com.alravik.android.news.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.news.R;

/**
 * Front card inviting the reader to the "caught up" digest, with the number of stories still
 * unread.
 */
public class FrontCaughtUpView extends FrameLayout {

    private final TextView count;
    private final TextView description;

    public FrontCaughtUpView(Context context) {
        super(context);
        inflate(context, R.layout.front_caught_up_view, this);
        count = findViewById(R.id.caught_up_count);
        description = findViewById(R.id.description);
    }

    /**
     * 0 means everything was read: the card then offers to read the digest again.
     */
    public void updateCatchUpCount(int unread) {
        setVisibility(VISIBLE);
        count.setText(String.valueOf(unread));
        description.setText(unread == 0
                ? getResources().getString(R.string.caught_up_front_read_again)
                : getResources().getQuantityString(R.plurals.caught_up_front_unread, unread, unread));
    }

    public void setListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
