/*
 * Manages the weather screen's locations and which one it shows, all kept in PreferencesManager
 * and WeatherUtility. refresh rebuilds the rows from storage: a live-location row first when it is
 * shown, then the saved locations. selectLocation, removeLocation and saveSearchResult write the
 * selected index in that combined numbering, shifting by one when the live row exists. Jumps
 * requested before the fragment resumes wait in pendingPermissionRequest, and the host must pass a
 * granted permission back through onLocationPermissionGranted.
 */
package com.alravik.android.news.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.weather.WeatherLocationPagerAdapter;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.WeatherUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather locations: the device's live location first (with location permission), then the
 * saved ones, in the order that the weather screen pages through them. A tap picks the location
 * shown on the weather screen, a long press removes a saved one, and a search result that comes
 * back in the activity's intent is saved.
 */
public class FragmentWeatherLocations extends Fragment {

    /**
     * This caps only the saved locations; the live location does not count.
     * roomForAnotherWeatherLocation and saveSearchResult both check against it.
     */
    public static final int MAX_WEATHER_LOCATIONS = 10;
    /**
     * This is the request code given to the activity's permission request; the result is delivered
     * to the activity, not to this fragment.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 3;

    private ListView listView;
    private View emptyView;
    private View currentLocationButton;
    private ArrayAdapter<String> adapter;
    /**
     * This mirrors the stored list, and a saved location's index is its row minus one when the
     * live row is shown. refresh rebuilds it, and removeLocation edits it before writing it back.
     */
    private final List<Location> savedLocations = new ArrayList<>();
    /**
     * It is non-null exactly when the live row is shown at row 0, which removeLocation relies on
     * to map rows to saved indexes.
     */
    private Location liveLocation;
    /**
     * Either jump method sets this, and the next onResume consumes it.
     */
    private boolean pendingPermissionRequest;
    /**
     * This stays set until onLocationPermissionGranted runs, which selects row 0 and closes the
     * activity.
     */
    private boolean jumpToLiveLocation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_locations, container, false);
        listView = view.findViewById(R.id.weather_locations_list);
        emptyView = view.findViewById(R.id.weather_locations_empty);
        currentLocationButton = view.findViewById(R.id.weather_use_current_location);
        // The adapter starts empty; rows are filled by refresh in onResume.
        adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.list_item_text, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                selectLocation(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                // Returning false for the live row reports the long press as unhandled.
                return removeLocation(position);
            }
        });
        view.findViewById(R.id.weather_add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the activity's search; its result comes back in the activity intent
                // that saveSearchResult reads.
                getActivity().onSearchRequested();
            }
        });
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermission();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saving first lets the rebuilt list already include a location that search just returned.
        saveSearchResult();
        refresh();
        // The permission is asked once per jump: the activity resumes again after the request.
        if (pendingPermissionRequest) {
            pendingPermissionRequest = false;
            requestLocationPermission();
        }
    }

    public boolean roomForAnotherWeatherLocation() {
        // This counts the stored list, so it is correct even before refresh has run.
        return WeatherUtility.getCurrentLocations(getContext().getApplicationContext()).size() < MAX_WEATHER_LOCATIONS;
    }

    /**
     * Both jump methods ask for permission on the next resume; only jumpToLiveLocationWhenReady
     * also selects the live row once permission is granted.
     */
    public void jumpToAddCurrentLocationWhenReady(boolean jump) {
        pendingPermissionRequest = jump;
    }

    public void jumpToLiveLocationWhenReady(boolean jump) {
        pendingPermissionRequest = jump;
        jumpToLiveLocation = jump;
    }

    /**
     * The live location leads the list from now on. A pending jump to it picks it and returns to
     * the weather screen.
     */
    public void onLocationPermissionGranted() {
        // Refreshing first shows the live row and hides the current-location button before any
        // jump closes the screen.
        refresh();
        if (jumpToLiveLocation) {
            jumpToLiveLocation = false;
            selectLocation(0);
        }
    }

    private boolean hasLocationPermission() {
        return PermissionsUtility.hasLocationPermissions(getContext().getApplicationContext());
    }

    private void requestLocationPermission() {
        // When permission is already held no dialog appears, and the grant path runs at once, so a
        // pending jump still completes.
        if (hasLocationPermission()) {
            onLocationPermissionGranted();
        } else {
            PermissionsUtility.requestLocationPermission(getActivity(), LOCATION_PERMISSION_REQUEST);
        }
    }

    private void refresh() {
        savedLocations.clear();
        savedLocations.addAll(WeatherUtility.getCurrentLocations(getContext().getApplicationContext()));
        boolean permission = hasLocationPermission();
        // Without permission even a stored live location is hidden, and saved locations start at
        // row 0.
        liveLocation = permission ? PreferencesManager.getLastLiveWeatherLocation(getContext().getApplicationContext()) : null;

        adapter.clear();
        if (liveLocation != null) {
            adapter.add(getString(R.string.weather_current_location, WeatherLocationPagerAdapter.getLocationName(liveLocation)));
        }
        for (Location location : savedLocations) {
            adapter.add(WeatherLocationPagerAdapter.getLocationName(location));
        }
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        // The current-location button is offered only while permission is missing.
        currentLocationButton.setVisibility(permission ? View.GONE : View.VISIBLE);
    }

    /**
     * Positions count as on the weather screen: the live location, when shown, is position 0.
     */
    private void selectLocation(int position) {
        // The index is stored, then the host activity finishes, leaving the weather screen to read
        // the stored selection.
        PreferencesManager.setSelectedWeatherLocation(getContext().getApplicationContext(), position);
        getActivity().finish();
    }

    private boolean removeLocation(int position) {
        // For example, with the live row shown, row 3 is saved index 2; without it, row 3 is saved
        // index 3.
        int savedIndex = liveLocation != null ? position - 1 : position;
        if (savedIndex < 0) {
            // The live location follows the device and cannot be removed.
            return false;
        }
        savedLocations.remove(savedIndex);
        PreferencesManager.setWeatherLocations(getContext().getApplicationContext(), savedLocations);
        int selected = PreferencesManager.getSelectedWeatherLocation(getContext().getApplicationContext());
        // For example, with selection 4, removing row 2 moves it to 3; removing the selected row
        // resets it to 0; removing a later row leaves it unchanged.
        if (position < selected) {
            PreferencesManager.setSelectedWeatherLocation(getContext().getApplicationContext(), selected - 1);
        } else if (position == selected) {
            PreferencesManager.setSelectedWeatherLocation(getContext().getApplicationContext(), 0);
        }
        refresh();
        return true;
    }

    /**
     * ActivityWeatherSearch hands the picked location back in the intent. A location that is
     * already saved is not saved twice; either way it becomes the selected one.
     */
    private void saveSearchResult() {
        // The result is read from the host activity's intent, which survives across resumes.
        Intent intent = getActivity().getIntent();
        String serial = intent.getStringExtra(StringTags.SEARCH_RESULTS);
        if (serial == null) {
            return;
        }
        // The extra is removed before parsing, so later resumes do not save the same result again,
        // even when it fails to parse.
        intent.removeExtra(StringTags.SEARCH_RESULTS);
        Location location = PreferencesManager.desemiserializeWeatherLoc(serial);
        if (location == null) {
            return;
        }
        List<Location> locations = WeatherUtility.getCurrentLocations(getContext().getApplicationContext());
        int index = -1;
        // Locations match by AccuWeather location id, and the loop keeps the last match.
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getAccuWeatherLocationId().equals(location.getAccuWeatherLocationId())) {
                index = i;
            }
        }
        if (index == -1) {
            // When the list is already full the result is dropped and the selection is left
            // unchanged.
            if (locations.size() >= MAX_WEATHER_LOCATIONS) {
                return;
            }
            // The new location is added to a fresh copy, so the list returned by
            // getCurrentLocations is never modified.
            locations = new ArrayList<>(locations);
            locations.add(location);
            PreferencesManager.setWeatherLocations(getContext().getApplicationContext(), locations);
            // The new location is last, so its index is the old size.
            index = locations.size() - 1;
        }
        // This uses the same test refresh uses for showing the live row. For example, saved index
        // 2 becomes selection 3 when the live row is shown.
        boolean liveShown = hasLocationPermission()
                && PreferencesManager.getLastLiveWeatherLocation(getContext().getApplicationContext()) != null;
        PreferencesManager.setSelectedWeatherLocation(getContext().getApplicationContext(), liveShown ? index + 1 : index);
    }
}
