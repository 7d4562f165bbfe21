package com.alravik.android.news.ui.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Empty full-width frame that a targeting template (Template.ConfigurableView.onBind) fills with
 * its own views.
 */
public class SlateView extends FrameLayout {

    public SlateView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
