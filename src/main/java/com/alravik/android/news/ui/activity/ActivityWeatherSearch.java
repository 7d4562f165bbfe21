/*
 * Runs a weather location search when started with a search intent, shows the matching locations
 * in a list, and hands the picked location back to the locations screen. The query is taken from
 * the search extra, trimmed and cut at its first comma before a request URL is built. The response
 * callback then fills the list, or shows a no-results message and an inline error whose button
 * starts a new search. The request handle is kept so it can be cancelled when the activity is
 * destroyed.
 */
package com.alravik.android.news.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ActivityWeatherSearch extends WeatherActivity {
	/**
	 * Handle of the in-flight search request, kept so onDestroy can cancel it.
	 */
	private CancelableRequest activeLocationsRequest;
	private TextView noResultsView;
	private ListView listView;

	/**
	 * Backing list of the adapter; adapter.clear and adapter.add change this list directly.
	 */
	private List<Location> results = new ArrayList<>();
	private InlineErrorView viewGroupInlineError;

	private ProgressBar progressBar;

	private ArrayAdapter<Location> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather_search);

		SectionEnum section = SectionEnum.toUpperCaseValueOf("WEATHER", getApplicationContext());
		// The id is used as a color resource by ContextCompat.getColor to tint the action bar
		// background.
		int drawableId = section.getNavHighlightColor();

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, drawableId)));


		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getWindow().setStatusBarColor(getResources().getColor(Utils.getStatusBarColorForSection(this, "WEATHER")));

		adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.list_item_text, android.R.id.text1, results);
		progressBar = findViewById(R.id.progressBar);
		noResultsView = findViewById(R.id.text_no_results);
		viewGroupInlineError = findViewById(R.id.viewGroupInlineError);
		// Default message and button for an empty result; onError replaces both when the network
		// is missing.
		viewGroupInlineError.setErrorMessage(R.string.error_message_weather_no_search_results);
		viewGroupInlineError.configureButton(0, R.string.error_message_weather_search_again, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSearchRequested();
			}
		});
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The list shows only Location items added in onResponse, so the cast matches what
				// the adapter holds.
				Location location = (Location) listView.getItemAtPosition(position);
				Intent intent = new Intent(ActivityWeatherSearch.this, ActivityWeatherLocations.class);
				Bundle bundle = new Bundle();

				// The location travels as a string produced by PreferencesManager, so the
				// receiving screen must read it back under StringTags.SEARCH_RESULTS.
				String locationSerial = PreferencesManager.semiserializeWeatherLoc(location);
				bundle.putString(StringTags.SEARCH_RESULTS, locationSerial);
				intent.putExtras(bundle);
				// With CLEAR_TOP, if a locations activity is already in the task, the activities
				// above it, this one included, are finished rather than stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		Intent i = getIntent();
		// Without the search action no request is made, so the list stays empty.
		if (Intent.ACTION_SEARCH.equals(i.getAction())) {
			String query = i.getStringExtra(SearchManager.QUERY).trim();
			// Example: "Springfield, IL" becomes "Springfield"; trimming happens first, so
			// "Springfield , IL" keeps a trailing space.
			if (query.contains(",")) {
				query = query.substring(0, query.indexOf(","));
			}
			ContentRetrievalListener<Location[]> searchLoadedListener = new ContentRetrievalListener<Location[]>() {
				@Override
				public void onResponse(Location[] data) {
					progressBar.setVisibility(View.GONE);
					// A non-empty result replaces earlier entries; an empty one leaves the list
					// untouched and shows the no-results text with the default inline error.
					if (data.length > 0) {
						adapter.clear();
						for (Location loc : data) {
							adapter.add(loc);
						}
						listView.setVisibility(View.VISIBLE);
					} else {
						noResultsView.setVisibility(View.VISIBLE);
						viewGroupInlineError.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onError(Exception exc) {
					progressBar.setVisibility(View.GONE);
					// Only a missing network changes the inline error to a retry message; other
					// failures show the no-results text beside the default message set in
					// onCreate.
					if (exc instanceof NoNetworkConnectionException) {
						viewGroupInlineError.setErrorMessage(R.string.error_message_no_network);
						viewGroupInlineError.configureButton(0, R.string.error_message_dialog_retry_button, new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								onSearchRequested();
							}
						});
					} else {
						noResultsView.setVisibility(View.VISIBLE);
					}
					viewGroupInlineError.setVisibility(View.VISIBLE);
				}
			};

			if (activeLocationsRequest != null) {
				activeLocationsRequest.cancel();
			}

			activeLocationsRequest = UsatContent.loadWeatherSearchResults(UrlProducer.produceWeatherSearchUrl(getApplicationContext(), query), searchLoadedListener);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		trackOmniture();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The request is cancelled so its callbacks do not update views after the activity is
		// destroyed.
		if (activeLocationsRequest != null) {
			activeLocationsRequest.cancel();
		}
	}

	private void trackOmniture(){
		AnalyticsUtility.trackWeather("search", getApplicationContext());
	}

	@Override
	public ActivityUpBehavior getActivityNavType() {
		return ActivityUpBehavior.BACK;
	}

}
