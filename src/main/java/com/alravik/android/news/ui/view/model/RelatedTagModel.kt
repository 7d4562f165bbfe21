/*
 * Holds a related tag's display and link data. Equality and hashing depend only on displayText
 * after lowercasing and removing special characters, so tags that differ only in case or
 * punctuation collapse to one in hash-based collections.
 */
package com.alravik.android.news.ui.view.model

import com.alravik.android.news.ui.activity.ActivityTopic

class RelatedTagModel (
    val displayText: String?,
    urlText: String?,
    tagType: ActivityTopic.Type,
    siteId: Int,
    siteCode: String?
){
  val urlText: String?
  val tagType: ActivityTopic.Type
  val siteId: Int
  val siteCode: String?

  init {
    this.urlText = urlText
    this.tagType = tagType
    this.siteId = siteId
    this.siteCode = siteCode
  }

  override fun hashCode(): Int {
    // A null displayText hashes to -1, which matches equals, since such tags never compare equal.
    return if (displayText != null) {
      com.alravik.android.news.utils.Utils.removeSpecialCharacters(displayText.toLowerCase()).hashCode()
    } else -1
  }

  override fun equals(other: Any?): Boolean {
    if (other is RelatedTagModel) {
      val compareTag = (other as RelatedTagModel?)!!
      // If either display text is null, the result is false, including when comparing an object
      // with itself.
      if (compareTag.displayText != null && this.displayText != null) {
        val newTag = com.alravik.android.news.utils.Utils.removeSpecialCharacters(compareTag.displayText.toLowerCase())
        val oldTag = com.alravik.android.news.utils.Utils.removeSpecialCharacters(this.displayText.toLowerCase())

        return newTag == oldTag
      }
    }
    return false
  }
}
