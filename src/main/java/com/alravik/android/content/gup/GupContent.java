/*
 * Issues user-profile requests over HTTP and turns the replies into GupUser objects. POST actions
 * go through a lazily built Retrofit GupService and are wrapped in CachingRetrofitRequest builders
 * that submit at once and hand back a CancelableRequest. Logout sends a HEAD request through
 * HeaderRetriever. Profile reads fetch raw bytes uncached and pass them to GupUserDataListener,
 * which keeps the UTF-8 text as raw JSON and parses the same bytes into a user.
 */
package com.alravik.android.content.gup;

import com.alravik.android.content.CachingRetrofitRequest;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.HeaderRetriever;
import com.alravik.android.content.ResourceRequest;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.content.gup.impl.GupUserImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class GupContent {
    interface GupService {
        @Headers("Cache-Control: public, no-cache, no-store")
        @POST
        Call<GupUser> gupUserAction(
                @Url String resourceUrl
        );

        @Headers("Cache-Control: public, no-cache, no-store")
        @POST
        Call<GupUser> gupParamUserAction(
                @Url String resourceURL, @QueryMap(encoded = true) Map<String, String> params,
                @Body Object body);
    }

    private static GupService gupService;

    /**
     * Builds the service from ContentRetriever's Retrofit on first use and reuses it afterwards,
     * so a Retrofit instance swapped in later is not seen here.
     */
    private static GupService getGupService() {
        if (GupContent.gupService == null) {
            Retrofit retrofit = ContentRetriever.getRetrofit();
            gupService = retrofit.create(GupService.class);
        }

        return gupService;
    }

    public static CancelableRequest gupUserAction(String resourceUrl, ContentRetrievalListener<GupUser> listener) {
        Class type = GupUser.class;
        Call<GupUser> call;
        call = getGupService().gupUserAction(resourceUrl);

        return new CachingRetrofitRequest.BasicBuilder<>(resourceUrl, type, call)
                .withListener(listener)
                .build()
                .submit();
    }

    /**
     * Posts to the base URL plus "/user/purchase/google", so a base "X" becomes
     * "X/user/purchase/google" for both the call and the request key; no listener is attached, so
     * the caller gets only the CancelableRequest back.
     */
    public static CancelableRequest updateSubscription(String resourceUrl, Map<String, String> params, Object body) {
        Class type = GupUser.class;
        Call<GupUser> call;
        call = getGupService().gupParamUserAction(resourceUrl+ "/user/purchase/google", params, body);

        return new CachingRetrofitRequest.BasicBuilder<>(resourceUrl + "/user/purchase/google", type, call)
                .build()
                .submit();
    }

    public static GupUser deserializeGupUser(InputStream inputStream) {
        return new ResourceRequest<GupUser>().load(inputStream, GupUserImpl.class);
    }

    /**
     * Same parse as the one-argument form, then stores the given text on the result so getRawJson
     * can return it; the cast relies on the loader building the GupUserImpl class it is given.
     */
    public static GupUser deserializeGupUser(InputStream inputStream, String rawJson) {
        GupUserImpl user = (GupUserImpl) new ResourceRequest<GupUser>().load(inputStream, GupUserImpl.class);

        if (user != null) {
            user.setRawJson(rawJson);
        }

        return user;
    }

    public static CancelableRequest gupLogout(String gupUri, ContentRetrievalListener<Map<String, List<String>>> listener) {
        return HeaderRetriever.headRequest(gupUri, listener);
    }

    public static CancelableRequest gupLogout(String gupUri) {
        return gupLogout(gupUri, null);
    }

    /**
     * Unlike gupLogout, appends "user/logout/" with no leading slash, so gupUri must end in "/":
     * "X/" becomes "X/user/logout/".
     */
    public static CancelableRequest gupLogout2(String gupUri) {
        return HeaderRetriever.headRequest(gupUri + "user/logout/", null);
    }

    public static void requestUserData(String url, ContentRetrievalListener<GupUser> listener) {
        GupUserDataListener wrappedListener = new GupUserDataListener(listener);
        ContentRetriever.loadRawResult(url, ContentRetriever.CachePolicy.UNCACHED, wrappedListener);
    }

    public static void requestUserDataRaw(String url, ContentRetrievalListener<byte[]> listener) {
        ContentRetriever.loadRawResult(url, ContentRetriever.CachePolicy.UNCACHED, listener);
    }

    /**
     * Adapts a byte-array listener to a GupUser listener; a null wrapped listener is allowed and
     * turns every callback into a no-op.
     */
    private static class GupUserDataListener implements ContentRetrievalListener<byte[]> {
        private ContentRetrievalListener<GupUser> listener;

        public GupUserDataListener(ContentRetrievalListener<GupUser> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(byte[] response) {
            try {
                String userStrResponse = new String(response, "UTF-8");
                GupUser user = deserializeGupUser(new ByteArrayInputStream(response), userStrResponse);

                // A null parse result is reported through onError as "parse failure", so the
                // wrapped listener never receives a null user.
                if (user != null) {
                    if (listener != null) {
                        listener.onResponse(user);
                    }
                } else {
                    onError(new Exception("parse failure"));
                }
            } catch (UnsupportedEncodingException e) {
                onError(e);
            }
        }

        @Override
        public void onError(Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

}
