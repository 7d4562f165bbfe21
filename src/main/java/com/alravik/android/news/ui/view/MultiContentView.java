/*
 * A ViewPager whose pages are FrontGlossArticle cards built on demand from a MultiContentAdapter.
 * setStyle sets the pager height, and the card variant comes from the style in force when each
 * card is built. setData wraps the adapter in a PagerAdapter that builds each card and routes its
 * content, share and save taps to the adapter's click listener with the page position. It removes
 * a card again when the pager drops it.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;

/**
 * Swipeable set of gloss cards in one front slot (a multi-content module).
 */
public class MultiContentView extends ViewPager {

    public interface MultiContentAdapter {
        int getCount();

        FrontContentViewModel getViewModel(int position, Context context);

        MultiContentClickListener getMultiContentClickListener();
    }

    public interface MultiContentClickListener {
        void onShareClicked(View view, int position);

        void onContentClicked(View view, int position);

        void onSaveClicked(View view, int position);
    }

    /**
     * 0 small, 1 medium, 2 large: the card height and headline size.
     */
    private int style = 1;

    public MultiContentView(Context context) {
        super(context);
    }

    public void setStyle(int style) {
        this.style = style;
        int[] heights = {R.dimen.multi_content_height_small, R.dimen.multi_content_height_medium,
                R.dimen.multi_content_height_large};
        // The style is clamped to 0..2 only for the height lookup, while the field keeps the raw
        // value. For example, style 5 picks the large height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(heights[Math.max(0, Math.min(2, style))])));
    }

    public void setData(final MultiContentAdapter adapter, final IconStatusUpdateRegistrationListener listener) {
        // Fetched once; it must be non-null by the time a card is tapped, since the tap handlers
        // call it without a check.
        final MultiContentClickListener clickListener = adapter.getMultiContentClickListener();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                FrontGlossArticle card = new FrontGlossArticle(container.getContext());
                // Any style other than 0 or 1 falls to VAR2, which matches the large height the
                // clamp picks.
                card.setStyle(style == 0 ? FrontGlossArticle.VAR1 : style == 1 ? FrontGlossArticle.VAR3 : FrontGlossArticle.VAR2);
                card.setData(adapter.getViewModel(position, container.getContext()), listener);
                card.setPaddingForPagerIndicator();
                card.setContentClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured when the card was built tells the listener which
                        // story was tapped.
                        clickListener.onContentClicked(v, position);
                    }
                });
                card.setShareClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onShareClicked(v, position);
                    }
                });
                card.setSaveClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onSaveClicked(v, position);
                    }
                });
                // The PagerAdapter contract expects instantiateItem to add the page view and
                // return its key. Here the key is the card itself, which isViewFromObject compares
                // by identity.
                container.addView(card);
                return card;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The key is the card view, so removing it undoes instantiateItem.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }
}
