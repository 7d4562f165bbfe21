package com.alravik.android.news.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Loads several feeds at once and reports once to its listener.
 * <p>
 * Required feeds must all bring data: the load succeeds when they have, and fails as soon as one
 * of them fails without a fallback (failureRecovery). Optional feeds are waited for too, but only
 * up to the post-primary timeout once the required feeds are in, and their failures are dropped.
 * The full timeout bounds the whole load: when it fires, required feeds still out fall back to
 * their recovery data (or the load fails with a TimeoutException) and optional feeds still out are
 * given up. Inactive feeds are skipped. Everything runs on the main thread.
 */
public abstract class MultiLoader {

    public interface MultiLoaderListener {
        void onResponse(MultiLoader multiLoader);

        void onError(MultiLoader multiLoader, Exception error);
    }

    /**
     * One feed of a MultiLoader. Subclasses start their request in load() or load(CachePolicy)
     * with themselves as the listener, read the cached value into data in get(), and may offer a
     * fallback in failureRecovery().
     */
    public abstract static class FeedRetriever<T> implements ContentRetrievalListener<T> {

        protected Context appContext;
        protected T data;
        private MultiLoader loader;

        public FeedRetriever(Context appContext) {
            this.appContext = appContext == null ? null : appContext.getApplicationContext();
        }

        public CancelableRequest load() {
            return load(ContentRetriever.CachePolicy.PREFER_FRESH);
        }

        public CancelableRequest load(ContentRetriever.CachePolicy cachePolicy) {
            return load();
        }

        public abstract void get();

        public abstract boolean isActive();

        public T getData() {
            return data;
        }

        /**
         * Data to use when the load fails; null when there is none.
         */
        protected T failureRecovery() {
            return null;
        }

        @Override
        public void onResponse(T response) {
            data = response;
            if (loader != null) {
                loader.onFeedResponse(this);
            }
        }

        @Override
        public void onError(Exception error) {
            if (loader != null) {
                loader.onFeedError(this, error);
            }
        }
    }

    public abstract static class Builder {
        protected Set<? extends FeedRetriever> requiredFeeds = new LinkedHashSet<>();
        protected Set<? extends FeedRetriever> optionalFeeds = new LinkedHashSet<>();
        protected int fullTimeout;
        protected int postPrimaryTimeout;

        /**
         * The set itself is kept, so feeds added to it before build() are loaded too.
         */
        public Builder withRequiredFeeds(Set<? extends FeedRetriever> feeds) {
            this.requiredFeeds = feeds;
            return this;
        }

        public Builder withOptionalFeeds(Set<? extends FeedRetriever> feeds) {
            this.optionalFeeds = feeds;
            return this;
        }

        /**
         * Milliseconds for the whole load; 0 waits without limit.
         */
        public Builder withFullTimeout(int timeout) {
            this.fullTimeout = timeout;
            return this;
        }

        /**
         * Milliseconds that optional feeds get once the required ones are in; 0 waits for them
         * (within the full timeout).
         */
        public Builder withPostPrimaryTimeout(int timeout) {
            this.postPrimaryTimeout = timeout;
            return this;
        }

        public abstract MultiLoader build();
    }

    private final Set<FeedRetriever<?>> requiredFeeds = new LinkedHashSet<>();
    private final Set<FeedRetriever<?>> optionalFeeds = new LinkedHashSet<>();
    private final int fullTimeout;
    private final int postPrimaryTimeout;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Set<FeedRetriever<?>> pendingRequired = new LinkedHashSet<>();
    private final Set<FeedRetriever<?>> pendingOptional = new LinkedHashSet<>();
    private final Map<FeedRetriever<?>, CancelableRequest> requests = new HashMap<>();
    private final Map<FeedRetriever<?>, MultiLoaderListener> singleFeedListeners = new HashMap<>();
    private final Map<FeedRetriever<?>, Object> previousData = new HashMap<>();
    private MultiLoaderListener listener;
    private boolean inProgress;
    private boolean complete;
    private boolean changed;

