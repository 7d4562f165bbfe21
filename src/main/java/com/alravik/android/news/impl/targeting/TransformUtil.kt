package com.alravik.android.news.impl.targeting

import com.alravik.android.exceptions.InvalidEntityException

object TransformUtil {

    /**
     * Runs block on input; a null input leaves everything as it was. A value of the wrong type
     * becomes an InvalidEntityException that names the part being read.
     */
    @Throws(InvalidEntityException::class)
    fun <T : Map<String, *>> transform(block: (T) -> Unit, input: T?, name: String) {
        if (input == null) return
        try {
            block(input)
        } catch (e: ClassCastException) {
            throw InvalidEntityException("$name: element is wrong type", e)
        }
    }
}
