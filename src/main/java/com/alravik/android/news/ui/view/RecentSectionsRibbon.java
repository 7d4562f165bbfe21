/*
 * Shows a horizontal strip of recently visited sections, or a placeholder when there are none.
 * setData stores the click listener and the main navigation tree, then calls refreshSections.
 * refreshSections passes the list and the ambiguous-name set to SectionUtils.updateRecentSections
 * and picks placeholder or ribbon by whether the list is empty. When it is not empty,
 * refreshSections also reverses the list and redraws. The nested adapter reads the list, the set
 * and the listener straight from the ribbon, so these fields are the state both sides share.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.presenters.SectionsPresenter;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.SectionUtils;
import com.alravik.android.news.utils.UtilAsset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RecentSectionsRibbon extends FrameLayout {
    /**
     * Passed to SectionUtils.updateRecentSections on each refresh and read by position in the
     * adapter, so its order after the reverse is the left-to-right order on screen.
     */
    private List<NavModule> mModuleList = new ArrayList<>();
    /**
     * Names of sections whose entries get their parent's name appended so they can be told apart;
     * checked per entry while binding.
     */
    private Set<String> mAmbiguouslyNamedSections = new HashSet<>();
    private RecentsEventListener recentsEventListener;
    private View placeholder;
    private RecentSectionsAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout recentSectionsLayout;
    private Navigation mainNavStructure;

    public RecentSectionsRibbon(Context context) {
        super(context);
        init();
    }

    public RecentSectionsRibbon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecentSectionsRibbon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor ends here, so the inflated children and the adapter exist before setData
     * is called. The layout manager is horizontal and not reversed, so position 0 is the leftmost
     * entry.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.recent_sections_ribbon, this, true);

        placeholder = findViewById(R.id.recents_ribbon_placeholder);
        recentSectionsLayout = (LinearLayout) findViewById(R.id.recent_sections_ribbon_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recent_sections_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecentSectionsAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run before any entry is tapped, because the click handler calls the stored listener
     * without a null check.
     */
    public void setData(RecentsEventListener recentsEventListener, Navigation mainNavStructure) {
        this.recentsEventListener = recentsEventListener;
        this.mainNavStructure = mainNavStructure;
        refreshSections();
    }

    public void refreshSections() {
        SectionUtils.updateRecentSections(getContext(), mainNavStructure, mModuleList, mAmbiguouslyNamedSections);

        if (mModuleList.isEmpty()) {
            placeholder.setVisibility(VISIBLE);
            recentSectionsLayout.setVisibility(GONE);
        } else {
            placeholder.setVisibility(GONE);
            recentSectionsLayout.setVisibility(VISIBLE);
            // Reversing in place flips the order left by updateRecentSections; for example, [A, B,
            // C] becomes [C, B, A], so C is drawn first. An empty list skips both the reverse and
            // the adapter notification.
            Collections.reverse(mModuleList);
            adapter.notifyDataSetChanged();
        }
    }


    public interface RecentsEventListener {
        void onRecentsRibbonSectionClicked(NavModule module);
    }

    /**
     * Static, so it keeps the ribbon only through an explicit field and reads the ribbon's private
     * fields, which Java allows for a nested class. Both margins are converted once here through
     * UtilAsset.getPx, from 9 and 29.
     */
    private static class RecentSectionsAdapter extends RecyclerView.Adapter {
        private RecentSectionsRibbon recentSectionsRibbon;
        private int normalHorizonalMargin;
        private int firstAndLastHorizontalLargerMargin;

        RecentSectionsAdapter(RecentSectionsRibbon recentSectionsRibbon) {
            this.recentSectionsRibbon = recentSectionsRibbon;
            normalHorizonalMargin = UtilAsset.getPx(recentSectionsRibbon.getContext(), 9);
            firstAndLastHorizontalLargerMargin = UtilAsset.getPx(recentSectionsRibbon.getContext(), 29);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RecentsRibbonEntry entry = new RecentsRibbonEntry(parent.getContext());
            return new EntryViewHolder(entry);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            EntryViewHolder entryHolder = (EntryViewHolder) holder;
            final NavModule module = recentSectionsRibbon.mModuleList.get(position);

            final NavModule parentSection = SectionUtils.getParentSection(module);

            // The tap opens the non-folder module from SectionsPresenter.getNonFolderNavModule,
            // while the label and the ambiguity check use the stored module itself.
            final NavModule moduleToOpen = SectionsPresenter.getNonFolderNavModule(module);
            final String simpleDisplayName = module.getDisplayName();

            NavModule parentModule = moduleToOpen.getParent();
            // For an ambiguous name, the parent of the module to open is appended. An entry
            // "Sports" whose parent shows "Local" reads "Sports: Local", then "SPORTS: LOCAL"
            // after the Locale.US upper-casing, which stays the same under any device language.
            String displayText = recentSectionsRibbon.mAmbiguouslyNamedSections.contains(module.getName()) ? simpleDisplayName + ": " + parentModule.getDisplayName() : simpleDisplayName;

            entryHolder.textView.setText(displayText.toUpperCase(Locale.US));

            SectionEnum sectionEnum = SectionEnum.toUpperCaseValueOf(parentSection.getName(), holder.itemView.getContext());
            entryHolder.highlightView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(sectionEnum.getNavHighlightColor()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Analytics is sent only when the opened module has a parent, but the listener
                    // is called either way.
                    if (parentModule != null) {
                        AnalyticsUtility.trackRecentSectionsRibbonTap(parentModule.getDisplayName(), simpleDisplayName, holder.itemView.getContext());
                    }
                    recentSectionsRibbon.recentsEventListener.onRecentsRibbonSectionClicked(moduleToOpen);
                }
            });

            // The entry's inner layout sits in a FrameLayout, so its params are
            // FrameLayout.LayoutParams. Every branch sets both side margins because holders are
            // recycled, and a view first bound at position 0 would otherwise keep its wide left
            // margin. With one item, position 0 is also the last, but the first branch wins,
            // giving a wide left and a normal right margin.
            FrameLayout.LayoutParams lp = (LayoutParams) entryHolder.layout.getLayoutParams();
            if (position == 0) {
                lp.setMargins(firstAndLastHorizontalLargerMargin, lp.topMargin, normalHorizonalMargin, lp.bottomMargin);
            } else if (position == getItemCount() - 1) {
                lp.setMargins(normalHorizonalMargin, lp.topMargin, firstAndLastHorizontalLargerMargin, lp.bottomMargin);
            } else {
                lp.setMargins(normalHorizonalMargin, lp.topMargin, normalHorizonalMargin, lp.bottomMargin);
            }
            entryHolder.layout.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            return recentSectionsRibbon.mModuleList.size();
        }

        private static class EntryViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            View highlightView;
            LinearLayout layout;
            private EntryViewHolder(RecentsRibbonEntry entry) {
                super(entry);
                textView = (TextView) entry.findViewById(R.id.recents_ribbon_textview);
                highlightView = entry.findViewById(R.id.recent_section_highlight);
                layout = (LinearLayout) entry.findViewById(R.id.recent_section_layout);
            }
        }
    }

    /**
     * Inflates recents_ribbon_entry into itself; EntryViewHolder looks up its text, highlight and
     * layout children once per holder.
     */
    private static class RecentsRibbonEntry extends FrameLayout {
        public RecentsRibbonEntry(Context context) {
            super(context);
            init();
        }

        public RecentsRibbonEntry(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public RecentsRibbonEntry(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.recents_ribbon_entry, this, true);
        }
    }

}
