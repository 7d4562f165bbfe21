package com.alravik.android.news.ui.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.PaywallMeterDialogView;
import com.alravik.android.news.ui.view.PaywallMeterMessageView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.SavedArticlesManager;

/**
 * Base of the screens that show one piece of content (video, gallery, promo, push alert...): the
 * bookmark button of their toolbar menu and the metered paywall messages.
 */
public abstract class ContentActivity extends BaseActivity {

    /**
     * False for content that cannot be saved (e.g. an ad page): the bookmark is then hidden.
     */
    protected boolean isBookmarkAllowed = true;

    private Menu menu;

    /**
     * The content shown, or null while it is not loaded.
     */
    protected abstract Content getContent();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Id of the content shown, -1 while there is none.
     */
    protected long getContentId() {
        Content content = getContent();
        return content == null ? -1 : content.getId();
    }

    /**
     * The bookmark saves or removes the content (a save needs room among the saved articles).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Content content = getContent();
        if (item.getItemId() == R.id.menuButtonBookmark && content != null) {
            long id = content.getId();
            if (SavedContent.isFavorite(id)) {
                SavedContent.remove(id);
                SavedContent.setHasNewChanges(true);
                SavedArticlesManager.trackActionUnsaved(this);
            } else if (SavedContent.isSavedArticlesSpaceAvailable(this)) {
                AnalyticsUtility.trackGenericEvent("Saved Article", this);
                SavedContent.put(id, content);
                SavedContent.setHasNewChanges(true);
                SavedArticlesManager.trackActionSaved(this);
            }
            SavedContent.saveToDisk(this);
            updateFavoriteMenuItem(isActionBarWhite());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar is light unless the app is in night mode.
     */
    protected boolean isActionBarWhite() {
        return !PreferencesManager.getNightModeEnabled(this);
    }

    /**
     * Shows the bookmark as saved or not, dark on a light toolbar.
     */
    protected void updateFavoriteMenuItem(boolean isActionBarWhite) {
        MenuItem item = menu == null ? null : menu.findItem(R.id.menuButtonBookmark);
        if (item == null) {
            return;
        }
        Content content = getContent();
        item.setVisible(isBookmarkAllowed && content != null);
        SavedContent.setFavoriteMenuItem(this, item, content != null && SavedContent.isFavorite(content.getId()),
                isActionBarWhite);
    }

    /**
     * Meter messages show only on a metered paywall the reader has not paid for.
     */
    protected boolean shouldShowPaywallMeter() {
        return ContentAccessUtility.isEnabled(this) && !ContentAccessUtility.hasAccess(this)
                && ApplicationConfiguration.getAppConfig(this).getFireFlyConfig().getPaywallType()
                == FireflyConfig.PayWallType.METER;
    }

    /**
     * Tells the reader how many metered stories are left; subscribing hands on to the handler.
     */
    public void showPaywallMeterModal(PaywallMeterDialogView.InteractionHandler handler) {
        new PaywallMeterDialogView(this, handler).show();
    }

    /**
     * The count of free stories left, with its own wording for the last two.
     */
    protected void updatePaywallMeterMessage(PaywallMeterMessageView view) {
        int remaining = PreferencesManager.getRemainingMeteredContentViews(this);
        if (remaining <= 0) {
            view.showUltimateMeterInfo();
        } else if (remaining == 1) {
            view.showPenultimateMeterInfo();
        } else {
            view.showMeterInfo(remaining);
        }
    }

    protected void showPaywallMeterMessageSnackbar(PaywallMeterMessageView view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
    }

    protected void hidePaywallMeterMessage(PaywallMeterMessageView view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            view.setVisibility(View.GONE);
        }
    }
}
