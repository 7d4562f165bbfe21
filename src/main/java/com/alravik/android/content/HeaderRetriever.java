package com.alravik.android.content;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * HEAD requests, for calls whose answer is in the headers.
 */
public class HeaderRetriever {
    /**
     * The response headers reach the listener on the main thread.
     */
    public static CancelableRequest headRequest(String url, ContentRetrievalListener<Map<String, List<String>>> listener) {
        Request request = new Request.Builder().url(url).head().build();
        return new ContentRetriever.CallRequest<Map<String, List<String>>>(request, null, listener) {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                response.close();
                deliver(response.headers().toMultimap(), null);
            }
        }.start();
    }
}
