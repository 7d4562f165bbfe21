/*
 * Lists the publications held in a shared PublicationsViewModel and lets the user reorder them by
 * long-press drag. The view registers as the model's listener. On each added, removed or moved
 * entry, it notifies the adapter, updates the hint text, and calls model.updatePreferences to
 * store the new state. A drag is passed to the adapter through onMoveItem. The listener
 * registration is removed when the view leaves the window.
 */
package com.alravik.android.news.ui.view.UserEd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.MyPublicationsAdapter;
import com.alravik.android.news.decorator.MyPublicationsItemDecorator;
import com.alravik.android.news.ui.view.model.PublicationsViewModel;
import com.alravik.android.news.utils.UtilNativeViews;

public class MyPublicationsView extends FrameLayout implements PublicationsViewModel.ModelChangedListener {

    private PublicationsViewModel model;
    private RecyclerView recyclerView;
    private MyPublicationsAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private TextView dragHintTextView;
    private TextView emptyHintTextView;

    public MyPublicationsView(Context context, PublicationsViewModel model) {
        super(context);
        this.init(context, model);
    }

    public MyPublicationsView(Context context, AttributeSet attrs, PublicationsViewModel model) {
        super(context, attrs);
        this.init(context, model);
    }

    public MyPublicationsView(Context context, AttributeSet attrs, int defStyleAttr, PublicationsViewModel model) {
        super(context, attrs, defStyleAttr);
        this.init(context, model);
    }

    public MyPublicationsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, PublicationsViewModel model) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(context, model);
    }

    private void init(Context context, PublicationsViewModel model) {
        inflate(context, R.layout.my_publications_view, this);
        this.model = model;
        // Registers during setup and unregisters in onDetachedFromWindow, so every model change in
        // between refreshes this list and saves preferences.
        MyPublicationsView.this.model.addModelChangedListener(this);

        adapter = new MyPublicationsAdapter(this.model);

        recyclerView = (RecyclerView)this.findViewById(R.id.my_publications_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new MyPublicationsItemDecorator(getContext()));

        if(getResources().getBoolean(R.bool.isTablet)) {
            UtilNativeViews.setCenterHorizontalGravity(recyclerView, (int) getResources().getDimension(R.dimen.publications_width));
        }
        dragHintTextView = (TextView)findViewById(R.id.publications_drag_hint);
        emptyHintTextView = (TextView)findViewById(R.id.publications_empty_hint);

        // The drag hint and the empty hint are never shown together; the initial choice depends on
        // whether the model already holds any entries.
        if(model.size() == 0){
            showEmptyHint();
        } else {
            showDragHint();
        }

        recyclerView.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Swipe flags are returned, but isItemViewSwipeEnabled below returns false, so a
                // swipe never starts and onSwiped stays empty.
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Adapter positions of the dragged row and the row it passes over are handed to
                // the adapter. Returning true makes the helper treat the move as done and keep
                // dragging.
                adapter.onMoveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            // Swipe-to-delete is disabled.
            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onEntryAdded() {
        // After any addition the list is non-empty, so the drag hint replaces the empty hint.
        adapter.notifyDataSetChanged();
        showDragHint();
        model.updatePreferences(getContext());
    }

    @Override
    public void onEntryRemoved(int index) {
        // Only the removed row is animated out. The empty hint appears once the last entry is
        // gone; otherwise the current hint stays.
        adapter.notifyItemRemoved(index);
        if(model.size() == 0) {
            showEmptyHint();
        }
        model.updatePreferences(getContext());
    }

    @Override
    public void onEntryMoved(int fromIndex, int toIndex) {
        // The moved row is animated to its new place, and the preferences are rewritten to store
        // the new order.
        adapter.notifyItemMoved(fromIndex, toIndex);
        model.updatePreferences(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        model.removeModelChangedListener(this);
    }

    private void showDragHint() {
        dragHintTextView.setVisibility(VISIBLE);
        emptyHintTextView.setVisibility(GONE);
    }

    private void showEmptyHint() {
        dragHintTextView.setVisibility(GONE);
        emptyHintTextView.setVisibility(VISIBLE);
    }

    /**
     * Implemented by the adapter so the touch callback can forward drag positions to it through
     * onMoveItem.
     */
    public interface ItemTouchHelperAdapter {
        void onMoveItem(int fromPosition, int toPosition);
    }
}
