// Stand-in for the Facebook SDK's app links (facebook-applinks 8.2.0 is served, but under
// Robolectric its fetch blocks for ever binding Google's advertising-id service, and then needs
// Facebook's server). The deferred link lives on that server, which can't be reached from here:
// the fetch answers "no deferred link" (null), later on the main thread.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.onDeferredAppLinkDataFetched(null));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
