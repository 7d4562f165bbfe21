/*
 * Builds a multi-feed loader for app configuration. Each nested retriever pairs an asynchronous
 * load, which fetches a config and reports back to itself, with a synchronous get, which reads the
 * stored copy into data. When a request fails, failureRecovery reuses get, so the retriever yields
 * the locally stored config instead of nothing. The Builder always registers the application
 * config retriever and lets callers add targeting, navigation and local properties retrievers to
 * the same optional set before build creates the loader.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.targeting.TargetingConfiguration;

import java.util.HashSet;
import java.util.Set;

public class ConfigLoader extends MultiLoader {

    // Constructor
    // -----------

    protected ConfigLoader(ConfigLoader.Builder builder) {

        // All feed wiring is taken from the builder; ConfigLoader declares no fields of its own.
        super(builder);
    }

    // FeedRetrievers
    // --------------

    /**
     * Retriever for Targeting Configuration data.
     * @see com.alravik.android.news.entities.targeting.TargetingConfiguration
     */
    public static class TargetingConfigRetriever extends FeedRetriever<TargetingConfiguration> {

        /**
         * Computed once in the constructor and reused by every load call.
         */
        private String url;

        public TargetingConfigRetriever(Context appContext) {

            super(appContext);
            // A null market id leaves the market choice to UrlProducer; the second constructor
            // supplies one explicitly.
            this.url = UrlProducer.produceTargetingConfigUrl(appContext.getApplicationContext(), null);
        }

        public TargetingConfigRetriever(Context appContext, String marketId) {

            super(appContext);
            this.url = UrlProducer.produceTargetingConfigUrl(appContext.getApplicationContext(), marketId);
        }

        @Override
        public CancelableRequest load() {

            // Passes this retriever as the callback, so the result or failure comes back through
            // the FeedRetriever response and error handlers.
            return TargetingConfiguration.loadTargetingConfig(appContext, url, this);
        }

        @Override
        public void get() {

            // Synchronous read of the stored targeting config into data, used directly and as the
            // failure fallback.
            data = TargetingConfiguration.getTargetingConfig(appContext);
        }

        @Override
        protected TargetingConfiguration failureRecovery() {

            get();
            // On a failed load, the result is whatever the synchronous get leaves in data.
            return data;
        }

        @Override
        public boolean isActive() {

            return true;
        }
    }

    /**
     * Retriever for Navigation Configuration data.
     * @see com.alravik.android.content.nav.entities.Navigation
     */
    public static class NavConfigRetriever extends FeedRetriever<Navigation> {


        public NavConfigRetriever(Context appContext) {

            super(appContext);
        }

        @Override
        public CancelableRequest load() {

           // The navigation source is the bundled raw nav_config resource rather than a produced
           // URL, unlike the other retrievers here.
           return NewsContent.loadNav(appContext, this, R.raw.nav_config);
        }

        @Override
        public void get() {

            data = NewsContent.getNavigation(appContext, R.raw.nav_config, null);
        }

        @Override
        public Navigation failureRecovery() {

            get();
            return data;
        }

        @Override
        public boolean isActive() {

            return true;
        }

        @Override
        public void onError(Exception error) {

            // Adds no behaviour beyond the base error handling.
            super.onError(error);
        }


    }

    /**
     * Retriever for Local Properties configuration.
     * @see com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
     */
    public static class LocalPropertiesConfigRetriever extends FeedRetriever<LocalPropertiesConfiguration> {


        private String url;

        public LocalPropertiesConfigRetriever(Context appContext) {

            super(appContext);
            // Local properties take no market id; the URL is built from the application context
            // alone.
            this.url = UrlProducer.produceLocalPropsConfigUrl(appContext.getApplicationContext());
        }

        @Override
        public CancelableRequest load() {

            return LocalPropertiesConfiguration.loadLocalPropsConfig(appContext, url, this);
        }

        @Override
        public void get() {

            data = LocalPropertiesConfiguration.getLocalPropsConfig(appContext);
        }

        @Override
        protected LocalPropertiesConfiguration failureRecovery() {

            get();
            return  data;
        }

        @Override
        public void onResponse(LocalPropertiesConfiguration response) {

            // The response argument is ignored: the value handed on is reread through
            // getLocalPropsConfig, so listeners receive the stored copy.
            super.onResponse(LocalPropertiesConfiguration.getLocalPropsConfig(appContext));
        }

        @Override
        public boolean isActive() {

            return true;
        }
    }

    /**
     * Retriever for Application Configuration data.
     * @see com.alravik.android.news.entities.appconfig.ApplicationConfiguration
     */
    public static class AppConfigRetriever extends FeedRetriever<ApplicationConfiguration> {


        private String url;

        public AppConfigRetriever(Context appContext) {

            super(appContext);
            this.url = UrlProducer.produceDynamicConfigUrl(appContext.getApplicationContext());
        }

        @Override
        public CancelableRequest load() {

            return ApplicationConfiguration.loadAppConfig(appContext, url, this);
        }

        @Override
        public void get() {

            data = ApplicationConfiguration.getAppConfig(appContext);
        }

        @Override
        protected ApplicationConfiguration failureRecovery() {

            get();
            return data;
        }

        @Override
        public void onResponse(ApplicationConfiguration response) {

            // As with local properties, the loaded response is replaced by the stored config
            // reread through getAppConfig.
            super.onResponse(ApplicationConfiguration.getAppConfig(appContext));

        }

        @Override
        public boolean isActive() {

            return true;
        }
    }

    /**
     * Builder class for {@link ConfigLoader} objects.
     *
     * @see MultiLoader.Builder
     */

    public static class Builder extends MultiLoader.Builder {

        // Fields
        // ------

        protected Context appContext;
        /**
         * One set collects all optional retrievers; it is handed to withOptionalFeeds in the
         * constructor, and the withXConfig methods keep adding to that same set object.
         */
        private Set<FeedRetriever<?>> secondaryFeeds = new HashSet<>();

        // Methods
        // -------

        /**
         * Constructor.
         */
        public Builder(Context context) {

            // Only the application context is kept, so retrievers built from it do not hold on to
            // an Activity.
            this.appContext = context.getApplicationContext();

            // add app config by default
            secondaryFeeds.add(new AppConfigRetriever(appContext));

            // The set is registered before any withXConfig call, so retrievers added afterwards
            // reach the loader only through this shared reference.
            withOptionalFeeds(secondaryFeeds);

        }

        /**
         * Convenience method to call {@link Builder#withFullTimeout(int)}.
         */
        public Builder withTimeout(int timeout) {

            // Returns this Builder type rather than the base type, so chained calls can continue
            // with withTargetingConfig and the other config methods.
            super.withFullTimeout(timeout);
            return this;
        }

        /**
         * Adds targeting configuration to multiloader build.
         */
        public Builder withTargetingConfig() {

            // Uses the constructor without a market id.
            secondaryFeeds.add(new TargetingConfigRetriever(appContext));
            return this;
        }

        /**
         * Adds navigation configuration to the multiloader build.
         */
        public Builder withNavConfig() {

            secondaryFeeds.add(new NavConfigRetriever(appContext));
            return this;
        }

        /**
         * Adds local properties configuration to the multiloader build.
         */
        public Builder withLocalPropsConfig() {

            secondaryFeeds.add(new LocalPropertiesConfigRetriever(appContext));
            return this;
        }

        @Override
        public ConfigLoader build() {

            // Passes the builder, with its collected feeds and timeout, up to MultiLoader.
            return new ConfigLoader(this);
        }
    }

}
