package com.alravik.android.news.ui.activity;

import android.view.MenuItem;

import com.alravik.android.news.staticvalues.ActivityUpBehavior;

/**
 * Base of the screens that the settings open. The toolbar's home button goes back to the settings.
 */
public abstract class SettingsActivity extends BaseActivity {

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.SETTINGS;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
