/*
 * Builds ComScore label maps. doComscoreEnterForegroundWithHashedId reads the Google advertising
 * id off the main thread and fills a local map with SHA-1 and MD5 hex hashes of it in several
 * forms. It uses blank values instead when the id is missing, ad tracking is limited or the lookup
 * throws. getComScoreContentHashmap builds streaming labels for a piece of content, with "*null"
 * for absent values; the Video overload pulls section, credit and creation date from a Video and
 * delegates.
 */
package com.alravik.android.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.alravik.android.content.news.articles.entities.Video;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ComScoreTracker {

    /**
     * Stored in content maps in place of a missing section, credit or date, and as the fixed value
     * of the title and ns_st_tdt fields.
     */
    private static final String NULL = "*null";

    public static void doComscoreEnterForegroundWithHashedId(final Context context) {
        // The advertising id lookup blocks and must not run on the main thread, so the work goes
        // to AsyncTask's shared executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> comscoreLabels = new HashMap<String, String>();
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String advertId = null;
                    // An id is used only when the user has not limited ad tracking; a null Info or
                    // a limited one leaves advertId null.
                    if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                        advertId = adInfo.getId();
                    }
                    if (advertId == null) {
                        // No usable id: ns_ak is "none" and every hashed label is an empty string.
                        comscoreLabels.put("ns_ak", "none");
                        comscoreLabels.put("ns_ap_i5", "");
                        comscoreLabels.put("ns_ap_i7", "");
                        comscoreLabels.put("ns_ap_i3", "");
                        comscoreLabels.put("ns_ap_i8", "");
                        comscoreLabels.put("ns_ap_i9", "");
                    } else {
                        // With an id, i5 and i7 hold SHA-1 of the id as given and upper-cased, i3
                        // and i8 the same with MD5, and i9 the MD5 of the id between a fixed
                        // prefix and suffix; toUpperCase uses the default locale.
                        comscoreLabels.put("ns_ak", "limit");
                        comscoreLabels.put("ns_ap_i5", sha1(advertId));
                        comscoreLabels.put("ns_ap_i7", sha1(advertId.toUpperCase()));
                        comscoreLabels.put("ns_ap_i3", md5(advertId));
                        comscoreLabels.put("ns_ap_i8", md5(advertId.toUpperCase()));
                        comscoreLabels.put("ns_ap_i9", md5("JetportGotAMaskOfThe" + advertId + "S.D_K-"));
                    }
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // Any failure discards partly filled labels and falls back to the same blank
                    // set used for a missing id.
                    comscoreLabels.clear();
                    comscoreLabels.put("ns_ak", "none");
                    comscoreLabels.put("ns_ap_i5", "");
                    comscoreLabels.put("ns_ap_i7", "");
                    comscoreLabels.put("ns_ap_i3", "");
                    comscoreLabels.put("ns_ap_i8", "");
                    comscoreLabels.put("ns_ap_i9", "");
                }
            }
        });
    }

    /**
     * Hashes the UTF-8 bytes and prints the digest as a positive BigInteger in lowercase hex, so
     * leading zero digits are dropped: a digest starting 0x0a gives a string starting "a", shorter
     * than 40 characters. Returns null if SHA-1 or UTF-8 is unavailable.
     */
    private static String sha1(String advertId) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(advertId.getBytes("UTF-8"));
            return new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Same steps as sha1 with MD5, so at most 32 hex digits, with null on failure.
     */
    private static String md5(String advertId) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(advertId.getBytes("UTF-8"));
            return new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * contentId is stored under both ns_st_st and ns_st_pr, and c3 and contentId are stored even
     * when null.
     */
    public static HashMap<String, String> getComScoreContentHashmap(Context context, String section, String credit, Calendar dateCreated, boolean includeSection, String c3, String contentId) {
        HashMap<String, String> comscoreData = new HashMap<String, String>();
        comscoreData.put("c3", c3);
        // The section is added only when includeSection is true and the section is non-null,
        // upper-cased with Locale.US so the device language cannot change it; "sports" gives
        // "SPORTS".
        comscoreData.put("c4", (includeSection && section != null) ? section.toUpperCase(Locale.US) : NULL);
        comscoreData.put("ns_st_cl", "0");
        comscoreData.put("ns_st_st", contentId);
        comscoreData.put("ns_st_pr", contentId);
        comscoreData.put("ns_st_ep", context.getString(R.string.comscore_video_title));
        comscoreData.put("ns_st_pu", credit == null ? NULL : credit);
        comscoreData.put("ns_st_ge", "News");
        comscoreData.put("ns_st_ce", "0");
        comscoreData.put("ns_st_ia", "0");
        // "%tF" prints the calendar date in yyyy-MM-dd form.
        comscoreData.put("ns_st_ddt", dateCreated == null ? NULL : String.format("%tF", dateCreated));
        comscoreData.put("ns_st_ti", NULL);
        comscoreData.put("ns_st_tdt", NULL);
        return comscoreData;
    }

    /**
     * A null video gives an empty map, not a map of "*null" values; a video with no categorization
     * passes a null section, so c4 becomes "*null".
     */
    public static HashMap<String, String> getComScoreContentHashmap(Context context, Video video, boolean includeSection, String c3, String contentId) {
        if (video == null) {
            return new HashMap<String, String>();
        } else {
            return getComScoreContentHashmap(context, video.getSsts() != null ? video.getSsts().getSection() : null, video.getCredit(), video.getDateCreated(), includeSection, c3, contentId);
        }
    }
}
