/*
 * Decides and shows what overlays a front screen. getFrontModalSessionCode picks at most one
 * launch modal from stored flags, permissions and the app config, and the show methods add that
 * modal's view or fragment. The rating prompts chain two snackbars in one container, record the
 * reader's answer in PreferencesManager, and report each step to an activity that listens for
 * snackbar state. The remaining helpers build text spans, filter branded content, start the
 * settings or topic screens, and convert between dp and pixels.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.activity.FeedbackSurveyActivity;
import com.alravik.android.news.ui.fragment.CaughtUpModalFragment;
import com.alravik.android.news.ui.view.AdFreeDialogView;
import com.alravik.android.news.ui.view.AdFreeModalView;
import com.alravik.android.news.ui.view.AdFreeToastView;
import com.alravik.android.news.ui.view.FrontSnackBar;
import com.alravik.android.news.ui.view.LocalTrialModalView;
import com.alravik.android.news.usertracking.RealmDb;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the fronts' screens: the launch modal of a session, the app rating snackbars,
 * feedback links, opinion styling, branded content and unit conversions.
 */
public class FrontUtils {

    /**
     * Codes returned by getFrontModalSessionCode; MODAL_NONE is -1 so it cannot collide with a
     * modal code.
     */
    static final int MODAL_AD_FREE = 0;
    static final int MODAL_LOCATION = 1;
    static final int MODAL_CAUGHT_UP = 2;
    static final int MODAL_LOCAL_FREE_TRIAL = 3;
    static final int MODAL_NONE = -1;

    // Launch modals
    // -------------

    /**
     * The ad-free offer is due when ad-free can be bought, the reader hasn't it, the prompts are
     * on and the offer hasn't been seen; never on the first launch.
     */
    public static boolean isAdFreeModalSession(Activity activity) {
        Context context = activity.getApplicationContext();
        ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(context);
        // The null check on the prompt config comes before arePromptsEnabled, so a missing config
        // counts as prompts off instead of failing.
        return AdFreeAccessUtility.isEnabled(context) && !AdFreeAccessUtility.doesAdFreedomRing(context)
                && config.getAdFreePromptConfig() != null && config.getAdFreePromptConfig().arePromptsEnabled()
                && !PreferencesManager.hasAdFreeModalBeenSeen(context)
                && PreferencesManager.getLaunchCounterAllTime(context) > 1;
    }

    /**
     * Which launch modal this session shows, at most one: the ad-free offer, the location
     * soft-ask, the caught-up digest, the local free trial, or none (-1), in that order.
     */
    public static int getFrontModalSessionCode(Activity activity) {
        Context context = activity.getApplicationContext();
        // The first check that holds wins, so a reader due the ad-free offer sees no location
        // soft-ask in the same session even when both apply.
        if (isAdFreeModalSession(activity)) {
            return MODAL_AD_FREE;
        }
        // The soft-ask appears only while location permission is missing and onboarding never
        // requested it; once that flag is set it is skipped.
        if (!PermissionsUtility.hasLocationPermissions(context)
                && !PreferencesManager.getOnBoardingLocationPermissionRequested(context)) {
            return MODAL_LOCATION;
        }
        // The caught-up digest depends on how many text articles RealmDb counts as viewed, judged
        // against the app config.
        if (!PreferencesManager.hasCaughtUpModalBeenSeen(context)
                && ApplicationConfiguration.getAppConfig(context).isCaughtUpConfigured(
                RealmDb.totalContentViewed(Integer.MAX_VALUE / 2, Content.ContentType.TEXT))) {
            return MODAL_CAUGHT_UP;
        }
        // The local trial is offered only when gated content is on, the reader lacks access, and
        // this modal hasn't been seen.
        if (ContentAccessUtility.isEnabled(context) && !ContentAccessUtility.hasAccess(context)
                && !PreferencesManager.hasLocalTrialModalBeenSeen(context)) {
            return MODAL_LOCAL_FREE_TRIAL;
        }
        return MODAL_NONE;
    }

