/*
 * Keeps at most one full-screen view. onShowCustomView adds the page's view to the decor view of
 * the activity found through the view's context. onHideCustomView removes that view and tells the
 * page through the saved callback. A request that arrives while a view is shown, or when no
 * activity can be found, is refused at once through its own callback.
 */
package com.alravik.android.news.ui.view.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Lets videos in web content go full screen: the page's custom view is laid over the activity
 * until the page leaves full screen.
 */
public class WebChromeClientCustom extends WebChromeClient {

    private View customView;
    private CustomViewCallback customViewCallback;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        // The view's context may wrap the activity, so the wrappers are unwound.
        Activity activity = findActivity(view.getContext());
        if (activity == null) {
            callback.onCustomViewHidden();
            return;
        }
        // The view and callback are stored before the view is added so that a later hide can find
        // them; adding the view to the decor view lays it over all of the activity's content.
        customView = view;
        customViewCallback = callback;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        customView = null;
        // The page is told only after the view has been taken out of the window.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

    private static Activity findActivity(Context context) {
        // Walks the base contexts until it reaches an Activity; reaching a context that is not a
        // wrapper gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
