/*
 * Builds one feed retriever per front-page module, each holding the module's type, slot position
 * and maximum item count. getInstance maps a section type to one of five nested subclasses. Each
 * subclass's load starts a request with a five-minute window, and its get reassigns data directly.
 * When get returns a new object or onResponse runs, feedChanged drops the trimmed list, which
 * getSizedContents rebuilds from getData() capped at size. The editors' picks retriever makes no
 * request of its own and takes its list from the navigation module retriever's feed.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.entities.SectionType;
import com.alravik.android.news.entities.FrontModuleConfig;

import java.util.List;

public abstract class SectionFeedRetriever extends MultiLoader.FeedRetriever<ContentFeed>
{
	/**
	 * Retriever for the caught-up module. It keeps the module's frozenMinutes only to expose it
	 * through getFrozenMinutes; loading does not use it.
	 */
	public static class CaughtUpContentRetriever extends SectionFeedRetriever
	{
		private int frozenMinutes;

		protected CaughtUpContentRetriever(Context context, int position, int size, int frozenMinutes)
		{
			super(context, position, size);
			type = SectionType.CAUGHTUP;
			this.frozenMinutes = frozenMinutes;
		}

		@Override
		public CancelableRequest load(ContentRetriever.CachePolicy cachePolicy)
		{
			// Queries with the default site code, not the locally selected one that LOCAL and
			// POPULAR use. The window is 5 × 60,000 = 300,000 ms.
			String searchQuaryParam = ContentApiKt.getDefaultSiteCode();
			return ChartbeatSearchUtilsKt.loadCaughtUp(ApiEnvironmentManager.isProduction(appContext),
					this, cachePolicy, 5 * DateUtils.MINUTE_IN_MILLIS, searchQuaryParam);
		}

		@Override
		public void get()
		{
			ContentFeed oldData = (ContentFeed) data;
			String searchQuaryParam = ContentApiKt.getDefaultSiteCode();
			data = ChartbeatSearchUtilsKt.getCaughtUp(ApiEnvironmentManager.isProduction(appContext), searchQuaryParam);
			// Reference comparison: the trimmed list is dropped only when getCaughtUp returns a
			// different object.
			if (data != oldData)
			{
				feedChanged();
			}
		}

		public int getFrozenMinutes()
		{
			return frozenMinutes;
		}

		@Override
		public boolean isActive()
		{
			return true;
		}
	}

	/**
	 * Retriever whose feed is the editors' picks taken from the main navigation module feed,
	 * wrapped as a ListContentFeed.
	 */
	private static class EditorsPicksContentRetriever extends SectionFeedRetriever
	{

		private ListContentFeed edpickFeed;
		private NavModuleContentLoader.NavModuleFeedRetriever mainFeed;

		protected EditorsPicksContentRetriever(Context context, int position, int size, NavModuleContentLoader.NavModuleFeedRetriever retriever)
		{
			super(context, position, size);
			type = SectionType.EDITORSPICKS;
			mainFeed = retriever;
		}

		@Override
		public void get()
		{
			// Without a main feed retriever, get does nothing and data keeps its old value.
			if (mainFeed != null)
			{
				ContentFeed oldData = (ContentFeed) data;
				updateFeed(mainFeed.getData());
				if (data != oldData)
				{
					feedChanged();
				}
			}
		}

		private void updateFeed(ContentFeed contentFeed)
		{
			// Rewraps only when the picks list is a different object. Repeated calls with the same
			// feed keep the same wrapper, so get sees unchanged data and skips feedChanged.
			if (edpickFeed == null || edpickFeed.getContents() != contentFeed.getEditorsPicks())
			{
				// In the wrapper, the picks become the contents and the picks' headlines become
				// the contents headlines.
				edpickFeed = new ListContentFeed(contentFeed.getEditorsPicks(), contentFeed.getEditorsPicksFrontHeadlines());
				data = edpickFeed;
			}
		}

		@Override
		public boolean isActive()
		{
			return true;
		}

		@Nullable
		@Override
		public CancelableRequest load(ContentRetriever.CachePolicy cachePolicy)
		{
			// EDPICKS content retriever does not need to make an actual network request
			return null;
		}

		@Override
		public void onResponse(ContentFeed response)
		{
			// The incoming response is the main feed. It is first turned into the picks wrapper,
			// and the base onResponse gets that wrapper, which also clears the trimmed list.
			updateFeed(response);
			super.onResponse((ContentFeed) data);
		}
	}

	/**
	 * Unpacks the config into the explicit overload. The config's content URL suffix becomes the
	 * module name for secondary-market feeds.
	 */
	public static SectionFeedRetriever getInstance(Context context, FrontModuleConfig frontModuleConfig,
	                                               NavModuleContentLoader.NavModuleFeedRetriever navModuleFeedRetriever)
	{
		return getInstance(context,
				frontModuleConfig.getType().toSectionType(),
				frontModuleConfig.getPosition(),
				frontModuleConfig.getItemCount(),
				frontModuleConfig.getFrozenMinutes(),
				navModuleFeedRetriever,
				frontModuleConfig.getContentUrlSuffix(),
				frontModuleConfig.getSiteId(),
				frontModuleConfig.getSiteCode(),
				frontModuleConfig.getApiKey());
	}

	public static SectionFeedRetriever getInstance(Context context, SectionType type, int position, int size, int frozenMinutes,
	                                               NavModuleContentLoader.NavModuleFeedRetriever navModuleRetriever,
	                                               String moduleName, String siteId, String siteCode, String apiKey)
	{
		SectionFeedRetriever contentRetriever = null;
		// Any section type without a case here leaves contentRetriever null, so callers can
		// receive null.
		switch (type)
		{
			case LOCAL:
				contentRetriever = new LocalContentRetriever(context, position, size);
				break;

			case POPULAR:
				contentRetriever = new PopularContentRetriever(context, position, size);
				break;

			case EDITORSPICKS:
				contentRetriever = new EditorsPicksContentRetriever(context, position, size, navModuleRetriever);
				break;

			case CAUGHTUP:
				contentRetriever = new CaughtUpContentRetriever(context, position, size, frozenMinutes);
				break;

			case SECONDARY_MARKET_CONTENT:
				contentRetriever = new SecondaryFeedContentRetriever(context, position, size, moduleName, siteId, siteCode, apiKey);
		}
		return contentRetriever;
	}

	/**
	 * ContentFeed holding only a contents list and its headlines. Hero spikes and editors' picks
	 * are null lists with an empty headline map, the feed is not merged, and every string getter
	 * returns null.
	 */
	private static class ListContentFeed implements ContentFeed
	{
		/**
		 * One empty map serves both the hero spike and editors' pick headline getters, so those
		 * never return null.
		 */
		private LongSparseArray<String> emptyFrontHeadlines = new LongSparseArray();
		protected List<Content> contents;
		protected LongSparseArray<String> contentsFrontHeadlines;

		public ListContentFeed(List<Content> contents, LongSparseArray<String> frontHeadlines)
		{
			this.contents = contents;
			this.contentsFrontHeadlines = frontHeadlines;
		}

		public List<Content> getContents()
		{
			return contents;
		}

		public LongSparseArray<String> getHeroSpikesFrontHeadlines()
		{
			return emptyFrontHeadlines;
		}

		public LongSparseArray<String> getEditorsPicksFrontHeadlines()
		{
			return emptyFrontHeadlines;
		}

		public LongSparseArray<String> getContentsFrontHeadlines()
		{
			return contentsFrontHeadlines;
		}

		public List<Content> getHeroSpikes()
		{
			return null;
		}

		public List<Content> getEditorsPicks()
		{
			return null;
		}

		public String getLogoUrl()
		{
			return null;
		}

		public boolean isMergedFeed()
		{
			return false;
		}

		public String getSsts()
		{
			return null;
		}

		public String getSectionCst()
		{
			return null;
		}

		public String getLayout()
		{
			return null;
		}
	}

	/**
	 * Retriever for the front of the currently selected local property.
	 */
	private static class LocalContentRetriever extends SectionFeedRetriever
	{
		protected LocalContentRetriever(Context context, int position, int size)
		{
			super(context, position, size);
			type = SectionType.LOCAL;
		}

		@Override
		public boolean isActive()
		{
			// Active only while a local property is selected. load calls getPublicationName on
			// that property, so it needs one selected.
			return Utils.getCurrentlySelectedLocalProperty(appContext) != null;
		}

		@Override
		public CancelableRequest load(ContentRetriever.CachePolicy cachePolicy)
		{
			// The transformer is built from the section type, the local publication name and the
			// ad-free access flag.
			ContentFeedTransformer transformer =
					new ContentFeedTransformer(type, Utils.getCurrentlySelectedLocalProperty(appContext).getPublicationName(),
							AdFreeAccessUtility.doesAdFreedomRing(appContext));
			return ContentApiKt.loadFront(ApiEnvironmentManager.isProduction(appContext),
					Utils.getCurrentlySelectedLocalHomeFront(appContext), this, transformer, cachePolicy, 5 * DateUtils.MINUTE_IN_MILLIS,
					Utils.getCurrentlySelectedLocalSiteCode(appContext));
		}

		@Override
		public void get()
		{
			ContentFeed oldData = (ContentFeed) data;
			data = ContentApiKt.getFront(
					ApiEnvironmentManager.isProduction(appContext),
					Utils.getCurrentlySelectedLocalHomeFront(appContext),
					Utils.getCurrentlySelectedLocalSiteCode(appContext));
			if (data != oldData)
			{
				feedChanged();
			}
		}
	}

	private static class PopularContentRetriever extends SectionFeedRetriever
	{
		protected PopularContentRetriever(Context context, int position, int size)
		{
			super(context, position, size);
			type = SectionType.POPULAR;
		}

		@Nullable
		@Override
		public CancelableRequest load(ContentRetriever.CachePolicy cachePolicy)
		{
			// The local site code is both the query parameter and the input to
			// popularFrontSearchParams; get uses only the derived search params.
			String searchQuaryParam = Utils.getCurrentlySelectedLocalSiteCode(appContext);
			return ChartbeatSearchUtilsKt.loadMostPopular(ApiEnvironmentManager.isProduction(appContext),
					this, cachePolicy, 5 * DateUtils.MINUTE_IN_MILLIS, searchQuaryParam, ChartbeatSearchUtilsKt.popularFrontSearchParams(searchQuaryParam));
		}

		@Override
		public void get()
		{
			ContentFeed oldData = (ContentFeed) data;
			String searchQuaryParam = Utils.getCurrentlySelectedLocalSiteCode(appContext);
			data = ChartbeatSearchUtilsKt.getMostPopular(ApiEnvironmentManager.isProduction(appContext), ChartbeatSearchUtilsKt.popularFrontSearchParams(searchQuaryParam));
			if (data != oldData)
			{
				feedChanged();
			}
		}

		@Override
		public boolean isActive()
		{
			return true;
		}
	}

	/**
	 * Retriever for the front named by moduleName on the given siteCode.
	 */
	private static class SecondaryFeedContentRetriever extends SectionFeedRetriever
	{
		private String moduleName;
		private String siteCode;

		protected SecondaryFeedContentRetriever(Context context, int position, int size, String moduleName, String siteId, String siteCode,
		                                        String apiKey)
		{
			super(context, position, size);
			this.moduleName = moduleName;
			this.siteCode = siteCode;
			type = SectionType.SECONDARY_MARKET_CONTENT;
		}

		@Override
		public boolean isActive()
		{
			return true;
		}

		@Nullable
		@Override
		public CancelableRequest load(ContentRetriever.CachePolicy cachePolicy)
		{
			// Unlike LOCAL, no publication name is given to the transformer.
			ContentFeedTransformer transformer =
					new ContentFeedTransformer(type, null,
							AdFreeAccessUtility.doesAdFreedomRing(appContext));
			return ContentApiKt.loadFront(ApiEnvironmentManager.isProduction(appContext),
					moduleName, this, transformer, cachePolicy, 5 * DateUtils.MINUTE_IN_MILLIS,
					siteCode);
		}

		@Override
		public void get()
		{
			// Assigns data without comparing it to the old value, so feedChanged is not called
			// here and a trimmed list built earlier stays until the next onResponse.
			data = ContentApiKt.getFront(
					ApiEnvironmentManager.isProduction(appContext),
					moduleName, siteCode);
		}

	}

	/**
	 * Slot of this module on the front, as configured.
	 */
	private int position;

	/**
	 * Upper bound on the number of items getSizedContents returns.
	 */
	private int size;

	protected SectionType type;
	/**
	 * Trimmed contents from the last getSizedContents call; feedChanged sets it to null.
	 */
	private List<Content> sectionContents = null;

	/**
	 * Private, so only the nested retrievers can extend this class.
	 */
	private SectionFeedRetriever(Context context, int position, int size)
	{
		super(context);
		this.position = position;
		this.size = size;
	}

	public SectionType getType()
	{
		return type;
	}

	public int getPosition()
	{
		return position;
	}

	public int getSize()
	{
		return size;
	}

	/**
	 * Re-reads the contents on every call while getData() is non-null. With size 5, a 12-item list
	 * becomes subList(0, 5), and a 3-item list is returned whole. With no data, it returns the
	 * cached list, which may be null.
	 */
	public List<Content> getSizedContents()
	{
		if (getData() != null)
		{
			sectionContents = getData().getContents();
			if (sectionContents != null && sectionContents.size() > size)
			{
				// subList is a view over the feed's own list, not a copy.
				sectionContents = sectionContents.subList(0, size);
			}
		}
		return sectionContents;
	}

	protected void feedChanged()
	{
		sectionContents = null;
	}

	@Override
	public void onResponse(ContentFeed response)
	{
		// Clears the trimmed list before the base class stores and delivers the new response.
		feedChanged();
		super.onResponse(response);
	}
}
