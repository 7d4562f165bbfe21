/*
 * Builds the ordered list of rows for an asset landing screen, each row a LandingPageItem tagged
 * with an integer view type. One constructor maps a Content object through map, which first tries
 * an augmented-reality branch and otherwise picks rows by content type. The other constructor
 * builds a fixed description, space and feedback list from push alert text. The items list is the
 * shared state: map appends to it in display order, and editDescription later rewrites description
 * rows in place.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import com.alravik.android.ads.AdParams
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Promo
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.content.news.articles.entities.VrVideo
import com.alravik.android.news.utils.AdFreeAccessUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.supports
import com.alravik.android.news.utils.UtilNews
import com.alravik.android.news.utils.Utils
import java.util.Calendar

class AssetLandingPageViewModel {

  /**
   * Stays -1 when the push alert constructor is used, since only map assigns it.
   */
  var assetId: Long = -1
  /**
   * Stays empty unless the content carries ssts.
   */
  var section: String = ""
  /**
   * Rows in display order; each branch of map appends, so the order of add calls is the order on
   * screen.
   */
  val items: MutableList<LandingPageItem> = arrayListOf()

  constructor(context: Context, content: Content, relatedContent: List<Content>?) {
    map(context, content, relatedContent)
  }

  /**
   * Builds a three-row list with no asset data, so assetId and section keep their defaults.
   */
  constructor(pushAlertText: String) {
    items.add(LandingPageDescriptionItem(pushAlertText))
    items.add(LandingPageSpaceItem())
    items.add(LandingPageFeedbackItem())
  }

  /**
   * Worked example: a VIDEO with both dates set, no ad-free access, a configured tag URL and
   * non-null relatedContent yields view types 2, 10, 11, 12, 13, 14, 15 in that order.
   */
  private fun map(context: Context, content: Content, relatedContent: List<Content>?) {
    assetId = content.id
    content.ssts?.let { section = it.section }
    // Ad-free access drops the ad row in the photo, video and playlist branches; no other row
    // depends on it.
    val isAdFreeAccess : Boolean = AdFreeAccessUtility.doesAdFreedomRing(context)
    var tagList = UtilNews.getRelatedAndFollowedTags(content, PreferencesManager.getFollowedTopicsList(context))
    // Each branch that adds a topics row does so only when this is true for the current API
    // environment.
    var shouldTopicsAppear = Utils.isTagUrlConfigured(ApiEnvironmentManager.getApiEnvironment(context))

    // When AR is supported and the content has an AR id, this branch builds its own row set and
    // returns, so the content-type branches below never run for that content.
    if (supports("AR")) {
      content.augmentedRealityId?.let {
        items.add(LandingPageAugmentedRealityItem(content))
        val timeStamps: Array<String>? =
            getBottomTimeStamp(content.dateCreated, content.dateModified)
        timeStamps?.let {
          items.add(LandingPageBottomTimeItem(timeStamps[0], timeStamps[1]))
        }
        // Null for content types getAssetDescription does not handle, in which case no description
        // row is added.
        var description = getAssetDescription(content)

        description?.let {
          items.add(LandingPageDescriptionItem(description))
        }
        if (shouldTopicsAppear) {
          items.add(LandingPageTopicsItem(tagList))
        }
        items.add(LandingPageFeedbackItem())
        return
      }
    }

    when (content.contentType) {
      Content.ContentType.PHOTOS -> {
        val assetGallery = content as AssetGallery
        items.add(LandingPageGalleryItem(assetGallery))
        if(!isAdFreeAccess) {
          val cst = assetGallery.cst
          val params = Utils.buildAdParamsForGallery(context, assetGallery)
          val contentApiExclusions = assetGallery.exclusions
          items.add(LandingPageAdItem(cst, params, contentApiExclusions))
        }
        // A time row appears only when both dates exist; the first two entries of the returned
        // array become its two parts.
        val timeStamps: Array<String>? =
            getBottomTimeStamp(assetGallery.dateCreated, assetGallery.dateModified)
        timeStamps?.let {
          items.add(LandingPageBottomTimeItem(timeStamps[0], timeStamps[1]))
        }

        if (shouldTopicsAppear) {
          items.add(LandingPageTopicsItem(tagList))
        }

        items.add(LandingPageFeedbackItem())

        // A null list skips the recirculation row, while an empty list still adds it.
        relatedContent?.let {
          items.add(LandingPageRecircItem(it))
        }
      }

      Content.ContentType.VIDEO -> {
        val video = content as Video
        items.add(LandingPageVideoItem(video))
        val description = video.shortDescription
        items.add(LandingPageDescriptionItem(description))
        if(!isAdFreeAccess) {
          val cst = video.cst
          val params = Utils.buildAdParamsForVideo(context, video)
          val contentApiExclusions = video.exclusions
          items.add(LandingPageAdItem(cst, params, contentApiExclusions))
        }
        val timeStamps: Array<String>? =
            getBottomTimeStamp(video.dateCreated, video.dateModified)
        timeStamps?.let {
          items.add(LandingPageBottomTimeItem(timeStamps[0], timeStamps[1]))
        }
        if (shouldTopicsAppear) {
          items.add(LandingPageTopicsItem(tagList))
        }
        items.add(LandingPageFeedbackItem())

        relatedContent?.let {
          items.add(LandingPageRecircItem(it))
        }
      }

      // VR videos are cast to Video and get the same rows as plain videos.
      Content.ContentType.VRVIDEO -> {
        val video = content as Video
        items.add(LandingPageVideoItem(video))
        val description = video.shortDescription
        items.add(LandingPageDescriptionItem(description))
        if(!isAdFreeAccess) {
          val cst = video.cst
          val params = Utils.buildAdParamsForVideo(context, video)
          val contentApiExclusions = video.exclusions
          items.add(LandingPageAdItem(cst, params, contentApiExclusions))
        }
        val timeStamps: Array<String>? =
            getBottomTimeStamp(video.dateCreated, video.dateModified)
        timeStamps?.let {
          items.add(LandingPageBottomTimeItem(timeStamps[0], timeStamps[1]))
        }
        if (shouldTopicsAppear) {
          items.add(LandingPageTopicsItem(tagList))
        }
        items.add(LandingPageFeedbackItem())

        relatedContent?.let {
          items.add(LandingPageRecircItem(it))
        }
      }

      Content.ContentType.VIDEO_PLAYLIST -> {
        val videoPlaylist = content as VideoPlaylist
        items.add(LandingPagePlaylistItem(videoPlaylist))
        val description = videoPlaylist.description
        items.add(LandingPageDescriptionItem(description))
        if(!isAdFreeAccess && videoPlaylist.assetVideos.isNotEmpty()) {
          // The ad cst comes from the playlist's first video, so the ad row is added only when the
          // playlist holds at least one video, and its first entry must be a Video.
          val cst = (videoPlaylist.assetVideos[0] as Video).cst
          val params = Utils.buildAdParamsForVideoPlaylist(context, videoPlaylist)
          val contentApiExclusions = videoPlaylist.exclusions
          items.add(LandingPageAdItem(cst, params, contentApiExclusions))
        }

        // Playlists get no time row, unlike galleries and videos.
        if (shouldTopicsAppear) {
          items.add(LandingPageTopicsItem(tagList))
        }

        items.add(LandingPageFeedbackItem())

        relatedContent?.let {
          items.add(LandingPageRecircItem(it))
        }
      }

      // Images get no ad, time or recirculation row.
      Content.ContentType.IMAGE -> {
        val image = content as Image
        items.add(LandingPageImageItem((image)))
        val description = image.caption
        items.add(LandingPageDescriptionItem(description))
        if (shouldTopicsAppear) {
          items.add(LandingPageTopicsItem(tagList))
        }
        items.add(LandingPageFeedbackItem())
      }

      // External URL promos stop after topics, with no description, ad, feedback or recirculation
      // row.
      Content.ContentType.EXTERNAL_URL -> {
        val promo = content as Promo
        items.add(LandingPagePromoItem(promo))

        val timeStamps: Array<String>? =
            getBottomTimeStamp(promo.dateCreated, promo.dateModified)
        timeStamps?.let {
          items.add(LandingPageBottomTimeItem(timeStamps[0], timeStamps[1]))
        }

        if (shouldTopicsAppear) {
          items.add(LandingPageTopicsItem(tagList))
        }
      }
      else -> {}
    }
  }

  /**
   * Returns null unless both dates are non-null, which the callers use to skip the time row;
   * otherwise the formatting is left to Utils.
   */
  private fun getBottomTimeStamp(
    timeCreated: Calendar?,
    timeModified: Calendar?
  ): Array<String>? {
    return if (timeCreated != null && timeModified != null) {
      Utils.getArticleTimestampBottom(timeCreated, timeModified)
    } else {
      null
    }
  }

  /**
   * Numbers 1 to 6 tag the main asset row and 10 to 16 the rows that follow it; each row class
   * below must pass the matching value.
   */
  class LandingPageViewTypes {
    companion object {
      const val GALLERY = 1
      const val VIDEO = 2
      const val VIDEO_PLAYLIST = 3
      const val IMAGE = 4
      const val PROMO = 5
      const val AR = 6
      const val DESCRIPTION = 10
      const val AD = 11
      const val BOTTOM_TIME = 12
      const val TOPICS = 13
      const val FEEDBACK = 14
      const val RECIRC = 15
      const val EMPTY_SPACE = 16
    }
  }

  open class LandingPageItem(val viewType: Int)
  /**
   * These six classes pass literal numbers that must stay equal to GALLERY through AR in
   * LandingPageViewTypes, or the view type lookup will mismatch.
   */
  data class LandingPageGalleryItem(val assetGallery: AssetGallery) : LandingPageItem(1)
  data class LandingPageVideoItem(val video: Video) : LandingPageItem(2)
  data class LandingPagePlaylistItem(val playlist: VideoPlaylist) : LandingPageItem(3)
  data class LandingPageImageItem(val image: Image) : LandingPageItem(4)
  data class LandingPagePromoItem(val promo: Promo) : LandingPageItem(5)
  data class LandingPageAugmentedRealityItem(val content: Content) : LandingPageItem(6)
  /**
   * text is a var so editDescription can change it after the list is built.
   */
  data class LandingPageDescriptionItem(var text: String) :
      LandingPageItem(LandingPageViewTypes.DESCRIPTION)

  data class LandingPageAdItem(
    val cst: String,
    val adParams: AdParams?,
    val contentApiExclusions: MutableList<String>?) : LandingPageItem(LandingPageViewTypes.AD)

  data class LandingPageBottomTimeItem(val firstPart: String, val secondPart: String) : LandingPageItem(LandingPageViewTypes.BOTTOM_TIME)
  data class LandingPageTopicsItem(val tagModelList: MutableList<RelatedTagModel>) :
      LandingPageItem(LandingPageViewTypes.TOPICS)

  /**
   * A plain class rather than a data class, so two instances compare by identity.
   */
  class LandingPageFeedbackItem : LandingPageItem(LandingPageViewTypes.FEEDBACK)
  data class LandingPageRecircItem(val content: List<Content>) :
      LandingPageItem(LandingPageViewTypes.RECIRC)

  class LandingPageSpaceItem : LandingPageItem(LandingPageViewTypes.EMPTY_SPACE)

  /**
   * Overwrites the text of every description row. Each construction path adds at most one, and
   * when none exists the call changes nothing.
   */
  fun editDescription(newDescription: String) {
    for (x in items) {
      if (x is LandingPageDescriptionItem) {
        x.text = newDescription as String
      }
    }
  }

  /**
   * Gallery descriptions come from the first slide caption, and any type not listed below returns
   * null.
   */
  fun getAssetDescription(content: Content) : String? {
    var description : String? = null

    // A when statement takes the first matching branch, so VrVideo is tested before Video.
    when (content) {
      is Image -> {
        description = content.caption
      }
      is VrVideo -> {
        description = content.shortDescription
      }
      is Video -> {
        description =  content.shortDescription
      }
      is AssetGallery -> {
        description = content.firstSlideCaption
      }
    }

    return description
  }
}
