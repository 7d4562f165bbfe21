package com.alravik.android.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.utils.CancelableFutureTask;
import com.alravik.android.utils.InitializersKt;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The content layer's network and caches: one OkHttp client and Retrofit (built in the background
 * by initRetrofit), the memory cache (ObjectCache) and the disk cache (a folder of JSON entries
 * under the app's cache folder), and the plain loads of raw bytes and untyped JSON files.
 */
public class ContentRetriever {

    /**
     * How a request uses the caches. A cache read serves an entry only before its expiration (the
     * time it was stored plus the storing request's cache time); on a network error a policy with
     * staleReadOnError serves a cached entry of any age.
     */
    public enum CachePolicy {
        /** Network only; nothing is read or stored. */
        UNCACHED(false, false, false),
        /** A fresh entry first, else the network; on error, a stale entry. */
        PREFER_FRESH(true, true, true),
        /** Always the network, storing the result; on error, a stale entry. */
        REFRESH(false, true, true),
        /** A fresh entry first, else the network; on error, the error. */
        STRICT_FRESHNESS(true, true, false);

        private final boolean readCache;
        private final boolean writeCache;
        private final boolean staleReadOnError;

        CachePolicy(boolean readCache, boolean writeCache, boolean staleReadOnError) {
            this.readCache = readCache;
            this.writeCache = writeCache;
            this.staleReadOnError = staleReadOnError;
        }

        public boolean readCache() {
            return readCache;
        }

        public boolean writeCache() {
            return writeCache;
        }

        public boolean staleReadOnError() {
            return staleReadOnError;
        }
    }

    private static final long RAW_RESULT_CACHE_TIME = 300000L;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static Context appContext;
    private static volatile OkHttpClient okHttpClient;
    private static volatile Retrofit retrofit;
    private static File contentDiskCache;
    private static Future<?> retrofitInitializer;
    private static Future<?> lastRequest;
    private static Handler mainThreadHandler;
    private static final ObjectMapper plainMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Builds the client, Retrofit and the disk cache folder in the background; requests made
     * meanwhile wait for it (maybeAddCancelableMainThreadRequest).
     */
    public static synchronized void initRetrofit(Context context) {
        appContext = context.getApplicationContext();
        if (retrofitInitializer == null) {
            retrofitInitializer = InitializersKt.addBackgroundTask(() -> {
                File dir = new File(appContext.getCacheDir(), "content-api");
                dir.mkdirs();
                contentDiskCache = dir;
                getRetrofit();
            });
        }
    }

    public static Future<?> getRetrofitInitializer() {
        return retrofitInitializer;
    }

    public static Future<?> getLastRequest() {
        return lastRequest;
    }

    public static void setLastRequest(CancelableFutureTask<?> request) {
        lastRequest = request;
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (ContentRetriever.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder().build();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * Every service call names its whole URL (@Url), so the base URL is never called.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ContentRetriever.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl("https://content-api.example/")
                            .client(getOkHttpClient())
                            .addConverterFactory(new JacksonConverterFactory())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public static synchronized Handler getMainThreadHandler() {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return mainThreadHandler;
    }

    /**
     * The disk cache folder, or null before initRetrofit has made it.
     */
    public static File getContentDiskCache() {
        return contentDiskCache;
    }

    public static void clearDiskCache() {
        File dir = getContentDiskCache();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * A failure to reach the host becomes a NoNetworkConnectionException; other throwables are
     * passed on as exceptions.
     */
    public static Exception convertRetrofitThrowable(Throwable t) {
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            Exception e = new NoNetworkConnectionException();
            e.initCause(t);
            return e;
        }
        return t instanceof Exception ? (Exception) t : new Exception(t);
    }

    /**
     * Reads the caches only: memory first, then disk. With a null policy an entry of any age is
     * returned; null when nothing of the type is held.
     */
    public static <T> T getCachedObject(String key, Class<T> type, CachePolicy policy) {
        T cached = ObjectCache.getCachedResult(key, policy, type);
        if (cached != null) {
            return cached;
        }
        DiskEntry<T> entry = ObjectCacheKt.readEntry(getContentDiskCache(), key, policy, type);
        return entry == null ? null : entry.getData();
    }

    /**
     * Binds an untyped map to the given class, without transforming it.
     */
    public static <T> T parseJsonEntityFromMap(Map<String, Object> map, Class<T> type) {
        return plainMapper.convertValue(map, type);
    }

    /**
     * GETs the URL and hands the body's bytes to the listener on the main thread. The policy
     * decides whether the bytes are read from and kept in the memory cache, under the URL.
     */
    public static CancelableRequest loadRawResult(String url, CachePolicy policy, ContentRetrievalListener<byte[]> listener) {
        byte[] cached = ObjectCache.getCachedResult(url, policy, byte[].class);
        if (cached != null) {
            if (listener != null) {
                listener.onResponse(cached);
            }
            return null;
        }
        return new CallRequest<byte[]>(new Request.Builder().url(url).build(), body -> {
            if (policy.writeCache()) {
                ObjectCache.INSTANCE.put(url, body, System.currentTimeMillis() + RAW_RESULT_CACHE_TIME);
            }
            return body;
        }, listener).start();
    }

    /**
     * GETs a JSON file, keeps a copy under the files folder as fileName (getUntyped reads it
     * back) and hands it to the listener as a map.
     */
    public static CancelableRequest loadUntyped(String url, String fileName, ContentRetrievalListener<Map<String, Object>> listener) {
        return new CallRequest<Map<String, Object>>(new Request.Builder().url(url).build(), body -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = plainMapper.readValue(body, Map.class);
            try (FileOutputStream out = new FileOutputStream(new File(appContext.getFilesDir(), fileName))) {
                out.write(body);
            }
            return map;
        }, listener).start();
    }

    /**
     * The copy kept by loadUntyped, or the bundled raw resource when there is none or it doesn't
     * parse; null when neither parses.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getUntyped(Context context, String fileName, int rawResource) {
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            try {
                return plainMapper.readValue(file, Map.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try (InputStream in = context.getResources().openRawResource(rawResource)) {
            return plainMapper.readValue(in, Map.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface BodyHandler<T> {
        T handle(byte[] body) throws Exception;
    }

    /**
     * One OkHttp call whose body is handled on OkHttp's thread and reported on the main thread.
     */
    public static class CallRequest<T> implements CancelableRequest, Callback {
        private final Request request;
        private final BodyHandler<T> handler;
        private final ContentRetrievalListener<T> listener;
        private Call call;
        private volatile boolean canceled;

        public CallRequest(Request request, BodyHandler<T> handler, ContentRetrievalListener<T> listener) {
            this.request = request;
            this.handler = handler;
            this.listener = listener;
        }

        public CallRequest<T> start() {
            call = getOkHttpClient().newCall(request);
            call.enqueue(this);
            return this;
        }

        @Override
        public void cancel() {
            canceled = true;
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            deliver(null, convertRetrofitThrowable(e));
        }

        @Override
        public void onResponse(Call call, Response response) {
            try (ResponseBody body = response.body()) {
                if (!response.isSuccessful() || body == null) {
                    deliver(null, new IOException(response.code() + " - " + response.message()));
                } else {
                    deliver(handler.handle(body.bytes()), null);
                }
            } catch (Exception e) {
                deliver(null, e);
            }
        }

        protected void deliver(T data, Exception error) {
            ContentRetriever.deliver(this, listener, data, error);
        }
    }

    /**
     * Reports the data, or the error, to the listener on the main thread, unless the request is
     * canceled by then.
     */
    static <T> void deliver(CancelableRequest request, ContentRetrievalListener<T> listener, T data, Exception error) {
        getMainThreadHandler().post(() -> {
            if (request.isCanceled() || listener == null) {
                return;
            }
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onResponse(data);
            }
        });
    }

    /**
     * Retrofit's body converter through the content layer's JSON mapper.
     */
    private static class JacksonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return body -> {
                try {
                    return Parser.getObjectMapper().readValue(body.charStream(), Parser.getObjectMapper().constructType(type));
                } finally {
                    body.close();
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return value -> RequestBody.create(Parser.getObjectMapper().writeValueAsBytes(value), JSON);
        }
    }
}
