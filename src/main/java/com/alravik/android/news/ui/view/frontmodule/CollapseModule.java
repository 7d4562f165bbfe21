package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.news.ui.view.Front;

/**
 * Empty module for a slot that has nothing to show: its view takes no space.
 */
public class CollapseModule extends Front.FrontModule {

    public CollapseModule() {
        super(null);
    }

    @Override
    public View getView(ViewGroup container) {
        View view = new View(container.getContext());
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void update(Context context) {
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }
}
