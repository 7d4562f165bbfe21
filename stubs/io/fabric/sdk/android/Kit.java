// Stand-in for Fabric (not served): the base of the kits that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
