/*
 * Builds a tabbed ViewPager whose pages come from PublicationsViewAdapter over a new
 * PublicationsViewModel. Both constructors share init, so inflating from XML and building from
 * code give the same view. State is saved as the current page plus a nested bundle of the
 * adapter's page states. Restore applies the page first and then the page states.
 */
package com.alravik.android.news.ui.view.UserEd;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.PublicationsViewAdapter;
import com.alravik.android.news.ui.view.model.PublicationsViewModel;
import com.google.android.material.tabs.TabLayout;

/**
 * Choice of local publications: an "Add" page to search and pick publications and a "My" page to
 * order or drop them, under tabs.
 */
public class PublicationsView extends LinearLayout {

    public interface InteractionListener {
        void onKeyboardNotNeeded();
    }

    /**
     * Set once in init. It is not final because init is a separate method that both constructors
     * call.
     */
    private ViewPager pager;
    private PublicationsViewAdapter adapter;
    private InteractionListener interactionListener;

    public PublicationsView(Context context) {
        super(context);
        init();
    }

    public PublicationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Vertical, so the inflated children stack in layout order.
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.publications_view, this);
        pager = findViewById(R.id.publications_pager);
        adapter = new PublicationsViewAdapter(getContext(), new PublicationsViewModel(getContext()));
        // The adapter is set before the tabs are wired, so setupWithViewPager finds its pages and
        // their titles.
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.publications_tabs)).setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the "Add" page types; leaving it drops the keyboard.
                if (position != 0 && interactionListener != null) {
                    interactionListener.onKeyboardNotNeeded();
                }
            }
        });
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public Bundle onSaveViewState() {
        Bundle state = new Bundle();
        state.putInt("page", pager.getCurrentItem());
        // The adapter's page states sit under their own key so they cannot clash with "page".
        state.putBundle("pages", adapter.onSaveViewsStates());
        return state;
    }

    public void onRestoreViewState(Bundle state) {
        if (state == null) {
            return;
        }
        // A missing "page" key reads as 0, the first page.
        pager.setCurrentItem(state.getInt("page"));
        Bundle pages = state.getBundle("pages");
        // A bundle without "pages" restores only the selected page.
        if (pages != null) {
            adapter.onRestoreViewsStates(pages);
        }
    }
}
