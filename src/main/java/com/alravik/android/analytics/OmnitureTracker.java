/*
 * Sends Adobe Mobile state and action calls. Each call's context data is merged over a standard
 * set: market, a half-hour time bucket, orientation, screen resolution, product name and client
 * id. initialize and initializeClientId set the static values every later call reads, so calls
 * made before them send empty strings. The build* helpers assemble per-screen context maps that
 * callers pass to trackState or trackAction. getQtStrings formats a pair of times, exact and
 * rounded to the quarter hour.
 */
package com.alravik.android.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.adobe.mobile.Analytics;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.utils.GeneralUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class for tracking Omniture analytics
 */
public class OmnitureTracker {

	/**
	 * Static state read by every tracking call; empty until initialize or initializeClientId sets
	 * it.
	 */
	private static String APP_NAME = "";
	private static String MARKET = "";
    private static String CLIENT_ID = "";
    
	public static void initialize(String market, String appName) {
		MARKET = market;
		APP_NAME = appName;
	}

    public static void initializeClientId(String clientId) { CLIENT_ID = clientId; }

    public static String getClientId() { return CLIENT_ID; }

	/**
	 * Puts contentType into the given map, creating one when it is null, so a non-null caller map
	 * is changed in place.
	 */
	public static void trackState(String pageName, String contentType, Map<String, Object> contextData, Context ctx) {
        if (contextData == null) {
            contextData = new HashMap<String, Object>();
        }
		if (contentType != null) {
			contextData.put("gnt.ContentType", contentType);
		}
		trackState(pageName, contextData, ctx);
	}

	public static void trackState(String pageName, Map<String, Object> contextData, Context ctx) {
		trackStateInSiteCatalyst(pageName, contextData, ctx);
	}

	public static void trackStateInSiteCatalyst(String pageName, Map<String, Object> contextData, Context ctx) {
		Analytics.trackState(pageName, buildStandardContextData(contextData, ctx));
	}

	public static void trackAction(String pageName, Map<String, Object> contextData, Context ctx) {
		Analytics.trackAction(pageName, buildStandardContextData(contextData, ctx));
	}

	public static Map<String, Object> buildContentContextData(Long contentId, String contentType, Categorization ssts, String section, String subsection, String title, String canonicalUrl) {
        Map<String, Object> contextData = new HashMap<String, Object>();
        // Categorization values win over the section and subsection arguments, which are used only
        // where ssts lacks them; an ssts section "news" with the argument "sports" records "news".
        if (ssts != null && ssts.getSection() != null ) section = ssts.getSection();
        if (ssts != null && ssts.getSubsection() != null ) subsection = ssts.getSubsection();

        // Null values are left out of the map rather than stored as nulls.
        if (contentId != null) contextData.put("gnt.ContentId", contentId);
		if (contentType != null) contextData.put("gnt.ContentType", contentType);
		if (section != null) contextData.put("gnt.ssts.Section", section);
		if (subsection != null) contextData.put("gnt.ssts.Subsection", subsection);
        if (ssts != null && ssts.getTopic() != null ) contextData.put("gnt.ssts.Topic", ssts.getTopic());
        if (ssts != null && ssts.getSubtopic() != null ) contextData.put("gnt.ssts.Subtopic", ssts.getSubtopic());
		if (title != null) contextData.put("gnt.Title", title);
		if (canonicalUrl != null) contextData.put("gnt.canonicalUrl", canonicalUrl);
		return contextData;
	}

	public static Map<String, Object> buildFrontContextData(String contentType, String section, String subsection) {
        Map<String, Object> contextData = new HashMap<String, Object>();
		if (contentType != null) contextData.put("gnt.ContentType", contentType);
		// A front's section is recorded both as the ssts section and as the originating section.
		if (section != null) {
			contextData.put("gnt.ssts.Section", section);
			contextData.put("gnt.OriginatingSection", section);
		}
		if (subsection != null) contextData.put("gnt.ssts.Subsection", subsection);
		return contextData;
	}

