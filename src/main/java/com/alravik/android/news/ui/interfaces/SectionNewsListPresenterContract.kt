package com.alravik.android.news.ui.interfaces

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.ads.AdUtility
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.news.utils.FrontUtilities

/**
 * What a section front's presenter answers: pull to refresh, the local promo and local front
 * actions, paramount ad results and newsletter sign-ups.
 */
interface SectionNewsListPresenterContract : SwipeRefreshLayout.OnRefreshListener,
    LocalPromoView.LocalPromoViewClickListener,
    AdUtility.ParamountAdRequestListener,
    FrontUtilities.EmailSubmissionListener {

    fun onLocalFrontPublicationSelected()

    fun onLocalFrontEditPublicationsClicked()
}
