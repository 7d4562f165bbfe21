/*
 * The adapter owns a SearchViewModel and returns it from getModel, so inherited code that reads
 * the model sees the search rows. setSections and addContent each change that model first and then
 * notify the RecyclerView. Sections fill a single row, and stories arrive in batches.
 * onCreateViewHolder turns each view type into a section list, a header, a standard card, a gloss
 * card or an ad holder. Any other type becomes a zero-height row. onBindViewHolder then picks its
 * work by the holder's class, not by the view type.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.SectionSearchResultsView;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.ui.view.model.NewsListViewModel;
import com.alravik.android.news.ui.view.model.SearchViewModel;

import java.util.List;

/**
 * Search results: the sections whose names match, then a header and the matching stories, with
 * ads between them.
 */
public class SearchAdapter extends SimpleNewsListAdapter {

    private final SearchViewModel model;
    /**
     * Both listeners are fixed for the adapter's life. The section listener is attached once, when
     * the section view is created.
     */
    private final IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;
    private final SectionSearchResultsView.SectionSearchClickListener sectionSearchClickListener;

    public SearchAdapter(Context context, NewsListFragment.NewsListClickListener newsListClickListener,
                         IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                         SectionSearchResultsView.SectionSearchClickListener sectionSearchClickListener) {
        super(context, newsListClickListener);
        this.model = new SearchViewModel(context);
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;
        this.sectionSearchClickListener = sectionSearchClickListener;
    }

    @NonNull
    @Override
    public SearchViewModel getModel() {
        return model;
    }

    @Override
    public void setNewsListClickListener(@NonNull NewsListFragment.NewsListClickListener newsListClickListener) {
        super.setNewsListClickListener(newsListClickListener);
    }

    public void setSections(List<NavModule> sections) {
        // The position is read before the model changes, so REMOVED and CHANGED notify the index
        // the section row held before this update.
        int position = model.getSectionSearchPosition();
        switch (model.setSections(sections)) {
            case SearchViewModel.SectionSearchResultsCodes.REMOVED:
                notifyItemRemoved(position);
                break;
            case SearchViewModel.SectionSearchResultsCodes.CHANGED:
                notifyItemChanged(position);
                break;
            // An insertion is always reported at index 0, so this case takes the new section row
            // to be the first row.
            case SearchViewModel.SectionSearchResultsCodes.INSERTED:
                notifyItemInserted(0);
                break;
            // Any other result code means the rows did not change shape, and no notification is
            // sent.
            default:
                break;
        }
    }

    public void addContent(List<Content> contents) {
        model.addContent(contents);
        // This is a full refresh, so every visible row rebinds after each batch, including the
        // section row and any ads.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return model.getNewsListItems().get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        switch (viewType) {
            case SearchViewModel.ViewTypes.VIEW_TYPE_SECTION_SEARCH:
                // The view is built in code and not inflated against the parent, so it needs
                // RecyclerView layout params: full width, height wrapping its content.
                SectionSearchResultsView sectionsView = new SectionSearchResultsView(context);
                sectionsView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                sectionsView.setSectionSearchClickListener(sectionSearchClickListener);
                return new NewsListAdapter.SimpleViewHolder(sectionsView);
            case SearchViewModel.ViewTypes.VIEW_TYPE_CONTENT_HEADER:
                return new NewsListAdapter.SimpleViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.search_results_header, parent, false));
            // The literal types 1 to 3 are the same ones TopicsContentAdapter maps to standard,
            // gloss and ad holders.
            case 1:
                // The grid item height is read when the holder is created, so a recycled holder
                // keeps the height it was made with.
                return new SimpleNewsListAdapter.StandardContentViewHolder(context, getGridItemHeight());
            case 2:
                return new SimpleNewsListAdapter.GlossContentViewHolder(context, getGridItemHeight());
            case 3:
                return new SimpleNewsListAdapter.AdViewHolder(parent);
            default:
                // Any unknown view type gets a zero-height row, as CollapseViewHolder sets its
                // height to 0. An item the adapter cannot draw then takes no space.
                return new NewsListAdapter.CollapseViewHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each branch casts this item to the type its holder implies. A model whose view type and
        // item class disagree throws ClassCastException. Header and collapse rows match no branch
        // and are left as created.
        NewsListViewModel.NewsListItem item = model.getNewsListItems().get(position);
        if (holder.itemView instanceof SectionSearchResultsView) {
            ((SectionSearchResultsView) holder.itemView).setSections(((SearchViewModel.SectionSearchNewsListItem) item).getSections());
        } else if (holder instanceof SimpleNewsListAdapter.StandardContentViewHolder) {
            ((SimpleNewsListAdapter.StandardContentViewHolder) holder).bind((NewsListViewModel.NewsListContentItem) item,
                    getNewsListClickListener(), iconStatusUpdateRegistrationListener);
        } else if (holder instanceof SimpleNewsListAdapter.GlossContentViewHolder) {
            ((SimpleNewsListAdapter.GlossContentViewHolder) holder).bind((NewsListViewModel.NewsListContentItem) item,
                    getNewsListClickListener(), iconStatusUpdateRegistrationListener);
        } else if (holder instanceof SimpleNewsListAdapter.AdViewHolder) {
            ((SimpleNewsListAdapter.AdViewHolder) holder).bind((NewsListViewModel.NewsListAdItem) item, this, position);
        }
    }
}
