/*
 * Builds and loads one publisher banner ad for a configured position, returning an empty frame at
 * once and filling it later on the main thread. The constructor resolves layout, sizes, an
 * optional Amazon bid slot and targeting parameters from the configuration. getAd inflates the
 * container, then either asks Amazon for a bid, with a main-thread timeout racing the answer, or
 * goes straight to prepareAdRequest. The haveBegunPreparingAdRequest flag lets only the first
 * arrival build the request, which fires at once if authorized or when the container is first
 * seen. When the ad loads, its WebView gets an Open Measurement session and JavaScript dialog
 * blocking, and the weakly held listeners are notified.
 */
package com.alravik.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.ads.ui.ParanoidContainer;
import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.utils.GeneralUtilities;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.iab.omid.library.gannett.Omid;
import com.iab.omid.library.gannett.adsession.AdEvents;
import com.iab.omid.library.gannett.adsession.AdSession;
import com.iab.omid.library.gannett.adsession.AdSessionConfiguration;
import com.iab.omid.library.gannett.adsession.AdSessionContext;
import com.iab.omid.library.gannett.adsession.Owner;
import com.iab.omid.library.gannett.adsession.Partner;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class DfpAdRetriever {
    public static final String LOG_TAG = "ads " + DfpAdRetriever.class.getSimpleName();
    /**
     * Only the "native-article_link" position uses these two, in makeAdRequest: its width in dips
     * is capped at 480 and its height is fixed at 93 dips.
     */
    private static final int POLAR_MAX_WIDTH = 480;
    private static final int POLAR_HEIGHT = 93;
    /**
     * Stays null until prepareAdRequest builds a view, so pause, resume and cancelAdRequest do
     * nothing before then. Each rebuild replaces it.
     */
    private WeakReference<PublisherAdView> adViewRef;
    /**
     * Both listeners are held weakly, so if the caller drops them, every callback to them is
     * skipped without error.
     */
    private WeakReference<AdUtility.AdInteractionListener> adInteractionListenerRef;
    private WeakReference<AdUtility.AdRequestListener> adRequestListenerRef;
    private Context context;
    private String adId;
    /**
     * Parsed from the position's "WxH" bid size. The slot id is cleared when parsing fails, which
     * turns the bid off.
     */
    private int a9Width;
    private int a9Height;
    private String a9SlotUuid;
    /**
     * Delay before AmazonTimeoutRunnable runs on the main thread and builds the request without a
     * bid.
     */
    private int amazonTimeoutInMillis;
    private String cst;
    private String logString;
    /**
     * Supplies the ad unit and size list. getAdOnMainThread builds nothing unless it has sizes.
     */
    private AdUtility.AdDetails adDetails;
    private int adCount;

    /**
     * Public and never set here. When true, onAdLoaded skips onAdRetrieved, so no measurement
     * starts and no listener hears of the load.
     */
    public boolean collapsed = false;
    private String sizeString;
    private List<String> categoryExclusions;
    private AdParams adParams;
    private PublisherAdRequest adReq;
    /**
     * Zero means no layout matched the position's size string, and getAd then returns a frame that
     * stays empty.
     */
    private int layoutResource = 0;
    /**
     * Set on the first on-screen event, or at once when doNotWaitForOnScreen holds.
     * prepareAdRequest reads it to choose between loading now and waiting for visibility.
     */
    private boolean isRequestAuthorized = false;
    private boolean isFlexible = false;
    /**
     * When true, the request is sent without waiting for visibility. Manual impressions are turned
     * on, and the impression is recorded only when the container is first seen.
     */
    private boolean doNotWaitForOnScreen = false;
    private String requestGuid;
    /**
     * Starts at 0, so the first logTimestamp call reports the whole epoch time as its difference.
     */
    private long lastTimestamp;

    /**
     * Non-null only between omStartSession and omEndSession. omImpression does nothing while it is
     * null.
     */
    private AdSession adSession;
    private AdSessionConfiguration adSessionConfiguration;
    /**
     * The configuration value replaces this default in the constructor, and a denied consent
     * status then forces it off.
     */
    private boolean isOpenMeasuementEnabled = true;
    private AdSessionContext adSessionContext;
    Partner partner;
    /**
     * Set by a runnable the constructor hands to the UI thread, so it may still be false briefly
     * after construction. omStartSession and omEndSession do nothing while it is false.
     */
    private boolean omActivated = false;

    /**
     * Each constant is matched against the position's layout string in the constructor.
     * "1280x1280" reuses the 1x1 layout and "2x3" maps to ad_bc.
     */
    private static final String SIZE_VARIABLE  = "variable";
    private static final String SIZE_88X31    = "88x31";
    private static final String SIZE_1x1      = "1x1";
    private static final String SIZE_728x90   = "728x90";
    private static final String SIZE_300X250  = "300x250";
    private static final String SIZE_320X50   = "320x50";
    private static final String SIZE_1280x1280= "1280x1280";
    private static final String SIZE_2x3
            = "2x3";

    /**
     *
     * @param activity - The activity hosting the ad.
     * @param adConfiguration - Ad bucket configuration.
     * @param adPositionId - The position ID, which, if found in the adConfiguration parameter, will determine the size and other properties of
     * the ad.
     * @param contentSourceType - The CST.
     * @param adParams - Ad parameters.
     * @param adRequestListener - A listener for ad request lifecycle events.
     * @param adInteractionListener - A listener for ad interaction lifecycle events.
     * @param logString - A category used when logging the ad request.
     */
    public DfpAdRetriever(final Activity activity, AdConfiguration adConfiguration,
                          String adPositionId,
                          String contentSourceType, AdParams adParams,
                          AdUtility.AdRequestListener adRequestListener,
                          AdUtility.AdInteractionListener adInteractionListener,
                          String logString) {
        // The context must be an Activity: later steps cast it back to read preferences and to
        // post work with runOnUiThread.
        context = activity;
        cst = contentSourceType;
        adRequestListenerRef = new WeakReference<>(adRequestListener);
        adInteractionListenerRef = new WeakReference<>(adInteractionListener);
        adId = adPositionId;
        this.logString = logString;
        isOpenMeasuementEnabled = adConfiguration.isOpenMeasurementEnabled();
        adCount = adParams.getAdCount();
        amazonTimeoutInMillis = adConfiguration.getAmazonTimeoutInMillis();
        // The consent check runs after the configuration value is read, so a denial always wins
        // over the configuration.
        if (ConsentService.authorizationStatus(context, ConsentService.OM_ID) == ConsentService.DENIED){
            isOpenMeasuementEnabled = false;
        }
        AdConfiguration.DeviceBucket adBucket = AdUtility.getAdBucket(context, adConfiguration);
        // runOnUiThread runs at once on the UI thread and posts otherwise, so omActivated and
        // partner may be set only after the constructor returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // If activation throws, omActivated keeps its previous value (false unless it
                    // was already set), and no session is ever started for this retriever.
                    omActivated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                try{
                    // A failure leaves partner null, and it is later handed as-is to the session
                    // context.
                    partner = Partner.createPartner("Alravik", "1.2.13");
                } catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        });

        // This value is kept only when no sizes are configured for the position.
        String dfpPosition = "UNKNOWN";

        // With no sizes, layoutResource stays 0 and the bid slot stays null, so getAd never
        // inflates or requests anything.
        AdConfiguration.DeviceBucket.PositionSizes positionSizes = AdUtility.getAdPositionSizes(activity, adConfiguration, adPositionId);
        if (positionSizes != null) {
            isFlexible = positionSizes.getCanFlex();
            doNotWaitForOnScreen = positionSizes.getDoNotWaitForOnScreen();
            sizeString = positionSizes.getAdLayout();
            // For example, "300x250" selects ad_300x250. An unlisted string hits the empty default
            // and leaves layoutResource at 0.
            switch (sizeString) {
                case SIZE_728x90:
                    this.layoutResource = R.layout.ad_728x90;
                    break;
                case SIZE_320X50:
                    this.layoutResource = R.layout.ad_320x50;
                    break;
                case SIZE_300X250:
                    this.layoutResource = R.layout.ad_300x250;
                    break;
                case SIZE_88X31:
                    this.layoutResource = R.layout.ad_88x31;
                    break;
                case SIZE_VARIABLE:
                    this.layoutResource = R.layout.ad_variable_size;
                    break;
                case SIZE_1x1:
                    this.layoutResource = R.layout.ad_1x1;
                    break;
                case SIZE_2x3:
                    this.layoutResource = R.layout.ad_bc;
                    break;
                case SIZE_1280x1280:
                    this.layoutResource = R.layout.ad_1x1;
                    break;
                default:
            }

            a9SlotUuid = positionSizes.getA9SlotUuid();
            // Example: a bid size of "320x50" gives width 320 and height 50. A bid size of "320"
            // throws ArrayIndexOutOfBoundsException, which is caught, and clearing the slot id
            // skips the bid.
            if (!GeneralUtilities.isNull(a9SlotUuid)) {
                try {
                    String a9Size = positionSizes.getA9Size();
                    String[] a9Substrings = a9Size.split("x");
                    a9Width = Integer.parseInt(a9Substrings[0]);
                    a9Height = Integer.parseInt(a9Substrings[1]);
                } catch (Exception e) {
                    a9SlotUuid = null;
                }
            }
            dfpPosition = positionSizes.getDfpPosition();
            // The raw position from the configuration is rewritten by AdUtility before it goes
            // into the targeting parameters.
            dfpPosition = AdUtility.getProductAndUnit(activity, adConfiguration, dfpPosition);
        }

        // The caller's params are copied with device type and position added. prepareAdRequest may
        // copy them again to add category exclusions.
        this.adParams = new AdParams.MutableBuilder(adParams)
                .setDeviceType(adBucket.getDeviceType())
                .setPosition(dfpPosition)
                .build();
        adDetails = AdUtility.getBannerAd(activity, adConfiguration, contentSourceType, adPositionId);

        // generate an adRequestId - each ad gets its own ad request id even if it
        // is being reused
        requestGuid = UUID.randomUUID().toString();

        Log.d(LOG_TAG, "Ads: Ad " + adId + "|" + requestGuid + " size " + sizeString + " constructed.");
    }

    public void setCategoryExclusions(List<String> categoryExclusions) {
        this.categoryExclusions = categoryExclusions;
    }

    public PublisherAdView getAdView() {
        // The field is read once into a local so one snapshot is both null-checked and
        // dereferenced.
        WeakReference<PublisherAdView> adViewRef = this.adViewRef;
        return adViewRef == null ? null : adViewRef.get();
    }

    /**
     * Returns at once with an empty frame. The ad container is added to it later from the
     * main-thread queue, and never if getAdOnMainThread returns null.
     */
    public View getAd() {
        final FrameLayout outerViewGroup = new FrameLayout(context);
        outerViewGroup
                .setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // We need to create the view on the main thread, so we define some code to run on the
        // main thread and move control to it:

        Runnable layoutStuffer = new Runnable() {
            @Override
            public void run() {
                View mainView = getAdOnMainThread(outerViewGroup);
                if (mainView != null) {
                    outerViewGroup.addView(mainView);
                }
            }
        };

        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        // Posting rather than running directly means the container is added on a later loop pass,
        // even when getAd is called on the main thread.
        mainThreadHandler.post(layoutStuffer);

        return outerViewGroup;
    }

    private View getAdOnMainThread(ViewGroup outerViewGroup) {
        // Both a matched layout and a non-empty size list are needed; otherwise no container is
        // built and no request is made.
        if (layoutResource != 0 && adDetails.hasAdSizes()) {

            View view;
            try {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    // The layout root is cast to ParanoidContainer, and attachToRoot is false
                    // because the posted runnable adds it to the frame itself.
                    ParanoidContainer container =   (ParanoidContainer) inflater.inflate(layoutResource, outerViewGroup, false);


                    // Either the request is authorized now, or a listener is registered that sets
                    // isRequestAuthorized on the container's first visible event.
                    if (doNotWaitForOnScreen) {
                        isRequestAuthorized = true;
                    } else {
                        container.init(new RequestAuthorizingScreenEventListener(this), adId, adDetails.getAdUnit(), adCount);
                    }
                    view = container;
                    // Keep track of it so we can get rid of it when the page scrolls away
                    this.outerContainerRef = new WeakReference<>(container);

                    // With a bid slot, prepareAdRequest runs later from a bid callback or the
                    // timeout. Without one it runs right away with no bid.
                    if (!GeneralUtilities.isNull(a9SlotUuid)) {
                        makeAmazonBidRequest();
                    } else {
                        prepareAdRequest(container, null);
                    }

                } else {
                    return null;
                }
            } catch (InflateException e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }

            return view;

        }
        return null;
    }

    // Data to keep track of a reference to our ad container so we can get rid of it when the page scrolls away
    private WeakReference<ParanoidContainer> outerContainerRef;


    /**
     * Set by the first call to prepareAdRequest so that the timeout and the bid callbacks,
     * whichever arrive later, return early. It is reset only when
     * RequestInitiatingScreenEventListener rebuilds a lost ad view.
     */
    private boolean haveBegunPreparingAdRequest = false;

    /**
     * Sends the Amazon bid request for this slot; the request is later built with or without its
     * answer.
     */
    private void makeAmazonBidRequest() {
        JSONObject amazonPubSettings = new JSONObject();
        // With consent denied, no bid is requested, and the timeout runnable is posted with no
        // delay so it builds the request without a bid.
        if (ConsentService.authorizationStatus(context, ConsentService.DTB_ID) == ConsentService.DENIED) {
            // Without consent, skip the Amazon bid and continue on the main thread as if it had timed out
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            AmazonTimeoutRunnable amazonTimeoutRunnable = new AmazonTimeoutRunnable(this);
            mainThreadHandler.post(amazonTimeoutRunnable);
        } else {
            DTBAdSize dtbAdSize = new DTBAdSize(a9Width, a9Height, a9SlotUuid);
            dtbAdSize.setPubSettings(amazonPubSettings);
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(dtbAdSize);

            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            // A fresh HandlerThread is created for each bid, so the loader call runs off the main
            // thread.
            HandlerThread loadAmazonBidsThread = new HandlerThread("loadAdThread");
            loadAmazonBidsThread.start();
            Handler loadAmazonBidsThreadHandler = new Handler(loadAmazonBidsThread.getLooper());

            AmazonTimeoutRunnable amazonTimeoutRunnable = new AmazonTimeoutRunnable(this);
            LoadAmazonDataRunnable loadAmazonDataRunnable = new LoadAmazonDataRunnable(this, loader);

            // If we don't hear back from Amazon soon enough, we will continue on
            mainThreadHandler.postDelayed(amazonTimeoutRunnable, amazonTimeoutInMillis);

            // Launch a background thread to request a bid from Amazon, and return control to the main thread when we're done:
            loadAmazonBidsThreadHandler.post(loadAmazonDataRunnable);
            // The thread ends once the posted runnable has run.
            loadAmazonBidsThread.quitSafely();
        }
    }

    /**
     * Holds the retriever weakly, so a pending delayed post does not keep it alive.
     */
    private static class AmazonTimeoutRunnable implements Runnable {
        private final WeakReference<DfpAdRetriever> dfpAdRetrieverRef;

        AmazonTimeoutRunnable(DfpAdRetriever dfpAdRetriever) {
            dfpAdRetrieverRef = new WeakReference<>(dfpAdRetriever);
        }

        @Override
        public void run() {
            DfpAdRetriever dfpAdRetriever = dfpAdRetrieverRef.get();

            if (dfpAdRetriever == null) {
                return;
            }
            // This expects outerContainerRef to be set, as getAdOnMainThread does before starting
            // the bid. If the container has been collected, nothing is built.
            if (dfpAdRetriever.outerContainerRef.get() == null) {
                return;
            }

            // The timeout is logged only when no bid answer has arrived yet. Otherwise the call
            // below returns early at the guard.
            if (!dfpAdRetriever.haveBegunPreparingAdRequest) {
                dfpAdRetriever.logTimestamp("AMAZON_REQUEST_TIMEOUT");
            }
            String message = "CONTINUING AFTER TIMEOUT";
            if (dfpAdRetriever.haveBegunPreparingAdRequest) {
                message = "done";
            }
            Log.d(LOG_TAG, "Amazon timeout for " + dfpAdRetriever.adDetails.getAdUnit() + " - " + message);
            dfpAdRetriever.prepareAdRequest(dfpAdRetriever.outerContainerRef.get(), null);
        }
    }

    /**
     * Runs on the bid thread. Both callbacks hand their work back to the main thread, so the guard
     * flag and request building are touched only there.
     */
    private static class LoadAmazonDataRunnable implements Runnable {
        private final WeakReference<DfpAdRetriever> retrieverRef;
        private final DTBAdLoader adLoader;

        LoadAmazonDataRunnable(DfpAdRetriever dfpAdRetriever, DTBAdLoader adLoader) {
            retrieverRef = new WeakReference<>(dfpAdRetriever);
            this.adLoader = adLoader;
        }

        @Override
        public void run() {

            DfpAdRetriever dfpAdRetriever = retrieverRef.get();

            if (dfpAdRetriever == null) {
                return;
            }

            dfpAdRetriever.logTimestamp("AMAZON_REQUEST_BEGIN");
             adLoader.loadAd(new DTBAdCallback() {

                 @Override
                 public void onFailure(AdError adError) {

                     // The retriever is looked up again because it may have been collected while
                     // the bid was in flight.
                     DfpAdRetriever dfpAdRetriever = retrieverRef.get();

                     if (dfpAdRetriever == null) {
                         return;
                     }

                     final DfpAdRetriever getDfpAdRetriever = dfpAdRetriever;

                     Runnable failureRunnable = new Runnable() {
                         @Override
                         public void run() {
                             getDfpAdRetriever.logTimestamp("AMAZON_REQUEST_FAIL");
                             String message = "continuing";
                             if (getDfpAdRetriever.haveBegunPreparingAdRequest) {
                                 message = "DONE AFTER TIMEOUT";
                             }
                             Log.d(LOG_TAG, "Amazon error for " +
                                     getDfpAdRetriever.adDetails.getAdUnit() + " - " + message);
                             // Failure continues with no bid. If the timeout already built the
                             // request, this call returns at the guard, and the log reports it as
                             // done.
                             getDfpAdRetriever.prepareAdRequest(
                                     getDfpAdRetriever.outerContainerRef.get(), null);
                         }
                     };
                     Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                     mainThreadHandler.post(failureRunnable);
                 }

                 @Override
                 public void onSuccess(final DTBAdResponse amazonResponse) {

                     DfpAdRetriever dfpAdRetriever = retrieverRef.get();

                     if (dfpAdRetriever == null) {
                         return;
                     }
                     final DfpAdRetriever getDfpAdRetriever = dfpAdRetriever;

                     Runnable successRunnable = new Runnable() {
                         @Override
                         public void run() {
                             getDfpAdRetriever.logTimestamp("AMAZON_REQUEST_SUCCEED");
                             String message = "continuing";
                             if (getDfpAdRetriever.haveBegunPreparingAdRequest) {
                                 message = "DONE AFTER TIMEOUT";
                             }

                             Log.d(LOG_TAG, "Amazon SUCCESS for " +
                                     getDfpAdRetriever.adDetails.getAdUnit() + " - " + message);
                             // The bid response is passed on so prepareAdRequest can seed the
                             // request builder with the bid's targeting.
                             getDfpAdRetriever.prepareAdRequest(
                                     getDfpAdRetriever.outerContainerRef.get(), amazonResponse);
                         }
                     };
                     Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                     mainThreadHandler.post(successRunnable);
                 }
             });
        }
    }

    // The next two methods represent the end of a chain of steps that work its way up asynchronously
    // The topmost method is getAd, which returns the layout to the caller.
    // We start the ad request once we know we have a layout.
    // Then, if and when we learn whether Amazon has a bid for us, we call prepareAdRequest either with
    // the amazon response, or pass null, to tell it we are not going to wait any longer
    // for an Amazon response.  If we never hear back from Amazon (because an Amazon call times out),
    // we never get called.  That is okay, because we have a timer going that will help us move on at the
    // right time.
    // At the end of prepareAdRequest, we have the request built, so all that's left is to request the ad.
    // If we don't have a container, just run the request.
    // If we do have a container, we need to check whether the ad has been seen or not.  If the ad has not
    // been seen, we register a listener for when it appears on screen. Otherwise, we go ahead and request the ad.
    private void prepareAdRequest(final ParanoidContainer container, DTBAdResponse amazonResponse) {
        // The flag is set before any work, so even a failing first attempt blocks later callers
        // until it is reset.
        if (haveBegunPreparingAdRequest) {
            return;
        }
        haveBegunPreparingAdRequest = true;

        try {
            // A new view is built on every call, and adViewRef is pointed at it below, so pause,
            // resume and cancel act on the latest one.
            PublisherAdView adView = new PublisherAdView(context);
            adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            adView.setAdSizes(adDetails.getAdSizes());
            adView.setAdUnitId(adDetails.getAdUnit());

            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.setAdListener(new DfpAdListenerImpl());
            // In do-not-wait mode, impressions are not counted on load.
            // ParamountScreenEventListener records them on first visibility.
            adView.setManualImpressionsEnabled(doNotWaitForOnScreen);
            adView.setAppEventListener(new AdUtility.AlravikAppEventListener(adInteractionListenerRef, new WeakReference<>(this), adCount));
            adViewRef = new WeakReference<>(adView);

            if (doNotWaitForOnScreen) {
                // Here the container's visibility event records the impression rather than
                // authorizing the request.
                container.init(new ParamountScreenEventListener(adView), adId, adDetails.getAdUnit(), adCount);
            }

            if (categoryExclusions != null && !categoryExclusions.isEmpty()) {
                adParams = new AdParams.MutableBuilder(adParams)
                        .setCategoryValue(GeneralUtilities.commaDelimit(categoryExclusions.toArray(new String[]{})))
                        .build();
            }
            // These extras feed both the targeting and the network extras below, and they are
            // logged under the request id.
            Bundle adExtras = adParams.getAdExtrasAsBundle();
            AdUtility.logExtras(adExtras, adId, requestGuid);

            PublisherAdRequest.Builder builder;
            // With a bid, each extra becomes custom targeting on the bid-seeded builder, and only
            // the consent flag goes in a separate network extras bundle.
            if (amazonResponse != null) {
                builder  = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(amazonResponse);
                for (String key: adExtras.keySet()) {
                    builder.addCustomTargeting(key, adExtras.getString(key));
                }
                if (ConsentService.authorizationStatus(context, ConsentService.DFP_ID) == ConsentService.DENIED) {
                    // A denied consent status is stored as an int in the activity's private
                    // preferences and also sent in the AdMob network extras. commit writes it
                    // before the request is built.
                    SharedPreferences.Editor editor = ((Activity) context).getPreferences(Activity.MODE_PRIVATE).edit();
                    editor.putInt("gad_rdp", 1);
                    editor.commit();
                    Bundle rdpExtras = new Bundle();
                    rdpExtras.putInt("rdp", 1);
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, rdpExtras);
                }
            } else {
                // Without a bid, the whole extras bundle, with the consent flag added when needed,
                // is passed as AdMob network extras.
                builder = new PublisherAdRequest.Builder();

                // Requests built with an Amazon bid apply the same consent check above.
                if (ConsentService.authorizationStatus(context, ConsentService.DFP_ID) == ConsentService.DENIED) {
                    SharedPreferences prefs = ((Activity) context).getPreferences(Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("gad_rdp", 1);
                    editor.commit();
                    adExtras.putInt("rdp", 1);
                }

                builder.addNetworkExtrasBundle(AdMobAdapter.class, adExtras);
            }

            // Each exclusion is added to the builder, in addition to the joined category value set
            // earlier.
            if (categoryExclusions != null) {
                for (String category : categoryExclusions) {
                    builder.addCategoryExclusion(category);
                }
            }

            if (!GeneralUtilities.isNull(adParams.getContentUrl())) {
                builder.setContentUrl(adParams.getContentUrl());
            }

            adReq = builder.build();


            // With no container, for example once it has been collected before a bid callback, the
            // request is sent without waiting and the view is not attached.
            if (container == null) {
                makeAdRequest(adView, adReq);
            } else {
                if (isRequestAuthorized) {
                    makeAdRequest(adView, adReq);
                } else {
                    // Let the container know that we are waiting for it to be onscreen.
                    // When it is onscreen, we'll come back and request the ad.
                    container.init(new RequestInitiatingScreenEventListener(this, adView, amazonResponse), adId, adDetails.getAdUnit(), adCount);
                }

                // Remove any previous ad views before adding the new one.
                ViewGroup adContentHolder = (ViewGroup) container.findViewById(R.id.adViewContainer);
                adContentHolder.removeAllViews();
                adContentHolder.addView(adView);
            }
        } catch (Exception e) {
            // Any failure is only logged. The guard stays set, so no later bid or timeout callback
            // retries the build.
            Log.e(LOG_TAG, "Ads: delivery error", e);
        }
    }


    /**
     * Sends the built request on the given view and logs its start time.
     */
    private void makeAdRequest(PublisherAdView adView, PublisherAdRequest adReq) {

        if (adView != null) {
            logTimestamp("DFP_REQUEST_BEGIN");
            AdUtility.logAdRequest(adDetails, logString, adId, cst);

            try {
                adView.loadAd(adReq);
                // Set the adView to the appropriate size for the native article link
                // according to the width of the view that contains it
                if (adId.equals("native-article_link")) {
                    ParanoidContainer container = null;
                    if (outerContainerRef != null) {
                        container = outerContainerRef.get();
                        if (container != null) {
                            // convert from pixels to dips
                            int dipWidth = (int) Math.floor((double) container.getMeasuredWidth() / context.getResources().getDisplayMetrics().density);
                            // Make sure the width is not more than 480
                            dipWidth = Math.min(dipWidth, POLAR_MAX_WIDTH);
                            adView.setAdSizes(new AdSize(dipWidth, POLAR_HEIGHT));
                        } else {
                            // Without a live container the size is left as configured.
                            return;
                        }
                    } else {
                        return;
                    }
                }


            } catch (OutOfMemoryError e) {
                Log.d(LOG_TAG, "Out of memory requesting ad");
            }
        } else {
            Log.d(LOG_TAG, "Attempt to make an ad request on a null adView");
        }
    }

    /**
     * An inner, non-static class, so it can call omImpression on the owning retriever.
     */
    private class ParamountScreenEventListener implements ParanoidContainer.ScreenEventListener {
        private WeakReference<PublisherAdView> adViewRef;

        ParamountScreenEventListener(PublisherAdView adView) {
            adViewRef = new WeakReference<>(adView);
        }

        @Override
        public void onFirstTimeVisible() {
            PublisherAdView adView = adViewRef.get();
            if (adView != null) {
                Log.d(LOG_TAG, "Ads: Paramount ad seen on screen...counting impression.");
                // Used only in do-not-wait mode, where manual impressions are on. The impression
                // is counted when the container is first seen, and reported to Open Measurement as
                // well.
                adView.recordManualImpression();
                omImpression();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            // Nothing to do
        }
    }

    /**
     * Only raises the authorization flag. If this happens before prepareAdRequest runs, the
     * request is sent there at once.
     */
    private static class RequestAuthorizingScreenEventListener implements ParanoidContainer.ScreenEventListener {
        private final WeakReference<DfpAdRetriever> dfpAdRetrieverRef;
        RequestAuthorizingScreenEventListener(DfpAdRetriever dfpAdRetriever) {
            dfpAdRetrieverRef = new WeakReference<>(dfpAdRetriever);
        }

        @Override
        public void onFirstTimeVisible() {
            DfpAdRetriever dfpAdRetriever = dfpAdRetrieverRef.get();
            if (dfpAdRetriever == null) {
                return;
            }
            Log.d(LOG_TAG, "Ads: Ad " + dfpAdRetriever.adId + "|" + dfpAdRetriever.requestGuid + " size " +
                                    dfpAdRetriever.sizeString + " seen on screen...authorizing request.");
            // No request is sent from here. The request is sent only when prepareAdRequest later
            // finds this flag set.
            dfpAdRetriever.isRequestAuthorized = true;
        }

        @Override
        public void onDetachedFromWindow() {
            //Nothing to do
        }

    }

    private static class RequestInitiatingScreenEventListener implements ParanoidContainer.ScreenEventListener {
        private final WeakReference<DfpAdRetriever> dfpAdRetrieverRef;

        private WeakReference<PublisherAdView> adViewRef;
        /**
         * The bid response is kept so that a rebuilt request can reuse the same bid.
         */
        private DTBAdResponse dtbAdResponse;

        RequestInitiatingScreenEventListener(DfpAdRetriever dfpAdRetriever, PublisherAdView adView, DTBAdResponse amazonResponse) {
            dfpAdRetrieverRef = new WeakReference<>(dfpAdRetriever);

            adViewRef = new WeakReference<>(adView);
            dtbAdResponse = amazonResponse;
        }

        @Override
        public void onFirstTimeVisible() {
            DfpAdRetriever dfpAdRetriever = dfpAdRetrieverRef.get();
            if (dfpAdRetriever == null) {
                return;
            }

            PublisherAdView adView = adViewRef.get();
            if (adView != null) {
                // The stored adReq field is used, which holds the request most recently built by
                // prepareAdRequest.
                dfpAdRetriever.makeAdRequest(adView, dfpAdRetriever.adReq);
                Log.d(LOG_TAG, "Ads: Ad " + dfpAdRetriever.adId + "|" + dfpAdRetriever.requestGuid + " size " +
                        dfpAdRetriever.sizeString + " seen on screen...making request.");
            } else {
                if (dfpAdRetriever.outerContainerRef == null) {
                    return;
                }
                ParanoidContainer container = dfpAdRetriever.outerContainerRef.get();
                if (container == null) {
                    return;
                }

                // If the ad view was collected before the container was seen, the old request is
                // torn down, the guard is cleared, and the request is rebuilt with the same bid.
                dfpAdRetriever.cancelAdRequest();
                dfpAdRetriever.haveBegunPreparingAdRequest = false;
                dfpAdRetriever.prepareAdRequest(container, dtbAdResponse);
            }
        }

        @Override
        public void onDetachedFromWindow() {
            // Nothing to do
        }
    }

    /**
     * Does nothing if no view was ever built or it has been collected. Otherwise it ends
     * measurement, destroys the view and detaches it from its parent.
     */
    public void cancelAdRequest() {
        if (adViewRef == null) {
            return;
        }
        PublisherAdView adView = adViewRef.get();
        if (adView == null) {
            return;
        }

        omEndSession();

        adView.destroy();
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(adView);
    }

    /**
     * Clearing adSession makes later omImpression calls do nothing.
     */
    private void omEndSession() {
        if (adSession != null && omActivated == true) {
            adSession.finish();
            adSession = null;
        }
    }

    /**
     * Package-private and called both from the visibility listener and from omStartSession.
     * Exceptions from event creation or reporting are printed and ignored.
     */
    void omImpression() {
        if (adSession != null) {
            try {
                AdEvents adEvents = AdEvents.createAdEvents(adSession);
                adEvents.impressionOccurred();
            }

            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless activation succeeded. The session is bound to the ad's WebView and
     * started, and an argument error leaves no session.
     */
    private void omStartSession(WebView webView) {
        if (!omActivated)
            return;
        Owner owner = Owner.NATIVE;
        try {
            adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(owner, null, false);
            adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner,  webView, "");
            adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
            adSession.registerAdView(webView);
            adSession.start();

            // Manual-impression ads record their impression when first seen on screen instead.
            if (doNotWaitForOnScreen == false) {
                omImpression();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on load unless collapsed. It notifies the interaction listener, sets up the ad's
     * WebView, then tells the request listener.
     */
    private void onAdRetrieved() {
        Log.d(LOG_TAG,  "Ads: ad retrieved: " + adId + "|" + requestGuid);

        logTimestamp("DFP_REQUEST_SUCCEED");

        if (adInteractionListenerRef != null) {
            AdUtility.AdInteractionListener listener = adInteractionListenerRef.get();
            if (listener != null) {
                listener.onBrandedContentAdLoaded();
            }
        }
        if (adViewRef != null) {
            PublisherAdView adView = adViewRef.get();
            if (adView != null) {
                // The search starts at depth 0 under the ad view and returns the first WebView
                // found in child order.
                final WebView adWebView = findWebViewChild(adView, 0);
                if (adWebView != null) {
                    adWebView.getSettings().setJavaScriptEnabled(true);
                    // In debuggable builds, remote WebView debugging is turned on; this setting is
                    // static and applies to every WebView in the process.
                    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                    if (isOpenMeasuementEnabled){
                        // If the page has already loaded, measurement starts now. Otherwise it
                        // starts from onPageFinished, and setting that client replaces any
                        // WebViewClient the WebView had.
                        if (adWebView.getProgress() == 100) {
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    omStartSession(adWebView);
                                }
                            });

                        } else {
                            adWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    Activity activity = (Activity) context;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            omStartSession(adWebView);
                                        }
                                    });
                                }
                            });
                        }
                    }

                    // getWebChromeClient exists only from API 26, so earlier versions keep the
                    // ad's own chrome client without dialog blocking.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        adWebView.setWebChromeClient(new JSAlertBlockingClient(adWebView.getWebChromeClient()));
                    }
                }
            }
        }

        if (adRequestListenerRef != null) {
            AdUtility.AdRequestListener listener = adRequestListenerRef.get();
            if (listener != null) {
                listener.onAdRetrieved(adId);
            }
        }
    }

    /**
     * Logs the failure time and tells the request listener. The ad view is left in place.
     */
    private void onAdNotRetrieved() {
        Log.d(LOG_TAG, "Ads: ad not retrieved: " + adId + "|" + requestGuid);
        logTimestamp("DFP_REQUEST_FAIL");
        if (adRequestListenerRef != null) {
            AdUtility.AdRequestListener listener = adRequestListenerRef.get();
            if (listener != null) {
                listener.onAdNotRetrieved(adId);
            }
        }
    }

    /**
     * Depth-first search: each level checks its children before recursing, and recursion stops
     * once currentDepth reaches 5. Starting at 0, WebViews up to six levels below vg are found,
     * and deeper ones are missed.
     */
    private static WebView findWebViewChild(ViewGroup vg, int currentDepth) {
        WebView webView = null;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof WebView) {
                webView = (WebView) child;
                break;
            } else if (currentDepth < 5 && child instanceof ViewGroup) {
                webView = findWebViewChild((ViewGroup) child, currentDepth + 1);
                if (webView != null) {
                    break;
                }
            }
        }

        return webView;
    }

    /**
     * Forwards to the current ad view if it is still alive; otherwise does nothing. resume below
     * follows the same rule.
     */
    public void pause() {
        if (adViewRef == null) {
            return;
        }
        PublisherAdView adView = adViewRef.get();
        if (adView == null) {
            return;
        }
        adView.pause();
    }

    public void resume() {
        if (adViewRef == null) {
            return;
        }
        PublisherAdView adView = adViewRef.get();
        if (adView == null) {
            return;
        }
        adView.resume();
    }

    private class DfpAdListenerImpl extends AdListener {
        @Override
        public void onAdLoaded() {
            if (!collapsed) {
                onAdRetrieved();
            }

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The error code is not used; every failure follows the same not-retrieved path.
            onAdNotRetrieved();

        }
    }

    /**
     * Writes adId, requestGuid, event, current time and the time since this instance's previous
     * event as one pipe-delimited log line. Example: events 250 ms apart log a difference of 250.
     */
    private void logTimestamp(String logEvent) {
        long now = System.currentTimeMillis();
        long diff = now - lastTimestamp;
        String message = OmnitureTracker.pipeDelimit(
                adId,
                requestGuid,
                logEvent,
                "" + now,
                "" + diff
        );
        Log.d(LOG_TAG + "|AD_TIMING", message);

        lastTimestamp = now;
    }

    /**
     * Kills off all javascript alert(), confirm() and prompt() calls so that the
     * webview isn't paused waiting for user input. All other callbacks are passed
     * on to the previous client, if there is one.
     */
    private static class JSAlertBlockingClient extends WebChromeClient {

        /**
         * May be null when the WebView had no chrome client, and then the WebChromeClient defaults
         * apply.
         */
        private WebChromeClient previous;

        public JSAlertBlockingClient(WebChromeClient previous) {
            this.previous = previous;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling the result and returning true marks the dialog as handled, so WebView
            // shows nothing and the page continues. The confirm and prompt handlers below do the
            // same.
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String
                defaultValue, JsPromptResult result) {
            result.cancel();
            return true;
        }

        @Override
	public void onProgressChanged(WebView view, int newProgress) {
            // Apart from the three dialog handlers, most callbacks forward to the wrapped client
            // when there is one and otherwise fall back to the WebChromeClient default.
            if(this.previous != null) {
                this.previous.onProgressChanged(view, newProgress);
            } else  {
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(this.previous != null) {
                this.previous.onReceivedTitle(view, title);
            } else  {
                super.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if(this.previous != null) {
                this.previous.onReceivedIcon(view, icon);
            } else  {
                super.onReceivedIcon(view, icon);
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            if(this.previous != null) {
                this.previous.onReceivedTouchIconUrl(view, url, precomposed);
            } else  {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if(this.previous != null) {
                this.previous.onShowCustomView(view, callback);
            } else  {
                super.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if(this.previous != null) {
                this.previous.onShowCustomView(view, requestedOrientation, callback);
            } else  {
                super.onShowCustomView(view, requestedOrientation, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if(this.previous != null) {
                this.previous.onHideCustomView();
            } else  {
                super.onHideCustomView();
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if(this.previous != null) {
                return this.previous.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            } else  {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        }

        @Override
        public void onRequestFocus(WebView view) {
            if(this.previous != null) {
                this.previous.onRequestFocus(view);
            } else  {
                super.onRequestFocus(view);
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            if(this.previous != null) {
                this.previous.onCloseWindow(window);
            } else  {
                super.onCloseWindow(window);
            }
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            if(this.previous != null) {
                return this.previous.onJsBeforeUnload(view, url, message, result);
            } else  {
                return super.onJsBeforeUnload(view, url, message, result);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            if(this.previous != null) {
                this.previous.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            } else  {
                super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            }
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            if(this.previous != null) {
                this.previous.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            } else  {
                super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if(this.previous != null) {
                this.previous.onGeolocationPermissionsShowPrompt(origin, callback);
            } else  {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if(this.previous != null) {
                this.previous.onGeolocationPermissionsHidePrompt();
            } else  {
                super.onGeolocationPermissionsHidePrompt();
            }
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if(this.previous != null) {
                this.previous.onPermissionRequest(request);
            } else  {
                super.onPermissionRequest(request);
            }
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            if(this.previous != null) {
                this.previous.onPermissionRequestCanceled(request);
            } else  {
                super.onPermissionRequestCanceled(request);
            }
        }

        @Override
        public boolean onJsTimeout() {
            if(this.previous != null) {
                return this.previous.onJsTimeout();
            } else  {
                return super.onJsTimeout();
            }
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if(this.previous != null) {
                // The wrapped client gets this message when present, and the base method is then
                // called in every case.
                this.previous.onConsoleMessage(message, lineNumber, sourceID);
            }super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if(this.previous != null) {
                return this.previous.onConsoleMessage(consoleMessage);
            } else  {
                return super.onConsoleMessage(consoleMessage);
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            if(this.previous != null) {
                // Returns the wrapped client's poster when present and the default otherwise.
                return this.previous.getDefaultVideoPoster();
            }return super.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            if(this.previous != null) {
                return this.previous.getVideoLoadingProgressView();
            } else  {
                return super.getVideoLoadingProgressView();
            }
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            if(this.previous != null) {
                this.previous.getVisitedHistory(callback);
            } else  {
                super.getVisitedHistory(callback);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if(this.previous != null) {
                return this.previous.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } else  {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        }
    }

}
