/*
 * Drives the gallery flow on two screen sizes and checks the texts and views that each launched
 * screen shows. On a phone, the front's "View gallery" link opens a landing page. The landing
 * page's own link opens ActivityVerticalGallery, and a click on a slide image opens
 * ActivityEnlargedPhoto. On a tablet, the same front link opens ActivityGallery directly. Both
 * tests use FIRST_CAPTION, which must appear in the gallery and on the enlarged photo.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.natives.ArticleHeadlineView;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A front's photo gallery, on a phone and on a tablet, and an enlarged photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {
    /**
     * Caption of the first photo. Both tests and the enlarged-photo check expect this exact text,
     * so a change to the gallery's first caption must be made here too.
     */
    private static final String FIRST_CAPTION = "Maples turn red near the old mill, as seen from the trail";

    @Test
    public void onAPhoneTheGalleryOpensFromItsPageAndAPhotoEnlarges() throws Exception {
        Application app = AppHost.createApp();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        AppHost.scrollTo(home.getWindow().getDecorView(), "View gallery");
        AppHost.tap(home.getWindow().getDecorView(), "View gallery");
        Activity landing = AppHost.launchNext(app);
        // The tap on the front reaches this landing screen first, not the gallery, and its heading
        // shows which page was launched.
        assertTrue(AppHost.visibleTexts(landing).contains("Photos: Autumn colors along the river trail"));

        AppHost.tap(landing.getWindow().getDecorView(), "View gallery");
        Activity gallery = AppHost.launchNext(app);
        assertTrue(gallery instanceof ActivityVerticalGallery);
        List<String> texts = AppHost.visibleTexts(gallery);
        assertTrue(texts.toString(), texts.containsAll(List.of("3 photos", FIRST_CAPTION, "Walkers cross the river trail bridge")));
        // the title block spans the list and reads light on the gallery's black
        ArticleHeadlineView header = AppHost.findView(gallery.getWindow().getDecorView(), ArticleHeadlineView.class);
        // Equal widths mean the headline block fills its parent list instead of wrapping its
        // content.
        assertEquals(((View) header.getParent()).getWidth(), header.getWidth());
        assertEquals(Color.WHITE, ((TextView) header.findViewById(R.id.articleTitle)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) header.findViewById(R.id.articleBylineTimestamp)).getCurrentTextColor());

        // The first slide_image_view found belongs to the first photo, so the enlarged screen must
        // show FIRST_CAPTION.
        gallery.findViewById(R.id.slide_image_view).performClick();
        Activity photo = AppHost.launchNext(app);
        assertTrue(photo instanceof ActivityEnlargedPhoto);
        assertTrue(AppHost.visibleTexts(photo).containsAll(List.of(FIRST_CAPTION, "Staff photo")));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void onATabletTheFrontOpensTheSlideShow() throws Exception {
        // The class's Config qualifiers give a smallest width of 600dp, which selects the tablet
        // layout. With that layout the front link leads straight to the slide show, with no
        // landing page.
        Application app = AppHost.createApp();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        AppHost.scrollTo(home.getWindow().getDecorView(), "View gallery");
        AppHost.tap(home.getWindow().getDecorView(), "View gallery");
        Activity gallery = AppHost.launchNext(app);

        assertTrue(gallery instanceof ActivityGallery);
        assertTrue(AppHost.visibleTexts(gallery).containsAll(List.of("1 of 3", FIRST_CAPTION)));
    }
}
