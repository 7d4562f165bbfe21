/*
 * Stores the paywall, meter, modal and subscription settings that Jackson fills from JSON; after
 * parsing, each getter just returns its field, and nothing here validates the values or relates
 * them to each other. Fields bound directly by @JsonProperty keep their initial value when the key
 * is absent: null for strings, 0 for ints, false for booleans, unless the declaration gives
 * another. The paywall type is the exception: its field carries no annotation, so Jackson routes
 * the raw string through the annotated setter, which converts it with PayWallType.fromString.
 * Unlike ForceUpgradeConfigImpl there is no transform step, so no key is required.
 */
package com.alravik.android.news.impl;

import com.alravik.android.news.entities.FireflyConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The paywall and subscription settings of the app config's firefly section, read by Jackson.
 * Keys are the getters' property names; paywallType is one of "front", "asset", "meter".
 */
public class FireflyConfigImpl implements FireflyConfig {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null if the config omits it, since no default or check applies to the identifier
     * strings.
     */
    @JsonProperty("fireflyMarketId")
    private String fireflyMarketId;
    @JsonProperty("fireflyPublicationCode")
    private String fireflyPublicationCode;
    @JsonProperty("fireflyUnitNumber")
    private String fireflyUnitNumber;
    /**
     * Absent, this is false, so isModalEnabled reports false unless the config turns it on.
     */
    @JsonProperty("modalEnabled")
    private boolean modalEnabled;
    /**
     * The meter counts and the timer are plain ints left at 0 when absent. They are not checked
     * against each other, so a cadence larger than the maximum count, for example, is passed on as
     * given.
     */
    @JsonProperty("paywallMeterCadence")
    private int paywallMeterCadence;
    @JsonProperty("maxMeteredContentViewCount")
    private int maxMeteredContentViewCount;
    @JsonProperty("paywallMeterDismissTimer")
    private int paywallMeterDismissTimer;
    /**
     * The modal texts are null when absent, not empty, so readers that show them must handle null.
     */
    @JsonProperty("modalDescription")
    private String modalDescription;
    @JsonProperty("modalNegativeButton")
    private String modalNegativeButton;
    @JsonProperty("modalPositiveButton")
    private String modalPositiveButton;
    @JsonProperty("modalTitle")
    private String modalTitle;
    @JsonProperty("modalButtonSubText")
    private String modalButtonSubText;
    @JsonProperty("subscriptionPrice")
    private String subscriptionPrice;
    @JsonProperty("paywallCharacterCount")
    private int paywallCharacterCount;
    /**
     * No annotation here: Jackson sets this only through setPaywallType, and without a paywallType
     * key it stays NONE.
     */
    private PayWallType paywallType = PayWallType.NONE;
    @JsonProperty("paywallTextTitle")
    private String paywallTextTitle;
    @JsonProperty("paywallTextTitleAppended")
    private String paywallTextTitleAppended;
    @JsonProperty("paywallTextSubscribe")
    private String paywallTextSubscribe;
    @JsonProperty("paywallTextSignIn")
    private String paywallTextSignIn;
    /**
     * The meter toast and meter modal texts are separate keys from the plain modal texts above,
     * each null if absent.
     */
    @JsonProperty("paywallMeterToastSubscribeButtonText")
    private String paywallMeterToastSubscribeButtonText;
    @JsonProperty("paywallMeterToastText")
    private String paywallMeterToastText;
    @JsonProperty("paywallMeterPenultimateToastText")
    private String paywallMeterPenultimateToastText;
    @JsonProperty("paywallMeterUltimateToastText")
    private String paywallMeterUltimateToastText;
    @JsonProperty("paywallMeterModalTitle")
    private String paywallMeterModalTitle;
    @JsonProperty("paywallMeterModalDescription")
    private String paywallMeterModalDescription;
    @JsonProperty("paywallMeterModalPositiveBtn")
    private String paywallMeterModalPositiveBtn;
    @JsonProperty("paywallMeterModalNegativeBtn")
    private String paywallMeterModalNegativeBtn;
    /**
     * Like the other counts, this defaults to 0 and is not compared with
     * maxMeteredContentViewCount.
     */
    @JsonProperty("paywallShowModalAtContentViewsCount")
    private int paywallShowModalAtContentViewsCount;
    @JsonProperty("paywallTextBody")
    private String paywallTextBody;
    @JsonProperty("paywallAlertMessage")
    private String paywallAlertMessage;
    @JsonProperty("paywallAlertButtonOk")
    private String paywallAlertButtonOk;
    /**
     * Left at 0 when the key is missing; the getter passes it on with no lower or upper bound.
     */
    @JsonProperty("numberOfVisibleParagraphs")
    private int numberOfVisibleParagraphs;
    /**
     * The premium paywall flag defaults to false, and its texts below default to null,
     * independently of the regular paywall fields.
     */
    @JsonProperty("premiumPaywallEnabled")
    private boolean premiumPaywallEnabled;
    @JsonProperty("premiumPaywallTextTitle")
    private String premiumPaywallTextTitle;
    @JsonProperty("premiumPaywallTextTitleAppended")
    private String premiumPaywallTextTitleAppended;
    @JsonProperty("premiumPaywallTextBody")
    private String premiumPaywallTextBody;
    @JsonProperty("premiumPaywallTextSubscribe")
    private String premiumPaywallTextSubscribe;
    @JsonProperty("premiumPaywallTextSignIn")
    private String premiumPaywallTextSignIn;
    /**
     * The support contact strings are kept as given, with no format check.
     */
    @JsonProperty("supportPhone")
    private String supportPhone;
    @JsonProperty("supportEmail")
    private String supportEmail;
    /**
     * Boxed, unlike the other flags: when the key is absent it keeps the initial false, but a JSON
     * null stores null, which the Boolean getter then returns.
     */
    @JsonProperty("premiumPaywallBlockerModalEnabled")
    private Boolean premiumPaywallBlockerModalEnabled = false;
    /**
     * The re-target texts are separate keys with no fallback here to the regular texts; any absent
     * one is null.
     */
    @JsonProperty("reTargetModalTitle")
    private String reTargetModalTitle;
    @JsonProperty("reTargetModalDescription")
    private String reTargetModalDescription;
    @JsonProperty("reTargetModalPositiveButton")
    private String reTargetModalPositiveButton;
    @JsonProperty("reTargetPaywallTextTitle")
    private String reTargetPaywallTextTitle;
    @JsonProperty("reTargetPaywallTextTitleAppended")
    private String reTargetPaywallTextTitleAppended;
    @JsonProperty("reTargetPaywallMeterModalDescription")
    private String reTargetPaywallMeterModalDescription;
    @JsonProperty("reTargetPaywallMeterModalPositiveBtn")
    private String reTargetPaywallMeterModalPositiveBtn;
    @JsonProperty("reTargetPaywallMeterToastSubscribeButtonText")
    private String reTargetPaywallMeterToastSubscribeButtonText;
    @JsonProperty("reTargetPaywallTextSubscribe")
    private String reTargetPaywallTextSubscribe;
    @JsonProperty("reTargetPremiumPaywallTextTitle")
    private String reTargetPremiumPaywallTextTitle;
    @JsonProperty("reTargetPremiumPaywallTextSubscribe")
    private String reTargetPremiumPaywallTextSubscribe;
    /**
     * The tracking flag and its URL are independent keys, so the flag can be true while the URL is
     * null.
     */
    @JsonProperty("iabPurchaseTrackingApiCallsEnabled")
    private boolean iabPurchaseTrackingApiCallsEnabled;
    @JsonProperty("iabPurchaseTrackingApiUrl")
    private String iabPurchaseTrackingApiUrl;
    /**
     * Absent, this is false, so isFireflyDisabled reports false unless the config says otherwise.
     */
    @JsonProperty("fireflyDisabled")
    private boolean fireflyDisabled;

