/*
 * Builds, caches and manages a single front-page ad view whose load runs through a DfpAdRetriever
 * that is created only when the context is an Activity. getView reuses the cached view until
 * refresh drops it and cancels the pending request, so the next getView builds a fresh one. The
 * request listener reports each outcome to paramountAdRequestListener with this module's adCount.
 * When the retrieved ad is 1x1, the listener also resizes it to dimensions derived from the
 * screen. stop, pause and resume pass through to the current retriever and do nothing when there
 * is none.
 */
package com.alravik.android.news.ui.view.frontmodule.ad

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.alravik.android.ads.AdParams
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.Utils
import com.google.android.gms.ads.AdSize

open class FrontAdModule(
  val context: Context, val adCount: Int,
  val cst: String?, val ssts: String?,
  val sectionUrl: String? = null,
  private val logString: String = "front",
  newsListClickListener: NewsListFragment.NewsListClickListener? = null,
  var paramountAdRequestListener: AdUtility.ParamountAdRequestListener? = null,
  var adInteractionListener: AdUtility.AdInteractionListener? = null
): Front.FrontModule(newsListClickListener) {
  /**
   * Cached view, which stays null until the first getView and is cleared again by refresh.
   */
  private var view: View? = null

  private var adRetriever: DfpAdRetriever? = null
  /**
   * Set true by refresh and cleared each time initAdView creates a new retriever.
   */
  private var isStale: Boolean = false

  private var adRequestListener: AdUtility.AdRequestListener? = null

  class Constants {
    companion object {
      // Ad count that marks the paramount (high impact) ad slot
      const val PARAMOUNT_AD_COUNT = 949470677
    }
  }

  override val type: Type
    get() = Type.AD

  fun stop() { adRetriever?.cancelAdRequest() }
  fun pause() { adRetriever?.pause() }
  fun resume() { adRetriever?.resume() }

  override fun update(context: Context) {
    //nop
  }

  /**
   * Repeated calls return the same instance, so it must be removed from any old parent before a
   * new container can add it.
   */
  override fun getView(container: ViewGroup): View {
    if (view != null) {
      // Detach the cached view from its previous parent before reusing it.
      (view!!.parent as? ViewGroup)?.removeView(view)
      return view!!
    }

    view = initAdView()
    return view!!
  }

  /**
   * Dropping the retriever here makes any late onAdRetrieved callback from the cancelled request
   * return early.
   */
  fun refresh() {
    (view?.parent as? ViewGroup)?.removeView(view)
    view = null

    adRetriever?.cancelAdRequest()
    adRetriever = null
    isStale = true
  }

  private fun initAdView(): View {
    // Ads can only be loaded within an Activity
    if (context !is Activity) return View(context)

    val adParams = AdParams.MutableBuilder(context)
      .setPageType(AdUtility.PageType.FRONT)
      .setContentUrl(sectionUrl)
      .setAdCount(adCount)
      .setCst(cst)
      .setSsts(Utils.getCategory(ssts))
      .build()

    adRequestListener = object : AdUtility.AdRequestListener {

      override fun onAdRetrieved(adPosition: String) {
        // The retriever is null after refresh, so callbacks from the old request are ignored.
        if (adRetriever == null) return

        val adView = adRetriever?.adView ?: run {
          paramountAdRequestListener?.onAdNotRetrieved(adCount)
          return
        }

        // Any size other than exactly 1x1 counts as a regular ad and keeps its served size.
        if (adView.adSize.width != 1 || adView.adSize.height != 1) {
          paramountAdRequestListener?.onNonParamountAdRetrieved(adCount)
          return
        }

        // A 1x1 ad size marks a paramount ad, which is resized to fill the card.
        paramountAdRequestListener?.onParamountAdRetrieved(adCount)

        val displayMetrics = context.resources.displayMetrics

        // float arithmetic avoids truncation from integer division
        val height: Int = when (context.resources.getInteger(R.integer.numberOfFrontCols)) {
          // For a 1080 px wide screen, 1080 * 13 / 11 is about 1276.4, which becomes 1276 px.
          1 -> (displayMetrics.widthPixels * 13f / 11f).toInt()
          2 -> (displayMetrics.heightPixels * 9f / 21f).toInt() - 1
          3 -> (displayMetrics.widthPixels * 9f / 21f).toInt() - 1
          else -> (displayMetrics.widthPixels * 9f / 21f).toInt() - 1
        }
        // ad sizes are given in dp
        val convertedHeight = FrontUtils.pxToDp(context, height) - 1
        val convertedWidth = FrontUtils.pxToDp(context, displayMetrics.widthPixels) - 1

        adView.setAdSizes(AdSize(convertedWidth, convertedHeight))
      }

      override fun onAdNotRetrieved(adPosition: String) {
        paramountAdRequestListener?.onAdNotRetrieved(adCount)
      }
    }

    // A caller-supplied listener is kept; the default one hides the whole module and its paramount
    // header on collapse.
    if (adInteractionListener == null) {
      adInteractionListener = object : AdUtility.AdInteractionListener() {
        //*************************** AdInteractionListener Listeners ****************************//
        override fun collapseAd(adCount: Int) {
            view?.visibility = View.GONE
            view?.findViewById<ViewGroup>(R.id.paramount_header_layout)?.visibility = View.GONE
        }
      }
    }

    adRetriever = DfpAdRetriever(
      context,
      ApplicationConfiguration.getAdConfig(context.applicationContext),
      getAdPosition(adCount),
      cst,
      adParams,
      adRequestListener,
      adInteractionListener,
      logString
    )
    isStale = false
    // The ad view is returned right away, and load results arrive later through adRequestListener.
    return adRetriever!!.ad
  }

  fun setAdRequestListener(presenter: SectionNewsListPresenter) {
    // Replaces any listener passed to the constructor and takes effect for later callbacks.
    paramountAdRequestListener = presenter
  }

  /**
   * Maps PARAMOUNT_AD_COUNT to "high_impact_bottom", 0 to "section_front_top" and every other
   * count to "section_front_bottom"; subclasses may override.
   */
  protected open fun getAdPosition(adCount: Int): String {
    return when {
      adCount == FrontAdModule.Constants.PARAMOUNT_AD_COUNT -> "high_impact_bottom"
      adCount == 0 -> "section_front_top"
      else -> "section_front_bottom"
    }
  }
}
