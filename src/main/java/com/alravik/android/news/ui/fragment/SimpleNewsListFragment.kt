/*
 * Base for news lists whose taps open standalone screens. Subclasses supply an analytics front
 * name, which the article, video and playlist launches pass along. This class supplies the grid
 * layout manager, the spacing decoration and one click listener exposed through
 * getNewsListClickListener. That listener turns each tapped item type into an intent started from
 * the fragment's context.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Categorization
import com.alravik.android.content.news.articles.entities.Promo
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityPromo
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.activity.ActivityVideo
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist
import com.alravik.android.news.ui.view.VerticalSpaceItemDecoration

abstract class SimpleNewsListFragment : NewsListFragment() {

    /**
     * Passed as the front name to the article, video and video playlist launch intents.
     */
    abstract fun getAnalyticsFrontName(): String

    /**
     * One listener per fragment, returned on every call to getNewsListClickListener.
     */
    private val newsListClickListener = SimpleNewsListClickListener()

    /**
     * The column count comes from the numberOfFrontCols integer resource, so it can differ by
     * configuration. Each read builds a new GridLayoutManager, and a layout manager can be
     * attached to only one RecyclerView.
     */
    val layoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(context, resources.getInteger(R.integer.numberOfFrontCols))

    /**
     * Open so subclasses can change the spacing between cards. Like layoutManager, each read
     * creates a new decoration object.
     */
    open val decorator: RecyclerView.ItemDecoration
        get() = VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen.card_spacing))

    override fun getNewsListClickListener(): SimpleNewsListClickListener {
        return newsListClickListener
    }

    /**
     * Inner so the launches can reach the fragment's context, getAnalyticsFrontName and
     * getPublicationNameIfInLocalContext. Open so subclasses can override single launches.
     */
    open inner class SimpleNewsListClickListener : NewsListFragment.NewsListClickListener() {
        override fun launchArticle(article: Article, sectionType: SectionType?) {
            // When the fragment is detached, context is null and no activity is started.
            val intent = ActivityStandaloneNews.getFrontClickLaunchIntent(context, article.id, getAnalyticsFrontName())
            context?.startActivity(intent)
        }

        override fun launchPromo(promo: Promo, sectionType: SectionType?) {
            context?.also {
                // The section comes from the promo's own ssts data, not from the sectionType
                // argument.
                it.startActivity(ActivityPromo.getPromoArticleIntent(it, promo, promo.ssts.section))
            }
        }

        override fun launchVideo(video: Video, position: Int) {
            context?.also {
                val intent = ActivityVideo.getExternalIntentForContent(it, video, null, getAnalyticsFrontName(), null, "standalone", "", null)
                it.startActivity(intent)
            }
        }

        override fun launchVideoPlaylist(videoPlaylist: VideoPlaylist, position: Int) {
            // The list position is both put into the intent and used to pick the publication name.
            val launchIntent = ActivityVideoPlaylist.getExternalIntentForFront(context, videoPlaylist, getAnalyticsFrontName(), position, getPublicationNameIfInLocalContext(position), "")
            context?.startActivity(launchIntent)
        }

        override fun launchGallery(gallery: AssetGallery, position: Int, sectionType: SectionType?) {
            context?.also {
                // The vertical gallery is the default. Where the isTablet boolean resource is
                // true, it is replaced by the ActivityGallery intent before launch.
                var intent = ActivityVerticalGallery.createFrontAssetGalleryIntent(it, gallery, position, getPublicationNameIfInLocalContext(position))
                if (it.resources.getBoolean(R.bool.isTablet)) {
                    intent = ActivityGallery.getLaunchIntentForFrontAssetGallery(it, gallery, position, getPublicationNameIfInLocalContext(position), "")
                }
                it.startActivity(intent)
            }
        }

        override fun launchVrVideo(vrVideo: Video, position: Int) {
            // VR videos are not launched from this list.
        }
    }
}
