/*
 * Hosts the coaches poll screen. onCreate sets the layout, a toolbar with an up arrow and the
 * status bar colour, then adds a FragmentCoachesPoll built for currentModule into the container.
 * Up navigation is reported as BACK, and each resume records an analytics screen view.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.ui.fragment.FragmentCoachesPoll;
import com.alravik.android.news.utils.AnalyticsUtility;

public class ActivityCoachesPoll extends BaseActivity {

    private FragmentCoachesPoll fragmentCoachesPoll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coaches_poll);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitleDefault();

        getWindow().setStatusBarColor(getResources().getColor( R.color.navigation_sports_status_bar_color));
        // currentModule is not declared here, so it comes from BaseActivity. It selects which
        // module's poll the fragment shows.
        getSupportFragmentManager().beginTransaction().add(R.id.coachesPollContainer, FragmentCoachesPoll.newInstance(currentModule)).commit();
    }

    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Placed in onResume, so it fires every time the screen returns to the foreground, not
        // only when it is first created.
        AnalyticsUtility.trackFrontScreen();
    }

}