    /**
     * Returns the field unchanged, so a value read as null stays null for callers.
     */
    @Override
    public String getFireflyMarketId() {
        return fireflyMarketId;
    }

    @Override
    public String getFireflyPublicationCode() {
        return fireflyPublicationCode;
    }

    @Override
    public String getFireflyUnitNumber() {
        return fireflyUnitNumber;
    }

    @Override
    public boolean isModalEnabled() {
        return modalEnabled;
    }

    @Override
    public int getPaywallMeterCadence() {
        return paywallMeterCadence;
    }

    @Override
    public int getMaxMeteredContentViewCount() {
        return maxMeteredContentViewCount;
    }

    @Override
    public int getPaywallMeterDismissTimer() {
        return paywallMeterDismissTimer;
    }

    @Override
    public String getModalDescription() {
        return modalDescription;
    }

    @Override
    public String getModalNegativeButton() {
        return modalNegativeButton;
    }

    @Override
    public String getModalPositiveButton() {
        return modalPositiveButton;
    }

    @Override
    public String getModalTitle() {
        return modalTitle;
    }

    @Override
    public String getModalButtonSubText() {
        return modalButtonSubText;
    }

    @Override
    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    @Override
    public int getPaywallCharacterCount() {
        return paywallCharacterCount;
    }

    /**
     * Returns the converted enum, NONE when the JSON had no paywallType key; the raw string is not
     * kept.
     */
    @Override
    public PayWallType getPaywallType() {
        return paywallType;
    }

    /**
     * Jackson calls this with the JSON string, so the conversion happens once, at parse time; a
     * JSON null reaches PayWallType.fromString as null.
     */
    @JsonProperty("paywallType")
    public void setPaywallType(String paywallType) {
        this.paywallType = PayWallType.fromString(paywallType);
    }

    @Override
    public String getPaywallTextTitle() {
        return paywallTextTitle;
    }

    @Override
    public String getPaywallTextTitleAppended() {
        return paywallTextTitleAppended;
    }

