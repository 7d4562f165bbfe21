/*
 * Supplies a ViewPager with exactly two pages, one for adding publications and one for the user's
 * own publications, both built around a shared PublicationsViewModel. Page views are created fresh
 * in instantiateItem and the views themselves serve as page keys. Saved state covers only the
 * add-publications page: a restore request is applied at once if that page exists, or else parked
 * and applied the next time position 0 is instantiated.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.UserEd.AddPublicationsView;
import com.alravik.android.news.ui.view.UserEd.MyPublicationsView;
import com.alravik.android.news.ui.view.model.PublicationsViewModel;

/**
 * ViewPager adapter for add and my publications
 */
public class PublicationsViewAdapter extends PagerAdapter {

    protected PublicationsViewModel model;

    protected MyPublicationsView myPublicationsView;

    protected String addPublicationsTitle;
    protected String myPublicationsTitle;

    protected AddPublicationsView addPublicationsView;
    /**
     * True only between a restore request that arrived before page 0 existed and the next
     * instantiation of page 0; the bundle waits in the field below until then.
     */
    protected boolean restoreAddPublicationViewStateOnInstatiate;
    protected Bundle addPublicationViewRestoreState;

    public PublicationsViewAdapter(Context context, PublicationsViewModel model) {
        this.model = model;

        restoreAddPublicationViewStateOnInstatiate = false; // initial state

        addPublicationsTitle = context.getResources().getString(R.string.add_publications_view_title);
        myPublicationsTitle = context.getResources().getString(R.string.my_publications_view_title);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view,
                                    @NonNull Object object) {
        // The page key is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        switch (position) {
            case 0:
                // Add Publications
                addPublicationsView = new AddPublicationsView(container.getContext(), model);
                // Cleared before use so a later re-instantiation of page 0 does not apply the same
                // state again; the bundle reference is dropped as well.
                if (restoreAddPublicationViewStateOnInstatiate) {
                    // re-apply "preserve" state
                    restoreAddPublicationViewStateOnInstatiate = false;
                    addPublicationsView.onRestoreViewState(addPublicationViewRestoreState);
                    addPublicationViewRestoreState = null;
                }

                view = addPublicationsView;
                container.addView(view);
                break;
            case 1:
                // My Publications
                myPublicationsView = new MyPublicationsView(container.getContext(), model);
                view = myPublicationsView;
                container.addView(view);
                break;
            default:
                // Positions past 1 land here; this view is returned but never added to the
                // container.
                view = new View(container.getContext());
                break;
        }

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        // Only detaches the view; the page fields still point at the last views created.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return addPublicationsTitle;
            case 1:
                return myPublicationsTitle;
            default:
                return "";
        }
    }

    public Bundle onSaveViewsStates() {
        // If page 0 has never been created, an empty Bundle is returned instead of null.
        return addPublicationsView != null ? addPublicationsView.onSaveViewState() : new Bundle();
    }

    public void onRestoreViewsStates(Bundle savedState) {
        if (addPublicationsView != null) {
            addPublicationsView.onRestoreViewState(savedState);
        } else {
            // Deferred: instantiateItem applies this bundle when it next builds page 0.
            restoreAddPublicationViewStateOnInstatiate = true;
            addPublicationViewRestoreState = savedState;
        }
    }

}
