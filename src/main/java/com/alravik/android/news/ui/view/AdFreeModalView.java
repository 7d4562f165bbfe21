/*
 * Full-screen ad-free promotion overlay that inflates its layout and fills the header, bullets,
 * footer and buttons from the app's prompt configuration. The positive button starts the
 * subscription flow through the host activity, which must implement the subscription-manager
 * provider interface. The negative button fades the view out and removes it from its parent. Both
 * buttons record an analytics action and mark the modal as seen in preferences. Subclasses
 * override init, the text setup and the button handlers, and init runs from the constructor.
 */
package com.alravik.android.news.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.AdFreeModalConfig;
import com.alravik.android.news.entities.AdFreePromptConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.nav.SettingsView;
import com.alravik.android.news.utils.AdFreeAccessHandler;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.news.local.contentaccess.AdFreeSubscriptionManager;

public class AdFreeModalView extends FrameLayout {

    private static String ANALYTICS_FREE_TRIAL_STATUS = "startfreetrial";
    private static String ANALYTICS_NOT_NOW_STATUS = "notnow";
    public static final String ANALYTICS_SERVED_STATUS = "served";
    protected TextView header;
    protected TextView description;
    protected TextView bullets;
    protected TextView footer;
    protected TextView subtext;
    protected Button positiveButton;
    protected Button negativeButton;
    /**
     * Optional override for the handler passed to the subscription flow. When it is null, the host
     * activity's handler is used instead.
     */
    protected AdFreeAccessHandler adFreeAccessHandler;

    public AdFreeModalView(final Context context) {
        this(context, null);
    }

    public AdFreeModalView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdFreeModalView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because init is called from the constructor, an overriding init runs before the
        // subclass's own constructor body and field initializers.
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.ad_free_modal_view, this, true);

        header = (TextView) findViewById(R.id.ad_free_modal_header);
        description = (TextView) findViewById(R.id.ad_free_modal_description);
        bullets = (TextView) findViewById(R.id.ad_free_modal_bullets);
        footer = (TextView) findViewById(R.id.ad_free_modal_footer);
        subtext = (TextView) findViewById(R.id.ad_free_modal_sub_text);
        positiveButton = (Button) findViewById(R.id.ad_free_modal_positive_button);
        negativeButton = (Button) findViewById(R.id.ad_free_modal_negative_button);

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFreeTrialPressed();
            }
        });

        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelPressed();
            }
        });

        setConsumeAllTouchEvents();
        setTextFromConfig();
    }

    private void setConsumeAllTouchEvents() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the overlay's background, so
                // taps there do not pass through to views beneath it.
                return true;
            }
        });
    }

    protected void onFreeTrialPressed() {
        // The flow starts first, then the tap is logged and acknowledged. The modal is therefore
        // marked as seen even when there is no subscription manager and nothing launches.
        startSubscribeFlow();
        AnalyticsUtility.trackAdFreeModalAction(getContext(), ANALYTICS_FREE_TRIAL_STATUS);
        setAdFreeModalAcknowledged();
    }

    protected void startSubscribeFlow() {
        // The context must be an Activity that implements the provider interface. Any other
        // context fails the cast here, and again at the startSubscribeFlow call.
        AdFreeSubscriptionManager adFreeSubscriptionManager = ((SettingsView.AdFreeSubscriptionManagerProvider) getContext())
                .getAdFreeSubscriptionManager();
        AdFreeAccessHandler adFreeAccessHandler = this.adFreeAccessHandler;
        // A handler set through setAdFreeAccessHandler takes precedence. Otherwise the provider's
        // handler is fetched on each call.
        if (adFreeAccessHandler == null) {
            adFreeAccessHandler = ((SettingsView.AdFreeSubscriptionManagerProvider) getContext()).getAdFreeAccessHandler();
        }
        // With no subscription manager, the tap does nothing beyond the caller's analytics and
        // preference updates.
        if (adFreeSubscriptionManager != null) {
            adFreeSubscriptionManager.startSubscribeFlow((Activity) getContext(), adFreeAccessHandler, false);
        }
    }

    protected void onCancelPressed() {
        AnalyticsUtility.trackAdFreeModalAction(getContext(), ANALYTICS_NOT_NOW_STATUS);
        // The preferences are written before the fade starts, so the modal counts as acknowledged
        // even if the animation never completes.
        setAdFreeModalAcknowledged();
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The view may already be detached when the animation ends, so removal only
                // happens while it still has a parent.
                if (getParent() != null) {
                    ((ViewGroup) AdFreeModalView.this.getParent()).removeView(AdFreeModalView.this);
                }
                // With night mode enabled, the activity is recreated after the modal is removed,
                // which rebuilds its views.
                if (PreferencesManager.getNightModeEnabled(getContext())) {
                    ((Activity) getContext()).recreate();
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        startAnimation(anim);
    }

    protected void setTextFromConfig() {
        AdFreePromptConfig adFreePromptConfig = ApplicationConfiguration.getAppConfig(getContext()).getAdFreePromptConfig();
        AdFreeModalConfig config = adFreePromptConfig.getAdFreeModalConfig();

        boolean isEligibleForRetarget = AdFreeAccessUtility.isEligibleForRetarget(getContext());
        // Retarget users get a separate modal config. The same flag also chooses the footer text
        // below.
        if (isEligibleForRetarget) {
            config = adFreePromptConfig.getReTargetAdFreeModalConfig();
        }

        String textToDisplay;
        String modalBullets = config.getModalBullets();
        boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);
        // Tablets show the bullets on one line by replacing each newline with six spaces, so "•
        // Fast\n• Quiet" becomes "• Fast      • Quiet".
        if (isTablet) {
            textToDisplay = modalBullets.replaceAll("\n", "      ");
        } else {
            textToDisplay = modalBullets;
        }

        header.setText(config.getModalTitle());
        description.setText(config.getModalDescription());
        bullets.setText(colorBulletPoints(textToDisplay));
        // Retarget users see the config's footer text, and everyone else sees the configured
        // price.
        footer.setText(isEligibleForRetarget ? config.getFooterDescription() : adFreePromptConfig.getPrice());
        positiveButton.setText(config.getModalPositiveButtonText());
        negativeButton.setText(config.getModalNegativeButtonText());
        subtext.setText(config.getModalSubText());
    }

    /**
     * Scans the text one char at a time and colors each bullet character (U+2022) on its own. For
     * example, "• A\n• B" gets spans at indices 0 and 4. Text with no bullets comes back unstyled.
     */
    protected Spannable colorBulletPoints(String text) {
        Spannable spannable = new SpannableString(text);
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '\u2022') {
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.usat_blue)), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Stops the modal from being flagged for display again, records it as seen and resets the
     * count of launches since the last ad-free message.
     */
    private void setAdFreeModalAcknowledged() {
        PreferencesManager.setAdFreeModalToDisplay(getContext(), false);
        PreferencesManager.setAdFreeModalSeen(getContext(), true);
        PreferencesManager.resetLaunchCountSinceAdFreeMessage(getContext());
    }


    /**
     * Only takes effect if set before a button tap, since it is read only when the subscription
     * flow starts.
     */
    public void setAdFreeAccessHandler(AdFreeAccessHandler adFreeAccessHandler) {
        this.adFreeAccessHandler = adFreeAccessHandler;
    }
}
