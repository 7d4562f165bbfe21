package com.alravik.news.local.contentaccess;

import android.content.Context;

/**
 * Manage access to GUP user data.
 */
public class GupUserManager {

    // Placeholder in GUP URL's for the user info method.
    private static final String GUP_FIELD_METHOD = "[METHOD]";

    // URL for retrieving user info data
    private static final String GUP_USER_DATA_URL_SUFFIX = "user/";

    /**
     * Append the GUP session key and (if provided) anonymous ID to the given URL string as new
     * query parameters.
     *
     * @param uriStr String containing the original URL to which to append the parameters.
     * @param sessionKey GUP session key to append.
     * @param anonymousId GUP anonymous id
     * @return Appended string, or {@code null} if {@code sessionKey} is not provided.
     */
    private static String appendGupParams(String uriStr, String sessionKey, String anonymousId) {
        String gupAppendedUri = null;
        if (sessionKey != null) {
            StringBuilder sb = new StringBuilder(uriStr);
            boolean didAddParam = false;
            if (sessionKey != null) {
                sb.append('?');
                sb.append("session-key");
                sb.append('=');
                sb.append(sessionKey);

                didAddParam = true;
            }
            if (anonymousId != null) {
                sb.append(didAddParam ? '&' : '?');
                sb.append("anonymous-id");
                sb.append('=');
                sb.append(anonymousId);
            }
            gupAppendedUri = sb.toString();
        }
        return gupAppendedUri;
    }

    /**
     * appContext is used only to read the session key and anonymous ID through GupUserStore's
     * static loaders. The base URL must contain "[METHOD]".
     */
    public static String getGupUserDataUrl(Context appContext, String gupUserBaseUrl) {
        // Replace the '[METHOD]' field with the user info URL component, as this is where the
        // user info is accessed from
        String userInfoUrl = gupUserBaseUrl.replace(GUP_FIELD_METHOD, GUP_USER_DATA_URL_SUFFIX);

        String sessionKey = GupUserStore.loadSessionKey(appContext);

        String anonymousId = GupUserStore.loadAnonymousId(appContext);

        return appendGupParams(userInfoUrl, sessionKey, anonymousId);
    }

}
