/*
 * Edits one availability entry (day block, start and end time, on/off switch) or creates a new
 * one, and hands the result to the hosting activity. newInstance stores the entry as JSON text,
 * and onCreate parses it into availabilityObject. Whether that yields a valid object decides add
 * or update mode throughout: onStart pre-fills the views and shows the remove button only in
 * update mode, and save calls either the update or the add callback. Times pass between the text
 * views and TimePickerDialogFragment: onClick turns the shown "hh:mm AM" text into a 24-hour value
 * for the picker, and onTimePicked formats the picked value back. spinnerPosition, kept current by
 * onItemSelected, carries the chosen day block into save.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrifen.dev.dialogfragments.TimePickerDialogFragment;
import com.belrifen.dev.listeners.TimeDatePickerListener;
import com.belrifen.dev.switchbutton.SwitchButton;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class SettingAvailabilityAddUpdate extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener, TimeDatePickerListener {
    /**
     * Bundle key under which newInstance stores the entry's JSON text.
     */
    private static final String KEY_AVAILABILITY = "availability";

    private SettingsListener listener;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout removeButton;
    private Spinner dayBlockSpinner;
    private SwitchButton statusSwitchButton;
    private TextView startTimeView, endTimeView;

    private ArrayAdapter<String> dayBlockAdapter;

    /**
     * Parsed entry when editing, null in add mode; in update mode save writes the form values back
     * into this same object.
     */
    private JSONObjectWrapper availabilityObject;

    /**
     * Index of the chosen day block in dayBlockAdapter; save sends index + 1 as the schedule id,
     * so the first block (index 0) goes out as id 1.
     */
    private int spinnerPosition = 0;
    /**
     * Last time picked in either picker, as a 24-hour hour and a minute, used to seed the picker
     * when the tapped field is still empty; both stay -1 until the first pick.
     */
    private int hourOfDay = -1;
    private int minute = -1;

    /**
     * Values read from the entry in onStart for display; save reads the text views instead.
     */
    private String startTime, endTime;

    /**
     * availability is the entry's JSON text; a null or blank string opens the screen in add mode.
     */
    public static SettingAvailabilityAddUpdate newInstance(String availability) {
        SettingAvailabilityAddUpdate fragment = new SettingAvailabilityAddUpdate();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_AVAILABILITY, availability);

        fragment.setArguments(bundle);
        return fragment;
    } //end public static SettingAvailabilityAddUpdate newInstance(String availability)

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    } //end protected void sendGoogleAnalyticsTracker()

    @Override
    public void setFragmentId() {
        fragmentId = 139;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    } //end public void setFragmentId()

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                } //end public void run()
            });
            return true;
        } //end if (refreshLayout != null)
        return false;
    } //end public boolean showRefreshLayout()

    @Override
    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            return true;
        } //end if (refreshLayout != null)
        return false;
    } //end public boolean dismissRefreshLayout()

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SettingsListener) context;
    } //end public void onAttach(Context context)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // Only text that FormatUtility.isValidTrim accepts is parsed, after trimming. When
                // it is blank, or parsing throws JSONException (logged), availabilityObject stays
                // null and the screen works in add mode.
                String availability = bundle.getString(KEY_AVAILABILITY, "");
                if (FormatUtility.isValidTrim(availability)) availabilityObject = new JSONObjectWrapper(availability.trim());
            } //end try
            catch (JSONException jsone) { MASCLog.print(getActivity(), jsone); }
        } //end if (bundle != null)
    } //end public void onCreate(Bundle savedInstanceState)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_availability_add_update, container, false);
    } //end public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingAvailabilityAddRefreshLayout);
        RelativeLayout saveButton = (RelativeLayout) view.findViewById(R.id.headerRightButton1);
        removeButton = (RelativeLayout) view.findViewById(R.id.headerRightButton2);
        FontAwesomeTextView saveIconView = (FontAwesomeTextView) view.findViewById(R.id.headerRightText1);
        FontAwesomeTextView removeIconView = (FontAwesomeTextView) view.findViewById(R.id.headerRightText2);
        statusSwitchButton = (SwitchButton) view.findViewById(R.id.settingAvailabilityAddSwitchButton);
        dayBlockSpinner = (Spinner) view.findViewById(R.id.settingAvailabilityAddDayBlock);
        RelativeLayout startTimeButton = (RelativeLayout) view.findViewById(R.id.settingAvailabilityAddStartTimeButton);
        startTimeView = (TextView) view.findViewById(R.id.settingAvailabilityAddStartTime);
        RelativeLayout endTimeButton = (RelativeLayout) view.findViewById(R.id.settingAvailabilityAddEndTimeButton);
        endTimeView = (TextView) view.findViewById(R.id.settingAvailabilityAddEndTime);

        try { ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.availability_string)); }
        catch (ClassCastException cce) { MASCLog.print(getActivity(), cce); }
        catch (Exception e) { MASCLog.print(getActivity(), e); }

        saveButton.setVisibility(View.VISIBLE);
        // Shown here unconditionally; onStart hides it again in add mode, where there is nothing
        // to remove.
        removeButton.setVisibility(View.VISIBLE);
        saveIconView.setText(R.string.fa_check);
        removeIconView.setText(R.string.fa_trash);
        statusSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        statusSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        statusSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);

        // The swipe gesture is enabled, but onRefresh only dismisses the spinner again.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        refreshLayout.setEnabled(true);

        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        statusSwitchButton.setOnCheckedChangeListener(this);
        dayBlockSpinner.setOnItemSelectedListener(this);
    } //end public void onViewCreated(View view, Bundle savedInstanceState)

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is built only on the first onStart of each view, so the day blocks are never
        // added twice and the on-screen values are kept when the screen returns from the background.
        if (dayBlockSpinner.getAdapter() != null) return;
        dayBlockAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        dayBlockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dayBlockAdapter.setNotifyOnChange(true);
        dayBlockSpinner.setAdapter(dayBlockAdapter);

        for (String dayBlock : Constants.SETTING_AVAILABILITY_DAY_BLOCKS) dayBlockAdapter.add(dayBlock);

        // availabilityObject is fixed once in onCreate, so this check is the split between update
        // and add mode.
        if (JSONObjectWrapper.isValid(availabilityObject)) {
            removeButton.setVisibility(View.VISIBLE);

            // A missing schedule falls back to an empty object whose description reads as empty
            // and matches no item, which leaves the first block selected.
            JSONObjectWrapper schedule = availabilityObject.get("schedule", new JSONObjectWrapper());
            if (schedule != null) {
                String description = schedule.get("description", "");
                // Matching ignores case and the loop does not break, so if two items matched the
                // last one would win. setSelection also triggers onItemSelected later, which sets
                // spinnerPosition to the same index.
                for (int index = 0; index < dayBlockAdapter.getCount(); index++) {
                    if (description.equalsIgnoreCase(dayBlockAdapter.getItem(index))) {
                        spinnerPosition = index;
                        dayBlockSpinner.setSelection(index);
                    } //end if (description.equalsIgnoreCase(dayBlockAdapter.getItem(index)))
                } //end for (int index = 0; index < dayBlockAdapter.getCount(); index++)
            } //end if (schedule != null)

            // Times are shown exactly as stored; onClick later parses this text and expects the
            // "hh:mm AM" form.
            startTime = availabilityObject.get("startTime", "");
            endTime = availabilityObject.get("endTime", "");

            startTimeView.setText(startTime);
            endTimeView.setText(endTime);

            // Sets the switch from the stored flag; it must run after the switch is found and the
            // entry parsed.
            refreshStatusSwitchButton();
        } //end if (JSONObjectWrapper.isValid(availabilityObject))
        else removeButton.setVisibility(View.GONE);
    } //end public void onStart()

    @Override
    public void onResume() {
        super.onResume();
    } //end public void onResume()

    @Override
    public void onDetach() {
        super.onDetach();
    } //end public void onDetach()

    @Override
    public void onDestroy() {
        super.onDestroy();
    } //end public void onDestroy()

    /**
     * Both branches write the same keys from the current views. Update mode changes
     * availabilityObject in place and passes it to onSettingsAvailabilitySaveUpdate; add mode
     * builds a new object for onSettingsAvailabilitySaveAdd. Times come from the text views, not
     * from hourOfDay and minute. Without a listener nothing is sent, and a JSONException is logged
     * with nothing sent.
     */
    private void save() {
        if (listener != null) {
            try {
                if (JSONObjectWrapper.isValid(availabilityObject)) {
                    // The existing schedule object is reused, so any fields besides id and
                    // description are kept; a missing one is replaced by a new object.
                    JSONObjectWrapper schedule = availabilityObject.get("schedule", new JSONObjectWrapper());

                    schedule.put("id", spinnerPosition + 1);
                    // dayBlockAdapter is created in onStart, so save depends on onStart having
                    // run.
                    schedule.put("description", dayBlockAdapter.getItem(spinnerPosition));

                    availabilityObject.put("switch", statusSwitchButton.isChecked());
                    availabilityObject.put("startTime", startTimeView.getText().toString());
                    availabilityObject.put("endTime", endTimeView.getText().toString());
                    availabilityObject.put("schedule", schedule);
                    availabilityObject.put("dndDate", null);

                    listener.onSettingsAvailabilitySaveUpdate(availabilityObject);
                } //end if (JSONObjectWrapper.isValid(availabilityObject))
                else {
                    JSONObjectWrapper schedule = new JSONObjectWrapper();
                    schedule.put("id", spinnerPosition + 1);
                    schedule.put("description", dayBlockAdapter.getItem(spinnerPosition));

                    JSONObjectWrapper jsonObject = new JSONObjectWrapper();
                    jsonObject.put("switch", statusSwitchButton.isChecked());
                    jsonObject.put("startTime", startTimeView.getText().toString());
                    jsonObject.put("endTime", endTimeView.getText().toString());
                    jsonObject.put("schedule", schedule);
                    jsonObject.put("dndDate", null);

                    listener.onSettingsAvailabilitySaveAdd(jsonObject);
                } //end else
            } //end try
            catch (JSONException jsone) { MASCLog.print(getActivity(), jsone); }
        } //end if (listener != null)
    } //end private void save()

    /**
     * Reads the stored switch flag with a default of false, and only in update mode; in add mode
     * the switch keeps its initial state.
     */
    private void refreshStatusSwitchButton() {
        if (JSONObjectWrapper.isValid(availabilityObject)) {
            boolean isSwitched = availabilityObject.get("switch", false);
            MASCLog.w(this, "refreshStatusSwitchButton isSwitched:" + isSwitched + "***");

            statusSwitchButton.setChecked(isSwitched);
        } //end if (JSONObjectWrapper.isValid(availabilityObject))
    } //end private void refreshStatusSwitchButton()

    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");
        // Nothing here can be reloaded, so the spinner is cleared as soon as the swipe starts it.
        dismissRefreshLayout();
    } //end public void onRefresh()

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before any button's action runs.
        ViewUtility.hideSoftKeyboard(getActivity());

        switch (view.getId()) {
            case R.id.settingAvailabilityAddStartTimeButton:
                String startTimeValue = startTimeView.getText().toString();
                // An empty field opens the picker at the last picked time (or -1 and -1 if none).
                // Otherwise the text is split: "07:30 PM" at ":" gives "07" and "30 PM", and the
                // second part split on spaces gives "30" and "PM". PM adds 12 unless the hour is
                // 12, and 12 AM becomes 0, so "07:30 PM" opens at 19:30 and "12:15 AM" at 0:15.
                if (FormatUtility.isValid(startTimeValue)) {
                    int hourOfDayValue = Integer.valueOf(startTimeValue.split(":")[0]);
                    int minuteValue = Integer.valueOf(startTimeValue.split(":")[1].split("[ ]+")[0]);

                    String meridiemValue = startTimeValue.split(":")[1].split("[ ]+")[1].trim();
                    if (meridiemValue.equalsIgnoreCase("PM") && (hourOfDayValue != 12)) hourOfDayValue += 12;
                    else if (meridiemValue.equalsIgnoreCase("AM") && (hourOfDayValue == 12)) hourOfDayValue = 0;

                    MASCLog.w(this, "startTimeValue:" + startTimeValue + "|hourOfDayValue:" + hourOfDayValue + "|minuteValue:" + minuteValue + "***");
                    // The button's id is passed as the control id so onTimePicked knows which
                    // field to fill.
                    TimePickerDialogFragment.show(getActivity(), this, view.getId(), hourOfDayValue, minuteValue);
                } //end if (FormatUtility.isValid(startTimeValue))
                else TimePickerDialogFragment.show(getActivity(), this, view.getId(), hourOfDay, minute);
                break;
            case R.id.settingAvailabilityAddEndTimeButton:
                String endTimeValue = endTimeView.getText().toString();
                // Same parsing and 12-to-24-hour conversion as for the start time, applied to the
                // end time text.
                if (FormatUtility.isValid(endTimeValue)) {
                    int hourOfDayValue = Integer.valueOf(endTimeValue.split(":")[0]);
                    int minuteValue = Integer.valueOf(endTimeValue.split(":")[1].split("[ ]+")[0]);

                    String meridiemValue = endTimeValue.split(":")[1].split("[ ]+")[1].trim();
                    if (meridiemValue.equalsIgnoreCase("PM") && (hourOfDayValue != 12)) hourOfDayValue += 12;
                    else if (meridiemValue.equalsIgnoreCase("AM") && (hourOfDayValue == 12)) hourOfDayValue = 0;

                    MASCLog.w(this, "endTimeValue:" + endTimeValue + "|hourOfDayValue:" + hourOfDayValue + "|minuteValue:" + minuteValue + "***");
                    TimePickerDialogFragment.show(getActivity(), this, view.getId(), hourOfDayValue, minuteValue);
                } //end if (FormatUtility.isValid(endTimeValue))
                else TimePickerDialogFragment.show(getActivity(), this, view.getId(), hourOfDay, minute);
                break;
            case R.id.headerRightButton1:
                save();
                break;
            case R.id.headerRightButton2:
                // Passes the entry as loaded, without unsaved edits; in add mode the button is
                // hidden, so this runs only for an existing entry.
                if (listener != null) listener.onSettingsAvailabilityRemove(availabilityObject);
                break;
        } //end switch(view.getId())
    } //end public void onClick(View view)

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only logs; the switch state is read when saving instead.
        MASCLog.w(this, "onCheckedChanged isChecked:" + isChecked + "***");
    } //end public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        ViewUtility.hideSoftKeyboard(getActivity());
        // Only the Go action saves, yet true is returned for every action, so each editor event
        // counts as handled.
        if (actionId == EditorInfo.IME_ACTION_GO) save();
        return true;
    } //end public boolean onEditorAction(TextView view, int actionId, KeyEvent event)

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        MASCLog.w(this, "onItemSelected spinnerPosition:" + position);
        // Keeps the selection for save; the setSelection call in onStart also arrives here.
        spinnerPosition = position;
    } //end public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)

    /**
     * With nothing selected, spinnerPosition keeps its previous value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    } //end public void onNothingSelected(AdapterView<?> adapterView)

    @Override
    public void onTimePicked(int controlId, int hourOfDay, int minute) {
        MASCLog.w(this, "onTimePicked controlId:" + controlId + "|hourOfDay:" + hourOfDay + "|minute:" + minute + "***");

        // The 24-hour values are stored before the conversion below changes the local hourOfDay,
        // so they can seed the next picker for an empty field.
        this.hourOfDay = hourOfDay;
        this.minute = minute;

        // Converts to 12-hour form: 0 becomes 12 AM, 1 to 11 stay AM, 12 stays 12 PM, and 13 to 23
        // drop 12 and become PM. For example 19:05 gives 7 PM and 0:00 gives 12 AM.
        String meridiem = "AM";
        if (hourOfDay >= 12) meridiem = "PM";
        if (hourOfDay >= 13) hourOfDay -= 12;
        if (hourOfDay == 0) {
            hourOfDay = 12;
            meridiem = "AM";
        } //end if (hourOfDay == 0)

        switch (controlId) {
            case R.id.settingAvailabilityAddStartTimeButton:
                // Both hour and minute are zero-padded to two digits, giving "07:05 PM", the form
                // onClick parses back.
                startTimeView.setText(new StringBuilder().append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay).append(":").append((minute < 10) ? "0" + minute : minute).append(" ").append(meridiem).toString());
                break;
            case R.id.settingAvailabilityAddEndTimeButton:
                endTimeView.setText(new StringBuilder().append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay).append(":").append((minute < 10) ? "0" + minute : minute).append(" ").append(meridiem).toString());
                break;
        } //end switch (controlId)
    } //end public void onTimePicked(int controlId, int hourOfDay, int minute)

    /**
     * Only time pickers are opened from this screen, so the date callback does nothing.
     */
    @Override
    public void onDatePicked(int controlId, int year, int month, int dayOfMonth) {
    } //end public void onDatePicked(int controlId, int year, int month, int dayOfMonth)
}
