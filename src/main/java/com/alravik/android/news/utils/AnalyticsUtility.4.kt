package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.news.usertracking.RealmDb
import kotlin.jvm.JvmStatic

// Builds and sends analytics (Omniture, Krux, Localytics and local page views) for developing
// news, photos, videos, 360 videos and video playlists.
class AnalyticsUtility {

    companion object {

        @JvmStatic
        fun trackDevelopingBreakingNews(alertMessage: String?, context: Context?) {
            // context may be null here, unlike the other tracking methods.
            val appSpecificData: MutableMap<String, Any?> = buildAppSpecificContextData(context, true, false)
            val omnitureCategory = OmnitureCategory.DEVELOPINGBREAKINGNEWS
            val canonicalOmnitureCategory = getLandingPageOmnitureCategory(omnitureCategory)
            val contentContextData = OmnitureTracker.buildContentContextData(null, canonicalOmnitureCategory,
                    null, null, null, alertMessage, null)
            // Content data goes in after the app data, so it wins on any shared key; the paywall
            // data below wins over both.
            appSpecificData.putAll(contentContextData)
            appSpecificData.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            appSpecificData.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))
            OmnitureTracker.trackState(alertMessage, canonicalOmnitureCategory, appSpecificData, context)
            kruxPageView(alertMessage, appSpecificData, context, null, null, canonicalOmnitureCategory)
            localyticsTrackDevelopingBreakingNews()

