package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.natives.AssetLandingPage;

/**
 * One story on its own, with no front to swipe through: from a push alert, breaking news, a deep
 * link, the saved stories or a related link. An alert with no story shows its headline and text.
 */
public class ActivityStandaloneNews extends ActivityArticle {

    private static final String FROM_SAVED = "FROM_SAVED";
    private static final String FROM_PUSH = "FROM_PUSH";
    private static final String FROM_WEAR = "ARTICLE_FROM_WEAR";
    private static final String HEADLINE = "HEADLINE";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String SITE_CODE = "SITE_CODE";

    public static Intent getFrontClickLaunchIntent(Context context, long articleId, String sectionName) {
        Intent intent = new Intent(context, ActivityStandaloneNews.class);
        intent.putExtra(StringTags.ARTICLE_ID, articleId);
        intent.putExtra(SECTION_NAME, sectionName);
        return intent;
    }

    public static Intent getFrontClickLaunchIntent(Context context, long articleId, String siteCode, String sectionName) {
        Intent intent = getFrontClickLaunchIntent(context, articleId, sectionName);
        intent.putExtra(SITE_CODE, siteCode);
        return intent;
    }

    public static Intent getBreakingNewsIntent(Context context, long assetId, String sectionName) {
        return getFrontClickLaunchIntent(context, assetId, sectionName);
    }

    /**
     * Developing news has no story yet: the screen shows the headline and its text.
     */
    public static Intent getDevelopingBreakingNewsIntent(Context context, String title, String description) {
        Intent intent = new Intent(context, ActivityStandaloneNews.class);
        intent.putExtra(StringTags.ARTICLE_ID, -1L);
        intent.putExtra(HEADLINE, title);
        intent.putExtra(DESCRIPTION, description);
        return intent;
    }

    public static Intent getPushAlertIntent(Context context, long articleId, String alertMessage, String alertId, String alertDescription) {
        Intent intent = new Intent(context, ActivityStandaloneNews.class);
        intent.putExtra(StringTags.ARTICLE_ID, articleId);
        intent.putExtra(FROM_PUSH, true);
        intent.putExtra(StringTags.ALERT_ID, alertId);
        intent.putExtra(HEADLINE, alertMessage);
        intent.putExtra(DESCRIPTION, alertDescription);
        return intent;
    }

    public static Intent getSavedArticleLaunchIntent(Context context, long articleId, String siteCode) {
        Intent intent = getFrontClickLaunchIntent(context, articleId, siteCode, "saved articles");
        intent.putExtra(FROM_SAVED, true);
        return intent;
    }

    public static Intent getRelatedArticleLaunchIntent(Context context, long articleId) {
        return getFrontClickLaunchIntent(context, articleId, null);
    }

    @Override
    protected void startLoading() {
        Intent intent = getIntent();
        contentId = intent.getLongExtra(StringTags.ARTICLE_ID, -1);
        siteCode = intent.getStringExtra(SITE_CODE);
        if (intent.getBooleanExtra(FROM_WEAR, false)) {
            analyticsPrefix = "wear";
        } else if (intent.getBooleanExtra(FROM_PUSH, false)) {
            analyticsPrefix = "pushalert|" + intent.getStringExtra(StringTags.ALERT_ID);
        }
        // The presenter only handles taps and the paywall here; nothing is loaded through it.
        presenter.view = this;

        if (contentId <= 0) {
            AssetLandingPage page = new AssetLandingPage(this);
            page.setAssetLandingPageClickListener(presenter);
            page.setHeadline(intent.getStringExtra(HEADLINE), null, null, null);
            String description = intent.getStringExtra(DESCRIPTION);
            page.setPushAlertDescription(description != null ? description : "");
            showPage(page);
            return;
        }
        Content saved = intent.getBooleanExtra(FROM_SAVED, false) ? SavedContent.get(contentId) : null;
        if (saved != null && isShowable(saved)) {
            onSingleContentLoaded(saved);
        } else {
            loadSingleContent();
        }
    }
}
