package com.alravik.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Small string, list and intent helpers shared by the entities and screens.
 */
public class GeneralUtilities {

    public interface AdIdRetrievalListener {
        void onAdIdRetrieved(String id);
    }

    /**
     * True for null, blank and the text "null".
     */
    public static boolean isNull(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    /**
     * Null for what isNull rejects, else the value trimmed.
     */
    public static String extraNullChecker(String value) {
        return isNull(value) ? null : value.trim();
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * Trimmed, with spaces escaped and a scheme-relative URL given https; null when empty.
     */
    public static String sanitizeUrlString(String url) {
        url = extraNullChecker(url);
        if (url == null) {
            return null;
        }
        if (url.startsWith("//")) {
            url = "https:" + url;
        }
        return url.replace(" ", "%20");
    }

    /**
     * As sanitizeUrlString, and null when the result is not a URI with a scheme.
     */
    public static String sanitizeUriString(String url) {
        url = sanitizeUrlString(url);
        if (url == null) {
            return null;
        }
        try {
            return new URI(url).getScheme() == null ? null : url;
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static Uri safelyParseAndroidUri(String url) {
        url = sanitizeUrlString(url);
        return url == null ? null : Uri.parse(url);
    }

    /**
     * -1 when the text is not a number.
     */
    public static long safelyParseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    public static String commaDelimit(String[] values) {
        return delimitWithEmpty(",", values);
    }

    /**
     * Joins the values with the delimiter, a null value as an empty string.
     */
    public static String delimitWithEmpty(String delimiter, String... values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            builder.append(nullToEmpty(values[i]));
        }
        return builder.toString();
    }

    public static String serializeLongList(List<Long> values, String delimiter) {
        StringBuilder builder = new StringBuilder();
        for (Long value : values) {
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            builder.append(value);
        }
        return builder.toString();
    }

    public static String serializeIntegerList(List<Integer> values, String delimiter) {
        StringBuilder builder = new StringBuilder();
        for (Integer value : values) {
            if (builder.length() > 0) {
                builder.append(delimiter);
            }
            builder.append(value);
        }
        return builder.toString();
    }

    /**
     * Entries that are not numbers are left out; null or empty text gives an empty list.
     */
    public static List<Long> deSerializeLongList(String text, String delimiter) {
        List<Long> values = new ArrayList<>();
        if (text != null && !text.isEmpty()) {
            for (String part : text.split(delimiter)) {
                try {
                    values.add(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    // skipped
                }
            }
        }
        return values;
    }

    public static List<Integer> deSerializeIntegerList(String text, String delimiter) {
        List<Integer> values = new ArrayList<>();
        for (Long value : deSerializeLongList(text, delimiter)) {
            values.add(value.intValue());
        }
        return values;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A view intent for the URL, or null when it is empty or no activity handles it.
     */
    public static Intent getActionViewIntent(Context context, String url) {
        Uri uri = safelyParseAndroidUri(url);
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    public static String convertStreamToString(InputStream inputStream) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Looks the advertising id up in the background and reports it on the main thread; null when
     * it can't be had or ad tracking is limited.
     */
    public static void getAdvertisingId(Context context, AdIdRetrievalListener listener) {
        final Context appContext = context.getApplicationContext();
        InitializersKt.addBackgroundTask(() -> {
            String id = null;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                if (info != null && !info.isLimitAdTrackingEnabled()) {
                    id = info.getId();
                }
            } catch (Exception e) {
                // no id
            }
            final String result = id;
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdIdRetrieved(result));
        });
    }
}
