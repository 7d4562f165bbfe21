/*
 * Fills a native article header with the headline, optional subhead, byline and timestamp, source
 * logo, a content "hat" (an optional OPINION label plus the section or publication name),
 * branded-content attribution, a premium label and, for photo assets, a slide count. init looks up
 * every child view once from the inflated layout, so it must run before either setter. setArticle
 * handles full articles and may start a series-sponsor ad request. The request's weakly held
 * listener later shows or hides the ad container and picks the series label text. setAssetInfo
 * handles non-article assets and hides most article-only parts. Both setters build the hat with
 * getContentHat, which uses isOpinionArticle to decide whether to prepend a clickable OPINION
 * label.
 */
package com.alravik.android.news.ui.view.natives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.ui.GlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.view.BylineTimestampTextView;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TypefaceSpan;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.GeneralUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ArticleHeadlineView extends FrameLayout {

	/**
	 * Ad position passed to DfpAdRetriever for the series sponsor slot.
	 */
	public final static String AD_POSITION_SERIES_SPONSOR = "88x31";

	private TextView txtArticleTitle;
	private TextView subHeadTextView;
	private BylineTimestampTextView txtArticleBylineTimestamp;
	private ViewGroup vgSeriesAd;
	private TextView txtSeriesLabel;
	private TextView txtSeriesTitle;
	private GlideImageView sourceLogo;

	private TextView articleHatTextView;
	private LinearLayout opinionHatLayout;
	private TextView opinionHeader;

	private TextView txtBrandedContentAttribution;
	private TextView premiumLabel;

	private LinearLayout photoCountLayout;
	private ImageView photoCountIcon;
	private TextView photoCountText;

	private DfpAdRetriever sponsorAdRetriever;
	/**
	 * Holds the sponsor listener for as long as this view exists, alongside the retriever that
	 * calls it.
	 */
	private AdUtility.AdRequestListener adRequestListener;

	public ArticleHeadlineView(Context context) {
		this(context, null);
	}

	public ArticleHeadlineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArticleHeadlineView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public ArticleHeadlineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

	/**
	 * Inflates the layout into this FrameLayout and caches child views; every setter assumes these
	 * fields are non-null.
	 */
	private void init() {
		inflate(getContext(), R.layout.nativearticle_header, this);

		vgSeriesAd = findViewById(R.id.seriesAd);
		sourceLogo = findViewById(R.id.article_source_logo);
		txtSeriesLabel = findViewById(R.id.seriesLabel);
		txtSeriesTitle = findViewById(R.id.seriesTitle);
		txtArticleTitle = findViewById(R.id.articleTitle);
		subHeadTextView = findViewById(R.id.article_subhead);
		txtArticleBylineTimestamp = findViewById(R.id.articleBylineTimestamp);
		articleHatTextView = findViewById(R.id.article_hat_text_view);
		txtBrandedContentAttribution = findViewById(R.id.brandedContentAttribution);
		premiumLabel = findViewById(R.id.premiumLabel);
		photoCountLayout = findViewById(R.id.photo_count_layout);
		photoCountIcon = findViewById(R.id.photo_count_icon);
		photoCountText = findViewById(R.id.photo_count_text);
		opinionHatLayout = findViewById(R.id.hat_layout);
		opinionHeader = findViewById(R.id.opinion_header);
	}

	/**
	 * Binds a full Article. The order matters: series views are reset and possibly reshown before
	 * the branded-content step, which can hide the series label and title again.
	 */
	public void setArticle(Article article) {
		// The premium label is only ever made visible here, so in other cases its visibility is
		// whatever the layout gives it.
		if (Utils.usePremiumLabel(getContext(), article)) {
			premiumLabel.setVisibility(VISIBLE);
		}
		txtArticleTitle.setText(article.getHeadline());

		//If the article doesn't have a subHead, hide the subhead view
		if (article.getSubHead() != null && !article.getSubHead().isEmpty()) {
			subHeadTextView.setText(article.getSubHead());
		} else {
			subHeadTextView.setVisibility(View.GONE);
		}

		String timestamp = Utils.getArticleTimestampTop(article.getDateCreated(), article.getDateModified());
		// Sets the TalkBack description only when the timestamp contains a colon, as a clock time
		// would; other timestamps keep the default spoken text.
		if (timestamp.contains(":")) {
			txtArticleBylineTimestamp.setContentDescription(Utils.getTalkbackTime(timestamp));
		}
		txtArticleBylineTimestamp.setStrings(article.getAuthor(), timestamp);

		//By default, we hide all of the series-related things.
		// The logic will determine what needs to be shown.
		txtSeriesLabel.setVisibility(View.GONE);
		txtSeriesTitle.setVisibility(View.GONE);
		vgSeriesAd.setVisibility(View.GONE);
		// Runs after the resets above, so its own early-exit check always sees the ad container as
		// GONE.
		initSeriesSponsorship(article);

		if (article.getLogoUrl() != null) {
			sourceLogo.setImageUrl(article.getLogoUrl());
		} else {
			sourceLogo.setVisibility(View.GONE);
		}

		// When the article has no categorization, both hat views keep their current visibility.
		if (article.getSsts() != null) {
			Spannable contentHatString = getContentHat(article.getSsts(), article.getSectionPublicationName());

			if (!GeneralUtilities.isNull(contentHatString.toString())) {
				// The helper decides from the hat text which of the two hat views to use.
				// LinkMovementMethod is required for the OpinionClickableSpan inside the text to
				// receive taps.
				if (FrontUtils.showOpinionBackgroundColor(getContext(), contentHatString.toString())) {
					opinionHatLayout.setVisibility(View.VISIBLE);
					opinionHeader.setMovementMethod(new LinkMovementMethod());
					opinionHeader.setText(contentHatString);
					articleHatTextView.setVisibility(View.GONE);
				} else {
					opinionHatLayout.setVisibility(View.GONE);
					articleHatTextView.setVisibility(View.VISIBLE);
					articleHatTextView.setMovementMethod(new LinkMovementMethod());
					articleHatTextView.setText(contentHatString);
				}
			} else {
				articleHatTextView.setVisibility(View.GONE);
				opinionHatLayout.setVisibility(View.GONE);
			}
		}

		// Branded content overrides the series display, so a sponsored series header never appears
		// next to the attribution.
		String brandedContentText = Utils.getBrandedContentAttributionText(article.getSsts());
		if (!GeneralUtilities.isNull(brandedContentText)) {
			txtBrandedContentAttribution.setTextColor(Utils.getBrandedContentColor(getContext()));
			txtBrandedContentAttribution.setVisibility(View.VISIBLE);
			txtBrandedContentAttribution.setText(brandedContentText);
			txtSeriesLabel.setVisibility(View.GONE);
			txtSeriesTitle.setVisibility(View.GONE);
		} else {
			txtBrandedContentAttribution.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds a non-article asset. The title is always set; the byline shows only the timestamp,
	 * with an empty author.
	 */
	public void setAssetInfo(String title, Calendar dateCreated, Calendar dateModified, Asset asset) {
		txtArticleTitle.setText(title);

		if (asset != null && Utils.isBrandedContent(asset)) {
			String brandedContentText = Utils.getBrandedContentAttributionText(asset.getSsts());
			txtBrandedContentAttribution.setTextColor(Utils.getBrandedContentColor(getContext()));
			txtBrandedContentAttribution.setVisibility(View.VISIBLE);
			txtBrandedContentAttribution.setText(brandedContentText);
		}

		// Either date missing hides the byline entirely rather than formatting a partial
		// timestamp.
		if (dateCreated == null || dateModified == null) {
			txtArticleBylineTimestamp.setVisibility(View.GONE);
		} else {
			String timestamp = Utils.getArticleTimestampTop(dateCreated, dateModified);
			txtArticleBylineTimestamp.setStrings("", timestamp);
		}

		// The photo count is shown only on non-tablet layouts for PHOTOS content. The cast below
		// requires such assets to be AssetGallery instances; for example, 12 slides gives "12
		// photos".
		boolean showCount = !getContext().getResources().getBoolean(R.bool.isTablet) &&
					asset != null &&
					asset.getContentType() == Content.ContentType.PHOTOS;

		if (showCount) {
			photoCountLayout.setVisibility(View.VISIBLE);
			if(PreferencesManager.getNightModeEnabled(getContext()))
				photoCountIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_camera_white));
			else
				photoCountIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_camera_black));
			photoCountText.setText(((AssetGallery) asset).getSlideCount() + " photos");
		} else
			photoCountLayout.setVisibility(View.GONE);

		// These parts are always hidden for assets, whatever an earlier setArticle call left
		// visible.
		txtSeriesLabel.setVisibility(View.GONE);
		txtSeriesTitle.setVisibility(View.GONE);
		subHeadTextView.setVisibility(View.GONE);
		vgSeriesAd.setVisibility(View.GONE);
		articleHatTextView.setVisibility(View.GONE);
		sourceLogo.setVisibility(View.GONE);

		// Unlike setArticle, only the opinion-styled hat can appear here; the plain hat text view
		// was hidden just above and stays hidden.
		if (asset != null && asset.getSsts() != null) {
			Spannable contentHatString = getContentHat(asset.getSsts(), asset.getSectionPublicationName());

			if (!GeneralUtilities.isNull(contentHatString.toString())) {
				if (FrontUtils.showOpinionBackgroundColor(getContext(), contentHatString.toString())) {
					opinionHatLayout.setVisibility(View.VISIBLE);
					opinionHeader.setMovementMethod(new LinkMovementMethod());
					opinionHeader.setText(contentHatString);
				} else {
					opinionHatLayout.setVisibility(View.GONE);
				}
			} else {
				opinionHatLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static, and holds the view only through a WeakReference, so a pending ad request does not
	 * keep a discarded header alive. Each callback does nothing once the view has been collected.
	 */
	private static class SeriesSponsorshipAdListener implements AdUtility.AdRequestListener {

		private WeakReference<ArticleHeadlineView> ref;

		private SeriesSponsorshipAdListener(ArticleHeadlineView headlineView) {
			ref = new WeakReference<>(headlineView);
		}

		@Override
		public void onAdRetrieved(String adTag) {
			ArticleHeadlineView headlineView = ref.get();
			if (headlineView == null) {
				return;
			}
			// On success the container becomes visible and the label switches to the sponsored
			// wording. On failure the container is hidden and the plain series label is used.
			headlineView.vgSeriesAd.setVisibility(View.VISIBLE);
			headlineView.txtSeriesLabel.setText(headlineView.getContext().getString(R.string.sponsored_series_label));
		}

		@Override
		public void onAdNotRetrieved(String adTag) {
			ArticleHeadlineView headlineView = ref.get();
			if (headlineView == null) {
				return;
			}
			headlineView.vgSeriesAd.setVisibility(View.GONE);
			headlineView.txtSeriesLabel.setText(headlineView.getContext().getString(R.string.series_label));
		}
	}

	/**
	 * Returns early when the ad-free check passes, the series is null or empty, or the ad
	 * container is already visible. Otherwise it shows the series title and requests a sponsor ad.
	 */
	private void initSeriesSponsorship(Article article) {
		final String series = article.getSeries();
		if (AdFreeAccessUtility.doesAdFreedomRing(getContext()) ||
				GeneralUtilities.isNull(series) ||
				vgSeriesAd.getVisibility() == View.VISIBLE) {
			return;
		}

		txtSeriesLabel.setVisibility(View.VISIBLE);
		txtSeriesTitle.setVisibility(View.VISIBLE);
		txtSeriesTitle.setText(series);

		AdConfiguration adConfiguration = ApplicationConfiguration.getAdConfig(getContext().getApplicationContext());
		AdParams params = Utils.buildAdParamsForArticle(getContext(), article, -1);

		adRequestListener = new SeriesSponsorshipAdListener(this);
		// Casts the context to Activity, so this view must be created with an Activity context or
		// this throws ClassCastException.
		sponsorAdRetriever = new DfpAdRetriever((Activity) getContext(), adConfiguration, AD_POSITION_SERIES_SPONSOR, article.getCst(), params, adRequestListener, null, "Article");
		sponsorAdRetriever.setCategoryExclusions(article.getExclusions());
		// getAd may return a view right away; it is added to the container, but the container's
		// visibility is left to the listener callbacks.
		View view = sponsorAdRetriever.getAd();
		if (view != null) {
			vgSeriesAd.addView(view);
		}
	}

	/**
	 * Example: an opinion article with section name "Columnists" yields "OPINION | Columnists". A
	 * non-opinion article yields just the name, and with no name the result is empty, which the
	 * callers treat as no hat.
	 */
	private Spannable getContentHat(Categorization categorization, String sectionPublicationName) {
		SpannableStringBuilder sb = new SpannableStringBuilder();

		boolean isOpinionArticle = isOpinionArticle(categorization);

		if (isOpinionArticle) {
			sb.append("OPINION");
			// The range 0–7 covers exactly the seven characters of "OPINION", which is always at
			// the start because it is appended to an empty builder.
			sb.setSpan(new TypefaceSpan(getContext(), R.font.unify_sans_bold), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The isUsat resource flag selects the opinion color; otherwise the news color is
			// used.
			if (getContext().getResources().getBoolean(R.bool.isUsat)) {
				sb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.navigation_opinion_color)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				sb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.navigation_news_color)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			sb.setSpan(new OpinionClickableSpan(), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (!GeneralUtilities.isNull(sectionPublicationName)) {
			if (isOpinionArticle) {
				sb.append(" | ");
			}
			sb.append(sectionPublicationName);
		}

		return sb;
	}

	/**
	 * Collects up to five lowercased categorization fields and matches by substring. For example,
	 * a section "Opinion" or a topic "opinion-columns" both return true, and a categorization with
	 * all fields null returns false.
	 */
	private boolean isOpinionArticle(Categorization categorization) {
		ArrayList<String> categories = new ArrayList<>(5);

		if (categorization.getTaxonomyEntityDisplayName() != null) {
			//noinspection ConstantConditions
			categories.add(categorization.getTaxonomyEntityDisplayName().toLowerCase());
		}

		if (categorization.getSection() != null) {
			//noinspection ConstantConditions
			categories.add(categorization.getSection().toLowerCase());
		}

		if (categorization.getSubsection() != null) {
			//noinspection ConstantConditions
			categories.add(categorization.getSubsection().toLowerCase());
		}

		if (categorization.getTopic() != null) {
			//noinspection ConstantConditions
			categories.add(categorization.getTopic().toLowerCase());
		}

		if (categorization.getSubtopic() != null) {
			//noinspection ConstantConditions
			categories.add(categorization.getSubtopic().toLowerCase());
		}

		for (String category : categories) {
			if (category != null && category.contains("opinion")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * updateDrawState is a no-op so ClassCastException's default link styling (underline and link
	 * color) is not applied, leaving the ForegroundColorSpan color visible. A tap opens
	 * ActivityNavigation with the "opinion" section extra, using the tapped widget's context.
	 */
	private static class OpinionClickableSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			//no-op
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(widget.getContext(), ActivityNavigation.class);
			intent.putExtra(StringTags.SECTION, "opinion");
			widget.getContext().startActivity(intent);
		}
	}
}