    private final Runnable fullTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onFullTimeout();
        }
    };

    private final Runnable postPrimaryTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            giveUpOptionalFeeds();
            checkDone();
        }
    };

    protected MultiLoader(Builder builder) {
        for (Object o : builder.requiredFeeds) {
            FeedRetriever<?> feed = (FeedRetriever<?>) o;
            feed.loader = this;
            requiredFeeds.add(feed);
        }
        for (Object o : builder.optionalFeeds) {
            FeedRetriever<?> feed = (FeedRetriever<?>) o;
            if (!requiredFeeds.contains(feed)) {
                feed.loader = this;
                optionalFeeds.add(feed);
            }
        }
        this.fullTimeout = builder.fullTimeout;
        this.postPrimaryTimeout = builder.postPrimaryTimeout;
    }

    // Loading
    // -------

    public void load(MultiLoaderListener listener) {
        load(ContentRetriever.CachePolicy.PREFER_FRESH, listener);
    }

    public void load(ContentRetriever.CachePolicy cachePolicy, MultiLoaderListener listener) {
        cancel();
        this.listener = listener;
        inProgress = true;
        complete = false;
        changed = false;
        for (FeedRetriever<?> feed : requiredFeeds) {
            if (feed.isActive()) {
                pendingRequired.add(feed);
            }
        }
        for (FeedRetriever<?> feed : optionalFeeds) {
            if (feed.isActive()) {
                pendingOptional.add(feed);
            }
        }
        if (fullTimeout > 0) {
            handler.postDelayed(fullTimeoutRunnable, fullTimeout);
        }
        Set<FeedRetriever<?>> toLoad = new LinkedHashSet<>(pendingRequired);
        toLoad.addAll(pendingOptional);
        for (FeedRetriever<?> feed : toLoad) {
            previousData.put(feed, feed.getData());
            CancelableRequest request = feed.load(cachePolicy);
            if (request != null && (pendingRequired.contains(feed) || pendingOptional.contains(feed))) {
                requests.put(feed, request);
            }
        }
        if (pendingRequired.isEmpty()) {
            startPostPrimaryWait();
        }
        checkDone();
    }

    /**
     * Loads one feed alone; the listener hears when it has answered.
     */
    public void loadSingleFeed(FeedRetriever<?> feed, ContentRetriever.CachePolicy cachePolicy, MultiLoaderListener listener) {
        singleFeedListeners.put(feed, listener);
        previousData.put(feed, feed.getData());
        CancelableRequest request = feed.load(cachePolicy);
        if (request != null && singleFeedListeners.containsKey(feed)) {
            requests.put(feed, request);
        }
    }

    /**
     * Reads every active feed from what is cached, without loading.
     */
    public void get() {
        for (FeedRetriever<?> feed : allFeeds()) {
            if (feed.isActive()) {
                Object before = feed.getData();
                feed.get();
                if (feed.getData() != before) {
                    changed = true;
                    onDataChanged();
                }
            }
        }
    }

    /**
     * Stops the load in flight; its listener hears nothing more.
     */
    public void cancel() {
        handler.removeCallbacks(fullTimeoutRunnable);
        handler.removeCallbacks(postPrimaryTimeoutRunnable);
        for (CancelableRequest request : requests.values()) {
            request.cancel();
        }
        requests.clear();
        pendingRequired.clear();
        pendingOptional.clear();
        singleFeedListeners.clear();
        inProgress = false;
        listener = null;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * True when every active required feed already holds data (read from the cache by get(),
     * or from an earlier load), so what it shows needs no new load.
     */
    public boolean isSufficient() {
        for (FeedRetriever<?> feed : requiredFeeds) {
            if (feed.isActive() && feed.getData() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * True once the last load has brought data for every required feed.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * True when the last load (or get) brought data other than what the feeds held before.
     */
    public boolean isChanged() {
        return changed;
    }

    // Feed callbacks
    // --------------

    /**
     * A feed has data. Subclasses may act on it before calling this.
     */
    public void onFeedResponse(FeedRetriever feed) {
        requests.remove(feed);
        if (feed.getData() != previousData.get(feed)) {
            previousData.put(feed, feed.getData());
            changed = true;
            onDataChanged();
        }
        MultiLoaderListener single = singleFeedListeners.remove(feed);
        if (single != null) {
            single.onResponse(this);
        }
        if (!inProgress) {
            return;
        }
        boolean wasRequired = pendingRequired.remove(feed);
        pendingOptional.remove(feed);
        if (wasRequired && pendingRequired.isEmpty()) {
            startPostPrimaryWait();
        }
        checkDone();
    }

    @SuppressWarnings("unchecked")
    void onFeedError(FeedRetriever feed, Exception error) {
        requests.remove(feed);
        Object recovered = feed.failureRecovery();
        if (recovered != null) {
            feed.data = recovered;
            onFeedResponse(feed);
            return;
        }
        MultiLoaderListener single = singleFeedListeners.remove(feed);
        if (single != null) {
            single.onError(this, error);
        }
        if (!inProgress) {
            return;
        }
        if (pendingRequired.remove(feed)) {
            finish(error);
            return;
        }
        pendingOptional.remove(feed);
        checkDone();
    }

    /**
     * Called whenever a feed's data has changed.
     */
    protected void onDataChanged() {
    }

    // Completion
    // ----------

    private void startPostPrimaryWait() {
        if (inProgress && !pendingOptional.isEmpty() && postPrimaryTimeout > 0) {
            handler.postDelayed(postPrimaryTimeoutRunnable, postPrimaryTimeout);
        }
    }

    @SuppressWarnings("unchecked")
    private void onFullTimeout() {
        if (!inProgress) {
            return;
        }
        giveUpOptionalFeeds();
        for (FeedRetriever feed : new LinkedHashSet<>(pendingRequired)) {
            if (!inProgress) {
                return;
            }
            CancelableRequest request = requests.remove(feed);
            if (request != null) {
                request.cancel();
            }
            Object recovered = feed.failureRecovery();
            if (recovered == null) {
                finish(new TimeoutException("Feed timed out: " + feed.getClass().getSimpleName()));
                return;
            }
            feed.data = recovered;
            onFeedResponse(feed);
        }
        checkDone();
    }

    private void giveUpOptionalFeeds() {
        for (FeedRetriever<?> feed : pendingOptional) {
            CancelableRequest request = requests.remove(feed);
            if (request != null) {
                request.cancel();
            }
        }
        pendingOptional.clear();
    }

    private void checkDone() {
        if (inProgress && pendingRequired.isEmpty() && pendingOptional.isEmpty()) {
            finish(null);
        }
    }

    private void finish(Exception error) {
        MultiLoaderListener current = listener;
        handler.removeCallbacks(fullTimeoutRunnable);
        handler.removeCallbacks(postPrimaryTimeoutRunnable);
        for (FeedRetriever<?> feed : pendingRequired) {
            CancelableRequest request = requests.remove(feed);
            if (request != null) {
                request.cancel();
            }
        }
        giveUpOptionalFeeds();
        pendingRequired.clear();
        inProgress = false;
        complete = error == null;
        listener = null;
        if (current != null) {
            if (error == null) {
                current.onResponse(this);
            } else {
                current.onError(this, error);
            }
        }
    }

    private Set<FeedRetriever<?>> allFeeds() {
        Set<FeedRetriever<?>> all = new LinkedHashSet<>(requiredFeeds);
        all.addAll(optionalFeeds);
        return all;
    }
}
