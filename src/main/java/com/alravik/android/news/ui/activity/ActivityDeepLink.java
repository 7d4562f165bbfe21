package com.alravik.android.news.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.ShortUrlUtil;

import java.lang.ref.WeakReference;

/**
 * The entry point for opening deep and short links.  This Activity functions as a filter to:
 * 1. decode short urls, and
 * 2. translate any save URLs to equivalent launch intents for the same application
 */
public class ActivityDeepLink extends BaseActivity {
    public static final String PREFIX = "appindexing";
    private static final String SHORT_HOSTNAME = "shortlink.example";

    /**
     * Holds the activity weakly, so a result that arrives after the activity is gone is dropped
     * instead of keeping it alive.
     */
    static private class DereferenceListener implements DeepLinkUtilities.ResponseListener {

        WeakReference<ActivityDeepLink> ref;

        DereferenceListener(ActivityDeepLink activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onIntentDetermined(Intent intent) {
            ActivityDeepLink ref = this.ref.get();

            if (ref != null) {
                ref.launchDeepLinkIntent(intent);
            }
        }

        @Override
        public void onError(Exception exception) {
            ActivityDeepLink ref = this.ref.get();

            if (ref != null) {
                ref.handleError(exception);
            }
        }
    }

    // ShortUrlHandler is stateless in that its methods are tasked with performing actions.  Thus,
    // we need to use a WeakReference to ensure we can prune it if its Activity dies.
    static private class ShortUrlActivityHandler implements ShortUrlUtil.ShortUrlHandler {

        WeakReference<ActivityDeepLink> ref;

        ShortUrlActivityHandler(ActivityDeepLink activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleUrl(String destination) {
            ActivityDeepLink ref = this.ref.get();

            if (ref == null) {
                return; // too late to report since we've lost the Activity
            }

            // The decoded destination is resolved the same way as a link that was not shortened.
            DeepLinkUtilities.determineIntent(ref.getApplicationContext(), destination, new DereferenceListener(this.ref.get()));
        }

        @Override
        public void handleError(Exception exception) {
            ActivityDeepLink ref = this.ref.get();

            if (ref == null) {
                return; // too late to report since we've lost the Activity
            }

            ref.handleError(exception);
        }

        @Override
        public String getUrl() {
            ActivityDeepLink ref = this.ref.get();
            // Returns null once the activity has been collected.
            return ref == null ? null : ref.url;
        }
    }

    private String url;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Kept in a field so launchDeepLinkIntent can attach it as an extra. A new intent
        // overwrites it.
        url = intent.getDataString();


        if (url == null) {
            handleError(new Exception("null url"));
        } else {
            // Called before either resolution path starts.
            ensureRemoteConfigLoaded(this);


            // short URLs are decoded first; everything else is resolved as a deep link directly
            if (SHORT_HOSTNAME != null && !url.startsWith("android-app://") && !url.startsWith("applink://") && url.contains(SHORT_HOSTNAME)) {
                ShortUrlUtil.decodeShortUrl(url, new ShortUrlActivityHandler(this));
            } else {
                // resolve target immediately
                DeepLinkUtilities.determineIntent(this.getApplicationContext(), url, new DereferenceListener(this));
            }
        }
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    @Override
    public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType buttonType) {
        // Any button on the error dialog ends this activity. There is no retry from here.
        finish();
        super.errorDialogFragmentButtonClicked(buttonType);
    }

    private void launchDeepLinkIntent(Intent intent) {
        // The target receives the original link string, not the decoded one.
        intent.putExtra(StringTags.DEEP_LINK, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Set before startActivity so the flag is already in place when the target starts.
        DeepLinkUtilities.setFromDeepLink(true);
        this.startActivity(intent);
        // Finished so this filtering activity does not stay on the back stack behind the target.
        finish();
    }

    private void handleError(Exception exception) {
        showErrorDialogWithException(exception);
    }
}
