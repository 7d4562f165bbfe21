/*
 * Binds one navigation module as a row whose open or closed state is chosen by the caller. The
 * name shows that state through its selected flag, and only an open row builds its subsection
 * entries. A tap on the name only tells the presenter; the row changes only when setData is called
 * again with the new state.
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
 * A section row of the sections list. Tapping its name unfolds its subsections, each of which
 * opens its front.
 */
public class NavSectionView extends LinearLayout {

    private final TextView name;
    private final LinearLayout subsections;

    public NavSectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.nav_section_view, this);
        name = findViewById(R.id.nav_section_textview);
        subsections = findViewById(R.id.nav_section_subsections);
    }

    public void setData(final NavModule module, final SectionsPresenter presenter, boolean expanded) {
        name.setText(module.getDisplayName().toUpperCase(Locale.US));
        // The selected state lets the name's drawables or colours show that the row is open.
        name.setSelected(expanded);
        name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSectionExpandClicked(module);
            }
        });
        // Entries from an earlier binding are removed whether or not the row is open.
        subsections.removeAllViews();
        subsections.setVisibility(expanded ? VISIBLE : GONE);
        // A closed row, or one without children, shows no entries.
        if (!expanded || module.getChildren() == null) {
            return;
        }
        for (final NavModule child : (List<? extends NavModule>) module.getChildren()) {
            TextView entry = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.nav_subsection_entry, subsections, false);
            entry.setText(child.getDisplayName());
            entry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking and opening use the module that getNonFolderNavModule returns for
                    // the child, so the tracked name may differ from the entry's text.
                    NavModule target = SectionsPresenter.getNonFolderNavModule(child);
                    AnalyticsUtility.trackNavSectionTap(module.getDisplayName(), target.getDisplayName(), getContext());
                    presenter.onSectionClicked(target);
                }
            });
            subsections.addView(entry);
        }
    }
}
