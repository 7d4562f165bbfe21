/*
 * Inflates the row layout into this LinearLayout and fills its two text views from an AlertTag.
 * The class never sets a checked state or a listener on the switch; that is left to whoever takes
 * it from getToggleSwitch.
 */
package com.alravik.android.news.ui.view.UserEd;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.AlertTag;

/**
 * One alert of the onboarding list: its name and summary beside an on/off switch.
 */
public class AlertToggleSwitchRow extends LinearLayout {

    private final TextView name;
    private final TextView summary;
    private final SwitchCompat toggleSwitch;

    public AlertToggleSwitchRow(Context context) {
        super(context);
        // The row layout is inflated with this view as its root, so the three lookups below find
        // its children; they must run after this call or they return null.
        inflate(context, R.layout.alert_toggle_switch_row, this);
        name = findViewById(R.id.alert_name);
        summary = findViewById(R.id.alert_summary);
        toggleSwitch = findViewById(R.id.alert_switch);
    }

    public void setRowText(AlertTag alertTag) {
        name.setText(alertTag.getName());
        String text = alertTag.getSummary();
        summary.setText(text);
        // A null or empty summary is hidden with GONE so it takes no space. For example, a summary
        // of "" leaves only the name beside the switch.
        summary.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public SwitchCompat getToggleSwitch() {
        return toggleSwitch;
    }
}
