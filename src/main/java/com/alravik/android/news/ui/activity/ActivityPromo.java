/*
 * Shows a promo, branded page, oembed or breaking-news link inside a web container, with paywall,
 * meter and sharing handled around it. The static factories build intents that carry either a
 * Promo under the promo key or only a URL under article_url, plus an optional section name and ad
 * flag. onCreate reads these back: a present Promo takes the paywall and meter path, while a bare
 * URL is loaded directly. When content access is enabled, onCreate also sets up the access manager
 * and listener that the subscribe, activity-result and access-change callbacks rely on, and
 * onResume refreshes the paywall overlay and records an analytics view.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.ui.view.PaywallMeterDialogView;
import com.alravik.android.news.ui.view.PaywallMeterMessageView;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.ui.view.web.PromoViewContainer;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.DefaultAccessHandler;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.SharingUtility;
import com.alravik.android.news.utils.Utils;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.SubscriptionAccessManager;

public class ActivityPromo extends AdFreeContentActivity implements
        PaywallView.InteractionHandler, DefaultAccessHandler.ContentAccessListener {

    /**
     * Read once in onCreate to hide the share item; none of the factories below set it, so callers
     * add it to the intent themselves.
     */
    public static final String HIDE_SHARE = "hide_share";
    private static final String PROMO = "promo";
    private static final String FROM_PUSH_ALERT = "from_push_alert";
    private static final String IS_AD = "is_ad";
    public static final String ARTICLE_URL = "article_url";
    public static final String SECTION_NAME = "section_name";
    private static final String AR_EXPERIENCE_TAG = "experienceID=";

    private PromoViewContainer promoViewContainer;
    private PaywallMeterMessageView paywallMeterMessageView;
    private String promoUrl;
    private Promo promo;
    private ContentAccessManager contentAccessManager;
    private SubscriptionAccessManager.SubscriptionEventListener subscriptionEventListener;
    /**
     * Used by both onCreateOptionsMenu and onPrepareOptionsMenu, so the share item stays hidden
     * each time the menu is prepared.
     */
    private boolean hideShare = false;

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    public static Intent getBrandedContentLaunchIntent(Context context, String url) {
        // Carries no section name, so onCreate colours the status bar from currentSection instead.
        Intent intent = new Intent(context, ActivityPromo.class);
        intent.putExtra(ARTICLE_URL, url);
        return intent;
    }

    /**
     * This is the "Promo" launch format
     */
    public static Intent getPromoArticleIntent(Context context, Promo promo, String sectionName) {
        // Passes isAd as false, so the activity keeps bookmarking allowed and shows no
        // recommended-browser title.
        return getPromoArticleIntent(context, promo, sectionName, false);
    }

    /**
     * This is the "Promo" launch format
     */
    public static Intent getPromoArticleIntent(Context context, Promo promo, String sectionName,
                                               boolean isAd) {
        Intent intent = new Intent(context, ActivityPromo.class);
        // When a promo is present, onCreate ignores any article_url extra and takes the URL from
        // the promo itself.
        intent.putExtra(PROMO, promo);
        intent.putExtra(SECTION_NAME, sectionName);
        intent.putExtra(IS_AD, isAd);
        return intent;
    }

    /*This is the "oembed" launch format*/
    public static Intent getOembedIntent(Context context, String articleURL, String sectionName) {
        Intent intent = new Intent(context, ActivityPromo.class);
        intent.putExtra(ARTICLE_URL, articleURL);
        intent.putExtra(SECTION_NAME, sectionName);
        return intent;
    }

    /**
     * Launch format used by breaking news associated URLs.
     */
    public static Intent getBreakingNewsAssociatedUrlIntent(Context context, String url, String section) {
        Intent intent = new Intent(context, ActivityPromo.class);
        intent.putExtra(ARTICLE_URL, url);
        intent.putExtra(SECTION_NAME, section);
        return intent;
    }

    /**
     * Brand content page
     */
    public static Intent getNavModuleIntent(Context context, NavModule navModule) {
        Intent intent = new Intent(context, ActivityPromo.class);
        intent.putExtra(ARTICLE_URL, navModule.getUrl());
        // Uses the parent's name when the module has a parent, otherwise its own name; a child
        // module under a parent named "Business" is tagged with "Business".
        String sectionName = navModule.getParent()==null?
                navModule.getName():navModule.getParent().getName();
        intent.putExtra(SECTION_NAME, sectionName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo);

        // This check runs before the toolbar below becomes the action bar, so it applies to
        // whatever bar the theme already provided.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        String sectionName = getIntent().getStringExtra(SECTION_NAME);
        // Both branches return a color resource id, which getColor then resolves to the actual
        // status bar color.
        int statusBarColor = sectionName != null ?
                Utils.getStatusBarColorForSection(this, sectionName) :
                Utils.getStatusBarColorForSection(this, currentSection);

        getWindow().setStatusBarColor(getResources().getColor(statusBarColor));
        boolean isAd = getIntent().getBooleanExtra(IS_AD, false);
        // Ads cannot be bookmarked.
        isBookmarkAllowed = !isAd;

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title starts empty, and only ads replace it with the recommended-browser string.
        getSupportActionBar().setTitle("");
        if (isAd) {
            getSupportActionBar().setTitle(R.string.article_recommended_browser_title);
        }

        Bundle extras = getIntent().getExtras();
        // Null for the URL-only launches (branded content, oembed, breaking news and nav module),
        // which selects the plain URL branch below.
        promo = (Promo) extras.getSerializable(PROMO);

        promoUrl = promo==null?
                getIntent().getStringExtra(ARTICLE_URL)
                : promo.getUrl();

        promoViewContainer = findViewById(R.id.promo_webview_container);
        paywallMeterMessageView = findViewById(R.id.paywall_meter_message);
        if (promo != null) {
            boolean isChartBeatAssociated = Utils
                    .isPaywallDisabledByPreviousView(this, promo);
            boolean isPaywallDisabledByMeter = Utils
                    .isPaywallDisabledByMeter(this, promo);
            // The flag handed to the container is true when either the meter check or the
            // previous-view check returns true.
            boolean isPaywalled = isPaywallDisabledByMeter || isChartBeatAssociated;
            promoViewContainer.setData(promo, isPaywalled);
            if (isPaywallDisabledByMeter) {
                // The view is registered before the used count is read below, so that count
                // already reflects this view.
                PreferencesManager.registerMeteredContentView(this, promo);
                if (shouldShowPaywallMeter()) {
                    int maximumMeterCount = ApplicationConfiguration.getAppConfig(this)
                                .getFireFlyConfig().getMaxMeteredContentViewCount();
                    int usedMeterCount = PreferencesManager.getUsedMeteredContentViews(this);
                    int paywallMeterModalCount = ApplicationConfiguration.
                            getAppConfig(this).getFireFlyConfig().getPaywallShowModalAtContentViewsCount();
                    // The modal appears only when the views left equal the configured modal
                    // threshold: with a max of 10, 7 used and a threshold of 3, 10 - 7 = 3 shows
                    // the modal, while with 6 used (4 left) the snackbar message is shown instead.
                    if (paywallMeterModalCount == maximumMeterCount-usedMeterCount) {
                        showPaywallMeterModal(new PaywallMeterDialogView.InteractionHandler() {
                            @Override
                            public void onSubscribeClicked() {
                                // Subscriptions started from the modal report the source
                                // "metermodal" and are never treated as coming from a pull quote.
                                ActivityPromo.this.onSubscribeClicked("metermodal", false);
                            }
                        });
                    } else {
                        updatePaywallMeterMessage(paywallMeterMessageView);
                        showPaywallMeterMessageSnackbar(paywallMeterMessageView);
                        // Routes the message's subscribe and sign-in actions to this activity's
                        // handler methods.
                        paywallMeterMessageView.setInteractionHandler(this);
                    }
                }
            }
            // The first touch-down on the content hides the meter message and then removes this
            // listener, so it fires only once; returning false leaves the touch for the web
            // content itself.
            promoViewContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        hidePaywallMeterMessage(paywallMeterMessageView);
                        view.setOnTouchListener(null);
                    }
                    return false;
                }
            });
        } else {
            // URL-only launches get no paywall or meter handling.
            promoViewContainer.setData(promoUrl);
        }

        hideShare = getIntent().getBooleanExtra(HIDE_SHARE, false);

        // The manager and listener stay null when content access is disabled; onSubscribeClicked,
        // onActivityResult and accessStateChanged use them.
        if (ContentAccessUtility.isEnabled(this)) {
            contentAccessManager = ContentAccessUtility.getInstance(this);
            subscriptionEventListener = new DefaultAccessHandler(this);
            promoViewContainer.setPaywallViewInteractionHandler(this);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        AnalyticsUtility.trackArticleScreen();

        // Refreshing on every resume lets the overlay pick up access changes made while another
        // screen, such as the subscribe flow, was in front.
        if (ContentAccessUtility.isEnabled(this)) {
            refreshPaywall();
        }

        if(promo!=null) {
            AnalyticsUtility.chartbeatTrackContentView(getApplicationContext(), promo);
        } else {
            //No promo when launched with only a URL (e.g. breaking news or oembed intents)
            AnalyticsUtility.chartbeatTrackView(getApplicationContext(), promoUrl,
                    String.valueOf(getTitle()), "", Content.ContentType.UNKNOWN);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the view timing that onResume started.
        AnalyticsUtility.chartbeatPause(getApplicationContext());
    }

    public void share() {

        // Shares the promo object when there is one, otherwise just the loaded URL.
        if (promo != null) {
            startActivity(SharingUtility.createSharePromoIntent(getApplicationContext(), promo, ActivityShare.ShareFrom.ARTICLE_TOP));
        } else {
            startActivity(SharingUtility.createSharePromoUrlIntent(getApplicationContext(), promoUrl));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.activity_promo, menu);

        // The item may also be hidden again in onPrepareOptionsMenu; hiding it here keeps it from
        // appearing before the menu is first prepared.
        if (hideShare) {
            MenuItem shareButton = menu.findItem(R.id.button_articleShare);
            shareButton.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Any of these items may be missing from the inflated menu, hence the null checks before
        // each one.
        MenuItem favoriteMenuItem = menu.findItem(R.id.menuButtonBookmark);
        MenuItem textSizeMenuItem = menu.findItem(R.id.button_articleTextSize);
        MenuItem shareMenuItem = menu.findItem(R.id.button_articleShare);

        // Icons are picked to contrast with the bar: a black share icon on a white bar, a white
        // one otherwise.
        boolean isActionBarWhite = isActionBarWhite();

        if (favoriteMenuItem != null) {
            favoriteMenuItem.setVisible(true);
            updateFavoriteMenuItem(isActionBarWhite);
        }

        if (textSizeMenuItem != null) {
            textSizeMenuItem.setVisible(true);
        }

        if (shareMenuItem != null) {
            shareMenuItem.setVisible(!hideShare);
            shareMenuItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), isActionBarWhite ? R.drawable.ic_share_black : R.drawable.ic_share_white));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Only sharing is handled here; up, bookmark, text size and any other items fall through
        // to the base class.
        switch (itemId) {
            case R.id.button_articleShare:
                share();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Content getContent() {
        // Null for URL-only launches.
        return this.promo;
    }

    public void refreshPaywall() {

        // Does nothing until onCreate has found the container.
        if (promoViewContainer != null) {
            promoViewContainer.setupPaywallOverlayView();
        }
    }

    @Override
    public void onSubscribeClicked(String source, boolean isFromPullQuote) {

        // The premium check is made against the promo, which is null for URL-only launches.
        boolean isPremiumContent = Utils.isPremiumPaywallBlock(getApplicationContext(), promo);
        this.startPaywallSubscribe(contentAccessManager, subscriptionEventListener, source, isFromPullQuote, isPremiumContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The base helper returns true when the result belonged to the content-access flow; only
        // other results go to the default handling.
        if (!handleContentAccessFlowResult(contentAccessManager, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSignInClicked(String source) {
        this.startPaywallSignIn(source);
    }

    @Override
    public void contentAccessInitialized(boolean isInitialized) {
        //stubbing - no-op
    }

    @Override
    public void accessStateChanged() {
        //once a subscription is no longer purchasable, dismiss the meter snackbar
        if (!contentAccessManager.isSubscriptionPurchasable()) {
            hidePaywallMeterMessage(paywallMeterMessageView);
        }
        // The overlay is refreshed on every access change, whether or not the meter message was
        // hidden.
        refreshPaywall();
    }
}
