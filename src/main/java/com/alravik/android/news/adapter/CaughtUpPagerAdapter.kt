package com.alravik.android.news.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.alravik.android.news.ui.fragment.CaughtUpFragment
import com.alravik.android.news.ui.view.natives.CaughtUpView
import com.alravik.android.news.usertracking.RealmDb

/**
 * Pages of the caught-up digest, one CaughtUpView a model, each tagged with its position.
 */
class CaughtUpPagerAdapter(
    private val context: Context?,
    items: List<CaughtUpFragment.CaughtUpViewModel>,
    private val listener: CaughtUpView.CaughtUpViewListener?,
    private val ad: View?
) : PagerAdapter() {

    val contents: MutableList<CaughtUpFragment.CaughtUpViewModel> = items.toMutableList()
    private val views = HashMap<Int, CaughtUpView>()

    override fun getCount(): Int = contents.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = CaughtUpView(context ?: container.context, contents[position], listener, ad)
        view.tag = position
        views[position] = view
        container.addView(view)
        updateView(position)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        views.remove(position)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    // Pages are rebuilt after a change (e.g. the ad page removed), so positions stay right.
    override fun getItemPosition(item: Any): Int = POSITION_NONE

    /**
     * Greys the story of the page out when it was read.
     */
    fun updateView(position: Int) {
        val content = contents.getOrNull(position)?.content ?: return
        val view = views[position] ?: return
        if (RealmDb.isConsumed(content.id)) view.updateGreyState() else view.unReadState()
    }
}
