package com.alravik.android.news.entities.topics

import android.content.Context
import com.alravik.android.news.utils.PreferencesManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.util.Objects

/**
 * A topic the user follows. followedStatus 2 means push alerts for the topic are on, 0 that it is
 * followed without alerts. Two topics are equal when id, name and status are.
 */
class FollowedTopic(val id: String?, name: String?, var followedStatus: Int) : Serializable {

    /** The topic's name, empty when it has none. */
    val name: String = name ?: ""

    val displayName: String
        get() = name

    override fun equals(other: Any?): Boolean =
        other is FollowedTopic && other.id == id && other.name == name && other.followedStatus == followedStatus

    override fun hashCode(): Int = Objects.hash(id, name, followedStatus)

    companion object {
        private const val serialVersionUID = 1L
        private const val ID = "id"
        private const val NAME = "name"
        private const val STATUS = "status"

        /**
         * The stored JSON list; a null or unreadable string gives an empty list.
         */
        @JvmStatic
        fun deserializeFollowedTopicsList(json: String?): MutableList<FollowedTopic> {
            val topics = mutableListOf<FollowedTopic>()
            if (json == null) return topics
            try {
                val array = JSONArray(json)
                for (i in 0 until array.length()) {
                    val topic = array.getJSONObject(i)
                    topics.add(FollowedTopic(topic.optString(ID), topic.optString(NAME), topic.optInt(STATUS)))
                }
            } catch (e: JSONException) {
                topics.clear()
            }
            return topics
        }

        @JvmStatic
        fun serializeFollowedTopicList(topics: List<FollowedTopic>): String {
            val array = JSONArray()
            for (topic in topics) {
                array.put(JSONObject().put(ID, topic.id).put(NAME, topic.name).put(STATUS, topic.followedStatus))
            }
            return array.toString()
        }

        @JvmStatic
        fun findTopicById(context: Context, id: String?): FollowedTopic? =
            PreferencesManager.getFollowedTopicsList(context).firstOrNull { it.id == id }

        @JvmStatic
        fun isTopicFollowed(context: Context, id: String?): Boolean = findTopicById(context, id) != null
    }
}
