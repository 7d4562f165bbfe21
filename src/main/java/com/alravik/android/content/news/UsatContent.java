/*
 * Turns a feed URL into a typed entity. Each public loader names its entity class and passes it to
 * load, which fetches the raw bytes through ContentRetriever.loadRawResult with the given cache
 * policy and parses them with Parser's shared mapper. A missing URL, a failed fetch and a body
 * that won't parse all reach the caller's onError.
 */
package com.alravik.android.content.news;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.Parser;
import com.alravik.android.content.news.nativescores.entities.LeagueFavorites;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.Weather;

import java.io.IOException;

/**
 * Loads the sports scores and weather feeds: the body that ContentRetriever fetches is read as
 * JSON into the entity and handed to the listener on the main thread.
 */
public class UsatContent {

    public static CancelableRequest loadLeagues(String url, ContentRetriever.CachePolicy cachePolicy,
                                                ContentRetrievalListener<Leagues> listener) {
        return load(url, cachePolicy, Leagues.class, listener);
    }

    public static CancelableRequest loadLeagueFavorites(String url, ContentRetriever.CachePolicy cachePolicy,
                                                        ContentRetrievalListener<LeagueFavorites> listener) {
        return load(url, cachePolicy, LeagueFavorites.class, listener);
    }

    public static CancelableRequest loadNativeScores(String url, ContentRetriever.CachePolicy cachePolicy,
                                                     ContentRetrievalListener<NativeScores> listener) {
        return load(url, cachePolicy, NativeScores.class, listener);
    }

    public static CancelableRequest loadWeather(String url, ContentRetriever.CachePolicy cachePolicy,
                                                ContentRetrievalListener<Weather> listener) {
        return load(url, cachePolicy, Weather.class, listener);
    }

    /**
     * Search results are never cached: each query asks the feed again.
     */
    public static CancelableRequest loadWeatherSearchResults(String url, ContentRetrievalListener<Location[]> listener) {
        // UNCACHED is fixed here, whatever the caller wants. The array class lets Jackson read a
        // top-level JSON array of locations.
        return load(url, ContentRetriever.CachePolicy.UNCACHED, Location[].class, listener);
    }

    static <T> CancelableRequest load(String url, ContentRetriever.CachePolicy cachePolicy, final Class<T> type,
                                      final ContentRetrievalListener<T> listener) {
        // A null URL is reported through onError at once, on the calling thread, and null is
        // returned instead of a request, so callers must accept a null CancelableRequest.
        if (url == null) {
            listener.onError(new IllegalStateException("No feed URL for " + type.getSimpleName()));
            return null;
        }
        return ContentRetriever.loadRawResult(url, cachePolicy, new ContentRetrievalListener<byte[]>() {
            @Override
            public void onResponse(byte[] body) {
                T value;
                try {
                    // Transformable entities are transformed during this read, so an entity that
                    // fails its checks also lands in the catch, as a JsonMappingException.
                    value = Parser.getObjectMapper().readValue(body, type);
                } catch (IOException e) {
                    listener.onError(e);
                    // Returning here makes sure onResponse isn't also called for the same body
                    // after onError.
                    return;
                }
                // Kept outside the try, so an exception thrown by the caller's onResponse isn't
                // reported back to it as a parse error.
                listener.onResponse(value);
            }

            @Override
            public void onError(Exception e) {
                // Retrieval failures are passed on unchanged, with no wrapping.
                listener.onError(e);
            }
        });
    }
}
