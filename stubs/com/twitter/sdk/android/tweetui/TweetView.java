// Stand-in for Twitter Kit (not served): the view of a loaded tweet (never built here, since no tweet loads).
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends LinearLayout {
    public TweetView(Context context, Tweet tweet) {
        super(context);
    }
}
