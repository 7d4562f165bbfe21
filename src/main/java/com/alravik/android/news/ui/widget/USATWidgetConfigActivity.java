/*
 * Configures a home-screen widget when it is placed. It shows a dialog listing the navigation
 * sections that have headline feeds, with a spinner of update intervals. Tapping a section stores
 * the section name and interval under the widget id in shared preferences. It then broadcasts an
 * update to the provider class the subclass names and returns RESULT_OK. A missing widget id, an
 * id that already has a stored section, or a cancelled dialog ends the activity with
 * RESULT_CANCELED.
 */
package com.alravik.android.news.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.AnalyticsUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class USATWidgetConfigActivity extends Activity {

  private static final String LOG_TAG = USATWidgetConfigActivity.class.getSimpleName();

  private AlertDialog alertDialog;

  /**
   * Display labels for the interval spinner, matched by position to values.
   */
  String[] items;
  /**
   * Interval values in milliseconds, per the log below. Each must parse as an int when a section
   * is chosen.
   */
  String[] values;

  /**
   * The widget provider that receives the update broadcast once a section is chosen.
   */
  protected abstract Class<?> getWidgetProviderClass();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AnalyticsUtility.configOmniture(getApplicationContext());
    AnalyticsUtility.configLocalytics(getApplication(), false);

    items = this.getResources().getStringArray(R.array.widget_update_times_strings);
    values = this.getResources().getStringArray(R.array.widget_update_times_values);

    Intent resultValue = getIntent();
    Bundle extras = getIntent().getExtras();
    // 0 matches AppWidgetManager.INVALID_APPWIDGET_ID, so missing extras and a missing id are
    // treated alike.
    int mAppWidgetId = 0;

    if (extras != null)
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    // Set the result to CANCELED.  This will cause the widget host to cancel
    // out of the widget placement if they press the back button.
    setResult(RESULT_CANCELED, resultValue);

    // A widget whose id is already a preference key has been configured before, so the activity
    // closes with the cancelled result.
    if (mAppWidgetId == 0 || PreferencesSynchKeeper.getSharedPreferences(getApplicationContext()).contains(String.valueOf(mAppWidgetId))) {
      finish();
    } else {

      Log.v(LOG_TAG, " appWidgetId = " + mAppWidgetId);

      // Sections come from the bundled navigation config resource.
      List<NavModule> modules = (List<NavModule>) NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config, null).getAllModules();

      // Display names for the list, kept in the same order as the internal names in the next list.
      ArrayList<String> sectionNamesArrList = new ArrayList<String>();
      ArrayList<String> sectionNamesArrListReal = new ArrayList<String>();

      for (NavModule navModule : modules) {
        if (navModule.getTopHeadlines() != null) {
          // this is a section that has feed content, we will add it to our list.
          sectionNamesArrList.add(navModule.getDisplayName());
          sectionNamesArrListReal.add(navModule.getName());
        }
      }

      String[] sectionNames = sectionNamesArrList.toArray(new String[0]);
      final String[] sectionNamesReal = sectionNamesArrListReal.toArray(new String[0]);

      View dialogView = this.getLayoutInflater().inflate(R.layout.widget_config_layout, null);

      final ArrayList<String> intervalList = new ArrayList<String>(Arrays.asList(items));
      ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, intervalList);

      dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      Spinner s = (Spinner) dialogView.findViewById(R.id.widgetUpdateSpinner);
      s.setAdapter(dataAdapter);
      // Preselects the second interval, so the interval array needs at least two entries.
      s.setSelection(1);

      s.setOnItemSelectedListener(new WidgetUpdateTimesItemSelectedListener());

      ListView sectionsListView = (ListView) dialogView.findViewById(R.id.widgetSectionsListView);

      // Built from sectionNames in order, so a clicked position indexes the same section in
      // sectionNamesReal.
      ArrayAdapter<String> la = new ArrayAdapter<String>(this, R.layout.widget_config_layout_rowview, R.id.widget_config_textview, sectionNames);
      sectionsListView.setAdapter(la);

      sectionsListView.setOnItemClickListener(new SectionOnItemClickListener(sectionNamesReal, values, s, mAppWidgetId));

      AlertDialog.Builder adb = new AlertDialog.Builder(this);

      adb.setView(dialogView);
      // Cancelling the dialog finishes with the RESULT_CANCELED already set.
      adb.setOnCancelListener(new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          finish();
        }
      });

      // Kept so onPause can dismiss it.
      alertDialog = adb.show();
    }
  }

  /**
   * Saves the chosen section and interval for one widget id, then triggers the first update.
   */
  private class SectionOnItemClickListener implements ListView.OnItemClickListener {

    private String[] names;
    private String[] values;
    private Spinner updateSpinner;
    private int appWidgetId;

    public SectionOnItemClickListener(String[] names, String[] values, Spinner updateSpinner, int appWidgetId) {
      this.names = names;
      this.values = values;
      this.updateSpinner = updateSpinner;
      this.appWidgetId = appWidgetId;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      // The stored value is the internal section name, not the display name.
      String selectedSectionName = names[position];
      int index = updateSpinner.getSelectedItemPosition();
      // The spinner adapter holds items in order, so the selected position also indexes the
      // matching entry in values.
      String updateInterval = values[index];

      Log.v(LOG_TAG, "you clicked section = " + selectedSectionName +
          " with an update interval of " + updateInterval + " milliseconds.");

      // Store which section the widget displays in shared preferences.
      PreferencesSynchKeeper.setStringPreference(getApplicationContext(), String.valueOf(appWidgetId), selectedSectionName);

      // Store the update interval for this widget in shared prefs and broadcast a status call to the widget receiver
      PreferencesSynchKeeper.setIntPreference(getApplicationContext(), "pref_updateInvervalForWidget" + appWidgetId, Integer.parseInt(updateInterval));

      // Save the app widget ID from the Intent and set it as the result.
      Intent resultValue = new Intent();
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      AnalyticsUtility.trackAction("androidwidget4x1|add", getApplicationContext());

      // trigger widget update now
      Intent intent = new Intent(USATWidgetConfigActivity.this, getWidgetProviderClass());
      // Sends the id both as the array the widget update action expects and as a single extra.
      intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      sendBroadcast(intent);

      // Make sure we pass back the original appWidgetId
      setResult(RESULT_OK, resultValue);

      // finish up this activity.
      finish();
    }
  }

  /**
   * Sets the shown spinner item's text to the dark text colour on each selection.
   */
  class WidgetUpdateTimesItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
      // Child 0 of the spinner is the view showing the selected item.
      TextView spinnerTV = (TextView) spinner.getChildAt(0);
      spinnerTV.setTextColor(getResources().getColor(R.color.text_dark));
    }

    public void onNothingSelected(AdapterView<?> arg0) {
      // do nothing
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The dialog is created only in onCreate, so once dismissed here it is not shown again on
    // resume.
    if (alertDialog != null)
      alertDialog.dismiss();
  }

}
