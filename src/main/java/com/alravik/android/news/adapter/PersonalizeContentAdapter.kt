/*
 * Feeds a RecyclerView with a personalized list of news stories mixed with two special rows: a
 * prompt to follow a topic, and a card pointing to a local publication's app. The caller passes
 * two lists, contents and itemTypes, that are read at the same adapter position. itemTypes sets
 * the row count and the layout of each row, and contents supplies the story for standard rows.
 * Standard rows are mapped through FrontContentViewModel and pass clicks to the
 * ContentClickListener according to content type. The follow row uses the optional FollowedTopic
 * and a listener taken from the hosting context, while the local card picks the local property
 * that occurs most often among the contents and either launches its app or opens its store page.
 */
package com.alravik.android.news.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity
import com.alravik.android.news.ui.view.FollowTopicButton
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.IconButton
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtils

/**
 * Because contents[position] is read for every row bound as standard, contents must be at least as
 * long as the highest such position in itemTypes.
 */
class PersonalizeContentAdapter (private val context : Context,
                                 private val contents: List<Content>,
                                 private val itemTypes: List<Int> ,
                                 private val topic: FollowedTopic?,
                                 private val analyticsTag : String?,
                                 private val contentClickListener: ContentClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row type values that are expected in itemTypes and are returned unchanged by
     * getItemViewType.
     */
    companion object {
        const val VIEW_TYPE_STANDARD = 0
        const val VIEW_TYPE_ADD_TOPIC = 1
        const val VIEW_TYPE_MORE_FROM_LOCAL = 2
    }
    /**
     * Handed to each follow button on the add-topic row; it stays null unless the init block sets
     * it.
     */
    private  var onTopicFollowedListener: ManageFollowTopicsActivity.OnTopicFollowListener?= null

    init {
        // The listener is taken only when the hosting context is an ActivityNavigation, which is
        // then cast to the follow-listener interface.
        if (context is ActivityNavigation) {
            onTopicFollowedListener = context as ManageFollowTopicsActivity.OnTopicFollowListener?
        }
    }


    /**
     * One holder class wraps all three layouts, so every view is nullable. The special rows look
     * up their own views directly and do not use these fields.
     */
    private class MyViewHolder(view : View) : RecyclerView.ViewHolder(view){
        val imageContainer: FrameLayout? = itemView.findViewById(R.id.image_container)
        val label: TextView? = itemView.findViewById(R.id.label)
        val headline: TextView? = itemView.findViewById(R.id.headline)
        val image: FlexGlideImageView? = itemView.findViewById(R.id.image)
        val contentType: IconButton? = itemView.findViewById(R.id.content_type_image)
    }

    interface ContentClickListener {
        fun onArticleClicked(article: Article, position: Int, analyticsTag: String?)
        fun onVideoClicked(video: Video, position: Int, analyticsTag: String?)
        fun onGalleryClicked(gallery: AssetGallery, position: Int, analyticsTag: String?)
    }

    /**
     * Counts how many contents belong to each known local property, keyed by siteId, and returns
     * the property with the highest count. For example, site ids 5, 5 and 7 give counts {5:2,
     * 7:1}, so property 5 is returned. The comparison is strictly greater, so on a tie the first
     * entry in HashMap iteration order wins. It returns null when contents is empty or no content
     * site maps to a local property.
     */
    private fun getMaxLocalProperty() : LocalProperty?{
        var  maxProperty : LocalProperty?= null
        val countMap = HashMap<Int,Int>()
        val localPropertiesConfiguration = LocalPropertiesConfiguration.getLocalPropsConfig(context)
        val sz = contents.size
        for (i in 0 until sz) {
            val property = localPropertiesConfiguration.getLocalPropertyById(contents[i].siteId)
            if (property != null) {
                val currentCount = countMap[property.siteId] ?: 0
                countMap[property.siteId] = currentCount + 1
            }
        }
        var maxEntry: MutableMap.MutableEntry<Int, Int>? = null
        for (propertyCount in countMap.entries) {
            if (maxEntry == null || propertyCount.value > maxEntry.value) {
                maxEntry = propertyCount
            }
        }
        if (maxEntry != null) {
            maxProperty = localPropertiesConfiguration.getLocalPropertyById(maxEntry.key)
        }
        return maxProperty
    }

    /**
     * Any type that is not one of the three constants falls back to the standard story layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when (viewType) {
            VIEW_TYPE_STANDARD -> LayoutInflater.from(parent.context).inflate(R.layout.personalized_content_item, parent, false)
            VIEW_TYPE_ADD_TOPIC -> LayoutInflater.from(parent.context).inflate(R.layout.personalized_content_add_topic, parent, false)
            VIEW_TYPE_MORE_FROM_LOCAL -> LayoutInflater.from(parent.context).inflate(R.layout.personalized_content_more_from_local, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.personalized_content_item, parent, false)
        }
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type comes from itemTypes at the bound position, the same value getItemViewType
        // reported for this holder.
        val viewType = itemTypes[position]
        when (viewType) {
                // Every type except 1 and 2 is bound as a standard story, including unknown
                // values, which matches the fallback layout in onCreateViewHolder.
                !in VIEW_TYPE_ADD_TOPIC..VIEW_TYPE_MORE_FROM_LOCAL -> {
                    val content = contents[position]
                    val contentViewModel = FrontContentViewModel.Mapper.map(content, null, context, FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.TOPIC, "4_3")
                    val viewHolder = holder as MyViewHolder
                    viewHolder.headline?.text = contentViewModel.title
                    // The publication label is hidden first so that a recycled view never keeps a
                    // label from an earlier row.
                    val apiEnv = ApplicationConfiguration.getAppConfig(context).getEnvironment(ApiEnvironmentManager.getApiEnvironmentType(context))
                    val apiSiteId = apiEnv.siteId
                    viewHolder.label?.visibility = View.GONE
                    // The label appears only when the configured API site id is 1 and the story
                    // comes from a different site that is a known local property. With site id 1
                    // and a story from site 42, the label shows the publication name for property
                    // 42.
                    if (apiSiteId != content.siteId && apiSiteId == 1) {
                        val localProperty = LocalPropertiesConfiguration.getLocalPropsConfig(context).getLocalPropertyById(content.siteId)
                        if(localProperty != null) {
                            viewHolder.label?.text = localProperty.publicationName
                            viewHolder.label?.visibility = View.VISIBLE
                        }
                    }

                    //If the image exists use that, otherwise fall back to the image URL
                    if (contentViewModel.image != null) setImage(contentViewModel.image, viewHolder.image, viewHolder.imageContainer)
                    else setImage(contentViewModel.imageUrl, viewHolder.image, viewHolder.imageContainer)

                    // The view model value -10 hides the icon; any other value is used as a
                    // drawable resource id.
                    if (contentViewModel.contentTypeIcon == -10) viewHolder.contentType?.visibility = View.GONE
                    else {
                        viewHolder.contentType?.visibility = View.VISIBLE
                        viewHolder.contentType?.setImageResource(contentViewModel.contentTypeIcon)
                    }

                    // The position is read when the click happens rather than captured at bind
                    // time. The casts assume each content type matches its subclass, and types
                    // other than TEXT, VIDEO and PHOTOS are ignored.
                    holder.itemView.setOnClickListener {
                        if (contentClickListener != null) {
                            when (content.contentType) {
                                Content.ContentType.TEXT -> contentClickListener.onArticleClicked(content as Article, holder.getAdapterPosition(), analyticsTag)
                                Content.ContentType.VIDEO -> contentClickListener.onVideoClicked(content as Video, holder.getAdapterPosition(), analyticsTag)
                                Content.ContentType.PHOTOS -> contentClickListener.onGalleryClicked(content as AssetGallery, holder.getAdapterPosition(), analyticsTag)
                                else -> {}
                            }
                        }
                    }
                }
                VIEW_TYPE_ADD_TOPIC -> {
                    val topicButton =  holder.itemView.findViewById<FollowTopicButton>(R.id.follow_topic_button)
                    // Both the topic id and the display name are required. Otherwise the button is
                    // made INVISIBLE, which keeps its space, and the topic text is left unchanged.
                    if(topic?.id != null && topic.displayName != null){
                        val topicTextView : UnderlineTagTextView = holder.itemView.findViewById(R.id.topic)
                        topicTextView.text = topic.displayName
                        topicTextView.setOnClickListener { context.startActivity(ActivityTopic.getTopicTagIntent(context, topic.id, topic.displayName)) }
                        // The analytics label is built as "module|<analyticsTag>|<topic name>".
                        topicButton.setTopic(topic.id,topic.displayName,"module|"+analyticsTag+"|"+topic.displayName)
                        topicButton.setOnTopicFollowListener(onTopicFollowedListener)
                        topicButton.visibility = View.VISIBLE
                    }else{
                        topicButton.visibility = View.INVISIBLE
                    }
                }
                VIEW_TYPE_MORE_FROM_LOCAL -> {
                    val textView = holder.itemView.findViewById<TextView>(R.id.more_from_publication)
                    val arrowView = holder.itemView.findViewById<ImageView>(R.id.more_from_arrow)
                    // This is recomputed on every bind of this row, with a pass over all contents.
                    val maxProperty = getMaxLocalProperty()
                    if(maxProperty == null){
                        textView.visibility = View.INVISIBLE
                        arrowView.visibility = View.INVISIBLE
                    }else{

                        textView.visibility = View.VISIBLE
                        arrowView.visibility = View.VISIBLE

                        // This is checked once per bind. The click handler reuses it for
                        // analytics, so an app installed after binding is still counted as a
                        // download until the row is bound again.
                        val hasApp = hasLocalPropertyApp(maxProperty)

                        if(hasApp){
                            // The global default night mode, not the context's current
                            // configuration, decides between the two colour sets.
                            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                textView.text = FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.local_prop_end_card_installed), "Launch the App", R.color.standard_prominent_text_color)
                                arrowView.setColorFilter(ContextCompat.getColor(context,R.color.white))
                            }
                            else {
                                textView.text = FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.local_prop_end_card_installed), "Launch the App", R.color.usat_blue)
                                arrowView.setColorFilter(ContextCompat.getColor(context,R.color.usat_blue))
                            }
                        }
                        else {
                            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                                textView.text = FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.local_prop_end_card), "Download the App", R.color.standard_prominent_text_color)
                                arrowView.setColorFilter(ContextCompat.getColor(context,R.color.white))
                            }
                            else {
                                textView.text = FrontUtils.getUnderlinedSpannable(context, context.getString(R.string.local_prop_end_card), "Download the App", R.color.usat_blue)
                                arrowView.setColorFilter(ContextCompat.getColor(context,R.color.usat_blue))
                            }
                        }

                        textView.setOnClickListener {
                            if(hasApp){
                                AnalyticsUtility.trackNearbyNewsMoreStoriesOpen(context)
                            }
                            else{
                                AnalyticsUtility.trackNearbyNewsMoreStoriesDownload(context)
                            }

                            // With a null or empty appId, only the analytics event is sent and no
                            // activity starts.
                            val appPackage = maxProperty.appId
                            var i : Intent?= null
                            if(!appPackage.isNullOrEmpty()){
                                // The installed app's launch intent is preferred. When the package
                                // has no launch intent, a market details URI for the same package
                                // is used instead.
                                i = context.packageManager.getLaunchIntentForPackage(appPackage)

                                if(i == null){
                                    i = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage"))
                                }
                                // If no activity can handle the intent, the exception is caught
                                // and the click has no further effect.
                                try {
                                    context.startActivity(i)
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                        }
                    }
                }
            }
        }

    override fun getItemViewType(position: Int): Int {
        return itemTypes[position]
    }

    /**
     * The row count follows itemTypes, not contents.
     */
    override fun getItemCount(): Int {
        return itemTypes.size
    }

    /**
     * Used when the view model has no Image object and falls back to its URL string.
     */
    fun setImage(image: String?, imageView: FlexGlideImageView?, imageContainer: FrameLayout?) {
        // Null or blank URLs collapse the container (GONE). Trimming with <= ' ' also
        // strips control characters.
        if (image != null && image.trim { it <= ' ' } != "") {
            imageContainer?.visibility = View.VISIBLE
            imageView?.setImageUrl(image)
        } else {
            imageContainer?.visibility = View.GONE
        }
    }

    /**
     * Takes priority over the URL version in standard rows; a null image collapses the container
     * with GONE.
     */
    fun setImage(image: Image?, imageView: FlexGlideImageView?, imageContainer: FrameLayout?) {
        if (image == null) {
            imageContainer?.visibility = View.GONE
        } else {
            imageContainer?.visibility = View.VISIBLE
            imageView?.setImage(image)
        }
    }

    /**
     * Reports the app as installed when PackageManager finds package info for the property's
     * appId, and as not installed when getPackageInfo throws NameNotFoundException.
     */
    fun hasLocalPropertyApp(localProperty : LocalProperty ) : Boolean{
        try {
            val pkgName = localProperty.appId
            context.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }

}
