/*
 * Hosts a ViewPager of onboarding pages from OnBoardingPagerAdapter, with a page indicator and one
 * Next button. Each page change and each updateDisplayMode call refreshes the button label. A
 * click on the adapter's last page goes to the presenter's onDone instead of advancing. The
 * presenter is set after construction, and until then Done clicks and keyboard requests are
 * dropped. Static helpers read and write the acknowledgement flags in PreferencesManager, and save
 * and restore carry only the current page index.
 */
package com.alravik.android.news.ui.view.UserEd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.OnBoardingPagerAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.interfaces.OnBoarding;
import com.alravik.android.news.ui.view.CirclePageIndicator;
import com.alravik.android.news.utils.PreferencesManager;

/**
 * The first-run pages (welcome, alerts and, with follow topics on, topics) with a Next button
 * that turns into Done on the last page, and the wearable opt-in when a watch is connected.
 */
public class OnBoardingView extends FrameLayout implements OnBoardingPagerAdapter.InteractionListener {

    /**
     * Passed to the adapter by updateDisplayMode: ALL when follow topics is enabled in the app
     * config, NO_TOPICS otherwise.
     */
    public enum DisplayMode {
        ALL, NO_TOPICS
    }

    private final ViewPager pager;
    private final OnBoardingPagerAdapter adapter;
    private final CirclePageIndicator indicator;
    private final Button nextButton;
    /**
     * Null until setOnBoardingInteractionListener is called; every use checks for null.
     */
    private OnBoarding.Presenter presenter;

    public static boolean isOnBoardingAcknowledged(Context context) {
        return PreferencesManager.getOnBoardingAcknowledged(context);
    }

    public static void setOnBoardingAcknowledged(Context context) {
        PreferencesManager.setOnBoardingAcknowledged(context, true);
    }

    /**
     * The wearable opt-in is offered until the reader has answered it.
     */
    public static boolean isEligibleForDisplay(Context context) {
        return !PreferencesManager.getOnBoardingWearInteracted(context);
    }

    public OnBoardingView(Activity activity) {
        super(activity);
        // Matches the parent in both directions so the pages fill the host when this view is added
        // from code.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        inflate(activity, R.layout.on_boarding_view, this);
        pager = findViewById(R.id.on_boarding_pager);
        indicator = findViewById(R.id.on_boarding_indicator);
        nextButton = findViewById(R.id.on_boarding_next);
        adapter = new OnBoardingPagerAdapter(activity);
        adapter.setInteractionListener(this);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
                // Every page change asks the presenter to drop the keyboard, through the same path
                // the adapter's callback uses.
                onKeyboardNotNeeded();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances while not on the last page. For example, with 3 pages, clicks on pages
                // 0 and 1 move forward and a click on page 2 calls onDone.
                if (pager.getCurrentItem() < adapter.getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else if (presenter != null) {
                    presenter.onDone();
                }
            }
        });
        // The wear views belong to this view's own layout, not to the pages, so they are found
        // here and handed to the adapter.
        adapter.setWearClickListeners(findViewById(R.id.on_boarding_wear_info),
                findViewById(R.id.on_boarding_wear_yes), findViewById(R.id.on_boarding_wear_no));
        // Sets the label for the first page, since no page change fires at construction.
        updateNextButton();
    }

    public void setOnBoardingInteractionListener(OnBoarding.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * @param wearConnected shows the wearable opt-in
     */
    public void updateDisplayMode(boolean wearConnected, boolean vrEnabled, boolean localEnabled) {
        // Whether to show topics is read from the app config, not from the arguments.
        boolean topics = ApplicationConfiguration.getAppConfig(getContext()).isFollowTopicsEnabled();
        adapter.setDisplayMode(topics ? DisplayMode.ALL : DisplayMode.NO_TOPICS);
        adapter.setVrEnabled(vrEnabled);
        adapter.setLocalEnabled(localEnabled);
        // updateAdapter runs after all three setters so it sees the new settings.
        // notifyDataSetChanged then tells the pager that the page set may differ.
        adapter.updateAdapter();
        adapter.notifyDataSetChanged();
        findViewById(R.id.on_boarding_wear).setVisibility(wearConnected ? VISIBLE : GONE);
        // Asks the indicator to measure again, since the page count may have changed.
        indicator.requestLayout();
        // With a changed page count, the current page may now be the last one, so the label is
        // checked again.
        updateNextButton();
    }

    private void updateNextButton() {
        // Uses the same test as the click handler, so the label and the action always agree.
        nextButton.setText(pager.getCurrentItem() < adapter.getCount() - 1 ? R.string.next_button : R.string.done_button);
    }

    public Bundle onSaveViewState() {
        Bundle state = new Bundle();
        // Only the page index is saved; nothing inside the pages is kept.
        state.putInt("page", pager.getCurrentItem());
        return state;
    }

    public void onRestoreViewState(Bundle state) {
        if (state != null) {
            // A null bundle leaves the pager on its current page.
            pager.setCurrentItem(state.getInt("page"));
        }
    }

    public void onDestroy() {
        // Detaches the adapter from the pager when this view is torn down.
        pager.setAdapter(null);
    }

    @Override
    public void onWearableAcknowledged() {
        // Called back by the adapter. It stores the wear acknowledged flag, which is a different
        // flag from the interacted flag read by isEligibleForDisplay.
        PreferencesManager.setOnBoardingWearAcknowledged(getContext(), true);
    }

    @Override
    public void onKeyboardNotNeeded() {
        // Forwarded only when a presenter has been set.
        if (presenter != null) {
            presenter.onKeyboardNotNeeded();
        }
    }
}
