/*
 * Abstract base for settings entries that Jackson reads from JSON. The "type" property picks the
 * concrete subclass, and Preference is used when that property is absent. The shared fields hold
 * the id, title, description, summary, visibility, icon and analytics flags. Subclasses report
 * their kind through getTypeId and read stored state in load, which needs a Context.
 */
package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Locale

/**
 * With visible = true, the "type" value is still passed to the chosen subclass during
 * deserialization and is not consumed by type resolution.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    defaultImpl = Preference::class,
    property = "type",
    visible = true
)
@JsonSubTypes(
    value = [
        JsonSubTypes.Type(name = "PreferenceScreen", value = PreferenceScreen::class),
        JsonSubTypes.Type(name = "PreferenceCategory", value = PreferenceCategory::class),
        JsonSubTypes.Type(name = "TabbedPreferenceScreen", value = TabbedPreferenceScreen::class),
        JsonSubTypes.Type(name = "PreferenceTab", value = PreferenceTab::class),
        JsonSubTypes.Type(name = "SwitchPreference", value = SwitchPreference::class),
        JsonSubTypes.Type(name = "CheckBoxPreference", value = CheckBoxPreference::class),
        JsonSubTypes.Type(name = "TimePreference", value = TimePreference::class),
        JsonSubTypes.Type(name = "EditTextPreference", value = EditTextPreference::class),
        JsonSubTypes.Type(name = "ListPreference", value = ListPreference::class),

        JsonSubTypes.Type(name = "ActivityItem", value = ActivityItem::class),
        JsonSubTypes.Type(name = "ActionItem", value = ActionItem::class),
        JsonSubTypes.Type(name = "DialogItem", value = DialogItem::class),
        JsonSubTypes.Type(name = "LawyereseItem", value = LawyereseItem::class)
    ]
)
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class PreferenceElement {

    /**
     * Defaults to UNKNOWN. setId also falls back to UNKNOWN, so a string with no matching PrefId
     * ends up here.
     */
    var id: PrefId = PrefId.UNKNOWN
    var title: String = ""
    var description: String = ""
    var summary: String? = null

    var visibility: Boolean = true


    /**
     * Only non-null arguments overwrite a field, so passing null keeps the current value. The id
     * goes through setId.
     */
    fun init(id: String?, title: String?, description: String? ) {
        id?.let {
            setId(it)
        }
        title?.let{
            this.title = it
        }
        description?.let{
            this.description = it
        }
    }

    var icon: String? = null

    open var pageAnalyticsApplied: Boolean = false
    open var omnitureApplied: Boolean = false
    open var omnitureKey: String? = null
    open var analyticsKey: String? = null
    var stringExtra: String? = null

    abstract fun getTypeId(): PrefType

    /**
     * Upper-casing with Locale.ROOT keeps the match against PrefId constant names independent of
     * the device locale. For example, "abc" is looked up as ABC, and a name with no constant
     * becomes UNKNOWN instead of throwing.
     */
    fun setId(idString: String ) {
        id = try {
            PrefId.valueOf(idString.toUpperCase(Locale.ROOT))
        }
        catch (e: IllegalArgumentException) {
            PrefId.UNKNOWN
        }
    }

    abstract fun load(context: Context)

    /**
     * String conversion shows the title.
     */
    override fun toString(): String {
        return title
    }
}
