package com.alravik.android.news.entities.appconfig;

import android.content.Context;
import android.util.Log;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.R;
import com.alravik.android.news.impl.appconfig.LocalPropertiesConfigurationImpl;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Same pattern as ApplicationConfiguration: one static instance, filled lazily from local data and
 * replaced by a successful remote load.
 */
public abstract class LocalPropertiesConfiguration implements Serializable {

    private static final long serialVersionUID = 4459269169850890703L;    // Do not change.

    private static LocalPropertiesConfiguration localPropsConfig;

    private static boolean remoteConfigLoaded;

    /**
     * Shared by loadLocalPropsConfig and getLocalPropsConfig, so remote data lands where the local
     * read looks.
     */
    private static String configFilename = "/local_properties_config.js";

    public abstract List<? extends LocalProperty> getLocalProperties();
    public abstract LocalProperty getLocalPropertyById(int siteId);

    /**
     * Converts the untyped map into a LocalPropertiesConfiguration and updates the static state
     * before notifying the caller's listener.
     */
    private static class ListenerWrapper implements ContentRetrievalListener<Map<String, Object>> {
        ContentRetrievalListener<LocalPropertiesConfiguration> innerListener;
        String filename;

        public ListenerWrapper(ContentRetrievalListener<LocalPropertiesConfiguration> innerListener, String filename) {
            this.innerListener = innerListener;
            this.filename = filename;
        }

        @Override
        public void onResponse(Map<String, Object> results) {
            try {
                LocalPropertiesConfigurationImpl config = new LocalPropertiesConfigurationImpl().transform(results);
                // Assigned before notifying, so the listener sees the new instance through
                // getLocalPropsConfig.
                localPropsConfig = config;
                remoteConfigLoaded = true;
                // localPropsConfig is static, so make sure not to set it to null just because innerListener is null here.
                if (innerListener != null) {
                    innerListener.onResponse(config);
                }
            } catch (InvalidEntityException e) {
                // A null file name skips deletion. A failed delete is only logged, and the
                // listener still receives the error.
                if (filename != null) {
                    File configFile = new File(filename);
                    if (!configFile.delete()) {
                        Log.d("LocalPropertiesConfig", "Failed to delete local file after parse error");
                    }
                }
                if (innerListener != null) innerListener.onError(e);
            }
        }

        @Override
        public void onError(Exception ex) {
            if (innerListener != null) innerListener.onError(ex);
        }
    }

    public static void setLocalPropsConfig(LocalPropertiesConfiguration localPropsConfig) {
        LocalPropertiesConfiguration.localPropsConfig = localPropsConfig;
    }

    /**
     * The context is not used. The listener may be null, and a successful parse still replaces the
     * static instance.
     */
    public static CancelableRequest loadLocalPropsConfig(Context context, String url, ContentRetrievalListener<LocalPropertiesConfiguration> listener) {
        return ContentRetriever.loadUntyped(url, configFilename, new ListenerWrapper(listener, configFilename));
    }

    /**
     * A parse failure is only printed here, with no delete and no retry. Null is returned, and the
     * next call tries again because the field is still null.
     */
    public static LocalPropertiesConfiguration getLocalPropsConfig(Context context) {

        Map<String, Object> dynamicData;

        if (localPropsConfig == null) {
            Log.d("LocalPropsConfig", "localPropsConfig is null, reloading");
            dynamicData = ContentRetriever.getUntyped(context, configFilename, R.raw.local_properties_config);

            try {
                localPropsConfig = new LocalPropertiesConfigurationImpl().transform(dynamicData);
            } catch (InvalidEntityException ie) {
                ie.printStackTrace();
            }

        }

        return localPropsConfig;
    }

    // This should be used to determine whether we're running early in the initialization of the app
    // when the local config file has been read in for the sake of having something there to avoid
    // a delay before the user can interact with the app, vs. "later", after the config file has been
    // fetched remotely.
    public static boolean isRemoteConfigLoaded() {
        return remoteConfigLoaded;
    }
}
