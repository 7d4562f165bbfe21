/*
 * Shows the user's chosen publications as a reorderable list of checked rows backed by a
 * PublicationsViewModel of property ids. Each row resolves its id to a LocalProperty to get the
 * name. Unchecking a row records analytics and removes that id from the model. Drag moves go
 * through onMoveItem, which moves an id within the model.
 */
package com.alravik.android.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.ui.view.UserEd.MyPublicationsView;
import com.alravik.android.news.ui.view.model.PublicationsViewModel;
import com.alravik.android.news.utils.AnalyticsUtility;

public class MyPublicationsAdapter extends RecyclerView.Adapter implements MyPublicationsView.ItemTouchHelperAdapter {
    private PublicationsViewModel model;

    public MyPublicationsAdapter(PublicationsViewModel model){
        this.model = model;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View pubView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_publications_item, parent, false);
        return new MyPublicationViewHolder(pubView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocalPropertiesConfiguration config = LocalPropertiesConfiguration.getLocalPropsConfig(holder.itemView.getContext().getApplicationContext());
        // Only a row whose id resolves to a local property gets bound. A row with an unknown id
        // has its recycled holder's name and listener cleared.
        LocalProperty localProp = config.getLocalPropertyById(model.getPropertyIdAtIndex(position));
            // setChecked(true) runs before the new listener is attached, so a recycled holder's
            // old listener may fire, but only with isChecked true, which every listener here
            // ignores.
            if(localProp != null) {
                MyPublicationViewHolder myPubHolder = (MyPublicationViewHolder) holder;
                myPubHolder.textView.setText(localProp.getPublicationName());
                myPubHolder.checkBox.setChecked(true);
                // The listener keeps the id rather than the position, so it still removes the
                // right publication after rows have moved.
                myPubHolder.checkBox.setOnCheckedChangeListener(new MyPublicationCheckedChangedListener(model.getPropertyIdAtIndex(position)));
        } else {
            MyPublicationViewHolder myPubHolder = (MyPublicationViewHolder) holder;
            myPubHolder.textView.setText("");
            myPubHolder.checkBox.setOnCheckedChangeListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    @Override
    public void onMoveItem(int oldPos, int newPos) {
        // The id at the old index is read before the move and then placed at the new index;
        // dragging row 0 to row 2 moves the first id to index 2.
        int localPropId = model.getPropertyIdAtIndex(oldPos);
        model.moveIdToIndex(localPropId, newPos);
    }

    private class MyPublicationCheckedChangedListener implements CompoundButton.OnCheckedChangeListener{
        private int localPropertyId;

        public MyPublicationCheckedChangedListener(int localPropertyId){
            this.localPropertyId = localPropertyId;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only unchecking acts; checking the box again does nothing, so a publication is never
            // re-added from here.
            if(!isChecked){
                // The name for analytics is read before the id is removed from the model.
                LocalProperty localProperty = LocalPropertiesConfiguration.getLocalPropsConfig(buttonView.getContext()).getLocalPropertyById(localPropertyId);
                AnalyticsUtility.trackLocalPublicationRemoved(buttonView.getContext(), localProperty.getPublicationName());
                model.removePropertyId(localPropertyId);
            }
        }
    }

    private static class MyPublicationViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public AppCompatCheckBox checkBox;

        public MyPublicationViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.publications_item_name);
            checkBox = itemView.findViewById(R.id.publications_name_check_box);
        }
    }
}
