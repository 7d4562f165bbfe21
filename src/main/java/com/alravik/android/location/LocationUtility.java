/*
 * Shared singleton that keeps no location of its own. updateLocation picks the newest stored fix
 * from the enabled providers. If there is none, it asks the network provider for one update on the
 * main looper. Results go to the listener given in the latest getInstance call.
 */
package com.alravik.android.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Finds where the device is: the newest location a provider already knows, or else one fresh fix
 * from the network provider. Callers check the location permission first.
 */
public class LocationUtility {

    public interface LocationUpdateListener {
        void onLocationUpdated(Location location);
    }

    /**
     * Created once. Later getInstance calls only swap the listener.
     */
    private static LocationUtility instance;

    private final Context appContext;
    private LocationUpdateListener listener;

    private LocationUtility(Context context) {
        // Holds the application context, so the activity passed to getInstance is not retained.
        this.appContext = context.getApplicationContext();
    }

    public static synchronized LocationUtility getInstance(Activity activity, LocationUpdateListener listener) {
        if (instance == null) {
            instance = new LocationUtility(activity);
        }
        // Replaced on each call, so an earlier caller stops hearing results, including those of a
        // single update still pending.
        instance.listener = listener;
        return instance;
    }

    public void updateLocation() {
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            Location best = null;
            // getProviders(true) lists only the enabled providers.
            for (String provider : manager.getProviders(true)) {
                Location known = manager.getLastKnownLocation(provider);
                // Newest fix by time wins regardless of accuracy. A GPS fix at time 1000 and a
                // network fix at 1500 yields the network fix.
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            }
            if (best != null) {
                deliver(best);
            } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Reached only when no provider had a stored fix. The single reply comes on the
                // main thread and goes through deliver.
                manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this::deliver, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // permission withdrawn: no location
        }
    }

    private void deliver(Location location) {
        // With no listener set, the location is dropped.
        if (listener != null) {
            listener.onLocationUpdated(location);
        }
    }
}