	/**
	 * Standard keys go in first and the caller's entries are copied over them, so a caller key
	 * such as gnt.MarketName replaces the standard value.
	 */
	private static Map<String, Object> buildStandardContextData(Map<String, Object> contextData, Context ctx) {
        Map<String, Object> standardContextData = new HashMap<String, Object>();
		standardContextData.put("gnt.MarketName", MARKET);        
		standardContextData.put("gnt.TimeValue", getTimeValue());
		// Any orientation other than landscape, including an undefined one, is reported as
		// portrait.
		standardContextData.put("gnt.Orientation", ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if(null != wm) {
            // Width by height in pixels of the default display as currently rotated, such as
            // "1080x1920" in portrait; the same string goes under both keys, and both keys are
            // left out when no window manager is returned.
            wm.getDefaultDisplay().getMetrics(dm);
            String resolution = dm.widthPixels + "x" + dm.heightPixels;
            standardContextData.put("gnt.Resolution", resolution);
            standardContextData.put("gnt.windowsize", resolution);
        }
		standardContextData.put("gnt.ProductName", APP_NAME);
        standardContextData.put("gnt.client_id", OmnitureTracker.getClientId());

		if (contextData != null) standardContextData.putAll(contextData);
		return standardContextData;
	}

	public static Map<String, Object> buildSearchContextData() {
	    Map<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("gnt.OriginatingSection", "search");
		contextData.put("gnt.contenttype", "search");
		contextData.put("gnt.ssts.Section", "search");
		return contextData;
    }

	public static String pipeDelimit( String... strings ) {
		return GeneralUtilities.delimitWithEmpty( "|", strings );
	}

	/**
	 * Builds an unpadded 12-hour label rounded down to the half hour: 14:47 gives "2:30PM", and
	 * 12:10 gives "0:00PM" because Calendar.HOUR runs from 0 to 11.
	 */
	private static String getTimeValue() {
		Calendar cal = Calendar.getInstance();
		StringBuilder sb = new StringBuilder(4);
		sb.append(cal.get(Calendar.HOUR));
		sb.append(":");
		//Round minutes down to the half hour
		int minutes = cal.get(Calendar.MINUTE);
		sb.append(minutes >= 30 ? "30" : "00");
		sb.append(cal.get(Calendar.AM_PM) == Calendar.PM ? "PM" : "AM");

		return sb.toString();
	}

	/**
	 * Reads only the first two dates, so a non-null array needs at least two entries; a null array
	 * gives the string "null" in both slots. Slot 0 holds the exact times and slot 1 the rounded
	 * ones, each pair joined with "|".
	 */
	public static String[] getQtStrings(Date[] depArr) {
		String qtString = "null";
		String qtValue = "null";
		if (depArr != null) {
			//round minutes down to the quarter hour
			Date rounded[] = new Date[2];
			for(int i=0; i <= 1; i++) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(depArr[i]);
				int minute = cal.get(Calendar.MINUTE);
				// Subtracting the remainder rounds down: minute 47 becomes 45 and minute 14
				// becomes 0. Seconds are kept, but the output format drops them.
				minute = minute - (minute % 15);
				cal.set(Calendar.MINUTE, minute);
				rounded[i] = cal.getTime();
			}
			
			// "hh:mma" gives zero-padded 12-hour times with a US AM/PM marker; 2:47 PM and 9:05 AM
			// give "02:47pm|09:05am" after lower-casing, and the rounded value is
			// "02:45pm|09:00am".
			SimpleDateFormat fmt = new SimpleDateFormat("hh:mma", Locale.US);
			qtString = fmt.format(depArr[0]) + "|" + fmt.format(depArr[1]);
			qtString = qtString.toLowerCase(Locale.US);
			qtValue = fmt.format(rounded[0]) + "|" + fmt.format(rounded[1]);
			qtValue = qtValue.toLowerCase(Locale.US);
		}
		String[] out = new String[2];
		out[0] = qtString;
		out[1] = qtValue;
		return out;
	}
}
