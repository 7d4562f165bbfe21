package com.alravik.android.news.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a story: lists the apps that can send text, tracks the one picked and hands it the
 * headline and link. A Twitter-only share lists only Twitter apps.
 */
public class ActivityShare extends AppCompatActivity {

    public enum ShareFrom {
        ARTICLE_TOP, ARTICLE_BOTTOM, FRONT, PUSH_ALERT
    }

    private static final String TWITTER = "twitter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent extras = getIntent();
        final boolean twitterOnly = extras.getBooleanExtra(StringTags.TWITTER_ONLY, false);
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        if (twitterOnly) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, extras.getStringExtra("android.intent.extra.TEXT_TWITTER"));
        } else {
            String headline = extras.getStringExtra("SHARE_SHORT_HEADLINE");
            String description = extras.getStringExtra("SHARE_DESCRIPTION");
            String url = extras.getStringExtra("SHARE_SHORT_URL");
            StringBuilder text = new StringBuilder(headline != null ? headline : "");
            if (description != null && !description.isEmpty()) {
                text.append("\n\n").append(description);
            }
            if (url != null && !url.isEmpty()) {
                text.append("\n\n").append(url);
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, extras.getStringExtra("SHARE_PUBLICATION_NAME") + ": " + headline);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }

        PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> targets = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(sendIntent, 0)) {
            if (!twitterOnly || info.activityInfo.packageName.contains(TWITTER)) {
                targets.add(info);
            }
        }
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            labels[i] = targets.get(i).loadLabel(packageManager);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.share_title)
                .setOnDismissListener(dialog -> finish());
        if (targets.isEmpty()) {
            builder.setMessage(R.string.share_no_apps).setPositiveButton(R.string.okay_button, null);
        } else {
            builder.setItems(labels, (dialog, which) -> {
                ResolveInfo target = targets.get(which);
                String packageName = target.activityInfo.packageName;
                AnalyticsUtility.trackShare((ShareFrom) extras.getSerializableExtra(StringTags.SHARE_FROM),
                        String.valueOf(extras.getStringExtra("android.intent.extra.TEXT_TYPE")), packageName,
                        extras.getLongExtra(StringTags.ASSET_ID, -1), getApplicationContext());
                sendIntent.setComponent(new ComponentName(packageName, target.activityInfo.name));
                startActivity(sendIntent);
            });
        }
        builder.show();
    }
}
