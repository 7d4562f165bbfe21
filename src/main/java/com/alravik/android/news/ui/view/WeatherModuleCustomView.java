/*
 * Weather card that shows either a promo or a swipeable pager of location forecasts with a circle
 * page indicator. setData binds immediately when the view is attached to a window. Otherwise it
 * stores the arguments in a single AttachListener on the pager and binds them once the pager is
 * attached. setDataInternal clears any pending listener first, so each bind happens once. A page
 * change listener writes the location the user settles on to PreferencesManager.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.weather.WeatherModuleLocationPagerAdapter;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.utils.PreferencesManager;

import java.util.List;
import java.util.Map;

public class WeatherModuleCustomView extends FrameLayout {

    private ViewPager locationViewPager;
    private View currentForecast;
    private View promo;
    private CirclePageIndicator circlePageIndicator;
    private WeatherModuleLocationPagerAdapter adapter;
    private AttachListener attachListener;

    public WeatherModuleCustomView(Context context) {
        super(context);
        init();
    }

    public WeatherModuleCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherModuleCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WeatherModuleCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this. It inflates the card into this FrameLayout and sets
     * match-parent width with wrap-content height.
     */
    public void init(){
        inflate(getContext(), R.layout.weather_cell_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        currentForecast = findViewById(R.id.current_forecast);
        locationViewPager = (ViewPager) findViewById(R.id.current_forecast_pager);
        //When the user swipes to a new location, the selected location is saved in the preferences
        locationViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // lastPosition is read from preferences when a drag starts, and newPosition comes from
            // onPageSelected. A write happens only when the pager goes idle on a different page.
            // For example, with 0 stored and a swipe to page 1, 1 is saved; a drag that snaps back
            // to the stored page writes nothing.
            private int lastPosition;
            private int newPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int newPosition) {
                this.newPosition = newPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_DRAGGING){
                    this.lastPosition = PreferencesManager.getSelectedWeatherLocation(getContext().getApplicationContext());
                }
                //If the new position is different than the current position, save the settings
                if (state == ViewPager.SCROLL_STATE_IDLE && newPosition != lastPosition) {
                    Context appContext = getContext().getApplicationContext();
                    PreferencesManager.setSelectedWeatherLocation(appContext, newPosition);
                }
            }
        });

        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.current_forecast_pager_indicator);
        promo = findViewById(R.id.weather_promo);
    }

    /**
     * Hides the forecast area. setDataInternal reverses this and shows the forecast again.
     */
    public void showPromo() {
        promo.setVisibility(VISIBLE);
        currentForecast.setVisibility(GONE);
    }

    /**
     * Populate the views with data. If this view is attached to a window, set the data right away,
     * otherwise set it once the pager is attached.
     */
    public void setData(List<Location> list, int page, Map<String, Weather> weatherDataMap, SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener) {
        // Attachment is checked on this view, but the deferred bind waits for the pager's own
        // attach event.
        if (isAttachedToWindow()) {
            setDataInternal(list, page, weatherDataMap, sectionNewsListClickListener);
        } else {
            // Replaces any earlier pending listener, so only the latest data is bound when
            // attachment happens.
            removeAttachListener();
            attachListener = new AttachListener(list, page, weatherDataMap, sectionNewsListClickListener);
            locationViewPager.addOnAttachStateChangeListener(attachListener);
        }
    }

    private void setDataInternal(List<Location> list, int page, Map<String, Weather> weatherDataMap, SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener) {
        // Dropping the pending listener here prevents an attach event after an immediate bind from
        // rebinding older data.
        removeAttachListener();

        promo.setVisibility(GONE);
        currentForecast.setVisibility(VISIBLE);
        adapter = new WeatherModuleLocationPagerAdapter(getContext(), list, weatherDataMap);
        adapter.setSectionNewsListClickListener(sectionNewsListClickListener);
        locationViewPager.setAdapter(adapter);
        circlePageIndicator.setViewPager(locationViewPager);

        //Only show the page indicators when there is more than one location
        if (list.size() <= 1) {
            circlePageIndicator.setVisibility(INVISIBLE);
        } else {
            circlePageIndicator.setVisibility(VISIBLE);
        }

        // The page is applied after the adapter is set, because the pager can only select a page
        // that its adapter supplies.
        locationViewPager.setCurrentItem(page);
    }

    private void removeAttachListener() {
        if (attachListener != null) {
            locationViewPager.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
    }

    /**
     * Holds the arguments of one deferred setData call until the pager is attached.
     */
    class AttachListener implements View.OnAttachStateChangeListener {
        List<Location> locations;
        int page;
        Map<String, Weather> weatherDataMap;
        SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener;

        public AttachListener(List<Location> locations, int page, Map<String, Weather> weatherDataMap, SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener) {
            this.locations = locations;
            this.page = page;
            this.weatherDataMap = weatherDataMap;
            this.sectionNewsListClickListener = sectionNewsListClickListener;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // setDataInternal removes this listener and clears the field, so the deferred data is
            // bound only once.
            setDataInternal(locations, page, weatherDataMap, sectionNewsListClickListener);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
        }

    }
}
