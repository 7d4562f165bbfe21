/*
 * Builds one toggle row for each alert tag known to AlertTagsManager and stacks the rows in a
 * scrolling container. Each switch starts from its stored boolean preference. Tapping a row flips
 * its switch, and each switch change writes the preference and toggles the matching alert tag
 * through AlertsHelper. The initial state is set before the change listener is attached, so
 * filling the rows does not write anything back.
 */
package com.alravik.android.news.ui.view.UserEd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.utils.AlertTagsManager;
import com.alravik.android.news.utils.AlertsHelper;

import java.util.Map;

public class AlertsUserEdView extends FrameLayout {

    private LinearLayout alertsContainer;
    private ScrollView scrollView;
    private Map<String, ? extends AlertTag> alertsMap;

    private int maxWidth = 0;

    public AlertsUserEdView(Context context) {
        super(context);
        init();
    }

    public AlertsUserEdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlertsUserEdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AlertsUserEdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.on_boarding_alerts, this);
        scrollView = (ScrollView)findViewById(R.id.alerts_scroll_view);
        alertsContainer = (LinearLayout)findViewById(R.id.on_boarding_alerts_container);

        // Read from resources at setup; nothing else in this class reads it.
        maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.on_boarding_alerts_max_width);

        setVerticalScrollBarEnabled(false);

        alertsContainer.removeAllViews();//clears the view
        alertsMap = AlertTagsManager.getAllAlertTags(getContext().getApplicationContext());
        // Row order follows the iteration order of the map returned by AlertTagsManager.
        for (String tagName : alertsMap.keySet()) {
            final AlertTag alertTag = alertsMap.get(tagName);
            AlertToggleSwitchRow clickableRow = new AlertToggleSwitchRow(getContext());
            clickableRow.setRowText(alertTag);
            // The checked state must be applied before initializeRowClickListener attaches the
            // change listener; otherwise the initial setChecked would save the preference and
            // toggle the tag again.
            initializePreferenceCheckBox(clickableRow, alertTag.getPrefKey());
            initializeRowClickListener(clickableRow, alertTag.getPrefKey());
            alertsContainer.addView(clickableRow);
        }
    }

    /**
     * Sets the row's toggle from the stored preference for the given key.
     */
    private void initializePreferenceCheckBox(final AlertToggleSwitchRow clickableRow, String tagPreferenceKey) {
        boolean isAlertEnabled = PreferencesSynchKeeper.getBooleanPreference(getContext(), tagPreferenceKey);
        clickableRow.getToggleSwitch().setChecked(isAlertEnabled);
    }


    private void initializeRowClickListener(final AlertToggleSwitchRow clickableRow, final String prefKey) {
        clickableRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the switch, which then fires the change listener
                // below just like a direct tap on the switch.
                clickableRow.getToggleSwitch().setChecked(!clickableRow.getToggleSwitch().isChecked());
            }
        });
        clickableRow.getToggleSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is looked up again by preference key on each change. If no tag matches,
                // neither the preference nor the tag is updated, although the switch still shows
                // the new state.
                AlertTag alertTag = AlertTagsManager.getAlertTagByPrefKey(prefKey, getContext());
                if (alertTag != null) {
                    PreferencesSynchKeeper.setBooleanPreference(getContext(), prefKey, isChecked);
                    AlertsHelper.toggleTag(alertTag, isChecked, getContext());
                }
            }
        });
    }
}
