/*
 * Defines the reusable paywall card: a data-binding layout bound to a ViewModel, plus an
 * InteractionHandler that receives subscribe and sign-in taps. ViewModel.Mapper turns
 * FireflyConfig text, the user's login and subscription flags and an entry-point key into display
 * strings, visibility flags and paddings. Callers map a model, pass it to setData, set a handler,
 * and call updateData when login or subscription changes. The ANALYTICS_FROM_ constants name where
 * the paywall was shown and travel as analytics keys or as the from argument of handler calls.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alravik.android.news.R;
import com.alravik.android.news.databinding.PaywallViewBinding;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.Html;

public class PaywallView extends FrameLayout {

    public static final String ANALYTICS_FROM_SETTINGS = "settings";
    public static final String ANALYTICS_FROM_METER_TOAST = "metertoast";
    public static final String ANALYTICS_FROM_MENU = "freearticlemenuitem";
    public static final String ANALYTICS_FROM_NAVIGATION = "navigationdrawer";
    public static final String ANALYTICS_FROM_BLOCKING = "articlesnippet";
    public static final String ANALYTICS_FROM_APPENDED = "freearticlepromocard";
    public static final String ANALYTICS_FROM_RETARGET_DIALOG = "abandondialog";

    /**
     * Character cap that PaywallViewBlocking applies to its plain-text teaser paragraph.
     */
    public static final int MAX_HIDDEN_PARAGRAPH_CHAR_LIMIT = 100;

    private PaywallViewBinding binding;

    /**
     * Plain holder read by the binding layout. Everything except the defaults is filled by Mapper.
     */
    public static class ViewModel {
        public boolean isModalPaywall;
        public CharSequence title;
        public CharSequence body;
        public CharSequence signin;
        public CharSequence subscribe;
        public boolean isSignInPromptVisible = false;
        public boolean isLoggedIn = false;
        public boolean isSubscribed = false;
        public String analyticsKey = "";
        public boolean isPopupNeeded = false;
        public boolean isPaywallEnabled = false;

        public int verticalPadding;
        public int titleHorizantalPadding;
        public int bodyHorizontalPadding;

        public static class Mapper {

            /**
             * Short overload that fixes isSubscribed, isPopupNeeded and isMeteredCase to false.
             */
            public static ViewModel map(FireflyConfig fireFlyConfig, boolean isLoggedIn, String analyticsKey,
                                        boolean isAppended, boolean isPremium, Context context) {
                return map(fireFlyConfig, isLoggedIn, false, analyticsKey, false, isAppended, false, isPremium,
                        context);
            }

            public static ViewModel map(FireflyConfig config, boolean isLoggedIn, boolean isSubscribed, String analyticsKey,
                                        boolean isPopupNeeded, boolean isAppended, boolean isMeteredCase,
                                        boolean isPremium, Context context) {
                ViewModel viewModel = new ViewModel();
                // Retarget eligibility is read once and picks the title and subscribe variants in
                // both the premium and regular branches.
                boolean isEligibleForRetarget = ContentAccessUtility.isEligibleForRetarget(context);
                if (isPremium) {
                    String strTitle;
                    if (!isEligibleForRetarget) {
                        strTitle = config.getPremiumPaywallTextTitle();
                    } else {
                        strTitle = config.getReTargetPremiumPaywallTextTitle();
                    }
                    String strBody = config.getPremiumPaywallTextBody();
                    String strSubscribe;
                    if (!isEligibleForRetarget) {
                        strSubscribe = config.getPremiumPaywallTextSubscribe();
                    } else {
                        strSubscribe = config.getReTargetPremiumPaywallTextSubscribe();
                    }

                    String strSignin = config.getPremiumPaywallTextSignIn();
                    // The fallback is all-or-nothing: if any one of the four configured premium
                    // strings is empty, all four come from string resources. The appended title
                    // below is still taken from config either way.
                    if (strTitle.isEmpty() || strBody.isEmpty() || strSubscribe.isEmpty() || strSignin.isEmpty()) {
                        strTitle = context.getString(R.string.premiumPaywallTextTitle);
                        strBody = context.getString(R.string.premiumPaywallTextBody);
                        strSubscribe = context.getString(R.string.premiumPaywallTextSubscribe);
                        strSignin = context.getString(R.string.premiumPaywallTextSignIn);
                    }
                    viewModel.title = Html.fromHtml(isAppended ?
                            config.getPremiumPaywallTextTitleAppended() : strTitle, 63);
                    viewModel.body = Html.fromHtml(strBody, 63);
                    viewModel.subscribe = Html.fromHtml(strSubscribe, 63);
                    viewModel.signin = Html.fromHtml(strSignin, 63);
                } else {
                    // There are four title choices, appended or not crossed with retarget or not.
                    // Body and sign-in text have no retarget variant.
                    viewModel.title = Html.fromHtml(isAppended ? (!isEligibleForRetarget ? config.getPaywallTextTitleAppended() :
                            config.getReTargetPaywallTextTitleAppended()) :
                            (!isEligibleForRetarget ? config.getPaywallTextTitle() :
                                    config.getReTargetPaywallTextTitle()), 63);
                    viewModel.body = Html.fromHtml(config.getPaywallTextBody(), 63);
                    viewModel.subscribe = Html.fromHtml((!isEligibleForRetarget) ? config.getPaywallTextSubscribe() :
                            config.getReTargetpaywallTextSubscribe(), 63);
                    viewModel.signin = Html.fromHtml(config.getPaywallTextSignIn(), 63);
                }
                viewModel.isLoggedIn = isLoggedIn;
                viewModel.isSubscribed = isSubscribed;
                // The sign-in prompt shows only when the user is neither logged in nor subscribed;
                // for example, a logged-in user who is not subscribed does not see it.
                viewModel.isSignInPromptVisible = !isLoggedIn && !isSubscribed;
                viewModel.analyticsKey = analyticsKey;
                viewModel.isPopupNeeded = isPopupNeeded;
                // The paywall is enabled only when Firefly is on, the paywall type is not NONE,
                // and the user is not both logged in and subscribed. With isLoggedIn true and
                // isSubscribed false, it stays enabled.
                viewModel.isPaywallEnabled = !config.isFireflyDisabled()
                        && config.getPaywallType() != FireflyConfig.PayWallType.NONE && (!isLoggedIn || !isSubscribed);

                // Appended cards are never modal, whatever the config says.
                viewModel.isModalPaywall = !isAppended && config.isPremiumPaywallBlockerModalEnabled();

                Resources resources = context.getResources();
                // getDimension returns pixels as a float and the cast truncates, so 16.5 becomes
                // 16. Modal cards use their own vertical padding dimension.
                viewModel.verticalPadding = (int) resources.getDimension(viewModel.isModalPaywall ?
                        R.dimen.paywall_modal_padding_v : R.dimen.paywall_padding_v);
                viewModel.titleHorizantalPadding = (int) resources.getDimension(R.dimen.paywall_title_padding_h);
                viewModel.bodyHorizontalPadding = (int) resources.getDimension(R.dimen.paywall_body_padding_h);
                return viewModel;
            }
        }
    }

    public interface InteractionHandler {
        void onSubscribeClicked(String from, boolean forceLogin);
        void onSignInClicked(String from);
    }


    public PaywallView(Context context) {
        super(context);
        init();
    }

    public PaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaywallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PaywallView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        binding = PaywallViewBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // Requests full width and content height for the card.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(ViewModel viewModel) {
        binding.setPaywallViewModel(viewModel);
    }

    /**
     * Changes only isLoggedIn and isSubscribed on the model already bound, then rebinds it so the
     * layout reads the new values. setData must have run first, since the bound model is read
     * here. The other flags keep what Mapper derived.
     */
    public void updateData(boolean isLoggedIn, boolean isSubscribed) {
        ViewModel viewModel = binding.getPaywallViewModel();
        viewModel.isLoggedIn = isLoggedIn;
        viewModel.isSubscribed = isSubscribed;
        binding.setPaywallViewModel(viewModel);
    }

    public void setInteractionHandler(final InteractionHandler interactionHandler) {
        binding.setInteractionHandler(interactionHandler);
    }
}
