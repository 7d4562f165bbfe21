/*
 * Drives MultiLoader through load, cancel and its state queries, using Feed retrievers whose
 * answers each test delivers by hand through onResponse and onError. Feed.load makes no request;
 * it counts calls and returns a CancelableRequest that sets the feed's canceled flag, so a test
 * can see which feeds the loader cancelled. Timeouts fire only when advance moves the main
 * looper's clock, which makes timing exact to the millisecond. Each test uses one Listener, so
 * results grows across repeated loads, and later assertions index past the earlier entries.
 */
package com.alravik.android.news.utils;

import android.app.Application;
import android.os.Looper;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * When a MultiLoader reports, and what: completion over required and optional feeds, failures and
 * their fallbacks, and the two timeouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiLoaderTest {

    /**
     * active decides whether the loader loads the feed at all. fallback is what failureRecovery
     * returns and becomes the feed's data after a failure or timeout. canceled records a cancel of
     * a request this feed returned.
     */
    static class Feed extends MultiLoader.FeedRetriever<String> {
        final boolean active;
        String fallback;
        int loads;
        boolean canceled;

        Feed(boolean active) {
            super(RuntimeEnvironment.getApplication());
            this.active = active;
        }

        @Override
        public CancelableRequest load(ContentRetriever.CachePolicy cachePolicy) {
            // The count lets a test check that an inactive feed is never loaded.
            loads++;
            return new CancelableRequest() {
                @Override
                public void cancel() {
                    canceled = true;
                }

                @Override
                public boolean isCanceled() {
                    return canceled;
                }
            };
        }

        @Override
        public void get() {
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        protected String failureRecovery() {
            return fallback;
        }
    }

    /**
     * Gives the Builder a concrete MultiLoader to construct; it adds nothing of its own.
     */
    static class Loader extends MultiLoader {
        Loader(Builder builder) {
            super(builder);
        }
    }

    /**
     * Records each report in order, "ok" for a response and the exception object for an error, so
     * tests can compare the whole list.
     */
    static class Listener implements MultiLoader.MultiLoaderListener {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onResponse(MultiLoader multiLoader) {
            results.add("ok");
        }

        @Override
        public void onError(MultiLoader multiLoader, Exception error) {
            results.add(error);
        }
    }

    private final Listener listener = new Listener();

    /**
     * The anonymous Builder's build returns a Loader. Feeds go into LinkedHashSets, keeping the
     * order given. Tests that pass 0 for both timeouts never advance the looper, so no timer of
     * theirs can fire.
     */
    private static MultiLoader build(List<Feed> required, List<Feed> optional, int fullTimeout, int postPrimaryTimeout) {
        return new MultiLoader.Builder() {
            @Override
            public MultiLoader build() {
                return new Loader(this);
            }
        }.withRequiredFeeds(new LinkedHashSet<>(required))
                .withOptionalFeeds(new LinkedHashSet<>(optional))
                .withFullTimeout(fullTimeout)
                .withPostPrimaryTimeout(postPrimaryTimeout)
                .build();
    }

    /**
     * Runs the main-looper tasks that fall due within millis on its clock; this is how the
     * loader's timeouts fire.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void reportsOnceWhenEveryActiveFeedHasAnswered() {
        Feed required = new Feed(true);
        Feed optional = new Feed(true);
        Feed inactive = new Feed(false);
        // The inactive feed sits among the optional feeds. It is never loaded, and the loader does
        // not wait for it: one report follows the two active answers.
        MultiLoader loader = build(Arrays.asList(required), Arrays.asList(optional, inactive), 0, 0);

        loader.load(listener);
        assertTrue(loader.isInProgress());
        assertEquals(0, inactive.loads);

        // Sufficient turns true once the required feed answers, but the report still waits for the
        // active optional feed.
        assertFalse(loader.isSufficient());
        required.onResponse("front");
        assertTrue(loader.isSufficient());
        assertTrue(listener.results.isEmpty());
        optional.onResponse("local");

        // Comparing the whole list proves there was exactly one report.
        assertEquals(Arrays.asList((Object) "ok"), listener.results);
        assertTrue(loader.isComplete());
        assertTrue(loader.isChanged());
        assertFalse(loader.isInProgress());

        // The same data again is no change; a late answer after the load is not reported.
        loader.load(listener);
        required.onResponse("front");
        optional.onResponse("local");
        // Answers identical to the previous load's leave isChanged false.
        assertFalse(loader.isChanged());
        assertEquals(2, listener.results.size());
    }

    @Test
    public void requiredFeedFailureFailsTheLoadUnlessItHasAFallback() {
        Feed required = new Feed(true);
        Feed optional = new Feed(true);
        MultiLoader loader = build(Arrays.asList(required), Arrays.asList(optional), 0, 0);
        Exception failure = new Exception("down");

        loader.load(listener);
        // A required failure with no fallback reports the exception at once, without waiting for
        // the optional feed, and cancels the optional feed's request.
        required.onError(failure);
        assertEquals(Arrays.asList((Object) failure), listener.results);
        assertFalse(loader.isComplete());
        assertTrue(optional.canceled);

        // With a fallback, the same failure is recovered: the feed's data becomes the fallback and
        // the load completes. The optional feed's failure, with a null fallback, does not fail the
        // load.
        required.fallback = "cached front";
        loader.load(listener);
        required.onError(failure);
        optional.onError(failure);
        // Index 1, because index 0 still holds the first load's exception.
        assertEquals("ok", listener.results.get(1));
        assertEquals("cached front", required.getData());
        assertTrue(loader.isComplete());
    }

    @Test
    public void optionalFeedsGetOnlyThePostPrimaryTimeout() {
        Feed required = new Feed(true);
        Feed optional = new Feed(true);
        // Full timeout 30000 ms, post-primary timeout 1000 ms.
        MultiLoader loader = build(Arrays.asList(required), Arrays.asList(optional), 30000, 1000);

        loader.load(listener);
        // Five seconds pass with nothing reported, well short of the 30 s full timeout.
        advance(5000);
        assertTrue(listener.results.isEmpty());
        // The required answer at t=5000 starts the post-primary timer, giving the optional feed
        // until t=6000.
        required.onResponse("front");
        // 999 ms is one short of the timeout; the final 1 ms fires it, cancels the pending
        // optional request and reports success with the required data.
        advance(999);
        assertTrue(listener.results.isEmpty());
        advance(1);

        assertEquals(Arrays.asList((Object) "ok"), listener.results);
        assertTrue(optional.canceled);
        assertTrue(loader.isComplete());
    }

    @Test
    public void fullTimeoutFallsBackOrFails() {
        Feed required = new Feed(true);
        // One required feed and no optional ones, with a 10000 ms full timeout.
        MultiLoader loader = build(Arrays.asList(required), new ArrayList<Feed>(), 10000, 0);

        loader.load(listener);
        // At exactly 10000 ms the full timeout fires. With no fallback, the listener gets a
        // TimeoutException and the feed's request is cancelled.
        advance(10000);
        assertTrue(listener.results.get(0) instanceof TimeoutException);
        assertTrue(required.canceled);

        // The same timeout with a fallback ends in success with the fallback as data; the result
        // is at index 1 because index 0 holds the TimeoutException.
        required.fallback = "cached front";
        loader.load(listener);
        advance(10000);
        assertEquals("ok", listener.results.get(1));
        assertEquals("cached front", required.getData());
    }

    @Test
    public void canceledLoadReportsNothing() {
        Feed required = new Feed(true);
        MultiLoader loader = build(Arrays.asList(required), new ArrayList<Feed>(), 10000, 0);

        loader.load(listener);
        // After cancel, neither a later answer nor 20 s of looper time, twice the timeout,
        // produces a report.
        loader.cancel();
        required.onResponse("front");
        advance(20000);

        assertTrue(listener.results.isEmpty());
        assertTrue(required.canceled);
        assertFalse(loader.isInProgress());
    }
}
