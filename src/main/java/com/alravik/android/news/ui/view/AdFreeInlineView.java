package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.SectionNewsListAdapter;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.utils.AnalyticsUtility;

/**
 * Front card offering the ad-free subscription; its button starts the purchase through the home
 * screen's "ad_free_subscribe" target.
 */
public class AdFreeInlineView extends FrameLayout implements SectionNewsListAdapter.ViewBinder {

    public AdFreeInlineView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.ad_free_inline_view, this);
        findViewById(R.id.ad_free_inline_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtility.trackGenericEvent("module|adfreeinline|tap", getContext());
                Intent intent = new Intent(getContext(), ActivityNavigation.class);
                intent.putExtra("FRONT_TARGET", "ad_free_subscribe");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onBind(boolean targetedContent, int position) {
        AnalyticsUtility.trackGenericEvent("module|adfreeinline|inview|" + position, getContext());
    }
}
