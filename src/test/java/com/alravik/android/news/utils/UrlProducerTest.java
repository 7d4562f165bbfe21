/*
 * Checks how ApiEnvironmentManager picks an environment and what UrlProducer builds, by setting
 * the environment preference and comparing each URL with one built from the same Environment in
 * the bundled ApplicationConfiguration. Each producer reads the current preference when called, so
 * a test sets the tag first and then asks for URLs. setUp resets the tag and the dev-CDN setting
 * before every test.
 */
package com.alravik.android.news.utils;

import android.app.Application;

import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The API environment follows its setting, and the feed URLs are built from the chosen
 * environment of the bundled app config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlProducerTest {

    /**
     * One application for all tests; its stored preferences are what setUp resets.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The preferences outlive a test (PreferencesSynchKeeper keeps them), so start from none.
        PreferencesManager.setApiEnvironmentTag(app, null);
        PreferencesManager.setUseDevCdnAppConfig(app, "Off");
    }

    /**
     * Takes the expected Environment straight from the bundled config by type, so the expected
     * values don't go through ApiEnvironmentManager.
     */
    private Environment environment(Environment.EnvironmentType type) {
        return ApplicationConfiguration.getAppConfig(app).getEnvironment(type);
    }

    @Test
    public void environmentFollowsItsSetting() {
        // With no tag set, the environment is production.
        assertTrue(ApiEnvironmentManager.isProduction(app));

        PreferencesManager.setApiEnvironmentTag(app, "development");
        assertEquals(Environment.EnvironmentType.DEVELOPMENT, ApiEnvironmentManager.getApiEnvironmentType(app));
        assertFalse(ApiEnvironmentManager.isProduction(app));
        assertEquals(environment(Environment.EnvironmentType.DEVELOPMENT), ApiEnvironmentManager.getApiEnvironment(app));

        // An unknown tag falls back to production instead of failing.
        PreferencesManager.setApiEnvironmentTag(app, "no such environment");
        assertTrue(ApiEnvironmentManager.isProduction(app));
    }

    @Test
    public void feedUrlsComeFromTheChosenEnvironment() {
        // Tags are set as the enum name here and in lower case above ("development"); both select
        // the same environment.
        for (Environment.EnvironmentType type : Environment.EnvironmentType.values()) {
            PreferencesManager.setApiEnvironmentTag(app, type.name());
            Environment env = environment(type);
            String scores = env.getNativeScoresBaseUrl();

            // The sport code is appended to the scores base as is.
            assertEquals(scores + "nfl", UrlProducer.getNativeScoresUrl(app, "nfl"));
            assertEquals(scores.replaceFirst("^http", "ws") + "live", UrlProducer.getScoreboardSocketUrl(app));
            // The weather suffix is a format string filled with the URL-encoded city: "New York"
            // becomes "New%20York", with the space as %20.
            assertEquals(env.getFeedUrlPrefix() + String.format(
                    ApplicationConfiguration.getAppConfig(app).getWeatherSearchApiUrlSuffix(), "New%20York"),
                    UrlProducer.produceWeatherSearchUrl(app, "New York"));
            assertEquals(env.getNewsletterSignupUrl(), UrlProducer.produceNewsletterSignupUrl(app));
        }
    }

    @Test
    public void stagingScoresAreReadFromProduction() {
        String production = environment(Environment.EnvironmentType.PRODUCTION).getNativeScoresBaseUrl();

        PreferencesManager.setApiEnvironmentTag(app, "staging");
        // In staging, getNativeProdUrl moves a scores URL onto the production base, keeping the
        // "nba" tail. In development it returns the URL unchanged.
        assertEquals(production + "nba", UrlProducer.getNativeProdUrl(app, UrlProducer.getNativeScoresUrl(app, "nba")));

        PreferencesManager.setApiEnvironmentTag(app, "development");
        String development = UrlProducer.getNativeScoresUrl(app, "nba");
        assertEquals(development, UrlProducer.getNativeProdUrl(app, development));
    }

    @Test
    public void appSchemeUrlsRoundTrip() {
        String url = "https://www.palitem.example/story/news/2024/05/12/10001/";
        String appScheme = UrlProducer.produceAppSchemeUrl(app, url);

        assertEquals("android-app://" + app.getPackageName() + "/https/www.palitem.example/story/news/2024/05/12/10001/", appScheme);
        assertEquals(url, UrlProducer.dereferenceAppSchemeUrl(appScheme));
        assertEquals(url, UrlProducer.dereferenceAppSchemeUrl(url));
    }

    @Test
    public void configFilesComeFromTheDevCdnOnlyWhenItIsOn() {
        // The production URL must be read before the setting switches to "On", because the setting
        // is read on each call.
        String production = UrlProducer.produceDynamicConfigUrl(app);
        PreferencesManager.setUseDevCdnAppConfig(app, "On");
        String dev = UrlProducer.produceDynamicConfigUrl(app);

        assertEquals(app.getString(com.alravik.android.news.R.string.config_base_url) + "appconfig.json", production);
        assertEquals(app.getString(com.alravik.android.news.R.string.config_dev_base_url) + "appconfig.json", dev);
        // The market name is URL-encoded into the file name: "market 7" gives
        // "targeting_config_market%207.json".
        assertTrue(UrlProducer.produceTargetingConfigUrl(app, "market 7").endsWith("targeting_config_market%207.json"));
    }
}
