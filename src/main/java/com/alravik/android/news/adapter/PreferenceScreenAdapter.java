/*
 * Shows settings rows in a RecyclerView, each with a title and an optional icon, and routes taps
 * by the row's type id. Activity rows and plain rows go to the SettingsPresenter, while dialog
 * rows open an AlertDialog built here from the row's title and message. The Context used for
 * dialogs and icon lookup is captured when a view holder is created, so binding and clicking
 * depend on onCreateViewHolder having run first.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.settings.DialogItem;
import com.alravik.android.news.entities.settings.PrefType;
import com.alravik.android.news.entities.settings.PreferenceElement;
import com.alravik.android.news.ui.presenters.SettingsPresenter;

import java.util.List;

public class PreferenceScreenAdapter extends RecyclerView.Adapter {

    private SettingsPresenter presenter;
    private List<PreferenceElement> items;
    /**
     * Set from the item view in TextViewHolder's constructor, not in the adapter constructor, so
     * it stays null until the first holder exists.
     */
    private Context context;

    public PreferenceScreenAdapter(List<PreferenceElement> items, SettingsPresenter presenter) {
        this.items = items;
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.settings_item_text_view, parent, false);

        final TextViewHolder viewHolder = new TextViewHolder(itemView);
        // The listener reads the holder's current adapter position on each tap instead of
        // capturing it, so a row that has moved still resolves to the right element.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or the
                // adapter is mid-update, so such taps are ignored rather than indexing the list
                // with -1.
                if (viewHolder.getAdapterPosition() >= 0) {
                    PreferenceElement item = items.get(viewHolder.getAdapterPosition());
                    if (PrefType.ACTIVITY_ITEM.equals(item.getTypeId())) {
                        presenter.resolveActivityItem(item);
                    } else if (PrefType.DIALOG_ITEM.equals(item.getTypeId())) {
                        // Rows typed DIALOG_ITEM must be DialogItem instances, or this cast fails.
                        DialogItem dialogItem = (DialogItem) item;
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setTitle(dialogItem.getDialogTitle());
                        dialogBuilder.setMessage(dialogItem.getDialogInfo());
                        dialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = dialogBuilder.create();
                        alert.show();
                    } else {
                        // Any type other than activity or dialog falls through here, with the
                        // row's position passed along.
                        presenter.onPreferenceItemClick(viewHolder.getAdapterPosition(), item);
                    }
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PreferenceElement element = items.get(position);
        TextViewHolder viewHolder = (TextViewHolder) holder;

        if (element.getIcon() != null) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            // The icon is stored as a drawable name and resolved to a resource id at bind time
            // through getIdentifier in this app's package.
            viewHolder.icon.setImageResource(
                    context.getResources().getIdentifier(element.getIcon(), "drawable", context.getPackageName())
            );
        } else {
            // Visibility is set on both branches because holders are recycled; GONE gives the
            // icon's space to the title.
            viewHolder.icon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(element.getTitle());
    }

    public int getItemCount() {
        return items.size();
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LinearLayout layout;
        private ImageView icon;

        public TextViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.settings_preference_title);
            layout = itemView.findViewById(R.id.preference_layout);
            icon = itemView.findViewById(R.id.preference_icon);
            context = itemView.getContext();
        }
    }
}