    public static AdFreeModalView showAdFreeModal(Activity activity, ViewGroup rootView, AdFreeAccessHandler adFreeAccessHandler) {
        AdFreeModalView modal = new AdFreeModalView(activity);
        modal.setAdFreeAccessHandler(adFreeAccessHandler);
        // Added at full width and height so it covers the whole root view.
        rootView.addView(modal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return modal;
    }

    public static LocalTrialModalView showLocalFreeTrialModal(Activity activity, ViewGroup rootView,
                                                              LocalTrialModalView.FreeTrialClickListener listener) {
        LocalTrialModalView modal = new LocalTrialModalView(activity);
        modal.setFreeTrialClickListener(listener);
        rootView.addView(modal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Marked as seen as soon as it is added, so getFrontModalSessionCode won't choose it on a
        // later launch.
        PreferencesManager.setLocalTrialModalSeen(activity.getApplicationContext(), true);
        return modal;
    }

    public static void showCaughtUpModal(Activity activity) {
        CaughtUpModalFragment fragment = new CaughtUpModalFragment();
        // The listener is wired only when the activity implements the interface; otherwise the
        // fragment is shown without one.
        if (activity instanceof CaughtUpModalFragment.CaughtUpModalListener) {
            fragment.setListener((CaughtUpModalFragment.CaughtUpModalListener) activity);
        }
        fragment.show(activity.getFragmentManager(), CaughtUpModalFragment.class.getSimpleName());
    }

    public static AdFreeToastView showAdFreeToast(Activity activity, ViewGroup parent, AdFreeAccessHandler adFreeAccessHandler,
                                                  AdFreeDialogView.VisibilityCallback visibilityCallback, String contentType) {
        AdFreeToastView toast = new AdFreeToastView(activity);
        toast.setAdFreeAccessHandler(adFreeAccessHandler);
        toast.setContentType(contentType);
        toast.setAdFreeDialogVisibilityCallback(visibilityCallback);
        // Added with the parent's default layout parameters, unlike the full-screen modals.
        parent.addView(toast);
        return toast;
    }

    // App rating snackbars
    // --------------------

    private static void setSnackbarState(Activity activity, int state) {
        // Activities that don't listen for snackbar state are left alone, so the prompts work on
        // any activity.
        if (activity instanceof FrontSnackBar.SnackbarStateListener) {
            ((FrontSnackBar.SnackbarStateListener) activity).setState(state);
        }
    }

    /**
     * Due until the reader rates, leaves feedback or closes the prompt (AppUpdater may reset
     * both), and not on the launch that installed or upgraded the app.
     */
    private static boolean isRatingPromptDue(Context context) {
        // Example: a reader who closed the bar once has a dismissal count of 1, so the prompt
        // stays off; a launch count of 0 since the upgrade also keeps it off.
        return !PreferencesManager.hasRatedOrLeftFeedback(context)
                && PreferencesManager.getSnackbarDismissmalCount(context) <= 0
                && PreferencesManager.getLaunchCounterSinceUpgrade(context) > 0;
    }

    private static void countRatingDismissal(Context context) {
        // A negative stored count is treated as 0 before adding one, so after any close the count
        // is at least 1 and isRatingPromptDue turns false; for example, -3 becomes 1.
        PreferencesManager.setSnackbarDismissalCount(context, Math.max(0, PreferencesManager.getSnackbarDismissmalCount(context)) + 1);
    }

    /**
     * Each tab's set-up asks again: the bar replaces the one shown, in a container that
     * hideSnackbar may have faded out.
     */
    private static void showSnackBar(ViewGroup container, FrontSnackBar snackBar) {
        // Cancelling the running fade first keeps it from changing alpha or visibility after the
        // new bar is in.
        container.animate().cancel();
        container.removeAllViews();
        // Alpha and visibility are restored in case an earlier fade left the container transparent
        // or hidden.
        container.setAlpha(1f);
        container.setVisibility(View.VISIBLE);
        container.addView(snackBar);
    }

    /**
     * "Enjoying the app?", when due: yes leads to the store prompt, no to the feedback prompt,
     * closing it ends the prompts. Null when it isn't due.
     */
    public static FrontSnackBar displayRatingSnackBar(final ViewGroup container, final Activity activity) {
        if (!isRatingPromptDue(activity)) {
            return null;
        }
        final FrontSnackBar snackBar = new FrontSnackBar(activity);
        snackBar.setMessage(activity.getString(R.string.rating_prompt_message));
        // Yes and no only move on to the follow-up bar in the same container; neither records a
        // rating, so hasRatedOrLeftFeedback stays false until the follow-up is accepted.
        snackBar.setPositiveButton(activity.getString(R.string.rating_prompt_yes), v -> {
            AnalyticsUtility.trackAppRatingPrompt(AnalyticsUtility.YES, activity);
            snackBar.dismiss();
            setSnackbarState(activity, ActivityNavigation.PLAY_STORE_SNACKBAR_STATE);
            createSecondSnackBar(true, container, activity);
        });
        snackBar.setNegativeButton(activity.getString(R.string.rating_prompt_no), v -> {
            AnalyticsUtility.trackAppRatingPrompt(AnalyticsUtility.NO, activity);
            snackBar.dismiss();
            setSnackbarState(activity, ActivityNavigation.FEEDBACK_SNACKBAR_STATE);
            createSecondSnackBar(false, container, activity);
        });
        // Closing doesn't call dismiss here; it reports the dismissed state and bumps the
        // dismissal count, which ends the prompts.
        snackBar.setCloseListener(v -> {
            AnalyticsUtility.trackAppRatingPrompt(AnalyticsUtility.DISMISS, activity);
            setSnackbarState(activity, ActivityNavigation.DISMISSED_SNACKBAR_STATE);
            countRatingDismissal(activity);
        });
        showSnackBar(container, snackBar);
        return snackBar;
    }

    /**
     * The follow-up prompt: rate the app in the store, or tell us what to do better.
     */
    public static FrontSnackBar createSecondSnackBar(final boolean playStore, ViewGroup container, final Activity activity) {
        final FrontSnackBar snackBar = new FrontSnackBar(activity);
        snackBar.setMessage(activity.getString(playStore ? R.string.rating_store_message : R.string.rating_feedback_message));
        snackBar.setPositiveButton(activity.getString(R.string.rating_sure), v -> {
            AnalyticsUtility.trackAppRatingPrompt(playStore ? AnalyticsUtility.RATE : AnalyticsUtility.FEEDBACK, activity);
            snackBar.dismiss();
            setSnackbarState(activity, ActivityNavigation.DISMISSED_SNACKBAR_STATE);
            // Recorded before starting the store or survey, so the prompts stop even when no
            // activity can handle the intent.
            PreferencesManager.rateOrLeaveFeedback(activity, true);
            try {
                // The store opens through a market URI for this package; the feedback path opens
                // the survey screen with "front" as its location extra.
                activity.startActivity(playStore
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))
                        : new Intent(activity, FeedbackSurveyActivity.class).putExtra("FEEDBACK_LOCATION", "front"));
            } catch (ActivityNotFoundException e) {
                // no store on this device
            }
        });
        // Later leaves the rated flag and the dismissal count unchanged, so the first prompt is
        // due again at the next set-up.
        snackBar.setNegativeButton(activity.getString(R.string.rating_later), v -> {
            AnalyticsUtility.trackAppRatingPrompt(playStore ? AnalyticsUtility.RATE_REMIND : AnalyticsUtility.FEEDBACK_REMIND, activity);
            snackBar.dismiss();
            setSnackbarState(activity, ActivityNavigation.DISMISSED_SNACKBAR_STATE);
        });
        // Closing the follow-up counts as a dismissal, just like closing the first bar.
        snackBar.setCloseListener(v -> {
            AnalyticsUtility.trackAppRatingPrompt(AnalyticsUtility.NOACTION, activity);
            setSnackbarState(activity, ActivityNavigation.DISMISSED_SNACKBAR_STATE);
            countRatingDismissal(activity);
        });
        showSnackBar(container, snackBar);
        return snackBar;
    }

