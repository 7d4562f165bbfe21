/*
 * Inflates the given layout into itself and keeps the slot frames found in it. Each setAdapter
 * call then empties every slot and places the matching module views, so the same layout can be
 * bound to another grouping. The slot list is built once, in the constructor, and getSlotCount
 * reports its size.
 */
package com.alravik.android.news.ui.view.frontgrouping;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.ModuleGrouping;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a multi-column (tablet) front. Its layout holds the slots, frames tagged "module",
 * and its ModuleGrouping fills them in document order; slots without a module are hidden.
 */
public class FrontGroupingLayout extends FrameLayout {

    private final List<ViewGroup> slots = new ArrayList<>();
    private ModuleGrouping adapter;

    public FrontGroupingLayout(Context context, int layoutId) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, layoutId, this);
        collectSlots(this);
    }

    /**
     * Searches depth first, and a tagged frame is not searched further, so a "module" frame nested
     * in another never becomes its own slot. For example, A (tagged) holding B (tagged), followed
     * by C (tagged), gives the slots [A, C].
     */
    private void collectSlots(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The tag is compared with equals, so any string tag "module" matches. A tagged view
            // that is not a ViewGroup is neither a slot nor searched.
            if ("module".equals(child.getTag()) && child instanceof ViewGroup) {
                slots.add((ViewGroup) child);
            } else if (child instanceof ViewGroup) {
                collectSlots((ViewGroup) child);
            }
        }
    }

    public int getSlotCount() {
        return slots.size();
    }

    public ModuleGrouping getAdapter() {
        return adapter;
    }

    public void setAdapter(ModuleGrouping adapter) {
        this.adapter = adapter;
        // Slot i takes module i of the grouping; a null adapter hides every slot.
        for (int i = 0; i < slots.size(); i++) {
            ViewGroup slot = slots.get(i);
            // Emptied first so the previous grouping's view does not stay in the slot, including
            // slots that are about to be hidden.
            slot.removeAllViews();
            Front.FrontModule module = adapter == null ? null : adapter.getModule(i);
            if (module == null) {
                slot.setVisibility(GONE);
                continue;
            }
            View view = module.getView(slot);
            // A module can return a view it cached that still sits in another parent. addView
            // throws for a child that already has a parent, so the view is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            slot.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            slot.setVisibility(VISIBLE);
        }
    }
}
