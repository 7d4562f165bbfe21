package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;

/**
 * Pager of the caught-up digest: pages sit a little apart so the edge of the next one shows.
 */
public class CaughtUpViewPager extends ViewPager {

    public CaughtUpViewPager(Context context) {
        super(context);
        init();
    }

    public CaughtUpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageMargin(getResources().getDimensionPixelSize(R.dimen.card_spacing));
        setOffscreenPageLimit(1);
    }
}
