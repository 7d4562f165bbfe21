package com.alravik.android.news.entities.targeting

import android.content.Context
import android.view.View

import com.alravik.android.content.Transformer

/**
 * The Template object defines how the associated NavModule will appear in the main News list.
 * Once created, you can switch on 'type' to determine how to handle different types of templates, like webview or configurable.
 *
 * A template has attributes, unique to the template type or style.
 */
interface Template : Builder, Transformer<Map<String, *>, Template> {
    /**
     * Accepted values of the template's TYPE key, used to pick how a template is handled.
     */
    interface Types {
        companion object {
            const val CONFIGURABLE = "configurable"
            const val WEBVIEW = "webview"
        }
    }
    /**
     * Top-level keys of the template map: TYPE holds one of Types, ATTRIBUTES holds the
     * type-specific map.
     */
    companion object {
        const val TYPE = "type"
        const val ATTRIBUTES = "attributes"
    }

    /**
     * Keys read from the ATTRIBUTES map.
     */
    interface Attributes : Builder, Transformer<Map<String, *>, Attributes> {
        companion object {
            const val HEIGHT = "height"
            const val HTML_URL = "htmlUrl"
            const val ASSETID = "assetID"
            const val TAP_URL = "tapURL"
            const val TAP_DEEPLINK = "tapDeeplink"
            const val RATIO = "ratio"
        }
    }

    /**
     * Keys and values for configurable templates. HEIGHT here is the same "height" key as
     * Attributes.HEIGHT.
     */
    interface ConfigurableView : Attributes {
        companion object {
            const val TYPE = "type"
            const val ALIGNMENT = "alignment"
            const val LEFT = "left"
            const val RIGHT = "right"
            const val CENTER = "center"
            const val TITLE = "title"
            const val TEXT = "text"
            const val STYLE = "style"
            const val BUTTON = "button"
            const val ACTION_TEXT = "actionText"
            const val CONFIRM = "confirm"
            const val IMAGE_URL = "imageURL"
            const val IMAGE = "image"
            const val SUBVIEWS = "subviews"
            const val BACKGROUND_COLOR = "backgroundColor"
            const val HEIGHT = "height"
            const val ASPECT_RATIO = "aspectRatio"
            const val PADDING = "padding"
            const val REGULAR = "regular"
            const val PLAIN = "plain"
            const val TAP_ACTION = "tapAction"
            const val TAP_ANALYTICS = "tapAnalytics"
            const val ADDITIONAL_INFO = "additionalInfo"
        }
        /**
         * makeView creates the view and onBind fills an existing view, so a view made once can be
         * bound again.
         */
        fun makeView(context: Context): View
        fun onBind(itemView: View)
    }
}
