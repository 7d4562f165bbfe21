/*
 * Shows a section's subsection tabs in a horizontally scrolling row. setData clears and rebuilds
 * both the modules list and the tab views, in the same order. setSelectedModule depends on this,
 * since it pairs modules.get(i) with tab child i. A tap selects its tab and then notifies the
 * listener. The selected tab is scrolled into view once layout has run.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.fragment.SectionPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of a section front: its subsections (SectionPagerFragment.getTabs), the current one
 * selected. Hidden when there is only one.
 */
public class SubsectionTabRibbon extends HorizontalScrollView {

    public interface ClickListener {
        void onTabClicked(NavModule module);
    }

    private LinearLayout tabs;
    private ClickListener listener;
    /**
     * Parallel to the children of tabs: index i in both lists is the same subsection.
     */
    private final List<NavModule> modules = new ArrayList<>();

    public SubsectionTabRibbon(Context context) {
        super(context);
        init();
    }

    public SubsectionTabRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(getContext());
        // A HorizontalScrollView holds a single child, so all tabs go into this one row.
        addView(tabs);
    }

    public void setOnTabClickedListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setData(NavModule section, NavModule module) {
        modules.clear();
        tabs.removeAllViews();
        List<NavModule> tabList = SectionPagerFragment.getTabs(section);
        // With zero or one tab, the ribbon is hidden and left empty.
        if (tabList.size() < 2) {
            setVisibility(GONE);
            return;
        }
        for (final NavModule child : tabList) {
            modules.add(child);
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ribbon_tab, tabs, false);
            tab.setText(child.getDisplayName());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped tab is marked selected before the listener runs.
                    setSelectedModule(child);
                    if (listener != null) {
                        listener.onTabClicked(child);
                    }
                }
            });
            tabs.addView(tab);
        }
        // Marks the current module, if it is among the tabs.
        setSelectedModule(module);
    }

    public void setSelectedModule(NavModule module) {
        for (int i = 0; i < modules.size(); i++) {
            // Tabs are matched by getName, not by object identity. A null module clears every
            // selection.
            boolean selected = module != null && modules.get(i).getName().equals(module.getName());
            final View tab = tabs.getChildAt(i);
            tab.setSelected(selected);
            if (selected) {
                // Posting defers the scroll until after layout. Before that, newly added tabs
                // report a left edge of 0.
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(tab.getLeft(), 0);
                    }
                });
            }
        }
    }
}
