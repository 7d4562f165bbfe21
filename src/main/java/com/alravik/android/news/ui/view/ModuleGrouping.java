package com.alravik.android.news.ui.view;

import java.util.List;

/**
 * The modules that fill the slots of one FrontGroupingLayout, in slot order.
 */
public class ModuleGrouping {

    private final List<? extends Front.FrontModule> modules;

    public ModuleGrouping(List<? extends Front.FrontModule> modules) {
        this.modules = modules;
    }

    public int getCount() {
        return modules.size();
    }

    /**
     * Null past the last module.
     */
    public Front.FrontModule getModule(int position) {
        return position < modules.size() ? modules.get(position) : null;
    }
}
