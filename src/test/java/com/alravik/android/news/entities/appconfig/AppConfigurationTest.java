/*
 * Checks that the bundled res/raw config and navigation files load into the objects the screens
 * read. The app config comes from ApplicationConfiguration's shared instance. A copy of the same
 * JSON with a required field removed goes through ApplicationConfigurationImpl.transform. The
 * navigation tree comes from NewsContent.getNavigation. Every test reads the raw resources of the
 * Robolectric application, so the expected values here mirror those files, and editing the JSON
 * means editing these assertions.
 */
package com.alravik.android.news.entities.appconfig;

import android.app.Application;
import android.content.Context;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FrontConfig;
import com.alravik.android.news.entities.FrontElementType;
import com.alravik.android.news.impl.appconfig.ApplicationConfigurationImpl;
import com.alravik.android.news.staticvalues.ModuleTypeEnum;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.utils.UrlProducer;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The bundled app config and navigation (res/raw) parse into what the screens read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigurationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bundledAppConfigGivesTheScreensTheirSettings() {
        // The stored config is cleared before getAppConfig, so the values checked do not come from
        // an instance set earlier in the same process.
        ApplicationConfiguration.setAppConfig(null);
        ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(context);

        assertEquals("http://localhost:8931/", config.getEnvironment(Environment.EnvironmentType.DEVELOPMENT).getFeedUrlPrefix());
        assertTrue(config.getEnvironment(Environment.EnvironmentType.PRODUCTION).getFeedUrlPrefix().contains(".example/"));
        // Order is part of the check: the key set is copied into a list and compared with an
        // ordered list, so the alert tags must keep their file order.
        assertEquals(Arrays.asList("Preferences.BREAKING_NEWS_PREF", "Preferences.SPORTS_ALERTS_PREF"),
                new ArrayList<>(config.getAlertTags().keySet()));
        // Fronts are looked up per column count; with one column the home front's first two
        // sections must be caught-up, then popular.
        FrontConfig home = config.getFrontConfigsByColumnCount(1).get("home");
        assertEquals(Arrays.asList(FrontElementType.SECTION_CAUGHT_UP, FrontElementType.SECTION_POPULAR),
                Arrays.asList(home.getSections().get(0).getType(), home.getSections().get(1).getType()));
        assertTrue(config.isCaughtUpConfigured(1));
        // Caught-up is configured for the one-column fronts but not for the two-column ones.
        assertFalse(config.isCaughtUpConfigured(2));
        assertEquals("phone", config.getAdConfiguration().getDeviceBucket("normal").getAdUnitProduct());
        assertEquals("https://privacy.example/privacy-policy/", config.getDocumentUrl("PRIVACY"));
        assertTrue(config.getSearchConfig().searchEnabled());
        // A purchasable general SKU offers ad-free while the paywall service is not configured.
        assertTrue(config.isAdFreeConfigured());
        assertFalse(config.isFireflyConfigured());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void configWithoutSiteCodeIsRejected() throws Exception {
        Map<String, Object> map;
        // The file is read as a plain map so that one field can be removed before the map reaches
        // the transform step.
        try (InputStream in = context.getResources().openRawResource(R.raw.dynamic_config)) {
            map = new ObjectMapper().readValue(in, Map.class);
        }
        ((Map<String, Object>) map.get("generalConfig")).remove("siteCode");
        try {
            // Only InvalidEntityException passes. Any other exception fails the test, and a normal
            // return reaches fail.
            new ApplicationConfigurationImpl().transform(map);
            fail("a config without siteCode must not load");
        } catch (InvalidEntityException expected) {
        }
    }

    @Test
    public void navigationGivesTheSectionsTheirModules() {
        Navigation navigation = NewsContent.getNavigation(context, R.raw.nav_config, null);
        List<String> sections = new ArrayList<>();
        for (NavModule module : navigation.getAllModules()) {
            sections.add(module.getName());
        }
        // getAllModules gives the top-level sections in file order. Nested modules such as nfl are
        // not in this list, yet getModuleByName still finds them.
        assertEquals(Arrays.asList("home", "popular", "news", "sports", "weather", "opinion", "local", "video", "photos", "crosswords", "sudoku"), sections);

        NavModule scores = navigation.getModuleByName("nfl");
        assertEquals("sports", scores.getParent().getName());
        // The type's string is upper-cased with Locale.US so that valueOf maps it onto
        // ModuleTypeEnum whatever the default locale.
        assertEquals(ModuleTypeEnum.SCORES,
                ModuleTypeEnum.valueOf(scores.getNavigationType().toString().toUpperCase(Locale.US)));
        assertEquals(SectionEnum.SPORTS, SectionEnum.toUpperCaseValueOf(scores.getParent().getName(), context));
        // A section folder opens its first headlines front.
        assertEquals("news", UrlProducer.getModuleId(context, navigation.getModuleByName("news").getTopHeadlines()));
        assertEquals(NavModule.NavType.LOCAL, navigation.getModuleByName("local").getNavigationType());
    }
}
