/*
 * Binds a list of settings PreferenceElement objects to a RecyclerView, choosing a layout and
 * click handling from each element's type id. getItemViewType returns the position itself, so
 * onCreateViewHolder builds a holder for one specific element and attaches listeners that capture
 * that element. onBindViewHolder then fills in text, checked state and enabled state from the same
 * element. Clicks write changed values through the element's setValue and then report to
 * SettingsPresenter, which also decides whether quiet-time and time rows are enabled. Item ids
 * come from each element's PrefId ordinal, so they stay stable across rebinds.
 */
package com.alravik.android.news.adapter;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.settings.ActionItem;
import com.alravik.android.news.entities.settings.CheckBoxPreference;
import com.alravik.android.news.entities.settings.EditTextPreference;
import com.alravik.android.news.entities.settings.ListPreference;
import com.alravik.android.news.entities.settings.PrefId;
import com.alravik.android.news.entities.settings.PreferenceElement;
import com.alravik.android.news.entities.settings.SwitchPreference;
import com.alravik.android.news.ui.presenters.SettingsPresenter;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class PreferenceElementsAdapter extends RecyclerView.Adapter {

    /**
     * May be null. getItemCount treats null and empty alike and returns 0.
     */
    private List<PreferenceElement> items;
	private SettingsPresenter presenter;


    public PreferenceElementsAdapter(List<PreferenceElement> items, SettingsPresenter presenter) {
        this.items = items;
		this.presenter = presenter;
		// Stable ids depend on each element having a distinct PrefId. Two elements with the same
		// PrefId would report the same id.
		setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // An element whose PrefId has ordinal 3 gets id 3, whatever its position in the list.
        return items.get(position).getId().ordinal();
    }

    /**
     * The int parameter named position is really the view type. Because getItemViewType returns
     * the position, it equals the adapter position when the holder is created. That value is
     * captured and passed to the list and edit-text presenter callbacks.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int position) {

		// The view type is the adapter position, so each holder is built for a single element
		final PreferenceElement preferenceElement = items.get(position);

		switch (preferenceElement.getTypeId()) {
			case CHECK_BOX_PREFERENCE:
				final CheckBoxViewHolder checkBoxViewHolder = new CheckBoxViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_checkbox_view, parent, false));
				checkBoxViewHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Night-mode guard. A click opens the dialog and returns without toggling
						// or saving only when all of these hold: the device is in night UI mode,
						// the element is NIGHT_MODE_PREFERENCE, its stored value is true, and the
						// box is checked. Every other click flips the box, saves its new state and
						// notifies the presenter.
						if (Utils.getDeviceUiMode(parent.getContext().getApplicationContext()) == Configuration.UI_MODE_NIGHT_YES) {
							if (PrefId.NIGHT_MODE_PREFERENCE == preferenceElement.getId() && ((CheckBoxPreference) preferenceElement).getValue()) {
								if (checkBoxViewHolder.checkBoxPreference.isChecked()) {
									presenter.showNightModeDialog();
									return;
								}
							}
						}
						// The box is toggled before isChecked is read, so the saved value is the
						// new state. For example, an unchecked box is toggled, then true is saved
						// and sent to the presenter.
						checkBoxViewHolder.checkBoxPreference.toggle();
						((CheckBoxPreference) preferenceElement).setValue(parent.getContext(), checkBoxViewHolder.checkBoxPreference.isChecked());
						presenter.onCheckBoxPreferenceClicked((CheckBoxPreference) preferenceElement);
					}
				});
				return checkBoxViewHolder;

			case SWITCH_PREFERENCE:
				final SwitchViewHolder switchViewHolder = new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_switch_view, parent, false));
				// A row click only toggles the switch. Saving happens in the change listener, so
				// tapping the row and tapping the switch itself go through the same path.
				switchViewHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switchViewHolder.switchPreference.toggle();
					}
				});
				// CompoundButton also runs this listener from setChecked in onBindViewHolder
				// whenever the bound value differs from the shown state; such a call carries the
				// stored value and is ignored.
				switchViewHolder.switchPreference.setOnCheckedChangeListener((buttonView, isChecked) -> {
					SwitchPreference switchPreference = (SwitchPreference) preferenceElement;
					if (isChecked == switchPreference.getValue()) return;
					switchPreference.setValue(parent.getContext(), isChecked);
					presenter.onSwitchPreferenceClicked(switchPreference);
				});
				return switchViewHolder;

			// Same handling as SWITCH_PREFERENCE, but inflated from the alerts switch layout.
			case ALERT_SWITCH_PREFERENCE:
				final SwitchViewHolder alertSwitchViewHolder = new SwitchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_alerts_switch_view, parent, false));
				alertSwitchViewHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertSwitchViewHolder.switchPreference.toggle();
					}
				});
				alertSwitchViewHolder.switchPreference.setOnCheckedChangeListener((buttonView, isChecked) -> {
					SwitchPreference switchPreference = (SwitchPreference) preferenceElement;
					if (isChecked == switchPreference.getValue()) return;
					switchPreference.setValue(parent.getContext(), isChecked);
					presenter.onSwitchPreferenceClicked(switchPreference);
				});
				return alertSwitchViewHolder;

			case LIST_PREFERENCE:
				final TextViewHolder listViewHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false));
				listViewHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the position captured when the holder was created, not a position
						// looked up at click time.
						presenter.onListPreferenceClicked((ListPreference) preferenceElement, position);
					}
				});
				return listViewHolder;

			// Category headers get no click listener.
			case PREFERENCE_CATEGORY:
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_headline, parent, false);
				return new HeadlineViewHolder(view);

			case EDIT_TEXT_PREFERENCE:
				final TextViewHolder editTextViewHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false));
				editTextViewHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.onEditTextPreferenceClicked(preferenceElement, position);
					}
				});
				return editTextViewHolder;

			case ACTION_ITEM:
				final TextViewHolder actionItemHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false));
				actionItemHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.onActionItemClicked((ActionItem) preferenceElement);
					}
				});
				return actionItemHolder;

				case ACTIVITY_ITEM:
				final TextViewHolder activityHolder= new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false));
				activityHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.onActivityItemClicked(preferenceElement);
					}
				});
				return activityHolder;

			case LAWYERESE_ITEM:
				final TextViewHolder eulaHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false));
				eulaHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.onLawyereseItemClicked(preferenceElement);
					}
				});
				return eulaHolder;

			case TIME_PREFERENCE:
				final TextViewHolder timeViewHolder = new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_view, parent, false));
				timeViewHolder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.onTimePreferenceClicked(preferenceElement);
					}
				});
				return timeViewHolder;

			default:
				// Unrecognised type ids get an empty View. onBindViewHolder has no case for them,
				// so nothing is ever bound to it.
				return new ViewHolder(new View(parent.getContext()));
		}
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

		final PreferenceElement element = items.get(position);
		switch (element.getTypeId()) {
			case CHECK_BOX_PREFERENCE:
				final CheckBoxViewHolder checkBoxViewHolder = (CheckBoxViewHolder) viewHolder;
				checkBoxViewHolder.title.setText(element.getTitle());
				// The subtitle is shown only when the summary is non-empty. It is never hidden
				// here, so an empty summary leaves it in its layout state.
				if (element.getSummary() != null && !element.getSummary().isEmpty()) {
					checkBoxViewHolder.subTitle.setText(element.getSummary());
					checkBoxViewHolder.subTitle.setVisibility(View.VISIBLE);
				}
				checkBoxViewHolder.checkBoxPreference.setChecked(((CheckBoxPreference) element).getValue());

				// QUIET_TIME is greyed out and made unclickable unless at least one notification
				// is on. The box, the title and the row's click handling are switched together.
				if (element.getId() == PrefId.QUIET_TIME) {
					boolean anyNotificationChecked = presenter.isAtLeastOneNotificationOn();
					checkBoxViewHolder.checkBoxPreference.setEnabled(anyNotificationChecked);
					checkBoxViewHolder.title.setEnabled(anyNotificationChecked);
					checkBoxViewHolder.layout.setClickable(anyNotificationChecked);
				}
				break;

			case SWITCH_PREFERENCE:
			case ALERT_SWITCH_PREFERENCE:
				final SwitchViewHolder switchViewHolder = (SwitchViewHolder) viewHolder;
				switchViewHolder.title.setText(element.getTitle());
				switchViewHolder.subTitle.setText(element.getDescription());
				// The subtitle is hidden when the description is null or empty, and this method
				// never makes it visible again.
				if (element.getDescription() == null || element.getDescription().isEmpty()) {
					switchViewHolder.subTitle.setVisibility(View.GONE);
				}
				switchViewHolder.switchPreference.setChecked(((SwitchPreference) element).getValue());
				break;

			case LIST_PREFERENCE:
				final TextViewHolder listViewHolder = (TextViewHolder) viewHolder;
				listViewHolder.title.setText(element.getTitle());
				listViewHolder.subTitle.setVisibility(View.VISIBLE);
				// Shows the ListPreference value with its first letters capitalised by Utils.
				listViewHolder.subTitle.setText(Utils.capitalizeFirstLetters(((ListPreference) element).getValue()));
				break;

			case PREFERENCE_CATEGORY:
				final HeadlineViewHolder headlineViewHolder = (HeadlineViewHolder) viewHolder;
				headlineViewHolder.headline.setText(element.getTitle());
				break;

			case EDIT_TEXT_PREFERENCE:
				final TextViewHolder editTextViewHolder = (TextViewHolder) viewHolder;
				editTextViewHolder.title.setText(element.getTitle());
				editTextViewHolder.subTitle.setVisibility(View.VISIBLE);
				editTextViewHolder.subTitle.setText(((EditTextPreference)element).getValue());
				break;

			case ACTION_ITEM:
				final TextViewHolder actionItemHolder = (TextViewHolder) viewHolder;
				actionItemHolder.title.setText(element.getTitle());
				break;

			case ACTIVITY_ITEM:
				final TextViewHolder activityItemHolder = (TextViewHolder) viewHolder;
				activityItemHolder.title.setText(element.getTitle());
				break;

			case LAWYERESE_ITEM:
				final TextViewHolder eulaItemHolder = (TextViewHolder) viewHolder;
				eulaItemHolder.title.setText(element.getTitle());
				break;

			case TIME_PREFERENCE:
				// If the holder is not a TextViewHolder, the time row is left unbound.
				if (viewHolder instanceof TextViewHolder) {
					final TextViewHolder timeViewHolder = (TextViewHolder) viewHolder;
					// Time rows show the summary as their title, and their title below it.
					timeViewHolder.title.setText(element.getSummary());
					timeViewHolder.subTitle.setText(element.getTitle());
					timeViewHolder.subTitle.setVisibility(View.VISIBLE);
					// The presenter decides whether the row is active. A disabled row has its
					// title greyed and its row click off, while its subtitle is left unchanged.
					boolean isEnabled = presenter.isTimePreferenceEnabled(element);
					timeViewHolder.title.setEnabled(isEnabled);
					timeViewHolder.layout.setClickable(isEnabled);
				}
				break;

		}

    }

    /**
     * Every row gets its own view type, so RecyclerView only reuses a holder for the same
     * position. This also lets onCreateViewHolder look up the element by that type value.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Child views are found once per holder. A field stays null if the inflated layout lacks that
     * id.
     */
    private static class SwitchViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subTitle;
        private SwitchCompat switchPreference;
        private LinearLayout layout;

        SwitchViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.settings_preference_title);
            subTitle = (TextView) view.findViewById(R.id.settings_preference_sub_title);
            switchPreference = (SwitchCompat) view.findViewById(R.id.preference_switch);
            layout = (LinearLayout) view.findViewById(R.id.preference_layout);
        }
    }

    /**
     * Used for CHECK_BOX_PREFERENCE rows. The layout field is the row that receives the click
     * listener.
     */
    private static class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subTitle;
        private CheckBox checkBoxPreference;
        private LinearLayout layout;

        CheckBoxViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.settings_preference_title);
            subTitle = (TextView) view.findViewById(R.id.settings_preference_sub_title);
            checkBoxPreference = (CheckBox) view.findViewById(R.id.preference_check_box);
            layout = (LinearLayout) view.findViewById(R.id.preference_layout);
        }
    }

    /**
     * Shared by list, edit-text, action, activity, legal-text and time rows, which differ only in
     * their click callbacks and in which texts they bind.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subTitle;
        private LinearLayout layout;

        TextViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.settings_preference_title);
            subTitle = (TextView) view.findViewById(R.id.settings_preference_sub_title);
            layout = (LinearLayout) view.findViewById(R.id.preference_layout);
        }
    }

    /**
     * Holds only the header text for PREFERENCE_CATEGORY rows.
     */
    private static class HeadlineViewHolder extends RecyclerView.ViewHolder {

        private TextView headline;

        HeadlineViewHolder(View view) {
            super(view);
            headline = (TextView) view.findViewById(R.id.headline);
        }
    }

    /**
     * Plain holder for the empty View returned for unrecognised type ids.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
