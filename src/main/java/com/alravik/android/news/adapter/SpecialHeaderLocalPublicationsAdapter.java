/*
 * Shows a row of local publications in a RecyclerView, marking one as selected with white text and
 * a visible marker while the others are grey. The initial selection is the app's currently
 * selected local property when the list contains it, otherwise position 0. A tap moves the
 * selection, redraws every row and tells an optional listener which property was chosen.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class SpecialHeaderLocalPublicationsAdapter extends RecyclerView.Adapter {
    private List<LocalProperty> propertyList;
    private OnPublicationSelectListener onPublicationSelectListener;
    /**
     * Stays at the first publication when the currently selected property is not in the list.
     */
    private int selectedPosition = 0;
    private Context context;

    public interface OnPublicationSelectListener {
        void onPublicationSelected(LocalProperty location);
    }

    public SpecialHeaderLocalPublicationsAdapter(Context context, List<LocalProperty> propertyList) {
        this.context = context;
        this.propertyList = propertyList;
        LocalProperty currentlySelectedLocalProperty = Utils.getCurrentlySelectedLocalProperty(context);
        // contains and indexOf both use LocalProperty's equals, so the match is by equality rather
        // than identity.
        if (propertyList.contains(currentlySelectedLocalProperty)) {
            setSelectedPosition(propertyList.indexOf(currentlySelectedLocalProperty));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_header_local_publication, parent, false);

        return new LocalHeaderViewPublicationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocalHeaderViewPublicationViewHolder viewHolder = (LocalHeaderViewPublicationViewHolder) holder;
        viewHolder.publicationName.setText(propertyList.get(position).getPublicationName());
        // Each holder owns one click listener, and binding refreshes its position, so a recycled
        // row reports the position it currently shows.
        viewHolder.clickListener.setPosition(position);
        if (position == selectedPosition) {
            viewHolder.publicationName.setTextColor(Color.WHITE);
            viewHolder.selectedMarker.setVisibility(View.VISIBLE);
        } else {
            viewHolder.publicationName.setTextColor(Color.GRAY);
            // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
            // share the same layout.
            viewHolder.selectedMarker.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return propertyList.size();
    }

    public void setOnPublicationSelectListener(OnPublicationSelectListener onPublicationSelectListener) {
        this.onPublicationSelectListener = onPublicationSelectListener;
    }

    class LocalHeaderViewPublicationViewHolder extends RecyclerView.ViewHolder {
        TextView publicationName;
        View selectedMarker;
        LocalHeaderPublicationsClickListener clickListener;

        public LocalHeaderViewPublicationViewHolder(View itemView) {
            super(itemView);
            selectedMarker = itemView.findViewById(R.id.sticky_header_local_selected_marker);
            publicationName = itemView.findViewById(R.id.sticky_header_local_name);
            clickListener = new LocalHeaderPublicationsClickListener();
            itemView.setOnClickListener(clickListener);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is used because both the old and the new selected rows change; the
        // constructor calls this too, before any views exist.
        notifyDataSetChanged();
    }

    public LocalProperty getSelectedLocation() {
        // With an empty list this get(0) throws IndexOutOfBoundsException.
        return propertyList.get(selectedPosition);
    }

    class LocalHeaderPublicationsClickListener implements View.OnClickListener {
        private int position;

        @Override
        public void onClick(View v) {
            // Same refresh as setSelectedPosition, done inline; the listener hears of the choice
            // only after the selection has been updated.
            selectedPosition = position;
            notifyDataSetChanged();
            if (onPublicationSelectListener != null) {
                onPublicationSelectListener.onPublicationSelected(propertyList.get(position));
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
