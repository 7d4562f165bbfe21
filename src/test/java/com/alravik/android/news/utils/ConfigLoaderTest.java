package com.alravik.android.news.utils;

import android.app.Application;
import android.os.Looper;

import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.testsupport.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's configuration load (ActivityLoading's ConfigLoader): when the config CDN has no
 * files, every configuration falls back to the bundled one and the load still completes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigLoaderTest {

    @Test
    public void configurationsFallBackToTheBundledOnes() throws Exception {
        StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferencesManager.setUseDevCdnAppConfig(app, "On");
        // As ActivityLoading does before it loads the configurations.
        NewsContent.setNavConfigUrl(UrlProducer.produceNavigationConfigUrl(app));
        final StringBuilder result = new StringBuilder();

        new ConfigLoader.Builder(app).withLocalPropsConfig().withNavConfig().withTargetingConfig().withTimeout(10000)
                .build().load(new MultiLoader.MultiLoaderListener() {
                    @Override
                    public void onResponse(MultiLoader multiLoader) {
                        result.append("loaded");
                    }

                    @Override
                    public void onError(MultiLoader multiLoader, Exception error) {
                        result.append("failed");
                    }
                });
        long deadline = System.currentTimeMillis() + 15000;
        while (result.length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        PreferencesManager.setUseDevCdnAppConfig(app, "Off");
        assertEquals("loaded", result.toString());
        assertNotNull(ApplicationConfiguration.getAppConfig(app).getEnvironment(
                com.alravik.android.news.entities.appconfig.Environment.EnvironmentType.DEVELOPMENT));
    }
}
