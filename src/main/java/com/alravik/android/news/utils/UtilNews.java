/*
 * Static helpers for article screens: reading bundled text assets, filling HTML comment
 * placeholders in templates, mapping section names to colors, formatting how long ago something
 * was updated, pulling numeric ids out of URLs, and picking related content and topic tags. The
 * related-content filter depends on a process-wide set of read asset ids, which rememberReadAsset
 * fills and isAssetRead queries, so an asset counts as read only after it has been remembered in
 * the same process. The tag helpers build on each other: getRelatedAndFollowedTags starts from
 * getRelatedTagsList's primary tag and appends followed topics up to a cap.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.TextUtils;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.view.model.RelatedTagModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class UtilNews {

  /**
   * Limit the number of tags in the tag cloud
   * 
   */
  private static final int TAG_CLOUD_LIMIT = 3;

  /**
   * Static and shared across all callers for the life of the process; ids are only ever added
   * here, never removed.
   */
  private static Set<Long> readAssetIds = new HashSet<>();

  public static String getAndroidAssetFile(Context context, String filePath) {

    AssetManager assetManager = context.getAssets();
    StringBuilder buf = new StringBuilder();
    // readLine drops line terminators, so lines are joined with no separator. On an IOException
    // the stack trace is printed and whatever was read so far is returned, possibly an empty
    // string.
    try (InputStream open = assetManager.open(filePath);
        BufferedReader in = new BufferedReader(new InputStreamReader(open, Charset.defaultCharset()))) {

      String str;
      while ((str = in.readLine()) != null) {
        buf.append(str);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return buf.toString();
  }

  public static String replaceInTemplate(String template, String replacementKey, String replacementValue) {
    if (template == null) {
      return "";
    }
    // Every occurrence of the marker "<!-- {{key}} -->" is replaced. A null value leaves the
    // template unchanged.
    return replacementValue != null ? template.replace("<!-- {{" + replacementKey + "}} -->", replacementValue) : template;
  }

  public static int getSectionColorResource(String category) {
    // Matching is exact and case-sensitive. An unknown category yields 0, and a null category
    // throws.
    int resource = 0;
    if (category.equals("news")) {
      resource = android.R.color.holo_blue_dark;
    } else if (category.equals("sports")) {
      resource = android.R.color.holo_red_dark;
    } else if (category.equals("life")) {
      resource = android.R.color.holo_purple;
    } else if (category.equals("money")) {
      resource = android.R.color.holo_green_dark;
    } else if (category.equals("tech")) {
      resource = android.R.color.holo_orange_dark;
    } else if (category.equals("travel") || category.equals("experience")) {
      resource = android.R.color.holo_blue_light;
    } else if (category.equals("weather")) {
      resource = android.R.color.holo_orange_light;
    } else if (category.equals("opinion")) {
      resource = android.R.color.black;
    }
    return resource;
  }

  public static int getSectionColor(Context context, Categorization ct) {
    String category = ct.getSection();
    int color = -1;
    int resource = getSectionColorResource(category);
    // Android resource ids are positive, so 0 means no mapping, and the method then returns -1.
    if (resource > 0) {
      color = context.getResources().getColor(resource);
    }

    return color;
  }

  /**
   * Get the sub section string, or if there is none, get the section and use that instead.
   * 
   * 
   * @param context
   * @param ct
   * 
   * @return text that is a sub section like lifestyle or a specific section like news
   */
  public static String getSubsectionString(Context context, Categorization ct) {
    String section = ct.getSection();
    String subsection = ct.getSubsection();

    // An empty subsection falls back to the section. A null subsection would throw here.
    if (subsection.length() > 0) {
      return subsection;
    }

    return section;
  }

  /**
   * Convert a time to String.
   * 
   * @param epochDate
   *          epoch date
   * @return Date user-friendly string format
   */
  public static String epochDateToLastUpdated(Long epochDate) {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
    long now = calendar.getTimeInMillis();
    long diff = now - epochDate.longValue();
    // diff is split into whole days, then the leftover hours, then the leftover minutes. For
    // example, 26h5m becomes "1d 2h 5m" and 30 minutes becomes "30m". Days and hours appear only
    // when greater than zero, but minutes always appear, even as "0m".
    long days = diff / (1000 * 60 * 60 * 24);
    long hrs = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
    long mins = (diff % (1000 * 60 * 60)) / (1000 * 60);
    String output = "";
    if (days > 0) {
      output += (" " + days + "d");
    }
    if (hrs > 0) {
      output += (" " + hrs + "h");
    }
    output += (" " + mins + "m");
    return output.trim();
  }

  /**
   * Parses the article id out of an article URL.
   * 
   * @param articleUrl
   *          the article URL
   * @return the article id, or 0 if none was found
   */
  public static long parseArticleId(String articleUrl) {
    // the id is the last path segment longer than four characters that parses as a number
    long articleId = 0;

    if (articleUrl == null) {
      return articleId;
    }

    String[] split = articleUrl.split("/");

    // Scans segments from the end. For "/story/news/12345678/", the trailing empty segment is
    // dropped by split, so "12345678" is tested first and returned. Segments of four characters or
    // fewer are skipped even if numeric.
    for (int i = split.length - 1; i >= 0; --i) {
      String str = split[i];

      try {
        if (str.length() > 4) {
          articleId = Long.parseLong(str);
          break;
        }
      } catch (NumberFormatException nfe) {
        // Must ignore this.
      }
    }

    return articleId;
  }

  /**
   * Uses the configured website to determine what regex to build to check if urls point to our correct site's url so calls to play the
   * video using the oembed endpoint will succeed.
   * 
   * @param context
   * 
   * @return
   */
  public static Pattern getOembedSpikeUrlCheckRegex(Context context) {

    ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(context);
    String website = config.getWebsite();

    if (!TextUtils.isEmpty(website)) {
      // Only one trailing slash is removed, so the pattern's own "/" after the site does not
      // double up.
      if (website.endsWith("/")) {
        website = website.substring(0, website.length() - 1);
      }
    }

    // The website text is inserted into the regex as is. A match needs the site, at least one path
    // segment, a numeric segment captured as group 1, a slash, and an optional query captured as
    // group 2. For example, "site/news/123/?a=1" gives group 1 "123".
    String sitePattern = String.format("^.*?%1$s/.*?/(\\d+)/(\\?.*)?$", website);
    return Pattern.compile(sitePattern);
  }

  public static String getArticleChatter(Article article, int limit) {
    List<? extends BodyElement> elements = article.getBodyElements();
    if (elements == null) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    for (BodyElement elem : elements) {
      if (elem.getType() == BodyElement.BodyElementType.TEXT) {
        builder.append(elem.getValue());
      }
      // The length is checked after each element is appended, so the text can exceed limit by up
      // to one element. A limit of 0 or less stops after the first element. The length counts raw
      // HTML before tags are stripped below.
      if (builder.length() >= limit) {
        break;
      }
    }

    return Html.fromHtml(builder.toString().replaceAll("\n", " ")).toString();
  }

  /**
   * Gets up to max_related_article_count random and unread assets from the input list from the same site id as the article.
   * 
   * @param context
   *          used to get the site ID from the config
   * @param initialList
   *          the list of the assets
   * @param assetId
   *          the asset id of the current article
   * 
   * @return the randomized and filtered list
   */
  public static List<Content> filterRelatedContent(Context context, List<? extends Content> initialList, long assetId) {
    List<Content> finalList = new ArrayList<>();
    // Ids below 1 yield an empty list without reading the input.
    if (assetId < 1) {
      return finalList;
    }

    // randomize a copy of the input list
    List<Content> randomList = new ArrayList<Content>(initialList);
    // Shuffles a copy, so the caller's list keeps its order.
    Collections.shuffle(randomList);
    boolean sameSite = false;
    int siteId = ApiEnvironmentManager.getApiEnvironment(context).getSiteId();
    for (Content content : randomList) {
      if (content.getContentType().equals(Content.ContentType.TEXT)) {
        // sameSite is updated only by TEXT items. Other content types inherit the value left by
        // the most recent TEXT item in shuffled order, and stay false until one is seen.
        sameSite = ((Article) content).getSiteId() == siteId;
      }
      if (isRecircContent(content)) {
        boolean validRelatedContent = content.getId() != assetId && sameSite && !isAssetRead(content.getId());
        if (validRelatedContent) {
          finalList.add(content);
          // The cap is read from resources on every match. The loop stops as soon as the list size
          // equals it.
          if (finalList.size() == context.getResources().getInteger(R.integer.max_related_article_count)) {
            break;
          }
        }
      }
    }

    return finalList;
  }

  public static void rememberReadAsset(long id) {
    readAssetIds.add(id);
  }

  public static boolean isAssetRead(long id) {
    return readAssetIds.contains(id);
  }

  /**
   * Only these five entity types qualify as recirculation candidates. Other Content subclasses are
   * skipped by filterRelatedContent.
   */
  public static boolean isRecircContent(Content content) {
    return (content instanceof Article) || (content instanceof AssetGallery) || (content instanceof VideoPlaylist)
        || (content instanceof VrVideo) || (content instanceof Video);
  }

  public static List<RelatedTagModel> getRelatedAndFollowedTags(Content relateContent, List<FollowedTopic> followedTopics) {
    // Starts with zero or one entry (the primary tag). With TAG_CLOUD_LIMIT at 3 and a primary tag
    // present, at most two followed topics are added.
    List<RelatedTagModel> relatedTagsList = UtilNews.getRelatedTagsList(relateContent);
    final int siteId = relateContent.getSiteId();
    List<? extends Topic> backend_topics = relateContent.getRelatedTopics();
    if (backend_topics != null) {
      for (int i = 0; i < backend_topics.size(); i++) {
        final Topic topic = backend_topics.get(i);
        // A topic is added only if it is followed and its display name is not already in the list,
        // which keeps duplicate names out.
        if (relatedTagsList.size() < TAG_CLOUD_LIMIT && topic != null && isFollowed(topic.getId(), followedTopics)
            && !isContained(topic.getDisplayName(), relatedTagsList)) {
          relatedTagsList.add(new RelatedTagModel(topic.getDisplayName(), topic.getId(), ActivityTopic.Type.TOPIC_TAG, siteId, relateContent.getSiteCode()));
        }
      }
    }

    return relatedTagsList;
  }

  private static boolean isFollowed(String topicId, List<FollowedTopic> followedTopics) {
    for (int i = 0; i < followedTopics.size(); i++) {
      // Compares by topic id, calling equals on each followed topic's id, so those ids must be
      // non-null.
      if (followedTopics.get(i).getId().equals(topicId)) {
        return true;
      }
    }

    return false;
  }

  private static boolean isContained(String tagValue, List<RelatedTagModel> relatedTagsList) {
    // A null name is never treated as a duplicate.
    if (tagValue == null) {
      return false;
    }

    for (int i = 0; i < relatedTagsList.size(); i++) {
      if (tagValue.equals(relatedTagsList.get(i).getDisplayText())) {

        return true;
      }
    }

    return false;
  }

  public static List<RelatedTagModel> getRelatedTagsList(Content article) {
    List<RelatedTagModel> relatedTagsList = new ArrayList<>();
    if (article == null) {
      return relatedTagsList;
    }
    final int siteId = article.getSiteId();
    Topic primaryTag = article.getPrimaryTag();
    // The primary tag is kept only when its display name is non-empty and it is not excluded from
    // following.
    if (primaryTag != null && !primaryTag.getDisplayName().isEmpty() && !primaryTag.isExcludedFromFollowing()) {
      relatedTagsList.add(new RelatedTagModel(primaryTag.getDisplayName(), primaryTag.getId(), ActivityTopic.Type.TOPIC_TAG, siteId,
          article.getSiteCode()));
    }
    return relatedTagsList;
  }

  public static int getTruncatedLayoutId(
      int col,
      int pos,
      boolean hasAd,
      int defaultResource) {

    // Only columns 2 and 3 with positions 1 to 5 get special layouts. Both column counts share the
    // layouts for positions 1 and 2. Positions 2, 4 and 5 switch to an ad variant when hasAd is
    // true. Without an ad, positions 4 and 5 return non-truncated layouts.
    if (col == 2) {
      if (pos == 1) {
        return R.layout.front_two_col_truncated_1;
      } else if (pos == 2) {
        if (hasAd) {
          return R.layout.front_two_col_truncated_ad_2;
        }
        return R.layout.front_two_col_truncated_2;
      } else if (pos == 3) {
        return R.layout.front_two_col_truncated_3;
      } else if (pos == 4) {
        if (hasAd) {
          return R.layout.front_two_col_truncated_ad_4;
        }
        return R.layout.front_two_col_2;
      } else if (pos == 5) {
        if (hasAd) {
          return R.layout.front_two_col_truncated_ad_5;
        }
        return R.layout.front_two_col_3;
      }
    } else if (col == 3) {
      if (pos == 1) {
        return R.layout.front_two_col_truncated_1;
      } else if (pos == 2) {
        if (hasAd) {
          return R.layout.front_two_col_truncated_ad_2;
        }
        return R.layout.front_two_col_truncated_2;
      } else if (pos == 3) {
        return R.layout.front_three_col_truncated_3;
      } else if (pos == 4) {
        if (hasAd) {
          return R.layout.front_three_col_truncated_ad_4;
        }
        return R.layout.front_three_col_2;
      } else if (pos == 5) {
        if (hasAd) {
          return R.layout.front_three_col_truncated_ad_5;
        }
        return R.layout.front_three_col_3;
      }
    }
    // return default if no special rules match
    return defaultResource;
  }

}
