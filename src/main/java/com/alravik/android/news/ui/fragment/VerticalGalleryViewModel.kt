/*
 * Builds the flat item list the vertical gallery shows. A title item comes first, then every slide
 * in order. Unless isAdFree is set, ad items are placed before chosen slides according to the ad
 * configuration. size records the count once, at construction.
 */
package com.alravik.android.news.ui.fragment

import com.alravik.android.ads.entities.AdConfiguration
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Image

class VerticalGalleryViewModel(assetGallery: AssetGallery, adConfig: AdConfiguration, val contentUrl: String, isAdFree: Boolean) {
    val items = arrayListOf<GalleryItem>()
    private val firstAdPosition = adConfig.fullscreenGalleryFirstAdAfterSlideNumber
    private val adFrequency = adConfig.fullscreenGalleryAdFrequency
    val size: Int

    init {
        items.add(GalleryTitleItem(assetGallery))
        // Numbers the ads 0, 1, 2 in the order they are inserted.
        var adPosition = 0
        assetGallery.slides.forEachIndexed { index, image ->
            if(!isAdFree) {
                // An ad goes before the slide at index firstAdPosition and then before every
                // adFrequency-th slide after it. With 2 and 3 over eight slides, the list is:
                // title, s0, s1, ad0, s2, s3, s4, ad1, s5, s6, s7, ad2. A zero adFrequency throws
                // ArithmeticException once a slide index passes firstAdPosition.
                if (index == firstAdPosition) {
                    items.add(GalleryAdItem(adPosition++, assetGallery.cst, assetGallery.exclusions, adConfig))
                } else if (index > firstAdPosition && (index - firstAdPosition) % adFrequency == 0) {
                    items.add(GalleryAdItem(adPosition++, assetGallery.cst, assetGallery.exclusions, adConfig))
                }
            }
            items.add(GallerySlideItem(image))
        }

        // A snapshot of the count. Later changes to items do not update it.
        this.size = items.size
    }

    class GalleryTitleItem(val assetGallery: AssetGallery) : GalleryItem(ViewTypes.TITLE)
    class GallerySlideItem(val image: Image) : GalleryItem(ViewTypes.SLIDE)
    class GalleryAdItem(val adCount: Int, val cst: String?, val categoryExclusions: List<String>?, val adConfig: AdConfiguration) : GalleryItem(ViewTypes.AD)
    abstract class GalleryItem(val viewType: Int)

}
