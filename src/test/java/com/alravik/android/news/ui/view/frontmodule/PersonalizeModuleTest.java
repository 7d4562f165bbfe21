package com.alravik.android.news.ui.view.frontmodule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.view.PersonalizeContentView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import io.realm.Realm;

/** Stories of a topic that the reader reads come back on the home front "Because you read". */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PersonalizeModuleTest {

    @Test
    public void theHomeFrontOffersUnseenStoriesOfTheTopicJustRead() throws Exception {
        Realm.deleteRealm(RealmDb.getRealmConfig()); // a new install: no reading history
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        // the config asks for two read page views of one topic (Community) within five sessions
        for (int read = 0; read < 2; read++) {
            AppHost.scrollTo(home.getWindow().getDecorView(), "Keep the market open");
            AppHost.tap(home.getWindow().getDecorView(), "Keep the market open");
            Activity reader = AppHost.launchNext(app);
            ViewGroup pager = reader.findViewById(R.id.article_pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (AppHost.visibleTexts(pager.getChildAt(i)).contains("Our view: Keep the downtown market open all year")) {
                    AppHost.findView(pager.getChildAt(i), RecyclerView.class).smoothScrollBy(0, 400); // reads on
                }
            }
            AppHost.run(500);
            reader.finish();
            AppHost.run(500);
        }
        home.finish();

        // the next time the home front is built, its personalize slot holds the module
        Activity again = AppHost.startHome(new Intent(app, ActivityNavigation.class)).get();
        AppHost.run(2000);
        AppHost.scrollTo(again.getWindow().getDecorView(), "Because you read");
        List<String> module = AppHost.visibleTexts(AppHost.findView(again.getWindow().getDecorView(), PersonalizeContentView.class));
        // the topic's stories neither read nor elsewhere on the front (the popular module
        // holds the youth league story), then the topic to follow
        assertTrue(module.toString(), module.containsAll(List.of("Because you read", "What a stopped clock taught", "Community")));
        assertFalse(module.toString(), module.contains("Keep the market open"));
        assertFalse(module.toString(), module.contains("Youth league adds girls' division"));
    }
}
