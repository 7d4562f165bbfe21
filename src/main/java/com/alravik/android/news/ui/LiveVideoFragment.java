/*
 * Plays a live video by loading a bundled HTML template into a WebView after filling in its player
 * key, player id and video id placeholders. newInstance stores the three strings in the arguments
 * bundle, and onCreate copies them into fields. onStart then builds a new WebView, adds it to a
 * layout found in the hosting activity and loads the filled template. onStop removes and destroys
 * that view, so each start/stop pair owns exactly one WebView.
 */
package com.alravik.android.news.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alravik.android.commonfrontend.R;
import com.alravik.android.utils.GeneralUtilities;

public class LiveVideoFragment extends Fragment {
    private String bcPlayerId;
    private String bcPlayerKey;
    private String bcVideoId;

    private WebView liveVideoWebView;


    /**
     * Uses the same bundle keys that onCreate reads. Note the parameter order is key, id, video.
     */
    public static LiveVideoFragment newInstance(String bcPlayerKey, String bcPlayerId, String bcVideoId) {
        LiveVideoFragment fragment = new LiveVideoFragment();
        Bundle args = new Bundle();
        args.putString("BC_PLAYER_KEY", bcPlayerKey);
        args.putString("BC_PLAYER_ID", bcPlayerId);
        args.putString("BC_VIDEO_ID", bcVideoId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to have been built through newInstance, since the values come only
        // from the arguments bundle.
        Bundle bundle = this.getArguments();
        bcPlayerId = bundle.getString("BC_PLAYER_ID");
        bcPlayerKey = bundle.getString("BC_PLAYER_KEY");
        bcVideoId = bundle.getString("BC_VIDEO_ID");
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_video_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // set up webview and add it to the layout
        ViewGroup liveVideoFragmentLayout = (ViewGroup) getActivity().findViewById(R.id.live_video_fragment_layout);
        liveVideoWebView = new WebView(getActivity());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        liveVideoWebView.setLayoutParams(lp);
        liveVideoWebView.setBackgroundColor(getActivity().getResources().getColor(R.color.gcfe__live_video_background));
        // Clearing the cache and switching to LOAD_NO_CACHE makes every start fetch the player
        // content again instead of reusing stored copies.
        liveVideoWebView.clearCache(true);
        liveVideoWebView.getSettings().setJavaScriptEnabled(true);
        liveVideoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        liveVideoWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        liveVideoWebView.setWebChromeClient(new WebChromeClient() {});
        liveVideoFragmentLayout.addView(liveVideoWebView);

        String bcPlayerFile = GeneralUtilities.convertStreamToString(getActivity().getApplicationContext().getResources().openRawResource(R.raw.bcplayer));
        // Each call replaces every occurrence of its marker. A null id, key or video value makes
        // String.replace throw here.
        bcPlayerFile = bcPlayerFile.replace("##BC_PLAYER_ID##", bcPlayerId);
        bcPlayerFile = bcPlayerFile.replace("##BC_PLAYER_KEY##", bcPlayerKey);
        bcPlayerFile = bcPlayerFile.replace("##BC_VIDEO_ID##", bcVideoId);

        // With a null base URL the page is treated as coming from about:blank.
        liveVideoWebView.loadDataWithBaseURL(null, bcPlayerFile, "text/html", null, null);
    }

    @Override
    public void onStop() {
        super.onStop();

        // remove the webview from the layout before it is destroyed
        ViewGroup liveVideoFragmentLayout = (ViewGroup) getActivity().findViewById(R.id.live_video_fragment_layout);
        liveVideoFragmentLayout.removeView(liveVideoWebView);
        liveVideoWebView.destroy();
    }
}
