/*
 * Renders the navigation menu from a list of NavModule entries, choosing one of four row kinds per
 * module through SectionsPresenter.getSectionsAdapterViewType: header separators, nav sections, a
 * section with a subhead line, and a marketplace section. Header and subhead rows wire their
 * clicks here to the presenter through SimpleModuleOnClickListener, while nav and marketplace rows
 * receive the presenter and set up their own behaviour. The adapter also tracks one expanded
 * module; setExpandedModule records it and rebinds the old and new rows so each NavSectionView
 * redraws with its expanded flag.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.presenters.SectionsPresenter;
import com.alravik.android.news.ui.view.nav.MarketplaceView;
import com.alravik.android.news.ui.view.nav.NavSectionView;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView.Adapter for Nav Sections.
 */
public class SectionsAdapter extends RecyclerView.Adapter {
    private SectionsPresenter sectionsPresenter;
    private List<? extends NavModule> moduleList = new ArrayList<>();
    private NavModule expandedModule = null;
    /**
     * Starts at 0, so the first setExpandedModule call also refreshes row 0 as the previous
     * position.
     */
    private int currentExpandedPosition = 0;

    public SectionsAdapter(List<? extends NavModule> moduleList, SectionsPresenter sectionsPresenter) {
        this.moduleList = moduleList;
        this.sectionsPresenter = sectionsPresenter;
    }

    public List<? extends NavModule> getModules() {
        return moduleList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 1 to 4 come from getItemViewType; these cases and those in onBindViewHolder must
        // match the values the presenter returns.
        switch (viewType) {
            case 1: // header separator
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nav_section_entry_full, parent, false);
                v.setTag(-1);
                // Header rows need no fields of their own, so an anonymous ViewHolder wraps the
                // inflated view, which onBindViewHolder casts to a TextView.
                viewHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case 2: // nav section
                NavSectionView navSectionView = new NavSectionView(parent.getContext());
                viewHolder = new SectionViewHolder(navSectionView);
                break;
            case 3: // USATN section
                ViewGroup usatnSectionView = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nav_section_entry_full_with_subhead, parent, false);
                usatnSectionView.setTag(-1);
                viewHolder = new UsatnViewHolder(usatnSectionView);
                break;
            case 4: // marketplace section
                MarketplaceView marketplaceSectionView = new MarketplaceView(parent.getContext());
                marketplaceSectionView.setTag(-1);
                viewHolder = new MarketplaceViewHolder(marketplaceSectionView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NavModule module = moduleList.get(position);
        Context context = holder.itemView.getContext();
        // The highlight colour always comes from the "news" section entry, whatever module is
        // bound, and is looked up on every bind even for row kinds that do not use it.
        int navHighlightColor = ContextCompat.getColor(context,
                SectionEnum.toUpperCaseValueOf("news", context).getNavHighlightColor());
        // When this boolean resource is false, header and subhead-row titles take the highlight
        // colour; otherwise they keep the layout's colour.
        boolean isUsat = context.getResources().getBoolean(R.bool.isUsat);
        switch (getItemViewType(position)) {
            case 1: // header separator
                TextView headerSeparatorView = ((TextView) holder.itemView);
                headerSeparatorView.setText(module.getDisplayName().toUpperCase(Locale.US));
                final NavModule headerSeparatorNavModule = moduleList.get(position);
                headerSeparatorView.setOnClickListener(new SimpleModuleOnClickListener(headerSeparatorNavModule));
                if (!isUsat) {
                    headerSeparatorView.setTextColor(navHighlightColor);
                }
                break;
            case 2: // nav section
                SectionViewHolder sectionViewHolder = ((SectionViewHolder) holder);
                // Expansion is decided by equals against expandedModule, so while it is null every
                // section binds as collapsed.
                sectionViewHolder.navSectionView.setData(module, sectionsPresenter, module.equals(expandedModule));
                break;
            case 3: // USATN section
                UsatnViewHolder usatnViewHolder = ((UsatnViewHolder) holder);
                SimpleModuleOnClickListener moduleListener = new SimpleModuleOnClickListener(moduleList.get(position));
                usatnViewHolder.headTextView.setText(module.getDisplayName().toUpperCase(Locale.US));
                usatnViewHolder.headTextView.setOnClickListener(moduleListener);
                if (!isUsat) {
                    usatnViewHolder.headTextView.setTextColor(navHighlightColor);
                }
                // The subhead is a fixed string resource, and the same listener handles taps on
                // the title and on the whole row.
                usatnViewHolder.subheadTextView.setText(usatnViewHolder.subheadTextView.getContext().getString(R.string.add_local_news_publications));
                usatnViewHolder.itemView.setOnClickListener(moduleListener);
                break;
            case 4: // marketplace section
                MarketplaceViewHolder marketplaceViewHolder = ((MarketplaceViewHolder) holder);
                marketplaceViewHolder.marketplaceView.setData(module, sectionsPresenter);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        NavModule module = moduleList.get(position);
        return SectionsPresenter.getSectionsAdapterViewType(module);
    }

    public int getItemCount() {
        return moduleList.size();
    }

    public void setExpandedModule(NavModule module) {
        expandedModule = module;
        int previousExpandedPosition = currentExpandedPosition;
        // indexOf matches by equals and gives -1 when the module is not in the list.
        currentExpandedPosition = moduleList.indexOf(module);
        try {
            // Both rows are notified so the old one collapses and the new one expands; moving from
            // position 2 to 5 rebinds rows 2 and 5 only.
            notifyItemChanged(previousExpandedPosition);
            notifyItemChanged(currentExpandedPosition);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private class SimpleModuleOnClickListener implements View.OnClickListener {
        private NavModule navModule;

        SimpleModuleOnClickListener(NavModule navModule) {
            this.navModule = navModule;
        }

        @Override
        public void onClick(View v) {
            // The bound module is first resolved through the presenter, so analytics and the click
            // handler receive the resolved module rather than necessarily the row's own.
            NavModule module = SectionsPresenter.getNonFolderNavModule(navModule);
            AnalyticsUtility.trackNavSectionTap(module.getDisplayName(), null, v.getContext());
            sectionsPresenter.onSectionClicked(module);
        }
    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        NavSectionView navSectionView;

        private SectionViewHolder(NavSectionView itemView) {
            super(itemView);
            navSectionView = itemView;
        }
    }

    private static class MarketplaceViewHolder extends RecyclerView.ViewHolder {
        MarketplaceView marketplaceView;

        private MarketplaceViewHolder(MarketplaceView itemView) {
            super(itemView);
            marketplaceView = itemView;
        }
    }

    private static class UsatnViewHolder extends RecyclerView.ViewHolder {
        TextView headTextView;
        TextView subheadTextView;

        private UsatnViewHolder(ViewGroup itemView) {
            super(itemView);
            headTextView = itemView.findViewById(R.id.nav_section_textview);
            subheadTextView = itemView.findViewById(R.id.nav_section_sub_textview);
        }
    }

    @Nullable
    public NavModule getExpandedModule() {
        return expandedModule;
    }


    public int getCurrentExpandedPosition() {
        return currentExpandedPosition;
    }
}
