package com.alravik.android.news.entities.targeting;

import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.ui.view.model.NewsListViewModel;

import java.util.List;
import java.util.Map;

/**
 * Where on which front a targeted module goes.
 */
public interface Position extends Transformer<Map<String, Object>, Position> {

    boolean matches(NavModule navModule);

    /**
     * The index in items at which the module is inserted.
     */
    int arrangeIn(List<? extends NewsListViewModel.NewsListItem> items);
}
