/*
 * Builds a front module that shows several Content items in one swipeable MultiContentView, with a
 * CirclePageIndicator stacked over it. The constructor stores the item array, the headlines and a
 * style number, and creates one MultiContentAdapter that every view from getView shares. The
 * adapter maps the item at a page position to a dark-theme view model. It also sends share, save
 * and content clicks for that position back to the module's news list click listener. update does
 * nothing, so showing new content needs a new module.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.CirclePageIndicator;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.MultiContentView;

public class MultiContentModule extends Front.FrontModule {

    public enum Style {
        LARGE,
        MEDIUM,
        SMALL
    }

    /**
     * Indexed by page position; getCount returns its length, so it must be non-null by the time a
     * view asks for the count.
     */
    private Content contents[];
    /**
     * Keyed by page position rather than by content id: page 2 looks up key 2, and a missing key
     * passes a null headline to the mapper.
     */
    private LongSparseArray<String> frontHeadlines;
    private MultiContentView.MultiContentAdapter multiContentAdapter;
    /**
     * Stays 1 (MEDIUM) unless the constructor's switch sets it; a null style makes that switch
     * throw a NullPointerException before the adapter is created.
     */
    private int multiContentViewStyle = 1; //(SMALL=0,MEDIUM=1,LARGE=2)
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;

    public MultiContentModule(final Content[] contents,
                              LongSparseArray<String> frontHeadlines,
                              final Style style,
                              IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                              final NewsListFragment.NewsListClickListener newsListClickListener) {
        super(newsListClickListener);
        this.contents = contents;
        this.frontHeadlines = frontHeadlines;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;

        switch (style) {
            case SMALL:
                multiContentViewStyle = 0;
                break;
            case MEDIUM:
                multiContentViewStyle = 1;
                break;
            case LARGE:
                multiContentViewStyle = 2;
                break;
        }

        // Created once here, so repeated getView calls give each new MultiContentView the same
        // adapter reading the same arrays.
        multiContentAdapter = new MultiContentAdapter();
    }

    @Override
    public View getView(final ViewGroup container) {
        // Each call builds a fresh FrameLayout; the indicator is added after the pager, so
        // FrameLayout draws it on top.
        FrameLayout view = new FrameLayout(container.getContext());

        MultiContentView multiContentView = new MultiContentView(view.getContext());
        multiContentView.setStyle(multiContentViewStyle);
        multiContentView.setData(multiContentAdapter, iconStatusUpdateRegistrationListener);

        CirclePageIndicator indicator = new CirclePageIndicator(view.getContext());
        indicator.setViewPager(multiContentView);

        view.addView(multiContentView);
        view.addView(indicator);

        return view;
    }

    @Override
    public void update(final Context context) {

    }

    @Override
    public Type getType() {
        return Type.MULTICONTENT;
    }

    /**
     * An inner, non-static class, so it reads the module's contents, frontHeadlines, click
     * listener and sectionType at the moment each call is made.
     */
    private class MultiContentAdapter implements MultiContentView.MultiContentAdapter {

        @Override
        public int getCount() {
            return contents.length;
        }

        @Override
        public FrontContentViewModel getViewModel(final int position, final Context context) {
            return FrontContentViewModel.Mapper.map(contents[position],
                    frontHeadlines.get(position),
                    context,
                    FrontContentViewModel.Theme.THEME_DARK, FrontContentViewModel.FrontType.HOME);
        }

        @Override
        public MultiContentView.MultiContentClickListener getMultiContentClickListener() {
            return new MultiContentView.MultiContentClickListener() {

                @Override
                public void onShareClicked(final View view, final int position) {
                    newsListClickListener.onShareClicked(contents[position], view);
                }

                @Override
                public void onContentClicked(final View view, final int position) {
                    // The module's own position in the front is reported here; the page position
                    // only chooses the item from contents.
                    newsListClickListener.onContentClicked(contents[position], view, MultiContentModule.this.getPosition(), sectionType);
                }

                @Override
                public void onSaveClicked(final View view, final int position) {
                    newsListClickListener.onSaveClicked(contents[position], view);
                }
            };
        }
    }
}
