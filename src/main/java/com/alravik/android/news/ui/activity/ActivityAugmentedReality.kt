package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.utils.supports

private const val AR_EXPERIENCE_ID = "AR_EXPERIENCE_ID"

/**
 * The intent that opens the content's AR experience, or null when it has none or the device
 * cannot run AR.
 */
fun getAugmentedRealityIntent(context: Context?, content: Content): Intent? {
    val experienceId = content.augmentedRealityId
    if (context == null || experienceId == null || !supports("AR")) {
        return null
    }
    return ActivityAugmentedReality.getIntent(context, experienceId)
}

/**
 * An augmented-reality experience, opened from an AR section, an AR story or a link. Stand-in:
 * the AR engine that would render the experience through the camera is not part of this app, so
 * the screen names the experience and says that it can't be shown here.
 */
class ActivityAugmentedReality : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_augmented_reality)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.augmented_reality_title)

        // An AR section names its experience in its URL.
        val experienceId = intent.getStringExtra(AR_EXPERIENCE_ID)
                ?: currentModule?.url?.let { Uri.parse(it).getQueryParameter("experienceID") }
        findViewById<TextView>(R.id.ar_message).text =
                getString(R.string.augmented_reality_unavailable, experienceId ?: "")
    }

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    companion object {
        @JvmStatic
        fun getIntent(context: Context, experienceId: String): Intent =
                Intent(context, ActivityAugmentedReality::class.java).putExtra(AR_EXPERIENCE_ID, experienceId)
    }
}
