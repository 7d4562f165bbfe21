/*
 * Inflates the onboarding welcome layout into this frame, swaps in a compact logo when a boolean
 * resource is true, and shows the welcome description with its opening characters set in a bold
 * font through a span.
 */
package com.alravik.android.news.ui.view.UserEd

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alravik.android.news.R
import com.alravik.android.news.utils.TypefaceSpan

class WelcomeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle){

    private lateinit var logo: ImageView
    private lateinit var description: TextView

    init{
        init()
    }

    private fun init(){
        View.inflate(context, R.layout.onboard_welcome_view, this)

        logo = findViewById(R.id.logo)
        description = findViewById(R.id.welcome_text)

        if (resources.getBoolean(R.bool.isUsat)) {
            logo.setImageResource(R.drawable.ic_logo_compact)
        }

        val stringDescription = SpannableStringBuilder(resources.getString(R.string.on_boarding_welcome_description))
        // The span covers characters 0 to 8, so the description string must be at least eight
        // characters long or setSpan throws.
        stringDescription.setSpan(TypefaceSpan(context, R.font.unify_sans_bold), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        description.text = stringDescription
    }

}
