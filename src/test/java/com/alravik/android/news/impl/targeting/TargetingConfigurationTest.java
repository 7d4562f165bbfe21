/*
 * Builds a targeting config from JSON written inline, runs mapInlineModules on a home-front
 * request of five plain stories, and reads back which module ids were inserted at which indexes.
 * Each module's rules decide whether it is picked: its enabled flag, a schedule window, an
 * audience capability, a subscriber behavior and its front. Subscriber state and AR support are
 * set through test hooks, and tearDown resets both so one test's setting does not carry into the
 * next.
 */
package com.alravik.android.news.impl.targeting;

import android.app.Application;
import android.content.Context;

import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.impl.ArticleImpl;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.SectionNewsListViewModel;
import com.alravik.android.news.entities.targeting.TargetingConfiguration;
import com.alravik.android.news.impl.targeting.module_components.BehaviorImpl;
import com.alravik.android.news.ui.view.model.NewsListViewModel;
import com.alravik.android.news.utils.SupportedFeaturesKt;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Targeted modules go into a front's list only when their rules (enabled, date ranges,
 * capabilities, behaviors, front) pick them, at their position among the stories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TargetingConfigurationTest {

    /**
     * A calendar window running from 2000 to 2099, so a module with it passes the schedule rule on
     * any run before 2099.
     */
    private static final String RANGE_NOW = "\"schedule\": {\"calendar\": [{\"start\": \"2000-01-01T00:00:00Z\", \"end\": \"2099-01-01T00:00:00Z\"}]}";
    /**
     * Webview template with %s for the module id, so modules differ only in assetID while sharing
     * the tap URL and height.
     */
    private static final String WEBVIEW = "\"template\": {\"type\": \"webview\", \"attributes\": {\"assetID\": \"%s\", \"tapURL\": \"https://www.news.example/{subscribePath}\", \"height\": 100}}";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BehaviorImpl.Companion.setTestSubscribed(null);
        SupportedFeaturesKt.removeFeatureSupport("AR");
    }

    /**
     * The comma after the rules is added only when there are rules, so a module without any, like
     * sports, still gives valid JSON.
     */
    private static String module(String id, String rules, String front, int position) {
        return "{\"id\": \"" + id + "\", \"enabled\": true, " + rules + (rules.isEmpty() ? "" : ", ")
                + String.format(WEBVIEW, id) + ", \"locations\": [{\"front\": \"" + front + "\", \"position\": " + position + "}]}";
    }

    @SuppressWarnings("unchecked")
    private TargetingConfigurationImpl config() throws Exception {
        // past's window closed in 2001, off is disabled and sports targets another front, so none
        // of them may appear on home. ar and subscriber depend on the hooks set in insertedIds.
        String json = "{\"version\": 1.1, \"modules\": ["
                + module("past", "\"schedule\": {\"calendar\": [{\"start\": \"2000-01-01T00:00:00Z\", \"end\": \"2001-01-01T00:00:00Z\"}]}", "home", 1) + ","
                + module("now", RANGE_NOW, "home", 2) + ","
                + module("ar", "\"audience\": {\"segments\": {\"capabilities\": [{\"name\": \"arSupported\", \"enabled\": true}]}}", "home", 4) + ","
                + module("subscriber", "\"behavior\": {\"subscribed\": true}", "home", 2) + ","
                + module("sports", "", "sports-top", 0) + ","
                + "{\"id\": \"off\", \"enabled\": false, " + String.format(WEBVIEW, "off") + ", \"locations\": [{\"front\": \"home\", \"position\": 0}]}"
                + "]}";
        return new TargetingConfigurationImpl(context).transform(new ObjectMapper().readValue(json, Map.class));
    }

    private TargetingConfiguration.IncludeInlinesRequest homeWithFiveStories() {
        TargetingConfiguration.IncludeInlinesRequest request = new TargetingConfiguration.IncludeInlinesRequest();
        List<NewsListViewModel.NewsListItem> items = new ArrayList<>();
        // The articles are empty, because only the count matters: five stories give the positions
        // the modules go between.
        for (int i = 0; i < 5; i++) {
            items.add(new NewsListViewModel.NewsListContentItem(0, new ArticleImpl(), null, null));
        }
        request.setListItems(items);
        // The request's module comes from the bundled navigation, so its name matches the home
        // front in the modules' locations.
        request.setModule(NewsContent.getNavigation(context, R.raw.nav_config, null).getModuleByName("home"));
        return request;
    }

    private List<String> insertedIds(boolean subscribed, boolean arSupported) throws Exception {
        BehaviorImpl.Companion.setTestSubscribed(subscribed);
        if (arSupported) {
            SupportedFeaturesKt.addFeatureSupport("AR");
        }
        TargetingConfiguration.IncludeInlinesRequest request = homeWithFiveStories();
        List<NewsListViewModel.NewsListItem> items = request.getListItems();
        // items was taken before the call and is read after it, so the inserted modules must land
        // in the request's own list.
        config().mapInlineModules(context, request);

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Only oEmbed items are inserted modules; each is recorded as its final index and
            // content id, for example 2:now.
            if (items.get(i) instanceof SectionNewsListViewModel.NewsListOembedItem) {
                ids.add(i + ":" + ((SectionNewsListViewModel.NewsListOembedItem) items.get(i)).getContentId());
            }
        }
        return ids;
    }

    /**
     * Positions count stories only. With now at index 2 and subscriber at index 3, stories one to
     * four sit at indexes 0, 1, 4 and 5, so ar's position 4 lands at index 6.
     */
    @Test
    public void onlyModulesWhoseRulesHoldAreInserted() throws Exception {
        // "now" and "subscriber" both want the spot after two stories: the second moves one down.
        assertEquals(Arrays.asList("2:now", "3:subscriber"), insertedIds(true, false));
        // Without the subscribed behavior, only now is inserted, still at index 2.
        assertEquals(Collections.singletonList("2:now"), insertedIds(false, false));
        // Once "now" and "subscriber" are in, "ar" comes after the fourth story.
        assertEquals(Arrays.asList("2:now", "3:subscriber", "6:ar"), insertedIds(true, true));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aModuleWithNothingToShowTakesNoPlace() throws Exception {
        // This module has locations but no template, so it has nothing to render.
        String json = "{\"version\": 1.1, \"modules\": [{\"id\": \"blank\", \"enabled\": true, "
                + "\"locations\": [{\"front\": \"home\", \"position\": 1}]}]}";
        TargetingConfiguration.IncludeInlinesResponse response = new TargetingConfigurationImpl(context)
                .transform(new ObjectMapper().readValue(json, Map.class)).mapInlineModules(context, homeWithFiveStories());
        // The five stories stay five and no position is reported, so the module takes no slot.
        assertEquals(5, response.getListItems().size());
        assertEquals(Collections.emptyList(), response.getPositions());
    }
}
