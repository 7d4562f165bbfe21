/*
 * Hosts the content-access flows (login, access required, account creation, digital account
 * activation) inside a single WebView driven by a ContentAccessManager. The static factories put a
 * UiType under UI_TYPE_TAG, and for the front-content variant they also add the originating
 * content and its position. onCreate chooses the manager and starts the matching flow with a
 * weakly held SubscriptionEventListenerImpl. That listener reacts to subscription, login and error
 * events. The result defaults to RESULT_CANCELED and becomes RESULT_OK, echoing the content and
 * position back, when the user subscribes or the access state changes.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.FragmentDialogError;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.SubscriptionAccessManager;

import java.lang.ref.WeakReference;

public class ActivitySam extends BaseActivity {
    private static String LOG_TAG = ActivitySam.class.getSimpleName();

    /**
     * Ui types supported by this activity.
     */
    private enum UiType {
        LOGIN,
        STANDALONE_ACCESS_REQUIRED,
        ACCOUNT_CREATION,
        ACTIVATE_DIGITAL_ACCOUNT
    }

    /**
     * If upButtonEnabled is false, don't allow up behavior
     */
    public boolean upButtonEnabled = true;
    /**
     * A fixed key built from the class name plus LOGIN's ordinal, 0; it is the same for every UI
     * type, and the UiType itself is stored as the value.
     */
    public static final String UI_TYPE_TAG = ActivitySam.class.getName() + UiType.LOGIN.ordinal();

    // origin content and position, returned with the result once access changes
    public static final String CONTENT = "CONTENT";
    public static final String CONTENT_POSITION = "CONTENT_POSITION";
    private Content content = null;
    /**
     * -1 means no position was supplied; it is echoed back unchanged in the result.
     */
    private int contentPosition = -1;

    private ContentAccessManager contentAccessManager;
    private SubscriptionEventListenerImpl camEventListener;
    private WebView webViewSam;

    public static Intent getLoginIntent(Context context) {
        return getIntent(context, UiType.LOGIN);
    }

    public static Intent getStandaloneAccessIntent(Context context) {
        return getIntent(context, UiType.STANDALONE_ACCESS_REQUIRED);
    }

    public static Intent getAccountCreationIntent(Context context) {
        return getIntent(context, UiType.ACCOUNT_CREATION);
    }

    public static Intent getAccountActivationIntent(Context context) {
        return getIntent(context, UiType.ACTIVATE_DIGITAL_ACCOUNT);
    }

    public static Intent getFrontContentAccessIntent(Context context, Content content, int contentPos) {
        Intent i = getIntent(context, UiType.STANDALONE_ACCESS_REQUIRED);
        i.putExtra(ActivitySam.CONTENT, content);
        i.putExtra(ActivitySam.CONTENT_POSITION, contentPos);
        return i;
    }

    /**
     * Uses the application context so the intent does not hold a reference to the caller.
     */
    private static Intent getIntent(Context context, UiType uiType) {
        Intent intent = new Intent(context.getApplicationContext(), ActivitySam.class);
        intent.putExtra(UI_TYPE_TAG, uiType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any exit before a success callback reports the flow as cancelled.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.ff__default);

        // WebView remote debugging is switched on only for debuggable builds on KitKat or newer,
        // the first API level with this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webViewSam = (WebView) findViewById(R.id.ff__webview);

        contentAccessManager = ContentAccessUtility.getInstance(getApplicationContext());
        // Users eligible for retargeting get a manager built for the retarget SKU; everyone else
        // gets the default instance.
        if (ContentAccessUtility.isEligibleForRetarget(this)) {
            contentAccessManager = ContentAccessUtility.getReTargetInstance(getApplicationContext(),
                    ContentAccessUtility.getRetargetSku(this).getSku());
        } else {
            contentAccessManager = ContentAccessUtility.getInstance(getApplicationContext());
        }

        camEventListener = new SubscriptionEventListenerImpl(this);

        Bundle extras = getIntent().getExtras();
        // Both values are missing for every factory except getFrontContentAccessIntent, leaving
        // content null and the position at -1.
        content = (Content) extras.get(CONTENT);
        contentPosition = extras.getInt(CONTENT_POSITION, -1);
        UiType local_uiType = (UiType) getIntent().getSerializableExtra(UI_TYPE_TAG);
        // The default case also handles STANDALONE_ACCESS_REQUIRED. Only account creation disables
        // the up button, so the user cannot leave that flow partway through with up.
        switch (local_uiType) {
            case LOGIN:
                contentAccessManager.startLoginFlow(webViewSam, camEventListener);
                setUpButtonEnabled(true);
                break;
            case ACCOUNT_CREATION:
                contentAccessManager.startAccountCreationFlow(webViewSam, camEventListener);
                setUpButtonEnabled(false);
                break;
            case ACTIVATE_DIGITAL_ACCOUNT:
                contentAccessManager.startActiviteDigitalAccessFlow(webViewSam, camEventListener);
                setUpButtonEnabled(true);
                break;
            default:
                contentAccessManager.startStandAloneAccessRequiredFlow(webViewSam, camEventListener);
                setUpButtonEnabled(true);
                break;
        }


    }

    /**
     * action coordinator for error
     * override in child class if buttons are to perform different actions
     *
     * @param whichButton
     */
    @Override
    public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType whichButton) {
        // Retry asks the manager to recover the flow; any other button closes the screen with
        // whatever result has been set so far.
        if (whichButton == ErrorMessageUtility.ButtonType.RETRY) {
            contentAccessManager.recoverFromNetworkRelatedError(camEventListener);
        } else {
            finish();
        }
    }

    private void displayFailOpenDialog() {
        // Any dialog already showing is dismissed first, so only one error dialog is on screen at
        // a time.
        dismissErrorDialog();
        int stringResId = R.string.error_message_fail_open;
        errorDialogFragment = FragmentDialogError.newInstance(stringResId, true, false, false, false);
        errorDialogFragment.show(getFragmentManager(), StringTags.DIALOG_FRAGMENT);
    }

    private void setUpButtonEnabled(boolean enabled) {
        // Stored so that onUpCustom can ignore up presses even when no action bar exists to hide
        // the arrow.
        upButtonEnabled = enabled;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Give contentAccessManager a chance to respond to this result before BaseActivity can handle it
        if (!contentAccessManager.handleSubscribeFlowComplete(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.CUSTOM;
    }

    @Override
    protected void onUpCustom() {
        if (upButtonEnabled) {
            finish();
        }
    }

    @Override
    public boolean onBackPressedAndHandled() {
        if (!super.onBackPressedAndHandled()) {
            if (!contentAccessManager.handleBack()) {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the manager when the activity goes away, after the base class has torn down.
        contentAccessManager.dispose(getApplicationContext());
    }

    /**
     * Every callback first takes the activity from the weak reference and does nothing if it has
     * been collected, so late flow events cannot touch a destroyed screen.
     */
    public static class SubscriptionEventListenerImpl implements SubscriptionAccessManager.SubscriptionEventListener {
        WeakReference<ActivitySam> activityWeakReference;

        public SubscriptionEventListenerImpl(ActivitySam activity) {
            activityWeakReference = new WeakReference<ActivitySam>(activity);
        }

        @Override
        public void userSubscribed() {
            ActivitySam activity = activityWeakReference.get();

            if (null != activity) {
                AnalyticsUtility.trackSubscribeSuccess(activity);
                // With origin content, the result returns it and its position so the caller can
                // reopen that item; otherwise a bare RESULT_OK is sent.
                if (activity.content != null) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(ActivitySam.CONTENT, activity.content);
                    returnIntent.putExtra(ActivitySam.CONTENT_POSITION, activity.contentPosition);
                    activity.setResult(RESULT_OK, returnIntent);
                } else {
                    activity.setResult(RESULT_OK);
                }

                // A subscriber who is not logged in is sent into account creation with up
                // disabled, and the activity stays open. Only a logged-in user finishes here.
                if (!activity.contentAccessManager.isLoggedIn()) {
                    activity.contentAccessManager.startAccountCreationFlow(activity.webViewSam, this);
                    activity.setUpButtonEnabled(false);
                } else {
                    activity.finish();
                }
            }
        }

        @Override
        public void subscriptionPurchasableStateChanged() {
        }

        @Override
        public void userSubscriptionFailedSoFailOpen() {
            ActivitySam activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            AnalyticsUtility.trackSubscribeFailed(activity);
            activity.displayFailOpenDialog();
        }

        @Override
        public void userLoggedIn(String sgLinkId) {
            ActivitySam activity = activityWeakReference.get();

            if (null != activity) {
                AnalyticsUtility.trackSignInSuccess(sgLinkId, activity);
            }
        }

        @Override
        public void accountCreatedAndUserLoggedIn(String newSGLinkId) {
            ActivitySam activity = activityWeakReference.get();
            if (null != activity) {
                AnalyticsUtility.trackAccountCreated(newSGLinkId);
            }
        }

        @Override
        public void subscriptionFlowRequested() {
            ActivitySam activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            // The subscribe flow is started against the activity and reports back through this
            // same listener.
            activity.contentAccessManager.startSubscribeFlow(activity, this,false);
        }

        @Override
        public void onError(Exception e) {
            ActivitySam activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            // A non-null exception is shown with its details; a null one falls back to the generic
            // fail-open message.
            if (e != null) {
                activity.showErrorDialogWithException(e, true, false, true,false);
            } else {
                activity.displayFailOpenDialog();
            }
        }

        @Override
        public void accessStateUpdated(boolean haveAccess) {
            ActivitySam activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            // haveAccess is not read here; RESULT_OK, with the origin content when there is any,
            // is set and the screen closes either way.
            if (activity.content != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(ActivitySam.CONTENT, activity.content);
                returnIntent.putExtra(ActivitySam.CONTENT_POSITION, activity.contentPosition);
                activity.setResult(RESULT_OK, returnIntent);
            } else {
                activity.setResult(RESULT_OK);
            }
            activity.finish();
        }

        @Override
        public void initComplete(boolean succeeded) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown on this screen.
        return false;
    }
}
