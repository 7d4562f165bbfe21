package com.alravik.android.news.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FrontConfig;
import com.alravik.android.news.entities.FrontElementType;
import com.alravik.android.news.entities.FrontModuleConfig;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.ui.view.FrontOembed;
import com.alravik.android.news.ui.view.LocalPromoView;
import com.alravik.android.news.ui.view.NewsletterView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Rules and views of the section fronts: which fronts are popular or local, the queue of articles
 * a front lays out, where its modules go, the state of its local section, and the rows the front
 * adapters show besides articles.
 */
public class FrontUtilities {

    /**
     * The local section of a front: not there, showing its publication's news, offering to pick
     * a publication, or failed to load.
     */
    public enum LocalSectionState {
        NONE,
        LOCAL,
        PROMO,
        ERROR
    }

    /**
     * Signs an address up for a newsletter.
     */
    public interface EmailSubmissionListener {
        void submitEmail(String emailAddress, String businessUnitCode, String listCode, String signupUrl);
    }

    static final String POPULAR_FRONT_NAME = "popular";

    // Fronts
    // ------

    public static boolean isPopularFront(NavModule navModule) {
        return navModule != null && POPULAR_FRONT_NAME.equalsIgnoreCase(navModule.getName());
    }

    public static boolean isLocalFront(NavModule navModule) {
        return navModule != null && navModule.getNavigationType() == NavModule.NavType.LOCAL;
    }

    /**
     * Headline fronts end with the footer row.
     */
    public static boolean isEligibleForFooter(NavModule navModule) {
        return navModule != null && navModule.getNavigationType() == NavModule.NavType.HEADLINES && !isPopularFront(navModule);
    }

    public static int getNumberOfFrontColumns(Context context) {
        return context.getResources().getInteger(R.integer.numberOfFrontCols);
    }

    // Content
    // -------

    public static Queue<Content> createContentQueue(List<Content> contents, Context context, boolean hasBrandedContentTile) {
        return createContentQueue(contents, Integer.MAX_VALUE, context, hasBrandedContentTile);
    }

    /**
     * The contents a front lays out, in order: at most contentLength of them (one fewer when a
     * branded-content tile takes a place), without empty entries, and without branded content
     * for ad-free readers.
     */
    public static Queue<Content> createContentQueue(List<Content> contents, int contentLength, Context context, boolean hasBrandedContentTile) {
        Queue<Content> queue = new LinkedList<>();
        if (contents == null) {
            return queue;
        }
        int limit = hasBrandedContentTile ? contentLength - 1 : contentLength;
        boolean adFree = AdFreeAccessUtility.doesAdFreedomRing(context);
        for (Content content : contents) {
            if (queue.size() >= limit) {
                break;
            }
            if (content == null || content.getContentType() == Content.ContentType.UNKNOWN
                    || (adFree && Utils.isBrandedContent(content))) {
                continue;
            }
            queue.add(content);
        }
        return queue;
    }

    /**
     * A package (a story with its related spikes) is shown as a gloss card when the front allows
     * packaged content; the hero never is.
     */
    public static boolean isPromotedToGloss(FrontConfig frontConfig, Content content, boolean isHero) {
        boolean packagedContentEnabled = frontConfig == null || frontConfig.isPackagedContentEnabled();
        return !isHero && packagedContentEnabled && content != null
                && content.getHeroSpikes() != null && !content.getHeroSpikes().isEmpty();
    }

    // Modules
    // -------

    public static void sortByPosition(List<FrontModuleConfig> moduleConfigs) {
        Collections.sort(moduleConfigs, new Comparator<FrontModuleConfig>() {
            @Override
            public int compare(FrontModuleConfig a, FrontModuleConfig b) {
                return Integer.compare(a.getPosition(), b.getPosition());
            }
        });
    }

    /**
     * The position of the front's branded-content module, or -1 when it has none.
     */
    public static int getBrandedContentTilePosition(FrontConfig frontConfig) {
        if (frontConfig != null) {
            for (FrontModuleConfig config : frontConfig.getModuleConfigs()) {
                if (config.getType() == FrontElementType.BRANDED_CONTENT) {
                    return config.getPosition();
                }
            }
        }
        return -1;
    }

    /**
     * Without a chosen publication the section offers to pick one. With one, it shows the
     * publication's news once loaded, an error when that failed, and nothing when the front has
     * no local section. Without a loader only the choice counts.
     */
    public static LocalSectionState getLocalSectionState(Context context, NavModuleContentLoader loader) {
        if (Utils.getCurrentlySelectedLocalProperty(context) == null) {
            return LocalSectionState.PROMO;
        }
        if (loader == null) {
            return LocalSectionState.LOCAL;
        }
        if (loader.getSecondaryFeedRetriever(FrontElementType.SECTION_LOCAL.toSectionType()) == null) {
            return LocalSectionState.NONE;
        }
        return loader.getSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType()) != null
                ? LocalSectionState.LOCAL : LocalSectionState.ERROR;
    }

    public static String getLocalFooterText(Context context) {
        LocalProperty property = Utils.getCurrentlySelectedLocalProperty(context);
        return property == null
                ? context.getString(R.string.local_footer_choose_publications)
                : context.getString(R.string.local_footer_more_from, property.getPublicationName());
    }

    // Rows
    // ----

    private static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public static View getHeaderView(ViewGroup parent) {
        return inflate(parent, R.layout.front_section_header);
    }

    public static View getSectionHeaderLocalView(ViewGroup parent) {
        return inflate(parent, R.layout.front_section_header_local);
    }

    public static View getLocalErrorView(ViewGroup parent) {
        return inflate(parent, R.layout.front_local_error);
    }

    public static View getLocalFooterView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.front_local_footer, parent, false);
    }

    public static View getLocalPromoView(Context context) {
        return new LocalPromoView(context);
    }

    public static View getFooterView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.front_footer, null, false);
    }

    public static View getOembedView(Context context) {
        return new FrontOembed(context);
    }

    public static View getNewsLetterView(Context context, EmailSubmissionListener emailSubmissionListener) {
        NewsletterView view = new NewsletterView(context);
        view.setEmailSubmissionListener(emailSubmissionListener);
        return view;
    }
}