    @Override
    public String getPaywallTextSubscribe() {
        return paywallTextSubscribe;
    }

    @Override
    public String getPaywallTextSignIn() {
        return paywallTextSignIn;
    }

    @Override
    public String getPaywallMeterToastSubscribeButtonText() {
        return paywallMeterToastSubscribeButtonText;
    }

    @Override
    public String getPaywallMeterToastText() {
        return paywallMeterToastText;
    }

    @Override
    public String getPaywallMeterPenultimateToastText() {
        return paywallMeterPenultimateToastText;
    }

    @Override
    public String getPaywallMeterUltimateToastText() {
        return paywallMeterUltimateToastText;
    }

    @Override
    public String getPaywallMeterModalTitle() {
        return paywallMeterModalTitle;
    }

    @Override
    public String getPaywallMeterModalDescription() {
        return paywallMeterModalDescription;
    }

    @Override
    public String getPaywallMeterModalPositiveBtn() {
        return paywallMeterModalPositiveBtn;
    }

    @Override
    public String getPaywallMeterModalNegativeBtn() {
        return paywallMeterModalNegativeBtn;
    }

    @Override
    public int getPaywallShowModalAtContentViewsCount() {
        return paywallShowModalAtContentViewsCount;
    }

    /**
     * The body text, like every string here, is returned exactly as read, with no trimming or
     * fallback.
     */
    @Override
    public String getPaywallTextBody() {
        return paywallTextBody;
    }

    @Override
    public String getPaywallAlertMessage() {
        return paywallAlertMessage;
    }

    @Override
    public String getPaywallAlertButtonOk() {
        return paywallAlertButtonOk;
    }

    @Override
    public int getNumberOfVisibleParagraphs() {
        return numberOfVisibleParagraphs;
    }

    @Override
    public boolean isPremiumPaywallEnabled() {
        return premiumPaywallEnabled;
    }

    @Override
    public String getPremiumPaywallTextTitle() {
        return premiumPaywallTextTitle;
    }

    @Override
    public String getPremiumPaywallTextTitleAppended() {
        return premiumPaywallTextTitleAppended;
    }

    /**
     * Null when absent; there is no fallback to paywallTextBody.
     */
    @Override
    public String getPremiumPaywallTextBody() {
        return premiumPaywallTextBody;
    }

    @Override
    public String getPremiumPaywallTextSubscribe() {
        return premiumPaywallTextSubscribe;
    }

    @Override
    public String getPremiumPaywallTextSignIn() {
        return premiumPaywallTextSignIn;
    }

    @Override
    public String getSupportPhone() {
        return supportPhone;
    }

    @Override
    public String getSupportEmail() {
        return supportEmail;
    }

    /**
     * May return null when the JSON gave null for this key, since the field is a Boolean.
     */
    @Override
    public Boolean isPremiumPaywallBlockerModalEnabled() {
        return premiumPaywallBlockerModalEnabled;
    }

    @Override
    public String getReTargetModalTitle() {
        return reTargetModalTitle;
    }

    @Override
    public String getReTargetModalDescription() {
        return reTargetModalDescription;
    }

    @Override
    public String getReTargetModalPositiveButton() {
        return reTargetModalPositiveButton;
    }

    @Override
    public String getReTargetPaywallTextTitle() {
        return reTargetPaywallTextTitle;
    }

    /**
     * No fallback to getPaywallTextTitleAppended when this is null.
     */
    @Override
    public String getReTargetPaywallTextTitleAppended() {
        return reTargetPaywallTextTitleAppended;
    }

    @Override
    public String getReTargetPaywallMeterModalDescription() {
        return reTargetPaywallMeterModalDescription;
    }

    @Override
    public String getReTargetPaywallMeterModalPositiveBtn() {
        return reTargetPaywallMeterModalPositiveBtn;
    }

    @Override
    public String getReTargetPaywallMeterToastSubscribeButtonText() {
        return reTargetPaywallMeterToastSubscribeButtonText;
    }

    @Override
    public String getReTargetpaywallTextSubscribe() {
        return reTargetPaywallTextSubscribe;
    }

    @Override
    public String getReTargetPremiumPaywallTextTitle() {
        return reTargetPremiumPaywallTextTitle;
    }

    @Override
    public String getReTargetPremiumPaywallTextSubscribe() {
        return reTargetPremiumPaywallTextSubscribe;
    }

    /**
     * Reports the stored flag only; it does not look at whether iabPurchaseTrackingApiUrl is set.
     */
    @Override
    public boolean getIabPurchaseTrackingApiCallsEnabled() {
        return iabPurchaseTrackingApiCallsEnabled;
    }

    /**
     * Returned as the raw string, not parsed, and null when absent.
     */
    @Override
    public String getIabPurchaseTrackingApiUrl() {
        return iabPurchaseTrackingApiUrl;
    }

    /**
     * Returns the flag as read; no other field in this class depends on it.
     */
    @Override
    public boolean isFireflyDisabled() {
        return fireflyDisabled;
    }
}
