/*
 * Checks the home screen's shell on a new install. Each bottom tab must set the toolbar title, and
 * the rating prompt must appear only from the second launch until its close button is pressed. The
 * location soft-ask must appear in the first session only. Later launches go through launchAgain,
 * so each call counts as one more launch for these rules. Dialogs are found through ShadowDialog,
 * whose list is reset before the second session so that an earlier dialog cannot satisfy softAsk.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AppUpdater;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The home screen's bottom tabs and toolbar, its rating prompt and its launch modal. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeShellTest {

    @Test
    public void eachTabShowsItsScreenUnderItsTitle() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        // Pairs of tab view id and expected toolbar title resource. The loop visits them in this
        // order and ends on the saved tab, whose empty-state text is checked after the loop.
        int[][] tabs = {{R.id.most_popular_tab, R.string.most_popular_title}, {R.id.sections_tab, R.string.sections_nav_title},
                {R.id.alerts_tab, R.string.my_topics_title}, {R.id.saved_articles_tab, R.string.saved_articles_title}};
        for (int[] tab : tabs) {
            home.findViewById(tab[0]).performClick();
            AppHost.run(3000);
            assertEquals(app.getString(tab[1]), ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        }
        // The install is new, so nothing has been saved and the saved tab shows its empty title.
        assertTrue(AppHost.visibleTexts(home).contains(app.getString(R.string.no_saved_articles_title)));

        // Top stories shows the logo instead of a title, so this tab is checked through
        // toolbar_logo rather than toolbar_title.
        home.findViewById(R.id.top_stories_tab).performClick();
        AppHost.run(3000);
        assertTrue(home.findViewById(R.id.toolbar_logo).isShown());
        assertTrue(AppHost.visibleTexts(home).contains("Solar ferry makes its first crossing"));
    }

    @Test
    public void theRatingPromptShowsOnceFromTheSecondLaunchUntilItIsClosed() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        String prompt = app.getString(R.string.rating_prompt_message);
        // On the first launch the count is 0. Counting instead of calling contains also catches
        // the prompt being shown twice.
        assertEquals(0, count(AppHost.visibleTexts(home), prompt));

        home = launchAgain(app);
        assertEquals(1, count(AppHost.visibleTexts(home), prompt));
        home.findViewById(R.id.most_popular_tab).performClick();
        AppHost.run(2000);
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(2000);
        // Moving to the sections tab hides the prompt, and going back to top stories must show it
        // again exactly once.
        assertEquals(0, count(AppHost.visibleTexts(home), prompt));
        home.findViewById(R.id.top_stories_tab).performClick();
        AppHost.run(2000);
        assertEquals(1, count(AppHost.visibleTexts(home), prompt));

        // Closing the prompt hides it at once and also keeps it off the next launch, which the
        // last assert checks.
        home.findViewById(R.id.front_snackbar_container).findViewById(R.id.close_button).performClick();
        AppHost.run(500);
        assertEquals(0, count(AppHost.visibleTexts(home), prompt));
        assertEquals(0, count(AppHost.visibleTexts(launchAgain(app)), prompt));
    }

    @Test
    public void theFirstSessionAsksOnceForTheLocation() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        assertNotNull(softAsk(app));
        // the screen turns while the soft-ask shows, and the one shown again still asks
        home.recreate();
        AppHost.run(1000);
        AlertDialog softAsk = softAsk(app);
        softAsk.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(500);
        // The positive button triggers a permission request from the dialog's owner activity, and
        // coarse location must be among the permissions requested.
        assertTrue(List.of(shadowOf(softAsk.getOwnerActivity()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        // With the shown-dialog list cleared, a null from softAsk reflects only the second launch.
        ShadowDialog.reset();
        launchAgain(app);
        assertNull(softAsk(app));
    }

    /** The location soft-ask among the dialogs shown (the device lacks Play services, which has its own). */
    private static AlertDialog softAsk(Application app) {
        // Returns the first dialog that is still showing and whose texts include the soft-ask
        // title, or null if there is none. The cast holds only if that dialog is an AlertDialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppHost.visibleTexts(dialog.getWindow().getDecorView())
                    .contains(app.getString(R.string.location_permission_soft_ask_title))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** A later launch: the process start counts it (MyApplicationSidecar), then the loading screen hands over. */
    private static Activity launchAgain(Application app) throws Exception {
        AppUpdater.tryAppUpdate(app);
        Activity home = AppHost.launch(new Intent(app, ActivityNavigation.class).putExtra(StringTags.FROM_INITIAL_LAUNCH, true));
        AppHost.run(4000);
        return home;
    }

    private static int count(List<String> texts, String text) {
        // Counts exact matches only, so a longer text that merely contains the prompt is not
        // counted.
        return Collections.frequency(texts, text);
    }
}
