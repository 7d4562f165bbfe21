/*
 * Builds a targeting module from a parsed map and decides whether, and at what index, it appears
 * in the news list. transform copies the scalar fields and passes nested maps into the audience,
 * behavior and schedule components. It also creates a new template and appends positions and
 * analytics, then calls init so the audience segments are prepared with the context. After that,
 * isDisplayed gates the module, getPosition takes its index from the first matching position, and
 * toNewsListItem builds the template's item.
 */
package com.alravik.android.news.impl.targeting

import android.content.Context

import com.alravik.android.content.Transformer
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.entities.targeting.Analytics
import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.entities.targeting.Behavior
import com.alravik.android.news.entities.targeting.Position
import com.alravik.android.news.entities.targeting.Schedule
import com.alravik.android.news.entities.targeting.TargetingConfigModule
import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.impl.targeting.module_components.AnalyticsImpl
import com.alravik.android.news.impl.targeting.module_components.AudienceImpl
import com.alravik.android.news.impl.targeting.module_components.BehaviorImpl
import com.alravik.android.news.impl.targeting.module_components.PositionImpl
import com.alravik.android.news.impl.targeting.module_components.ScheduleImpl
import com.alravik.android.news.impl.targeting.module_components.SegmentsImpl
import com.alravik.android.news.impl.targeting.module_components.TemplateImpl
import com.alravik.android.news.ui.view.model.NewsListViewModel

import java.util.NoSuchElementException

open class TargetingConfigModuleImpl(context: Context)
    : TargetingConfigModule, Transformer<Map<String, *>, TargetingConfigModuleImpl> {
    var context: Context = context
    /**
     * Holds -1 until setFrontPosition stores a value.
     */
    override var frontPos: Int = -1

    override fun transform(input: Map<String, *>?): TargetingConfigModuleImpl {
        TransformUtil.transform({ input ->
            input[TargetingConfigModule.ID]?.let {
                this.id = it as String
            }
            input[TargetingConfigModule.DESCRIPTION]?.let {
                this.description = it as String
            }
            input[TargetingConfigModule.ENABLED]?.let {
                this.enabled = it as Boolean
            }

            // Nested components are updated in place, so keys missing from the sub-map keep the
            // values those components already held.
            if (input.containsKey(TargetingConfigModule.AUDIENCE)) {
                this.audience.transform((input[TargetingConfigModule.AUDIENCE] as Map<String, *>))
            }

            if (input.containsKey(TargetingConfigModule.BEHAVIOR)) {
                this.behavior.transform((input[TargetingConfigModule.BEHAVIOR] as Map<String, *>))
            }

            if (input.containsKey(TargetingConfigModule.SCHEDULE)) {
                this.schedule.transform((input[TargetingConfigModule.SCHEDULE] as Map<String, *>))
            }

            if (input.containsKey(TargetingConfigModule.TEMPLATE)) {
                // A fresh TemplateImpl replaces any earlier template, so repeated transforms do
                // not merge template attributes.
                this.template = TemplateImpl(context)
                this.template?.transform((input[TargetingConfigModule.TEMPLATE] as Map<String, *>))
            }

            // Positions and analytics are appended rather than replaced, so transforming the same
            // map twice duplicates their entries.
            if (input.containsKey(TargetingConfigModule.LOCATIONS)) {
                (input[TargetingConfigModule.LOCATIONS] as List<*>).forEach {
                    positions.add(PositionImpl().transform(it as Map<String, *>))
                }
            }

            if (input.containsKey(TargetingConfigModule.ANALYTICS)) {
                (input[TargetingConfigModule.ANALYTICS] as List<*>).forEach {
                    analytics.add(AnalyticsImpl().transform(it as Map<String, *>))
                }
            }
        }, input, javaClass.simpleName)

        // init runs after parsing, so segment setup sees the audience that was just read.
        init(context)
        return this
    }

    /**
     * This cast requires audience to be an AudienceImpl; any other Audience assigned to the field
     * makes it throw ClassCastException.
     */
    override fun init(context: Context) {
        (this.audience as AudienceImpl).segments?.let {
            (it as SegmentsImpl).init(context)
        }
    }

    var id: String = ""
    var description: String = ""
    var enabled: Boolean = false
    var audience: Audience = AudienceImpl()
    var schedule: Schedule = ScheduleImpl()
    var behavior: Behavior = BehaviorImpl()
    /**
     * Stays null until a map with a template key is transformed, and until then toNewsListItem
     * returns null.
     */
    var template: Template? = null
    var analytics: MutableList<Analytics> = arrayListOf()
    var positions: MutableList<Position> = arrayListOf()

    override fun setFrontPosition(position: Int) {
        frontPos = position
    }

    /**
     * The checks short-circuit in order, so behavior.qualifies runs only for an enabled, included
     * and scheduled module. An empty positions list always gives false.
     */
    override fun isDisplayed(context: Context, module: NavModule): Boolean {
        return enabled
                && audience.include()
                && schedule.scheduled()
                && behavior.qualifies(context)
                && positions.any { it.matches(module) }
    }

    override fun getPosition(listItems: List<NewsListViewModel.NewsListItem>, navModule: NavModule): Int {
        try {
            // Only the first matching position sets the index, even when several match. If none
            // match, first throws and the method returns -1.
            return positions.first { it.matches(navModule) }.arrangeIn(listItems)
        } catch (e: NoSuchElementException) {
            return -1
        }
    }

    override fun toNewsListItem() = template?.build()

    override fun toString() = "$id \n $description"
}
