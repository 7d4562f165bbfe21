/*
 * Turns a targeting template's attribute map into a web-view news list item. transform copies the
 * raw values into the mutable fields. When a context is present, it also fills {key} placeholders
 * in the tap URL from the app config's targeting templates. build then reads those fields into an
 * oembed list item, so transform must run first or build sees the defaults.
 */
package com.alravik.android.news.impl.targeting.templates

import android.content.Context

import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.ui.view.model.NewsListViewModel

 class WebView(val context:Context?): Template.Attributes {
     var height:Double = 0.0
     var assetID = ""
     var ratio:Double  = 1.0
     var url = ""
     var tapDeeplink = ""
     var htmlUrl = ""

     override fun transform(input: Map<String, *>):Template.Attributes{
         TransformUtil.transform({
             // Height and ratio may arrive as Double or Int; tryConvertNumber accepts either.
             it["height"]?.let { height = tryConvertNumber(it) }
             it["assetID"]?.let { assetID = it as String }
             it["tapURL"]?.let { url = it as String }
             it["htmlUrl"]?.let { htmlUrl = it as String }
             it["tapDeeplink"]?.let { tapDeeplink = it as String }
             it["ratio"]?.let { ratio = tryConvertNumber(it) }

             context?.let { ctx -> url = replaceUrl(url, ApplicationConfiguration.getAppConfig(ctx).targetingTemplates) }
             // Without a context, placeholders cannot be resolved, so a URL still holding a
             // /{...}/ segment fails here instead of reaching build.
             if(context == null && Regex("/(\\{.*?\\})/").containsMatchIn(url)){
                 throw IllegalStateException("tapUrl has a template but context is null")
             }
         }, input, javaClass.simpleName)

         return this
     }

     override fun build(): NewsListViewModel.NewsListItem {
         val tapUrl = url

         val usatvideoUrl = if(tapDeeplink.isNotEmpty()) "newsapp://*.news.example/$tapDeeplink" else tapUrl

         // The height passed on is height times ratio, truncated, e.g. 300.0 * 1.5 = 450.
         return SectionNewsListViewModel.NewsListOembedItem(
                 23,
                 assetID,
                 usatvideoUrl,
                 (height * ratio).toInt(),
                 htmlUrl)
     }

     /**
      * The Double cast is tried first; if it fails, the value is cast to Int, and any other type
      * throws from that second cast.
      */
     private fun tryConvertNumber(number: Any?): Double{
         val num = try {
             number as Double
         }catch (e:Exception){
             (number as Int).toDouble()
         }
        return num
     }

     fun replaceUrl(url: String, templateMap: Map<String, String>): String{
        // trailing slash lets the pattern match a template at the end of the url
        var newUrl = url + "/"
        // Each pass takes the text between the first '{' and the first '}' as the key, then
        // replaces every "{key}" ignoring case, e.g. "a/{city}/" with city to "ny" becomes
        // "a/ny/"; a missing value or empty key throws.
        while(Regex("/(\\{.*?\\})/").containsMatchIn(newUrl)){
            val startBracied = newUrl.indexOfFirst { it == '{' } + 1
            val endBracied = newUrl.indexOfFirst { it == '}' }
            val key = newUrl.substring(startBracied, endBracied)

            val value = templateMap[key]
            if(value == null || key.isEmpty()){
                throw IllegalStateException("tapUrl has a template but dynamic config doesnt contain a value for key: $key")
            }else{
                newUrl = newUrl.replace("{$key}", value, true)

            }
        }

         // Removes the slash appended before the loop.
         newUrl = newUrl.substring(0, newUrl.length - 1)

         return newUrl
    }
 }
