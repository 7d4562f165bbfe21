/*
 * Lets the user pick a time of day in a dialog holding a TimePicker and stores it as a long of
 * epoch milliseconds. The initial value comes from a persisted long or, failing that, from an XML
 * default string in "h:mm a" form; an unparseable or absent default falls back to the current
 * time. Each time the dialog opens, the picker is set from the time field. When the user confirms,
 * time is rebuilt as today at the picked hour and minute, the summary shows it, and the value is
 * stored if the change listener accepts it. A default parsed from text carries the date 1 January
 * 1970, so only the hour and minute of a stored value are meaningful.
 */
package com.alravik.android.news.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePreference extends DialogPreference {

    /* the format for parsing and displaying the time */
    private static final String DATE_FORMAT = "h:mm a";
    /**
     * Uses Locale.US so the AM/PM marker parses and displays in English on devices with any
     * locale.
     */
    public final SimpleDateFormat FORMATTER = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    protected TimePicker timePicker;
    /**
     * The current value, replaced by a new Calendar on each set rather than changed in place.
     */
    protected Calendar time;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        time = Calendar.getInstance();

    }

    // called to prepare the pop up
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Clears the negative button that DialogPreference set up, leaving only the positive one.
        // Closing the dialog any other way gives positiveResult false, so nothing is saved.
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }

    // called to create the dialog when its needed
    @Override
    protected View onCreateDialogView() {

        // A new picker is made for each dialog, and onBindDialogView relies on this field pointing
        // at it.
        timePicker = new TimePicker(getContext());
        return timePicker;
    }

    @Override
    protected void onBindDialogView(View v) {
        // HOUR_OF_DAY runs from 0 to 23, which is what setCurrentHour expects, so 6 PM shows as
        // 18.
        timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        super.onBindDialogView(v);
    }

    // get called to find out the value type
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The raw string, such as "9:00 AM", is passed on to onSetInitialValue for parsing.
        return a.getString(index);
    }

    // called to set the default value
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        long millis;
        long defaultValueInMillis = getDefaultTime(defaultValue);

        // When restoring, the parsed default is used only if no long has been persisted yet.
        if (restore)
            millis = getPersistedLong(defaultValueInMillis);
        else
            millis = defaultValueInMillis;

        time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        setSummaryTime();

    }

    /**
     * Example: "6:30 PM" parses to 18:30 on 1 January 1970 in the default time zone. Null, or text
     * that fails to parse, gives the current moment instead.
     */
    private long getDefaultTime(Object defaultValue) {
        if (defaultValue == null) {
            return Calendar.getInstance().getTimeInMillis();
        } else {
            try {
                return FORMATTER.parse(defaultValue.toString()).getTime();
            } catch (Exception e) {
                return Calendar.getInstance().getTimeInMillis();
            }
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Starts from now, so the date is today and the seconds and milliseconds are today's.
            // Picking 9:00 at 14:05:37 gives today 09:00:37.
            time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            setSummaryTime();

            long millis = time.getTimeInMillis();
            Log.i("DevTag1",millis+"");
            // The summary has already changed by this point, even if the listener rejects the
            // value and nothing is persisted.
            if (callChangeListener(millis)) {
                persistLong(millis);
            }
        }
    }

    private void setSummaryTime() {
        setSummary(FORMATTER.format(time.getTime()));
    }

}