    // Text
    // ----

    /**
     * The text with "Settings" (where the feedback choices live) underlined.
     */
    public static Spannable getFeedbackSpannable(Context context, int textRes) {
        String text = context.getString(textRes);
        // Colour resource 0 means underline only.
        return getUnderlinedSpannable(context, text, context.getString(R.string.feedback_settings_link), 0);
    }

    /**
     * The text with its part `underlined` underlined, and coloured when a colour is given.
     */
    public static Spannable getUnderlinedSpannable(Context context, String text, String underlined, int colorRes) {
        SpannableString spannable = new SpannableString(text);
        // Only the first occurrence is marked; when the part is null or absent the text comes back
        // unstyled. Example: text "Open Settings" with part "Settings" gives start 5 and end 13.
        int start = underlined == null ? -1 : text.indexOf(underlined);
        if (start >= 0) {
            int end = start + underlined.length();
            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (colorRes != 0) {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Opinion pieces carry a hat that starts with "Opinion".
     */
    public static boolean showOpinionBackgroundColor(Context context, String hat) {
        // Trimmed and lowercased with Locale.US, so " OPINION: ..." matches and locale rules such
        // as the Turkish dotless i can't break the comparison.
        return hat != null && hat.trim().toLowerCase(Locale.US).startsWith("opinion");
    }

    public static List<Content> filterBrandedContent(List<Content> contents) {
        // Always a new list: the input is never changed, and null input gives an empty list.
        List<Content> filtered = new ArrayList<>();
        if (contents != null) {
            for (Content content : contents) {
                if (!Utils.isBrandedContent(content)) {
                    filtered.add(content);
                }
            }
        }
        return filtered;
    }

    // Navigation
    // ----------

    public static void launchSettingsFromAssetFeedback(Context context) {
        // NEW_TASK lets a non-activity context start it, CLEAR_TOP reuses an existing navigation
        // activity by clearing those above it, and the extra names settings as the target.
        Intent intent = new Intent(context, ActivityNavigation.class)
                .putExtra("FRONT_TARGET", "settings")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openTopicFront(Context context, SuggestedTopic topic, int siteId) {
        context.startActivity(ActivityTopic.getTopicTagIntent(context, topic.getId(), topic.getDisplayName()));
    }

    // Units
    // -----

    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.625 is 42.0 px, which rounds to 42.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(Context context, int px) {
        // Dividing by the float density gives a float before rounding: 45 px at density 2.0 is
        // 22.5, which rounds to 23.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
