/*
 * Read-only, serializable view of paywall and subscription settings: meter counts and timers,
 * modal and toast texts, standard, premium and re-target paywall texts, support contacts and
 * purchase-tracking options. PayWallType turns a configuration string into one of four paywall
 * modes.
 */
package com.alravik.android.news.entities;

import java.io.Serializable;

public interface FireflyConfig extends Serializable {
    String getFireflyMarketId();
    String getFireflyPublicationCode();
    String getFireflyUnitNumber();
    boolean isModalEnabled();
    int getPaywallMeterCadence();
    int getMaxMeteredContentViewCount();
    int getPaywallMeterDismissTimer();
    String getModalDescription();
    String getModalNegativeButton();
    String getModalPositiveButton();
    String getModalTitle();
    String getModalButtonSubText();
    String getSubscriptionPrice();
    int getPaywallCharacterCount();
    PayWallType getPaywallType();
    String getPaywallTextTitle();
    String getPaywallTextTitleAppended();
    String getPaywallTextSubscribe();
    String getPaywallTextSignIn();
    String getPaywallMeterToastSubscribeButtonText();
    String getPaywallMeterToastText();
    String getPaywallMeterPenultimateToastText();
    String getPaywallMeterUltimateToastText();
    String getPaywallMeterModalTitle();
    String getPaywallMeterModalDescription();
    String getPaywallMeterModalPositiveBtn();
    String getPaywallMeterModalNegativeBtn();
    int getPaywallShowModalAtContentViewsCount();
    String getPaywallTextBody();
    String getPaywallAlertMessage();
    String getPaywallAlertButtonOk();
    int getNumberOfVisibleParagraphs();
    boolean isPremiumPaywallEnabled();
    String getPremiumPaywallTextTitle();
    String getPremiumPaywallTextTitleAppended();
    String getPremiumPaywallTextBody();
    String getPremiumPaywallTextSubscribe();
    String getPremiumPaywallTextSignIn();
    String getSupportPhone();
    String getSupportEmail();
    /**
     * Boxed, unlike the other flags, so implementations can return null, and auto-unboxing a null
     * result throws NullPointerException.
     */
    Boolean isPremiumPaywallBlockerModalEnabled();
    String getReTargetModalTitle();
    String getReTargetModalDescription();
    String getReTargetModalPositiveButton();
    String getReTargetPaywallTextTitle();
    String getReTargetPaywallTextTitleAppended();
    String getReTargetPaywallMeterModalDescription();
    String getReTargetPaywallMeterModalPositiveBtn();
    String getReTargetPaywallMeterToastSubscribeButtonText();
    String getReTargetpaywallTextSubscribe();
    String getReTargetPremiumPaywallTextTitle();
    String getReTargetPremiumPaywallTextSubscribe();
    boolean getIabPurchaseTrackingApiCallsEnabled();
    String getIabPurchaseTrackingApiUrl();

    boolean isFireflyDisabled();

    public enum PayWallType {
        FRONT, ASSET, METER, NONE;

        /**
         * Matches "asset", "front" and "meter" ignoring case; any other text, including an empty
         * string, yields NONE, and a null argument throws NullPointerException because
         * equalsIgnoreCase is called on it. For example, "Meter" gives METER and "premium" gives
         * NONE.
         */
        public static PayWallType fromString(String str) {

            PayWallType retVal = NONE;

            if (str.equalsIgnoreCase("asset")) {
                retVal = ASSET;
            } else if (str.equalsIgnoreCase("front")) {
                retVal = FRONT;
            } else if (str.equalsIgnoreCase("meter")) {
                retVal = METER;
            }
            return retVal;

        }
    }

}
