package com.alravik.android.content

import android.util.LruCache
import com.alravik.android.content.ContentRetriever.CachePolicy
import java.io.File
import java.security.MessageDigest

/**
 * The memory cache: the latest result stored under each key, with the time it expires.
 */
object ObjectCache {
    private class Entry(val value: Any, val expiration: Long)

    private val entries = LruCache<String, Entry>(200)

    /**
     * The held value when it is of [type]. With a policy, only when the policy reads the cache
     * and the entry has not expired; with none, at any age.
     */
    @JvmStatic
    fun <T> getCachedResult(key: String, policy: CachePolicy?, type: Class<T>): T? {
        val entry = entries.get(key) ?: return null
        if (!type.isInstance(entry.value)) return null
        if (policy != null && (!policy.readCache() || entry.expiration < System.currentTimeMillis())) return null
        return type.cast(entry.value)
    }

    fun put(key: String, value: Any, expiration: Long) {
        entries.put(key, Entry(value, expiration))
    }
}

/**
 * A disk cache entry: the raw response data, read back as the request's type, and its expiration.
 */
class DiskEntry<T>(val data: T, val expiration: Long)

private fun entryFile(cache: File, key: String): File {
    val digest = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
    return File(cache, digest.joinToString("") { "%02x".format(it) } + ".json")
}

fun hasEntry(cache: File?, key: String) = cache != null && entryFile(cache, key).exists()

/**
 * Reads the entry on the parser thread and hands it to [callback]: null when it is missing,
 * doesn't parse, or (with a policy) has expired.
 */
fun <T> getEntry(cache: File?, key: String, policy: CachePolicy?, type: Class<T>, callback: (DiskEntry<T>?) -> Unit) {
    Parser.getParserExecutor().execute { callback(readEntry(cache, key, policy, type)) }
}

fun <T> readEntry(cache: File?, key: String, policy: CachePolicy?, type: Class<T>): DiskEntry<T>? {
    val file = cache?.let { entryFile(it, key) }?.takeIf { it.exists() } ?: return null
    return try {
        val mapper = Parser.getObjectMapper()
        val tree = mapper.readTree(file)
        val expiration = tree.get("expiration").asLong()
        if (policy != null && expiration < System.currentTimeMillis()) {
            null
        } else {
            mapper.treeToValue(tree.get("data"), type)?.let { DiskEntry(it, expiration) }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

private fun writeEntry(cache: File?, key: String, raw: Any, expiration: Long) {
    if (cache == null) return
    try {
        Parser.getObjectMapper().writeValue(entryFile(cache, key), mapOf("expiration" to expiration, "data" to raw))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Turns parsed data into the request's result (through the transformer when there is one) and,
 * when the policy stores results, keeps it in memory and the raw data on disk. The entry expires
 * at [expiration] when given (an entry read back from disk), else [lifetime] from now. A result
 * that can't be made is null.
 */
fun <I, T> determineResult(data: I, key: String?, policy: CachePolicy, lifetime: Long, expiration: Long?,
                           type: Class<T>, transformer: Transformer<I, T>?, raw: Any?): T? {
    val result: T? = try {
        if (transformer != null) transformer.transform(data) else if (type.isInstance(data)) type.cast(data) else null
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    if (result != null && key != null && policy.writeCache()) {
        val now = System.currentTimeMillis()
        val expires = expiration ?: if (lifetime > Long.MAX_VALUE - now) Long.MAX_VALUE else now + lifetime
        ObjectCache.put(key, result, expires)
        if (raw != null) writeEntry(ContentRetriever.getContentDiskCache(), key, raw, expires)
    }
    return result
}
