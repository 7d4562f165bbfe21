/*
 * Sends user-account requests over Retrofit. There are three requests: a POST whose options go in
 * the query string and return a SamUser, a GET logout with no response body, and a POST whose
 * options go in the request body and return a UserServiceStatus. Each public method hands off to
 * FireflyContentSidecarKt. Each Internal method makes the actual call by wrapping it in a
 * CachingRetrofitRequest and submitting it with the caller's listener. The Retrofit service is
 * created lazily once and then shared by every call.
 */
package com.alravik.android.content.news.contentaccess;

import com.alravik.android.content.CachingRetrofitRequest;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.contentaccess.entities.SamUser;
import com.alravik.android.content.news.contentaccess.entities.UserServiceStatus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class FireflyContent {

    interface FireflyService {
        /**
         * With encoded = true, Retrofit does not URL-encode the map's keys and values, so callers
         * must pass them already encoded.
         */
        @POST
        @Headers("Cache-Control: public, no-cache, no-store")
        Call<SamUser> samUserAction(@Url String url, @QueryMap(encoded = true) Map<String, String> options);

        @GET
        @Headers("Cache-Control: public, no-cache, no-store")
        Call<Void> samLogout(@Url String url);

        /**
         * Here the options map is serialized by the Retrofit converter as the POST body, not added
         * as query parameters.
         */
        @POST
        @Headers("Cache-Control: public, no-cache, no-store")
        Call<UserServiceStatus> userServiceAction(@Url String url, @Body Map<String, String> options);
    }

    private static FireflyService fireflyService;

    private static FireflyService getFireflyService() {
        if (fireflyService == null) {
            fireflyService = ContentRetriever.getRetrofit().create(FireflyService.class);
        }

        return fireflyService;
    }

    public static CancelableRequest samUserAction(String url,
                                                  Map<String, String> options,
                                                  ContentRetrievalListener<SamUser> contentRetrievalListener) {
        return FireflyContentSidecarKt.samUserAction(url, options, contentRetrievalListener);
    }

    public static CancelableRequest samUserActionInternal (String url, Map<String, String> options,
                                         ContentRetrievalListener<SamUser> contentRetrievalListener) {
        Call<SamUser> samUserCall = getFireflyService().samUserAction(url, options);
        // The builder receives the URL, the expected result class and the prepared call; submit
        // starts the request and returns a CancelableRequest handle to the caller.
        return new CachingRetrofitRequest.BasicBuilder<>(url, SamUser.class, samUserCall)
                .withListener(contentRetrievalListener)
                .build()
                .submit();
    }

    public static CancelableRequest samLogout(String url,
                                              Map<String, String> options,
                                              ContentRetrievalListener<byte[]> contentRetrievalListener) {
        return FireflyContentSidecarKt.samLogout(url, options, contentRetrievalListener);
    }

    /**
     * The options map is not sent; only the URL reaches the GET call.
     */
    public static CancelableRequest samLogoutInternal(String url,
                                              Map<String, String> options,
                                              ContentRetrievalListener<byte[]> contentRetrievalListener) {
        Call<Void> samLogoutCall = getFireflyService().samLogout(url);
        // The logout response has no body, so it is typed as Void, and the listener gets null.
        return new CachingRetrofitRequest.BasicBuilder<>(url, Void.class, samLogoutCall)
                .withListener((ContentRetrievalListener) contentRetrievalListener)
                .build()
                .submit();
    }

    public static CancelableRequest userServiceAction(String url,
                                              Map<String, String> options,
                                              ContentRetrievalListener<UserServiceStatus> contentRetrievalListener) {
        return FireflyContentSidecarKt.userServiceAction(url, options, contentRetrievalListener);
    }

    public static CancelableRequest userServiceActionInternal(String url,
                                                              Map<String, String> options,
                                                              ContentRetrievalListener<UserServiceStatus> contentRetrievalListener) {
        Call<UserServiceStatus> userServiceStatusCall = getFireflyService().userServiceAction(url, options);
        return new CachingRetrofitRequest.BasicBuilder<>(url, UserServiceStatus.class, userServiceStatusCall)
                .withListener(contentRetrievalListener)
                .build()
                .submit();
    }
}
