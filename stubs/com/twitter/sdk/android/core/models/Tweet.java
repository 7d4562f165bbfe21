// Stand-in for Twitter Kit (not served): a tweet; none is ever loaded here.
package com.twitter.sdk.android.core.models;

public class Tweet {
}
