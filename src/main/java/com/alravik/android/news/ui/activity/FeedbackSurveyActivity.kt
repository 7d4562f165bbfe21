/*
 * Shows a feedback survey in a WebView and sends app, device and user details to the survey page
 * as one query value. onCreate reads the launching intent to decide whether feedback came from an
 * article, and that choice picks the survey URL. createRequest collects the values into a
 * CustomVarsOptions, and buildCustomVar flattens them into a list that is braced, URL-encoded and
 * appended as customVars. FeedbackSurveyWebViewClient closes the screen once a finished page's URL
 * no longer contains the chosen survey URL.
 */
package com.alravik.android.news.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ContentAccessUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils
import com.alravik.news.local.contentaccess.GupUserStore
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.UUID

class FeedbackSurveyActivity : BaseActivity() {
    /**
     * Set in onCreate before the page loads, and getFeedbackUrl reads it both there and in the web
     * client, so both use the same survey address.
     */
    var isFromArticle: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback_survey)

        AnalyticsUtility.trackFront(getString(R.string.opinionlab_key), false, applicationContext)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitleDefault()

        // A missing extra gives null, which compares unequal, so the default survey URL is used;
        // the match ignores case.
        isFromArticle = intent.getStringExtra("FEEDBACK_LOCATION")
            .equals(ARTICLE_INTENT_KEY, ignoreCase = true)

        with(findViewById<WebView>(R.id.webview_survey)) {
            settings.javaScriptEnabled = true
            webViewClient = FeedbackSurveyWebViewClient(this@FeedbackSurveyActivity)
            // Braces and UTF-8 URL encoding let the whole list travel as a single query value.
            val requestOptions = URLEncoder.encode("{${buildCustomVar(createRequest())}}", "utf-8")
            loadUrl("${getFeedbackUrl()}&customVars=$requestOptions")
        }
    }

    private fun getFeedbackUrl() =
        getString(if (isFromArticle) R.string.feedback_survey_new else R.string.feedback_survey_url)

    private fun createRequest(): FeedbackSurveyActivity.CustomVarsOptions {
        // If the content-access helper is not enabled, it is initialized before a manager is
        // requested. If the manager is still null, isPurchasable falls back to true and the
        // license type stays null.
        if (!ContentAccessUtility.isEnabled(applicationContext)) {
            ContentAccessUtility.initialize(applicationContext)
        }
        val contentAccessManager = ContentAccessUtility.getInstance(this, false, null)
        val user = GupUserStore.getUserData(applicationContext)
        return FeedbackSurveyActivity.CustomVarsOptions(
            marketPair = ApplicationConfiguration.getAppConfig(applicationContext).opinionLabMarketName to
                    ApplicationConfiguration.getAppConfig(applicationContext).website
                .replace("www.", "")
                .replace(".com", ""),
            feedbackFrom = intent.getStringExtra("FEEDBACK_LOCATION"),
            appVersion = Utils.getApplicationVersionName(applicationContext),
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            isAdFree = AdFreeAccessUtility.doesAdFreedomRing(applicationContext),
            // some screens don't have asset ID
            assetId = intent.getLongExtra("FEEDBACK_ASSETID", 0),
            isPurchasable = contentAccessManager?.isSubscriptionPurchasable ?: true,
            currentUserLicenseType = contentAccessManager?.currentUserLicenseType,
            guid = UUID.randomUUID().toString(),
            cohort = user?.cohort,
            clvScore = user?.clvScore,
            isInsiderVisitor = user?.isInsiderVisitor,
            netNew = user?.netNew,
            hazardScore = user?.hazardScore,
            productType = user?.productType,
            email = PreferencesManager.getNewsletterEmail(applicationContext) to user?.email
        )
    }

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.SETTINGS

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The up arrow enabled in onCreate is treated as a back press and consumed.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    open class FeedbackSurveyWebViewClient(activity: FeedbackSurveyActivity) : WebViewClient() {

        /**
         * Held weakly so the client does not keep the activity alive; once the activity is
         * collected, onPageFinished does nothing.
         */
        var ref: WeakReference<FeedbackSurveyActivity>? = WeakReference(activity)

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val activity = ref?.get()
            if (activity != null) {
                with(activity) {
                    // The first load contains the survey URL, so it passes; any later finished
                    // page without it closes the screen, while a null URL is ignored.
                    if (url != null && !url.contains(getFeedbackUrl())) {
                        onBackPressed()
                    }
                }
            }
        }
    }

    data class CustomVarsOptions(
        val marketPair: Pair<String, String>,
        val feedbackFrom: String?,
        val appVersion: String,
        val manufacturer: String,
        val model: String,
        val isAdFree: Boolean,
        val assetId: Long,
        val isPurchasable: Boolean,
        val currentUserLicenseType: String?,
        val guid: String,
        val cohort: String?,
        val clvScore: String?,
        val isInsiderVisitor: String?,
        val netNew: String?,
        val hazardScore: String?,
        val productType: String?,
        val email: Pair<String?, String?>
    )

    companion object {
        const val ARTICLE_INTENT_KEY = "article"

        /**
         * Entries keep insertion order and are joined as key: 'value' pairs separated by commas,
         * and a null prints as the text null, so a zero asset ID gives assetId: 'null'.
         * subscriptionStatus is the inverse of isPurchasable, so a purchasable subscription sends
         * 'false'. subscriptionStatus and GUID skip jsonVal, and abTestVariant is always null.
         */
        fun buildCustomVar(options: CustomVarsOptions): String = with(options) {
            // A null feedbackFrom sends cta 'settings'; email sends the newsletter address if set,
            // else the user's email, else null.
            mapOf(
                "cta" to feedbackFrom.jsonVal("settings"),
                "appVersion" to appVersion.jsonVal(),
                "deviceModel" to "$manufacturer $model".jsonVal(),
                "freeStatus" to isAdFree.toString().jsonVal("false"),
                "marketName" to marketPair.first.jsonVal(marketPair.second),
                "assetId" to (if (assetId == 0.toLong()) null else
                    assetId.toString()).jsonVal(),
                "subscriptionStatus" to (!isPurchasable).toString(),
                "authenticationStatus" to currentUserLicenseType.jsonVal(),
                "GUID" to guid,
                "digitalUsage" to cohort.jsonVal(),
                "clv" to clvScore.jsonVal(),
                "Insider" to isInsiderVisitor.jsonVal(),
                "netNew" to netNew.jsonVal(),
                "hazardScore" to hazardScore.jsonVal(),
                "productType" to productType.jsonVal(),
                "email" to email.let { it.first.jsonVal(it.second.jsonVal()) },
                "abTestVariant" to null
            ).entries.joinToString(",") { "${it.key}: '${it.value}'" }
        }

        // Falls back to the alternative when empty; an empty result becomes null
        private fun String?.jsonVal(alternative: String? = null) =
            (if (isNullOrEmpty()) alternative else this).let { if (it != null && it.isEmpty()) null else it }

    }
}
