/*
 * Builds the resolver address from a string resource and queries it with redirects switched off,
 * so the redirect response itself is read. A 3xx status with a Location header gives the
 * destination, and any other answer gives an error.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.net.Uri;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.news.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves a short link to the address it stands for, through the short-link resolver (a
 * setting, R.string.short_url_resolver_url): the resolver answers with a redirect to the
 * destination. The handler hears on the main thread.
 */
public class ShortUrlUtil {

    public interface ShortUrlHandler {
        void handleUrl(String destination);

        void handleError(Exception exception);

        String getUrl();
    }

    private static Context appContext;

    /**
     * Called once at start (MyApplicationSidecar) with the application.
     */
    public static void initialize(Context context) {
        // The application context is kept in a static field, so it outlives whichever screen asked
        // for a link.
        appContext = context.getApplicationContext();
    }

    public static void decodeShortUrl(String shortUrl, final ShortUrlHandler handler) {
        // Before initialize has run, the handler hears this error at once on the caller's thread,
        // not posted.
        if (appContext == null) {
            handler.handleError(new IllegalStateException("Short links are not set up"));
            return;
        }
        // The short link is URL-encoded and fills the format argument of the resolver string.
        String resolver = appContext.getString(R.string.short_url_resolver_url, Uri.encode(shortUrl));
        // The client is derived from the shared one with both redirect kinds off; with them on,
        // OkHttp would follow the redirect and the Location header would be lost.
        OkHttpClient client = ContentRetriever.getOkHttpClient().newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        // enqueue runs the call on OkHttp's own thread, so both callbacks hand their outcome to
        // post.
        client.newCall(new Request.Builder().url(resolver).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(handler, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String location = response.header("Location");
                int code = response.code();
                // Only the header and status are needed, so the body is closed unread.
                response.close();
                // Example: 301 with Location gives the destination; 200, or 302 without Location,
                // gives an IOException naming the code.
                if (code >= 300 && code < 400 && location != null) {
                    post(handler, location, null);
                } else {
                    post(handler, null, new IOException("Short link not resolved (HTTP " + code + ")"));
                }
            }
        });
    }

    /**
     * A null error means success, and only then is destination passed on.
     */
    private static void post(final ShortUrlHandler handler, final String destination, final Exception error) {
        ContentRetriever.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handler.handleUrl(destination);
                } else {
                    handler.handleError(error);
                }
            }
        });
    }
}
