package com.alravik.android.content.news.articles;

import android.content.Context;
import android.util.Log;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.Parser;
import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse;
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.news.articles.impl.NewsletterSubscriptionRequest;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.utils.InitializersKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's navigation (the nav config, fetched from its URL and kept as a file, else the bundled
 * one), the saved-content files, the newsletter sign-up and the recommendation calls.
 */
public class NewsContent {
    private static final String LOG_TAG = "NewsContent";
    private static final String NAV_CONFIG_FILE = "/nav_config.json";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static String navConfigUrl;
    private static Navigation navigation;
    private static File filesDir;

    /**
     * Forgets the navigation held, so the next getNavigation reads it again.
     */
    public static void init() {
        navigation = null;
    }

    public static void setNavConfigUrl(String url) {
        navConfigUrl = url;
    }

    /**
     * The path of the kept nav config file.
     */
    public static String getNavConfigFileName() {
        return filesDir == null ? NAV_CONFIG_FILE : new File(filesDir, NAV_CONFIG_FILE).getPath();
    }

    /**
     * Fetches the nav config from its URL (setNavConfigUrl) and keeps it; the listener gets the
     * new navigation, or the error (a config that doesn't parse is deleted).
     */
    public static CancelableRequest loadNav(Context context, final ContentRetrievalListener<Navigation> listener,
                                            int navConfigResource) {
        filesDir = context.getFilesDir();
        return ContentRetriever.loadUntyped(navConfigUrl, NAV_CONFIG_FILE, new ContentRetrievalListener<Map<String, Object>>() {
            @Override
            public void onResponse(Map<String, Object> data) {
                Navigation loaded = parse(data);
                if (loaded == null) {
                    new File(getNavConfigFileName()).delete();
                    onError(new InvalidEntityException("Navigation doesn't parse"));
                    return;
                }
                navigation = loaded;
                if (listener != null) {
                    listener.onResponse(loaded);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    public static Navigation getNavigation(Context context, int navConfigResource) {
        return getNavigation(context, navConfigResource, null);
    }

    /**
     * The navigation held, else the kept nav config, else the bundled one (a kept file that
     * doesn't parse is deleted); passed through the transformer when one is given.
     */
    public static Navigation getNavigation(Context context, int navConfigResource,
                                           Transformer<Navigation, Navigation> transformer) {
        filesDir = context.getFilesDir();
        if (navigation == null) {
            navigation = parse(ContentRetriever.getUntyped(context, NAV_CONFIG_FILE, navConfigResource));
            File kept = new File(getNavConfigFileName());
            if (navigation == null && kept.exists()) {
                kept.delete();
                navigation = parse(ContentRetriever.getUntyped(context, NAV_CONFIG_FILE, navConfigResource));
            }
        }
        if (transformer != null && navigation != null) {
            try {
                return transformer.transform(navigation);
            } catch (InvalidEntityException e) {
                Log.d(LOG_TAG, "Navigation transform failed", e);
            }
        }
        return navigation;
    }

    private static Navigation parse(Map<String, Object> data) {
        try {
            return data == null ? null : Parser.getObjectMapper().convertValue(data, Navigation.class);
        } catch (IllegalArgumentException e) {
            Log.d(LOG_TAG, "Navigation doesn't parse", e);
            return null;
        }
    }

    /**
     * The contents kept in the file, or null when there is none or it can't be read.
     */
    public static Content[] getContentFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Content[]) in.readObject();
        } catch (Exception e) {
            Log.d(LOG_TAG, "Can't read " + fileName, e);
            return null;
        }
    }

    /**
     * Writes the contents to the file, on this thread when synchronous (as the saving service
     * does), else in the background.
     */
    public static void putContentFile(final String fileName, final Content[] contents, boolean synchronous) {
        Runnable write = () -> {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName))) {
                out.writeObject(contents);
            } catch (Exception e) {
                Log.d(LOG_TAG, "Can't write " + fileName, e);
            }
        };
        if (synchronous) {
            write.run();
        } else {
            InitializersKt.addBackgroundTask(write);
        }
    }

    /**
     * POSTs the sign-up as JSON; the listener gets the service's answer on the main thread.
     */
    public static CancelableRequest subscribeToNewsLetter(String url, NewsletterSubscriptionRequest subscription,
                                                          ContentRetrievalListener<NewsletterPublicationResponse> listener) {
        try {
            RequestBody body = RequestBody.create(Parser.getObjectMapper().writeValueAsBytes(subscription), JSON);
            return new ContentRetriever.CallRequest<>(new Request.Builder().url(url).post(body).build(),
                    bytes -> Parser.getObjectMapper().readValue(bytes, NewsletterPublicationResponse.class),
                    listener).start();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
            return null;
        }
    }

    public static CancelableRequest loadTaboolaRecommendation(String url, ContentRetrievalListener<TaboolaRecommendation> listener) {
        return new ContentRetriever.CallRequest<>(new Request.Builder().url(url).build(),
                bytes -> Parser.getObjectMapper().readValue(bytes, TaboolaRecommendation.class),
                listener).start();
    }

    /**
     * Reports a recommendation event (shown, clicked) to its URL; the answer isn't read.
     */
    public static void invokeTaboolaAction(String url) {
        new ContentRetriever.CallRequest<byte[]>(new Request.Builder().url(url).build(), bytes -> bytes, null).start();
    }
}
