/*
 * Displays a native article as a RecyclerView list beneath a headline view, with a progress bar
 * and a paywall blocker modal. setArticleInfo works in two phases. If the article's assets are not
 * yet populated, it hides the content, shows progress and requests the assets.
 * AssetPopulateListener then calls back in with assetsLoaded set to true on both success and
 * error, so rendering always follows. Rendering binds the headline and topic, decides the modal,
 * builds the adapter and applies any listeners stored earlier. The lifecycle callbacks forward
 * pause, resume and destroy to the adapter and its attached child views.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.ArticleAdapter;
import com.alravik.android.news.adapter.PhoneArticleAdapter;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.PaywallBlockerModal;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.MinimalLifecycleListener;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class ArticleView extends FollowTopicContentView implements MinimalLifecycleListener {

	private RecyclerView recyclerView;
	private ArticleAdapter adapter;
	private ArticleAdapter.ArticleViewListener articleViewListener;
	private PaywallView.InteractionHandler paywallInteractionListener;

	public ArticleView(final Context context) {
		super(context);
		init();
	}

	public ArticleView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	public ArticleView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
		init();
	}

	/**
	 * headlineView, paywallBlockerModal and progressBar are inherited fields assigned here.
	 * Callers may use them only after construction.
	 */
	private void init() {
		setContentView(R.layout.native_article);

		recyclerView = findViewById(R.id.recycler_article);
		recyclerView.setLayoutManager(new PreCachingLayoutManager(getContext()));
		// FOCUS_BEFORE_DESCENDANTS lets the RecyclerView take focus before its children.
		recyclerView.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

		headlineView = findViewById(R.id.article_headline_view);

		paywallBlockerModal = findViewById(R.id.paywall_blocker_modal);
		progressBar = findViewById(R.id.progress_bar);
	}

	@Override
	public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
		super.setOnTopicFollowListener(onTopicFollowListener);
	}

	public void setArticleInfo(final Article article, final List<Content> relatedContent, final String originatingSection, final boolean isPaywallForceAppended, final boolean isFlowAd, final String frontAssignment, final ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
		setArticleInfo(article, relatedContent, originatingSection, isPaywallForceAppended, isFlowAd, frontAssignment, onTopicFollowListener, false);
	}

	/**
	 * The assetsLoaded flag breaks the reload cycle: the listener passes true, so a second pass
	 * renders even if the article still reports unpopulated assets.
	 */
	private void setArticleInfo(final Article article, final List<Content> relatedContent, final String originatingSection, final boolean isPaywallForceAppended, final boolean isFlowAd, final String frontAssignment, final ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener, final boolean assetsLoaded) {

		// While loading, content is INVISIBLE rather than GONE, which keeps its layout space so
		// the page does not jump when it appears.
		if (!assetsLoaded && !article.areAssetsPopulated()) {
			recyclerView.setVisibility(INVISIBLE);
			headlineView.setVisibility(INVISIBLE);
			progressBar.setVisibility(VISIBLE);

			AssetPopulateListener assetPopulateListener = new AssetPopulateListener(article, relatedContent, originatingSection, isPaywallForceAppended, isFlowAd, frontAssignment, onTopicFollowListener);

			// Fetches the article's content with a PREFER_FRESH cache policy; the environment is
			// chosen by whether the app is running against production.
			ContentApiKt.populateContent(
					ApiEnvironmentManager.isProduction(getContext()),
					article,
					article.getSiteCode(),
					ContentRetriever.CachePolicy.PREFER_FRESH,
					assetPopulateListener
			);
		} else {
			headlineView.setArticle(article);
			setTopic(article.getPrimaryTag(), article.getSiteId(), article.getSiteCode());
			FireflyConfig fireflyConfig = ApplicationConfiguration.getAppConfig(getContext()).getFireFlyConfig();
			boolean isModalEnabled = fireflyConfig.isPremiumPaywallBlockerModalEnabled();
			boolean isPaywallBlock = Utils.isPaywallBlock(getContext(), fireflyConfig, article, isPaywallForceAppended, isFlowAd);
			boolean isPremiumContentPaywallBlock = Utils.isPremiumPaywallBlock(getContext(), article);
			// The modal appears only when the config enables it and either kind of block applies.
			// For example, enabled with no metered block but premium content shows the modal;
			// disabled never shows it.
			if (isModalEnabled && (isPaywallBlock || isPremiumContentPaywallBlock)) {
				paywallBlockerModal.setVisibility(VISIBLE);
				PaywallBlockerModal.ViewModel viewModel =
						PaywallBlockerModal.ViewModel.Mapper.map(
								fireflyConfig,
								article.isPremiumContent(),
								getContext()
						);
				paywallBlockerModal.setData(viewModel);
			} else {
				paywallBlockerModal.setVisibility(GONE);
			}
			// add the adapter.
			if (getResources().getBoolean(R.bool.isTablet))
				adapter = new PhoneArticleAdapter(getContext(), article, relatedContent, isPaywallForceAppended, isFlowAd, originatingSection, frontAssignment);
			else
				adapter = new PhoneArticleAdapter(getContext(), article, relatedContent, isPaywallForceAppended, isFlowAd, originatingSection, frontAssignment);
			// Listeners stored before the adapter existed are applied here, so setter call order
			// relative to loading does not matter.
			adapter.setOnTopicFollowListener(onTopicFollowListener);
			if (articleViewListener != null) {
				adapter.setArticleViewListener(articleViewListener);
			}
			if (paywallInteractionListener != null) {
				adapter.setPaywallInteractionListener(paywallInteractionListener);
			}
			recyclerView.setVisibility(VISIBLE);
			headlineView.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			recyclerView.setAdapter(adapter);
			// Records the article as viewed on the first scroll state change, then removes itself
			// so each render tracks at most once. Each render adds its own listener.
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					RealmDb.trackViewedContent(adapter.getArticleId());
					recyclerView.removeOnScrollListener(this);
				}
			});
		}
	}

	public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener){
		recyclerView.addOnScrollListener(onScrollListener);
	}
	public void addAllOnScrollListeners(List<RecyclerView.OnScrollListener> onScrollListeners){
		for(RecyclerView.OnScrollListener onScrollListener : onScrollListeners){
			recyclerView.addOnScrollListener(onScrollListener);
		}
	}

	/**
	 * Inner, non-static class: it keeps a reference to this view and snapshots the arguments so
	 * the deferred render uses the original values.
	 */
	private class AssetPopulateListener implements ContentRetrievalListener<Content> {
		Article article;
		List<Content> relatedContent;
		String originatingSection;
		boolean isPaywallForceAppended;
		boolean isFlowAd;
		String frontAssignment;
		ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;

		AssetPopulateListener(Article article, List<Content> relatedContent, String originatingSection, boolean isPaywallForceAppended, boolean isFlowAd, String frontAssignment, ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
			this.article = article;
			this.relatedContent = relatedContent;
			this.originatingSection = originatingSection;
			this.isPaywallForceAppended = isPaywallForceAppended;
			this.isFlowAd = isFlowAd;
			this.frontAssignment = frontAssignment;
			this.onTopicFollowListener = onTopicFollowListener;
		}

		@Override
		public void onResponse(Content response) {
			setArticleInfo(article, relatedContent, originatingSection, isPaywallForceAppended, isFlowAd, frontAssignment, onTopicFollowListener, true);
		}

		/**
		 * Errors also render, so the progress bar is replaced by whatever article data is
		 * available rather than spinning forever.
		 */
		@Override
		public void onError(Exception e) {
			setArticleInfo(article, relatedContent, originatingSection, isPaywallForceAppended, isFlowAd, frontAssignment, onTopicFollowListener, true);
		}
	}

	public void setArticleViewListener(ArticleAdapter.ArticleViewListener articleViewListener) {
		this.articleViewListener = articleViewListener;
		if (adapter != null) {
			adapter.setArticleViewListener(articleViewListener);
		}
	}

	/**
	 * The modal gets the handler immediately. The adapter gets it now if it exists, otherwise when
	 * it is created during rendering.
	 */
	public void setPaywallInteractionListener(PaywallView.InteractionHandler paywallInteractionListener) {
		this.paywallInteractionListener = paywallInteractionListener;
		paywallBlockerModal.setInteractionHandler(paywallInteractionListener);
		if (adapter != null) {
			adapter.setPaywallInteractionListener(paywallInteractionListener);
		}
	}

	/**
	 * Assumes the layout manager set in init is a LinearLayoutManager; any other type throws
	 * ClassCastException here and in restoreRecyclerViewState.
	 */
	public Parcelable getRecyclerViewState(){
		return ((LinearLayoutManager)recyclerView.getLayoutManager()).onSaveInstanceState();
	}

	public void restoreRecyclerViewState(Parcelable savedInstanceState){
		((LinearLayoutManager)recyclerView.getLayoutManager()).onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Does nothing until an adapter exists. Only currently attached children are visited, so
	 * recycled, detached views receive no pause; onResume follows the same rule.
	 */
	@Override
	public void onPause() {
		if(adapter == null){
			return;
		}
		adapter.pauseAds();
		if(recyclerView != null){
			for(int i=0;i<recyclerView.getChildCount(); i++) {
				View v = recyclerView.getChildAt(i);
				if (v instanceof MinimalLifecycleListener) {
					((MinimalLifecycleListener)v).onPause();
				}
			}
		}
	}

	@Override
	public void onResume() {
		if(adapter == null){
			return;
		}
		adapter.resumeAds();
		if(recyclerView != null){
			for(int i=0;i<recyclerView.getChildCount(); i++) {
				View v =recyclerView.getChildAt(i);
				if (v instanceof MinimalLifecycleListener) {
					((MinimalLifecycleListener) v).onResume();
				}
			}
		}
	}

	/**
	 * A NullPointerException from removing child views is ignored so that adapter.destroy still
	 * runs.
	 */
	@Override
	public void onDestroy() {
		if(adapter != null) {
			try {
				if(recyclerView != null) {
					recyclerView.removeAllViews();
				}
			} catch (NullPointerException e){
				// Ignored
			}
			adapter.destroy();
		}
	}

	public ArticleAdapter getArticleAdapter() {
		return adapter;
	}
}
