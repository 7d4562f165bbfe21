/*
 * Rebuilds its children each time it gets a list of sections: one heading and then one tappable
 * text row per section. Each row reports its section to the listener that is set when the tap
 * happens.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;

import java.util.List;

/**
 * The sections whose names match a search, one tappable row each, under a heading.
 */
public class SectionSearchResultsView extends LinearLayout {

    public interface SectionSearchClickListener {
        void onSectionClicked(NavModule section);
    }

    /**
     * Read when a row is tapped, not when rows are built, so it can be set before or after
     * setSections.
     */
    private SectionSearchClickListener sectionSearchClickListener;

    public SectionSearchResultsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SectionSearchResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSectionSearchClickListener(SectionSearchClickListener listener) {
        this.sectionSearchClickListener = listener;
    }

    public void setSections(List<NavModule> sections) {
        // Clears earlier rows so repeated calls do not stack headings and sections.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this as parent but not attached, so the layout params come from this view;
        // addView then attaches it.
        TextView heading = (TextView) inflater.inflate(R.layout.search_section_header, this, false);
        heading.setText(R.string.search_sections_heading);
        addView(heading);
        // sections must be non-null. An empty list still leaves the heading on its own.
        for (final NavModule section : sections) {
            TextView row = (TextView) inflater.inflate(R.layout.search_section_item, this, false);
            row.setText(section.getDisplayName());
            // Each row captures its own section, so a tap reports that section.
            row.setOnClickListener(v -> {
                if (sectionSearchClickListener != null) {
                    sectionSearchClickListener.onSectionClicked(section);
                }
            });
            addView(row);
        }
    }
}
