/*
 * Hosts the weather locations fragment and, on first creation, performs one optional jump chosen
 * by an integer intent extra: opening search, adding the current location, or going to live
 * location. Search is gated by the fragment's capacity check, which shows an error dialog when no
 * room is left. Coarse location permission results go to the fragment when allowed, while a
 * blocked permission brings up a dialog that can open this app's system settings page. The jump
 * mode is saved across recreation, so a restored instance reads back the cleared value.
 */
package com.alravik.android.news.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentAlertDialog;
import com.alravik.android.news.ui.fragment.FragmentWeatherLocations;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.Utils;

public class ActivityWeatherLocations extends BaseActivity {

	/**
	 * Values for the JUMP_TO_MODE_TAG extra; a missing extra reads as JUMP_TO_NOTHING, and any
	 * unlisted value takes the switch's default branch and does nothing.
	 */
	public static final int JUMP_TO_NOTHING = 0;
	public static final int JUMP_TO_SEARCH = 1;
	public static final int JUMP_TO_ADD_CURRENT_LOCATION = 2;
	public static final int JUMP_TO_LIVE_LOCATION = 3;
	private static final String LOCATION_DIALOG_FRAGMENT_TAG =
		ActivityWeatherLocations.class.getCanonicalName() + "_LOCATION_DIALOG_FRAGMENT_TAG";
	public static final String JUMP_TO_MODE_TAG =
        ActivityWeatherLocations.class.getSimpleName() + "_JUMP_TO_MODE_TAG";


	private FragmentWeatherLocations locationsFragment;
	private int jumpMode = JUMP_TO_NOTHING;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_locations);

		jumpMode = getIntent().getIntExtra(JUMP_TO_MODE_TAG, JUMP_TO_NOTHING);

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setLogo(R.drawable.logo_weather);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getWindow().setStatusBarColor(getResources().getColor(Utils.getStatusBarColorForSection(this, "WEATHER")));

		// On recreation the saved value replaces the intent extra; because jumpMode is reset
		// before it can be saved, a rotated instance does not repeat the jump even though its
		// intent still carries it.
		if (savedInstanceState != null) {
            jumpMode = savedInstanceState.getInt(JUMP_TO_MODE_TAG);
		}
		// The fragment is declared in the layout, so this lookup only works after setContentView,
		// and the jump branches below depend on it.
		locationsFragment = (FragmentWeatherLocations) getSupportFragmentManager().findFragmentById(R.id.fragmentWeatherLocations);

		switch (jumpMode) {
            case JUMP_TO_SEARCH:
                onSearchRequested();
                break;

            case JUMP_TO_ADD_CURRENT_LOCATION:
                locationsFragment.jumpToAddCurrentLocationWhenReady(true);
                break;

            case JUMP_TO_LIVE_LOCATION :
                locationsFragment.jumpToLiveLocationWhenReady(true);
                break;

            default:
                break;
        }
		// Cleared so that onSaveInstanceState stores JUMP_TO_NOTHING and the jump runs at most
		// once for this instance and its recreations.
		jumpMode = JUMP_TO_NOTHING;
	}

	@Override
	public void onStart() {
		super.onStart();
		trackOmniture();
	}

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces the stored intent; the jump switch runs in onCreate, so a jump extra in a
        // later intent is not acted on here.
        setIntent(intent);
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putInt(JUMP_TO_MODE_TAG, jumpMode);
	}
	
	private void trackOmniture(){
		AnalyticsUtility.trackWeather("locations", getApplicationContext());
	}

	@Override
	public ActivityUpBehavior getActivityNavType() {
		return ActivityUpBehavior.BACK;
	}

	public void displayTooManyLocationsError() {
		showErrorDialogWithException(new Exception(StringTags.ERROR_TOO_MANY_LOCATIONS));
	}

	/**
	 * Returns false in both branches; the fragment's capacity check decides between opening search
	 * and the too-many-locations error.
	 */
	@Override
	public boolean onSearchRequested() {
        if (locationsFragment.roomForAnotherWeatherLocation()) {
            doSearch();
        } else {
            displayTooManyLocationsError();
        }
        return false;
	}

    /**
     * Calls the superclass search directly, skipping the capacity check in onSearchRequested, and
     * returns its result.
     */
    public boolean doSearch() {
        return super.onSearchRequested();
    }

    @Override
    protected void onPermissionResult(String permission, PermissionsUtility.PermissionState state) {
        super.onPermissionResult(permission, state);
        // Only coarse location results are handled; other permissions, and states other than
        // ALLOWED or BLOCKED, stop after the superclass handling.
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (state == PermissionsUtility.PermissionState.ALLOWED) {
                locationsFragment.onLocationPermissionGranted();
            } else if (state == PermissionsUtility.PermissionState.BLOCKED) {
                suggestSettings();
            }
        }
    }

    private void suggestSettings() {
        FragmentAlertDialog.newInstance(
                getString(R.string.location_permission_reverse_no_title),
                true,
                getString(R.string.location_permission_reverse_no),
                true, getString(R.string.go_to_settings_button),
                false, null,
                new LocationDialogListener())
                .show(getFragmentManager(), LOCATION_DIALOG_FRAGMENT_TAG);
    }

    /**
     * Static, so it holds no reference to the activity; each callback receives the activity to act
     * on instead.
     */
    private static class LocationDialogListener implements FragmentAlertDialog.OnButtonClickListener {
        @Override
        public void onPositiveClicked(Activity activity) {
            // request nav to settings
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI built from this app's package name makes the details-settings action
            // open this app's own page.
            Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        }

        @Override
        public void onNegativeClicked(Activity activity) {
            // do nothing
        }
    }

}
