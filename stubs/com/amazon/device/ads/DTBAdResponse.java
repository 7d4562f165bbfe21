// Stand-in for Amazon Publisher Services / DTB (not served): a bid (none is ever won here).
package com.amazon.device.ads;

public class DTBAdResponse {
}
