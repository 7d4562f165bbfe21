/*
 * Lists recent search terms in a RecyclerView and reports the tapped term's text to an optional
 * listener. Each row's text is fixed when its holder is created, keyed by a per-position view
 * type, so binding does nothing.
 */
package com.alravik.android.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;

import java.util.List;

public class RecentSearchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<String> recentSearches;
    onItemCLickListener listener;

    public interface onItemCLickListener {
        void onClick(String searchWord);
    }

    public RecentSearchesAdapter(List<String> recentSearches) {
        this.recentSearches = recentSearches;
    }

    @Override
    public int getItemCount() {
        return recentSearches.size();
    }

    // Each position gets its own view type: the index of the search, newest first
    @Override
    public int getItemViewType(int position) {
        // For a list of 3, position 0 gets type 2 and position 2 gets type 0, so rows show the
        // list from its last entry to its first.
        return recentSearches.size() - (position+1);
    }

    public void setClickListener(onItemCLickListener listener) {
        this.listener = listener;
    }

    private class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView searchItem;

        public TextViewHolder(View itemView) {
            super(itemView);
            searchItem = itemView.findViewById(R.id.recent_searches_item);
            searchItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The term is read back from the TextView's text, since the holder keeps no
                // position.
                listener.onClick(((TextView)view).getText().toString());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_searches, parent, false);

        TextViewHolder viewHolder = new TextViewHolder(itemView);
        // viewType is used as the list index; while the list size stays the same, each type
        // belongs to one position, so a recycled holder only returns to the row whose text it
        // already shows.
        viewHolder.searchItem.setText(recentSearches.get(viewType));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }
}
