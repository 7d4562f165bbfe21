/*
 * Built by BasicBuilder around a Retrofit call that has not run yet; submit enqueues it, and the
 * success and failure callbacks both end in ContentRetriever.deliver, which posts to the main
 * thread and drops the result once the request is canceled.
 */
package com.alravik.android.content;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a Retrofit call and reports its body, or the failure, on the main thread.
 */
public class CachingRetrofitRequest<T> implements CancelableRetrofitRequest, Callback<T> {
    private final Call<T> call;
    private final ContentRetrievalListener<T> listener;
    /**
     * Volatile because cancel may run on any thread while the posted check in deliver reads it on
     * the main thread.
     */
    private volatile boolean canceled;

    private CachingRetrofitRequest(Call<T> call, ContentRetrievalListener<T> listener) {
        this.call = call;
        this.listener = listener;
    }

    @Override
    public CancelableRequest submit() {
        // A Retrofit call can be enqueued only once, so submit is called once per request.
        call.enqueue(this);
        return this;
    }

    @Override
    public void cancel() {
        // The flag is set before the call is canceled, so the failure the cancel causes is dropped
        // by deliver.
        canceled = true;
        call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            deliver(response.body(), null);
        } else {
            // A non-2xx answer becomes an error such as "404 - Not Found", and no body is
            // delivered.
            deliver(null, new IOException(response.code() + " - " + response.message()));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        deliver(null, ContentRetriever.convertRetrofitThrowable(t));
    }

    private void deliver(T data, Exception error) {
        ContentRetriever.deliver(this, listener, data, error);
    }

    /**
     * Builds a request for a call to the given URL whose body is read as the given type.
     */
    public static class BasicBuilder<T> {
        private final Call<T> call;
        private ContentRetrievalListener<T> listener;

        public BasicBuilder(String url, Class<T> type, Call<T> call) {
            this.call = call;
        }

        public BasicBuilder<T> withListener(ContentRetrievalListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public CachingRetrofitRequest<T> build() {
            return new CachingRetrofitRequest<>(call, listener);
        }
    }
}