            // There is no asset behind an alert, so the id is 0 and the alert text is the title.
            RealmDb.trackPageView(alertMessage, null, null,
                    0, canonicalOmnitureCategory, null)
        }

        @JvmStatic
        fun trackPhoto(url: String?, context: Context, image: Image, prefix: String?) {
            val appSpecificData = buildAppSpecificContextData(context, true, false)
            // The page name is built from the ENLARGEPHOTO name and the url. A non-null prefix
            // goes in front of that whole name.
            var photoTitle = OmnitureTracker.pipeDelimit(OmnitureCategory.ENLARGEPHOTO.canonicalName, url)
            if (prefix != null) {
                photoTitle = OmnitureTracker.pipeDelimit(prefix, photoTitle)
            }

            OmnitureTracker.trackState(photoTitle, OmnitureCategory.ENLARGEPHOTO.canonicalName,
                    appSpecificData, context)
            // Krux gets the image's own url with a gallery type, while the page name uses the url
            // passed in.
            kruxPageView(photoTitle, appSpecificData, context, null, image.url, "gallery")

            // A photo has no front slot, so -1 is passed.
            localyticsTrackAsset(context, image, -1, OmnitureCategory.ENLARGEPHOTO)

            RealmDb.trackPageView(photoTitle, image.primaryTag, image.ssts,
                    image.id, image.contentType.canonicalName, null)
        }

        @JvmStatic
        fun trackVideo(video: Video, alternativeCategory: OmnitureCategory?, frontPosition: Int, prefix: String?,
                       originatingSection: String?, publication: String?, context: Context,
                       personalizeModuleAssetPosition: String?) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            // A null alternativeCategory falls back to VIDEO.
            val omnitureCategory = if (alternativeCategory == null) OmnitureCategory.VIDEO else alternativeCategory
            val contentContextData = OmnitureTracker.buildContentContextData(video.id, omnitureCategory.canonicalName,
                    video.ssts, null, null, video.title, video.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addStandardAssetContextData(frontPosition, publication, originatingSection,
                    addOriginatingContextData(appSpecificData))
            contextData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            val videoData = addVideoContextData(video, originatingSection, contextData)
            // Each optional field is only added when non-null, so these keys never carry a null.
            if (video.prestoTagNames != null) {
                videoData["gnt.PrestoTags"] = video.prestoTagNames
            }
            if (video.contentProtectionState != null) {
                videoData["gnt.contentprotectionstate"] = video.contentProtectionState
            }
            if (personalizeModuleAssetPosition != null) {
                videoData["gnt.PositionNumber"] = personalizeModuleAssetPosition
            }

            // The prefix goes in front of the already joined video title, not between its parts.
            var videoTitle = OmnitureTracker.pipeDelimit("video", video.title)
            if (prefix != null) {
                videoTitle = OmnitureTracker.pipeDelimit(prefix, videoTitle)
            }

            localyticsTrackAsset(context, video, frontPosition, omnitureCategory, video.getSource()) // video.getSource() = Video Provider
            kruxPageView(videoTitle, videoData, context, video.cst, video.url, "video")

            RealmDb.trackPageView(videoTitle, video.primaryTag, video.ssts,
                    video.id, video.contentType.canonicalName, originatingSection)
        }

        @JvmStatic
        fun trackLandingPageVideo(video: Video, originatingSection: String?,
                                  context: Context) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            // getLandingPageOmnitureCategory below maps VIDEO to its landing-page form. Only the
            // content data gets that form; Localytics gets plain VIDEO.
            val omnitureCategory = OmnitureCategory.VIDEO
            val contextData = addOriginatingContextData(appSpecificData)
            val contentContextData =
                    OmnitureTracker.buildContentContextData(video.id, getLandingPageOmnitureCategory(omnitureCategory),
                            video.ssts, null, null, video.title, video.canonicalUrl)
            contextData.putAll(contentContextData)
            // A landing page is not opened from a front, so the position is -1 and the publication
            // null.
            val assetContextData = addStandardAssetContextData(-1, null, originatingSection, contextData)
            // stateData is only another name for assetContextData, so the paywall data lands in
            // that same map.
            val stateData = assetContextData
            stateData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            val videoData = addVideoContextData(video, originatingSection, stateData)
            if (video.contentProtectionState != null) {
                videoData["gnt.contentprotectionstate"] = video.contentProtectionState
            }
            if (video.prestoTagNames != null) {
                videoData["gnt.PrestoTags"] = video.prestoTagNames
            }
            val videoTitle = OmnitureTracker.pipeDelimit("video", video.title)
            // Unlike trackVideo, the state goes to Site Catalyst directly instead of through
            // trackState.
            OmnitureTracker.trackStateInSiteCatalyst(videoTitle, videoData, context)
            localyticsTrackAsset(context, video, OmnitureCategory.VIDEO, -1, null, null, false, true, video.source)
            kruxPageView(videoTitle, videoData, context, video.cst, video.url, "video")

            RealmDb.trackPageView(videoTitle, video.primaryTag, video.ssts,
                    video.id, video.contentType.canonicalName, originatingSection)
        }

        //Like trackVideo(), but tracks the VIDEO360 category under a 360video title
        //and also sends the state to Site Catalyst.
        @JvmStatic
        fun track360Video(video: Video, frontPosition: Int, prefix: String?, originatingSection: String?, publication: String?,
                          context: Context) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEO360
            val contentContextData = OmnitureTracker.buildContentContextData(video.id, omnitureCategory.canonicalName,
                    video.ssts, null, null, video.title, video.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addStandardAssetContextData(frontPosition, publication, originatingSection,
                    addOriginatingContextData(appSpecificData))
            contextData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            // Goes into contextData before addVideoContextData, which writes into that same map,
            // so the key still reaches Krux.
            if (video.contentProtectionState != null) {
                contextData["gnt.contentprotectionstate"] = video.contentProtectionState
            }

            val videoData = addVideoContextData(video, originatingSection, contextData)

            var videoTitle = OmnitureTracker.pipeDelimit("360video", video.title)
            if (prefix != null) {
                videoTitle = OmnitureTracker.pipeDelimit(prefix, videoTitle)
            }


            // Unlike trackVideo, this sends the state to Site Catalyst instead of calling
            // trackState, and it sends no presto tags.
            OmnitureTracker.trackStateInSiteCatalyst(videoTitle, videoData, context)
            localyticsTrackAsset(context, video, frontPosition, omnitureCategory,  video.getSource())
            kruxPageView(videoTitle, videoData, context, video.cst, video.url, "video")

            RealmDb.trackPageView(videoTitle, video.primaryTag, video.ssts,
                    video.id, video.contentType.canonicalName, originatingSection)
        }

        //Like trackLandingPageVideo(), but tracks the VIDEO360 category under a 360video title
        //and sends no presto tags or content protection state.
        @JvmStatic
        fun trackLandingPage360Video(video: Video, originatingSection: String?,
                                     context: Context) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEO360
            val contextData = addOriginatingContextData(appSpecificData)
            val contentContextData =
                    OmnitureTracker.buildContentContextData(video.id, getLandingPageOmnitureCategory(omnitureCategory),
                            video.ssts, null, null, video.title, video.canonicalUrl)
            contextData.putAll(contentContextData)
            // Not opened from a front, so -1 and no publication, as in trackLandingPageVideo.
            val assetContextData = addStandardAssetContextData(-1, null, originatingSection, contextData)
            // Another name for assetContextData, not a copy.
            val stateData = assetContextData
            stateData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))

            val videoData = addVideoContextData(video, originatingSection, stateData)

            val videoTitle = OmnitureTracker.pipeDelimit("360video", video.title)
            OmnitureTracker.trackStateInSiteCatalyst(videoTitle, videoData, context)
            localyticsTrackAsset(context, video, OmnitureCategory.VIDEO360, -1, null, null, false, true, video.source)
            kruxPageView(videoTitle, videoData, context, video.cst, video.url, "video")

            RealmDb.trackPageView(videoTitle, video.primaryTag, video.ssts,
                    video.id, video.contentType.canonicalName, originatingSection)

        }

        /**
         * Writes into the map it is given and returns that same map, so each caller's videoData
         * and the map passed in are one object.
         */
        private fun addVideoContextData(video: Video, originatingSection: String?, data: MutableMap<String, Any?>)
                : MutableMap<String, Any?> {
            data["gnt.videoDuration"] = video.length
            data["gnt.Tags"] = video.tags
            data["gnt.Provider"] = video.source

            if (originatingSection != null) {
                data["gnt.OriginatingSection"] = originatingSection
            }

            return data
        }

        @JvmStatic
        fun trackVideoPlaylist(context: Context, playlist: VideoPlaylist, omniCat: OmnitureCategory,
                               originatingSection: String?, frontPosition: Int, publication: String?) {

            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val contentContextData = OmnitureTracker.buildContentContextData(playlist.id,
                    omniCat.canonicalName, playlist.ssts, null, null, playlist.title, playlist.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addStandardAssetContextData(frontPosition, publication, originatingSection,
                    addOriginatingContextData(appSpecificData))
            contextData.putAll(buildPaywallStatusData(context, playlist, "gnt.apparticlepaywallstatus"))
            // Counts every asset in the playlist, so an empty playlist reports 0 before the get(0)
            // below throws.
            contextData["gnt.PlaylistTotalCount"] = playlist.getAssetVideos().size
            if (playlist.contentProtectionState != null) {
                contextData["gnt.contentprotectionstate"] = playlist.contentProtectionState
            }
            val playlistTitle = OmnitureTracker.pipeDelimit(omniCat.canonicalName, playlist.title)
            localyticsTrackAsset(context, playlist, frontPosition, omniCat)
            // The playlist must hold at least one asset and its first asset must be a Video:
            // get(0) throws on an empty list and the cast throws on any other type. Krux gets that
            // first video's cst for the whole playlist.
            kruxPageView(playlistTitle, contextData, context, (playlist.getAssetVideos().get(0) as Video).cst, playlist.url, "video")

            RealmDb.trackPageView(playlistTitle, playlist.primaryTag, playlist.ssts,
                    playlist.id, playlist.contentType.canonicalName, originatingSection)
        }

        @JvmStatic
        fun trackLandingPageVideoPlaylist(videoPlaylist: VideoPlaylist, originatingSection: String?,
                                          context: Context) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEOPLAYLISTLANDINGPAGE
            // The landing-page form of the category is used both as the content category and as
            // the first part of the title.
            val canonicalOmnitureCategory = getLandingPageOmnitureCategory(omnitureCategory)
            val contentContextData = OmnitureTracker.buildContentContextData(videoPlaylist.id,
                    canonicalOmnitureCategory, videoPlaylist.ssts, null, null,
                    videoPlaylist.title, videoPlaylist.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addStandardAssetContextData(-1, null, originatingSection,
                    addOriginatingContextData(appSpecificData))
            contextData.putAll(buildPaywallStatusData(context, videoPlaylist, "gnt.apparticlepaywallstatus"))
            contextData["gnt.PlaylistTotalCount"] = videoPlaylist.getAssetVideos().size
            if (videoPlaylist.contentProtectionState != null) {
                contextData["gnt.contentprotectionstate"] = videoPlaylist.contentProtectionState
            }
            // Title is the landing-page category name joined with the playlist title.
            val videoTitle = OmnitureTracker.pipeDelimit(canonicalOmnitureCategory, videoPlaylist.title)
            OmnitureTracker.trackStateInSiteCatalyst(videoTitle, contextData, context)
            // The Omniture category is VIDEOPLAYLISTLANDINGPAGE, but Localytics gets
            // PLAYLISTVIDEO.
            localyticsTrackAsset(context, videoPlaylist, OmnitureCategory.PLAYLISTVIDEO, -1, null, null, false, true)
            // Same precondition as trackVideoPlaylist: an empty playlist, or one whose first asset
            // is not a Video, throws here, after the Site Catalyst state has already been sent.
            kruxPageView(videoTitle, contextData, context,
                    (videoPlaylist.getAssetVideos().get(0) as Video)
                            .cst, videoPlaylist.url, "video")
            RealmDb.trackPageView(videoTitle, videoPlaylist.primaryTag, videoPlaylist.ssts,
                    videoPlaylist.id, videoPlaylist.contentType.canonicalName, originatingSection)
        }

        @JvmStatic
        fun trackVideoFromPlaylist(context: Context, playlist: VideoPlaylist, video: Video) {
            val appSpecificData = buildAppSpecificContextData(context, false, true)

            val omnitureCategory = OmnitureCategory.PLAYLISTVIDEO
            val contentContextData = OmnitureTracker
                    .buildContentContextData(video.id, omnitureCategory.canonicalName,
                            video.ssts, null, null, video.title, video.canonicalUrl)
            appSpecificData.putAll(contentContextData)
            val contextData = addOriginatingContextData(appSpecificData)
            // No standard asset data is added, since a video picked inside a playlist has no front
            // position or publication.
            contextData.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))

            val videoPlaylists = playlist.getAssetVideos()
            // indexOf gives -1 when the video is not in this playlist. Then no slot is sent and -1
            // goes on as the Localytics position.
            var playlistPosition = videoPlaylists.indexOf(video) // +1 below because there is a zero index
            if (playlistPosition != -1) {
                // Slots count from 1, so index 2 is sent as slot 3.
                playlistPosition = playlistPosition + 1
                contextData["gnt.PlaylistSlot"] = playlistPosition
            }
            // Sent even when the slot is not, as the size of the whole asset list.
            contextData["gnt.PlaylistTotalCount"] = videoPlaylists.size
            if (video.contentProtectionState != null) {
                contextData["gnt.contentprotectionstate"] = video.contentProtectionState
            }
            val videoTitle = OmnitureTracker.pipeDelimit(omnitureCategory.canonicalName, video.title)

            localyticsTrackAsset(context, playlist, playlistPosition, omnitureCategory)
            // Uses the first video's cst and the playlist url, not the playlisted video's own, and
            // throws on an empty playlist.
            kruxPageView(videoTitle, contextData, context,
                    (playlist.getAssetVideos().get(0) as Video).cst, playlist.url, "video")

            // The page view is stored under the playlist's tag, ssts, id and type with the video's
            // title, and with no originating section.
            RealmDb.trackPageView(videoTitle, playlist.primaryTag, playlist.ssts,
                    playlist.id, playlist.contentType.canonicalName, null)
        }


    }
}
