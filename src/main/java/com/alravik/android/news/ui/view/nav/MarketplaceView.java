/*
 * Builds a titled list of link rows from a navigation module. The title is the module's name in
 * upper case, and each child becomes an entry whose tap is tracked and handed to the presenter.
 * Unlike NavSectionView, which builds its entries only when open, this view builds its links on
 * every setData call.
 */
package com.alravik.android.news.ui.view.nav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.presenters.SectionsPresenter;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.List;
import java.util.Locale;

/**
 * The marketplace row at the end of the sections list: its title and its links, always shown.
 */
public class MarketplaceView extends LinearLayout {

    private final TextView title;
    private final LinearLayout links;

    public MarketplaceView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Reuses the section row layout, so the title and the link container are found by the same
        // ids as in NavSectionView.
        inflate(context, R.layout.nav_section_view, this);
        title = findViewById(R.id.nav_section_textview);
        links = findViewById(R.id.nav_section_subsections);
    }

    public void setData(final NavModule module, final SectionsPresenter presenter) {
        // Locale.US keeps the upper-casing the same whatever the device language.
        title.setText(module.getDisplayName().toUpperCase(Locale.US));
        // Cleared before rebuilding so that a second setData does not duplicate the links.
        links.removeAllViews();
        if (module.getChildren() == null) {
            return;
        }
        for (final NavModule child : (List<? extends NavModule>) module.getChildren()) {
            TextView entry = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.nav_subsection_entry, links, false);
            entry.setText(child.getDisplayName());
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtility.trackNavSectionTap(module.getDisplayName(), child.getDisplayName(), getContext());
                    // The child itself is opened; it is not passed through getNonFolderNavModule
                    // as the section rows do.
                    presenter.onSectionClicked(child);
                }
            });
            links.addView(entry);
        }
    }
}
