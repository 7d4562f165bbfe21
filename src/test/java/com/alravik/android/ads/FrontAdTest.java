package com.alravik.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.ads.ui.ParamountLayout;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.testsupport.AppHost;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home front's banner slot: its ad is asked for once the slot is on screen, and with no ad
 * server to answer, the slot collapses instead of leaving a hole in the front. A story's section
 * path sets the section that ads are targeted at.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontAdTest {

    @Test
    public void unansweredBannerCollapses() throws Exception {
        Application app = AppHost.createApp();
        Activity home = AppHost.launch(new Intent(app, ActivityNavigation.class));
        AppHost.run(3000);
        // the front's configuration puts its first ad in the fourth row
        ((LinearLayoutManager) AppHost.findView(home.getWindow().getDecorView(), RecyclerView.class).getLayoutManager())
                .scrollToPositionWithOffset(3, 0);
        AppHost.run(3000);

        ParamountLayout slot = home.findViewById(R.id.ad_view_parent);
        PublisherAdView ad = AppHost.findView(slot, PublisherAdView.class);
        assertTrue(ad.getAdUnitId(), ad.getAdUnitId().startsWith("/prod/palitem/phone-front_top/"));
        assertEquals(ParamountLayout.ParamountMode.COLLAPSE, slot.getParamountMode());
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void aSectionPathEndingInASlashTargetsItsSection() throws Exception {
        Application app = AppHost.createApp();
        AdParams params = new AdParams.MutableBuilder(app).setCst("News/").build();
        assertEquals("news", params.getAdExtrasAsMap().get("cst_section"));
        assertEquals("NA", params.getAdExtrasAsMap().get("cst_subsection"));
    }
}
