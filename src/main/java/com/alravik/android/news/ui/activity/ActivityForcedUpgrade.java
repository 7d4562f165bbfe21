/*
 * Shows a blocking upgrade screen. onCreate lays out a toolbar pushed below the status bar, each
 * onResume shows the notice dialog from the current app configuration when one exists, and the
 * back key is ignored.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.ForcedUpdateUtility;

public class ActivityForcedUpgrade  extends AppCompatActivity {
    private ForceUpgradeConfig forceUpgradeConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forced_upgrade);
        Toolbar forcedUpdateToolbar = (Toolbar) findViewById(R.id.forced_upgrade_toolbar);
        forcedUpdateToolbar.setLogo(R.drawable.logo_default);

        /*
         * Adjust position of toolbar if there is a status bar
         */
        int statusBarHeight = getStatusBarHeight(getApplicationContext());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) forcedUpdateToolbar.getLayoutParams();
        // Adds the status bar height to the layout's top margin, so with a 24 px bar a margin of 0
        // becomes 24.
        params.topMargin += statusBarHeight;
        forcedUpdateToolbar.setLayoutParams(params);

    }

    @Override
    protected void onResume() {
        super.onResume();

        ApplicationConfiguration configuration = ApplicationConfiguration.getAppConfig(getApplicationContext());
        forceUpgradeConfig = configuration.getForceUpdateConfig();
        // Runs on every resume, so returning to the screen shows the notice again.
        if (forceUpgradeConfig != null) {
            ForcedUpdateUtility.showNoticeDialog(this, forceUpgradeConfig);
        }
    }

    /*
     * Gets the height of the status bar, or 0 if the resource is not found
     */
    private static int getStatusBarHeight(Context ctx) {
        int result = 0;
        // getIdentifier returns 0 when the dimension does not exist, which leaves the height at 0.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The empty body keeps back from closing the screen.
     */
    @Override
    public void onBackPressed(){
    }
}
