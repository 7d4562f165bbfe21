/*
 * Wraps a GoogleApiClient built in steps, in this order: the constructor starts a builder with
 * this object as its connection and failure callback, withApis adds APIs, buildClient creates the
 * client and connect starts it. Suspension and failure both reach the listener as onDisconnected.
 * The wearable query runs on the client that was built.
 */
package com.alravik.android.google;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * A connection to Google Play services with the APIs asked for; the listener hears when it is up
 * or gone. Used to find connected wearables.
 */
public class GoogleServicesProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface GoogleServicesListener {
        void onConnected();

        void onDisconnected();
    }

    private final GoogleServicesListener listener;
    private final Activity activity;
    /**
     * Kept so withApis can add to it until buildClient is called.
     */
    private final GoogleApiClient.Builder builder;
    private GoogleApiClient apiClient;

    public GoogleServicesProvider(GoogleServicesListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        // The builder gets the application context. The activity field is read only for the
        // finishing check in connect.
        this.builder = new GoogleApiClient.Builder(activity.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
    }

    @SafeVarargs
    public final GoogleServicesProvider withApis(Api<? extends Api.ApiOptions.NotRequiredOptions>... apis) {
        // Only APIs without required options fit this signature. Each is added in the order given.
        for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : apis) {
            builder.addApi(api);
        }
        return this;
    }

    public GoogleServicesProvider buildClient() {
        // APIs added after this call reach the builder but not the client built here.
        apiClient = builder.build();
        return this;
    }

    public void connect() {
        // Does nothing before buildClient or once the activity is finishing.
        if (apiClient != null && !activity.isFinishing()) {
            apiClient.connect();
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Asks for the wearables connected to the device; the callback gets them.
     */
    public void setWearableNodeAPIResultCallback(ResultCallback<NodeApi.GetConnectedNodesResult> callback) {
        // Uses the built client, so buildClient must come first. Nodes arrive only through the
        // callback.
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(callback);
    }

    @Override
    public void onConnected(Bundle bundle) {
        listener.onConnected();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The cause code is dropped, so a suspended connection is reported just like a lost one.
        listener.onDisconnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The failure result, with any resolution it offers, is not passed to the listener.
        listener.onDisconnected();
    }
}
