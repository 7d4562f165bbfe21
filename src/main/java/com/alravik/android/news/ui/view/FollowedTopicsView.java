/*
 * Shows the followed topics as a vertical list. Its adapter is built once, in the constructor,
 * from the preference list at that moment, with source "settings" and the suggested-topics link
 * turned on.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.adapter.MyTopicsAdapter;
import com.alravik.android.news.utils.PreferencesManager;

/**
 * The followed topics in settings, each with its alerts switch and remove button, and the link
 * to suggested topics.
 */
public class FollowedTopicsView extends RecyclerView {

    private final MyTopicsAdapter adapter;

    public FollowedTopicsView(Context context) {
        this(context, null);
    }

    public FollowedTopicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyTopicsAdapter(context, PreferencesManager.getFollowedTopicsList(context), "settings");
        adapter.setEnableSuggestedTopicsLink(true);
        setAdapter(adapter);
    }

    /**
     * Observers are registered on the adapter, so they hear only the changes the adapter
     * announces.
     */
    public void addObserver(AdapterDataObserver observer) {
        adapter.registerAdapterDataObserver(observer);
    }

    public boolean isEmpty() {
        // Reads storage again instead of asking the adapter, so the answer reflects the current
        // preference list.
        return PreferencesManager.getFollowedTopicsList(getContext()).isEmpty();
    }
}
