// Stand-in for Fabric (not served): starts nothing, since there is no crash-reporting service here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
