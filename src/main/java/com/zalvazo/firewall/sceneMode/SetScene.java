/*
 * Edits one stored scene through a preference screen; the scene is picked by the "scene_id" intent
 * extra. onCreate binds the preferences, then reportScene loads the row from the scene content
 * provider into the member fields and copies them into the widgets and summaries. Every later
 * change goes through saveAlarm, which writes the whole field set via Scenes.setScene and shows a
 * toast with either a conflicting scene id or a success message. Time and repeat edits update the
 * fields only when that save returns -1, so the fields track what was stored. A row flagged
 * systemDefault locks its start time, end time, repeat days and on/off switch.
 */
package com.zalvazo.firewall.sceneMode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.SceneColumns;

/**
 * Acts as the change listener for the list, checkbox and text preferences, while the time pickers
 * and the repeat preference report back through their own callbacks.
 */
public class SetScene extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener {
    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them to choose the
     * start or the end time picker.
     */
    private static final int DIALOG_TIMEPICKER = 0;
    private static final int DIALOG_ENDTIMEPICKER = 1;
    /**
     * Read from the scene row; when 1, the scene's time, end time, repeat and on/off preferences
     * are locked, and the value is passed unchanged to every Scenes.setScene call.
     */
    private int systemDefault = 0;
    private CheckBoxPreference mSceneOnPref;
    private Preference mTimePref;
    private Preference mEndTimePref;
    private ListPreference mBlockPref;
    private ListPreference mSmsBlockPref;
    private CheckBoxPreference mSmsReponseSetupPref;
    private EditTextPreference mSmsReponseContentPref;
    private ListPreference mSmsResponsePeoplePref;
    private RepeatPreference mRepeatPref;
    private Context context;

    // Temporary variables to hold the time for a scene.
    private int mHour;
    /**
     * Start time plus the block and SMS settings below mirror the stored row; every save sends the
     * full set, so each field must hold the current value or a save would write a stale one back.
     */
    private int mMinutes;
    private int mBlockMode = 0;

    /**
     * End of the scene window; the start picker pulls it up to at least the start, and the end
     * picker refuses any value that is not strictly after the start.
     */
    private int mEndHour;
    private int mEndMinutes;
    private int mSmsBlockMode = 0;
    /**
     * Stored as 1 or 0, matching how reportScene reads the column and how onPreferenceChange
     * converts the checkbox's Boolean.
     */
    private int mSmsReponseSetup = 0;
    private String mSmsReponseContent = "";
    private int mSmsResponsePeople = 0;

    private MenuItem mDeleteSceneItem;
    /**
     * Row id from the intent, -1 when the extra is absent; in that case reportScene loads nothing
     * and saves pass -1 on to Scenes.setScene.
     */
    private int mId;

    // Scene week date
    private Scenes.DaysOfWeek mDaysOfWeek = new Scenes.DaysOfWeek();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Preferences must be inflated before findPreference, and each key below must exist in
        // scene_prefs with the type it is cast to, or onCreate throws.
        addPreferencesFromResource(R.xml.scene_prefs);

        mSceneOnPref = (CheckBoxPreference) findPreference("on");
        mTimePref = findPreference("time");
        mEndTimePref = findPreference("sceneendtime");
        mBlockPref = (ListPreference) findPreference("group_block_mode");
        mSmsBlockPref = (ListPreference) findPreference("scene_sms_block_mode");
        mSmsReponseSetupPref = (CheckBoxPreference) findPreference("sms_response_setup");
        mSmsReponseContentPref = (EditTextPreference) findPreference("sms_response_content_preference");
        mSmsResponsePeoplePref = (ListPreference) findPreference("sms_response_people_preference");
        mRepeatPref = (RepeatPreference) findPreference("group_repeat_week");

        mId = getIntent().getIntExtra("scene_id", -1);

        // The time preferences and the on/off checkbox get no change listener; clicks on them are
        // handled in onPreferenceTreeClick instead.
        mBlockPref.setOnPreferenceChangeListener(this);
        mSmsBlockPref.setOnPreferenceChangeListener(this);
        mSmsReponseSetupPref.setOnPreferenceChangeListener(this);
        mSmsReponseContentPref.setOnPreferenceChangeListener(this);
        mRepeatPref.setOnRepeatChangedObserver(new OnRepeatChangedObserver());
        mSmsResponsePeoplePref.setOnPreferenceChangeListener(this);

        Scenes.updateScenes(this);
        // reportScene sets systemDefault, so the notice check below has to follow it.
        reportScene(mId);
        context = this;
        if (systemDefault == 1) {
            // The OK button's listener does nothing; the dialog only tells the user this is a
            // default scene.
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.default_scene)
                    .setMessage(R.string.default_block_mode_notes)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create().show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each picker is built once with a 0:00 placeholder; onPrepareDialog puts in the real time
     * every time it is shown. Unknown ids give null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        switch (id) {
            case DIALOG_TIMEPICKER: {
                d = new TimePickerDialog(
                        this,
                        mTimeSetListener, 0, 0,
                        DateFormat.is24HourFormat(this));
                d.setTitle(getResources().getString(R.string.time));
                break;
            }
            case DIALOG_ENDTIMEPICKER: {
                d = new TimePickerDialog(
                        this,
                        mEndTimeSetListener, 0, 0,
                        DateFormat.is24HourFormat(this));
                d.setTitle(getResources().getString(R.string.time));
                break;
            }
            default:
                d = null;
                break;
        }
        return d;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TIMEPICKER: {
                TimePickerDialog timePicker = (TimePickerDialog) dialog;
                // Refreshed from the fields before every show, because the framework reuses the
                // dialog built earlier.
                timePicker.updateTime(mHour, mMinutes);
                break;
            }
            case DIALOG_ENDTIMEPICKER: {
                TimePickerDialog endTimePicker = (TimePickerDialog) dialog;
                endTimePicker.updateTime(mEndHour, mEndMinutes);
                break;
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // For a default scene, a click on any locked preference shows the notice and returns
        // false, skipping both the picker and the save below.
        if ((preference == mTimePref || preference == mEndTimePref || preference == mSceneOnPref || preference == mRepeatPref) && systemDefault == 1) {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.default_scene)
                    .setMessage(R.string.default_block_mode_notes)
                    .create().show();
            return false;
        }

        if (preference == mTimePref) {

            showDialog(DIALOG_TIMEPICKER);


        } else if (preference == mSceneOnPref) {

            // The checkbox has already toggled by the time this runs, so saveAlarm picks up the
            // new state through isChecked().
            saveAlarm();

        } else if (preference == mEndTimePref) {
            showDialog(DIALOG_ENDTIMEPICKER);

        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // List values arrive as integer strings, and parseInt throws on a non-numeric entry value.
        // A save happens only when the parsed value differs: reselecting "2" while mBlockMode is 2
        // just refreshes the summary.
        if (preference == mBlockPref) {
            String tmpo = (String) objValue;
            if (tmpo != null) {
                mBlockPref.setValue(tmpo);
                int tmpi = Integer.parseInt(tmpo);
                if (tmpi != mBlockMode) {
                    mBlockMode = tmpi;
                    saveAlarm();
                }
                // setValue ran first, so getEntry already reflects the new choice when the summary
                // is rebuilt.
                updateBlockSummary();
            }
        }
        if (preference == mSmsBlockPref) {
            String tmpo = (String) objValue;
            if (tmpo != null) {
                mSmsBlockPref.setValue(tmpo);
                int tmpi = Integer.parseInt(tmpo);
                if (tmpi != mSmsBlockMode) {
                    mSmsBlockMode = tmpi;
                    saveAlarm();
                }
                updateBlockSummary();
            }
        }
        if (preference == mSmsResponsePeoplePref) {
            String tmpo = (String) objValue;
            if (tmpo != null) {
                mSmsResponsePeoplePref.setValue(tmpo);
                int tmpi = Integer.parseInt(tmpo);
                if (tmpi != mSmsResponsePeople) {
                    mSmsResponsePeople = tmpi;
                    saveAlarm();
                }
                updateSmsResponsePeopleSummary();
            }
        }

        // The checkbox sends a Boolean, kept as 1 or 0; the title switches between the enabled and
        // disabled text only when the value actually changes, and only then is it saved.
        if (preference == mSmsReponseSetupPref) {
            Boolean tmpo = (Boolean) objValue;
            if (tmpo != null) {
                mSmsReponseSetupPref.setDefaultValue(tmpo);
                int tmpi = tmpo ? 1 : 0;
                if (tmpi != mSmsReponseSetup) {
                    mSmsReponseSetup = tmpi;
                    if (mSmsReponseSetup == 0) {
                        mSmsReponseSetupPref.setTitle(R.string.sms_response_is_disabled);
                    } else {

                        mSmsReponseSetupPref.setTitle(R.string.sms_response_is_enabled);
                    }
                    saveAlarm();
                }
            }
        }
        if (preference == mSmsReponseContentPref) {
            String tmpo = (String) objValue;
            // Null or empty text is not stored or saved, so the previous reply text stays in the
            // field; any non-empty text is saved, even if it matches the old text.
            if (tmpo != null && tmpo.length() != 0) {
                mSmsReponseContentPref.setDefaultValue(tmpo);
                mSmsReponseContent = tmpo;
                saveAlarm();
            }
        }
        // Returning true for every preference lets each one accept its new value.
        return true;
    }

    /**
     * Loads one scene by id from the provider; a negative id, or a query that returns no rows,
     * leaves every field at its initial value and the widgets as inflated.
     */
    public void reportScene(int id) {
        if (id >= 0) {
            Cursor c = getApplicationContext().getContentResolver().query(
                    ContentUris.withAppendedId(SceneColumns.CONTENT_URI, id),
                    SceneColumns.SCENE_QUERY_COLUMNS,
                    null,
                    null,
                    SceneColumns.DEFAULT_SORT_ORDER);

            if (c.getCount() > 0) {
                c.moveToFirst();

                mHour = c.getInt(SceneColumns.SCENE_HOUR_INDEX);
                mMinutes = c.getInt(SceneColumns.SCENE_MINUTES_INDEX);

                mEndHour = c.getInt(SceneColumns.SCENES_END_HOURS_INDEX);
                mEndMinutes = c.getInt(SceneColumns.SCENES_END_MINUTES_INDEX);
                int dayOfWeek = c.getInt(SceneColumns.SCENE_DAYS_OF_WEEK_INDEX);
                boolean sceneOn = c.getInt(SceneColumns.SCENE_ENABLED_INDEX) == 1;
                mBlockMode = c.getInt(SceneColumns.SCENE_BLOCK_MODE_INDEX);
                mSmsBlockMode = c.getInt(SceneColumns.SMS_BLOCK_MODE_INDEX);
                mSmsReponseSetup = c.getInt(SceneColumns.SMS_RESPONSE_SETUP_INDEX);
                mSmsReponseContent = c.getString(SceneColumns.SMS_RESPONSE_CONTENT_INDEX);
                mSmsResponsePeople = c.getInt(SceneColumns.SMS_RESPONSE_PEOPLE_INDEX);
                systemDefault = c.getInt(SceneColumns.SYSTEM_DEFAULT_INDEX);


                // Disables the same four preferences that onPreferenceTreeClick guards.
                if (systemDefault == 1) {
                    mTimePref.setEnabled(false);
                    mEndTimePref.setEnabled(false);
                    mRepeatPref.setEnabled(false);
                    mSceneOnPref.setEnabled(false);
                }
                mSmsReponseSetupPref.setChecked(mSmsReponseSetup == 1);
                mSmsReponseContentPref.setText(mSmsReponseContent);
                mSceneOnPref.setChecked(sceneOn);
                // Loads the stored day value into the existing mDaysOfWeek object instead of
                // replacing the reference, so the repeat observer's getDaysOfWeek keeps returning
                // it.
                mDaysOfWeek.set(new Scenes.DaysOfWeek(dayOfWeek));
                mBlockPref.setValue(String.valueOf(mBlockMode));
                mSmsBlockPref.setValue(String.valueOf(mSmsBlockMode));
                mSmsResponsePeoplePref.setValue(String.valueOf(mSmsResponsePeople));
                if (mSmsReponseSetup == 0) {
                    mSmsReponseSetupPref.setTitle(R.string.sms_response_is_disabled);
                } else {

                    mSmsReponseSetupPref.setTitle(R.string.sms_response_is_enabled);
                }

                // Summaries are rebuilt last, after every field and list value has been set.
                updateBlockSummary();
                updateSmsResponsePeopleSummary();
                updateTime();
                updateEndTime();
                updateRepeat();
            }
            c.close();
        }
    }

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker v, int hourOfDay, int minute) {

                    // A pick equal to the current start is ignored. Before saving, the end is
                    // raised to the new start when it would fall earlier: with end 08:00, a new
                    // start of 09:30 saves end 09:30, while an end of 10:00 is kept. The fields
                    // change only if the save returns -1; otherwise the old times stay.
                    if (hourOfDay != mHour || mMinutes != minute) {

                        int endHour = mEndHour;
                        int endMinute = mEndMinutes;
                        if (mEndHour < hourOfDay || (mEndHour == hourOfDay && mEndMinutes < minute)) {
                            endHour = hourOfDay;
                            endMinute = minute;
                        }


                        if ((saveAlarm(context, mId, mSceneOnPref.isChecked(), hourOfDay, minute, endHour, endMinute, mDaysOfWeek, mBlockMode, 0, mSmsBlockMode, mSmsReponseSetup, mSmsReponseContent, mSmsResponsePeople) == -1)) {
                            mHour = hourOfDay;
                            mMinutes = minute;
                            // Repeats the adjustment above on the fields themselves, comparing
                            // against the new start, so the stored end matches the one just saved.
                            if (mEndHour < mHour || (mEndHour == mHour && mEndMinutes < minute)) {
                                mEndHour = hourOfDay;
                                mEndMinutes = minute;
                            }
                            updateTime();
                            updateEndTime();
                        }
                    }
                }
            };


    private TimePickerDialog.OnTimeSetListener mEndTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker v, int hourOfDay, int minute) {

                    // Rejects an end that is not strictly after the start. With a start of 09:30,
                    // picking 09:30 or 09:00 shows the toast and keeps the stored end without
                    // saving.
                    if (hourOfDay < mHour || (hourOfDay == mHour && minute <= mMinutes)) {
                        Toast.makeText(context, "Ended time must be later than trigger time of the scene", Toast.LENGTH_LONG).show();
                        updateEndTime();
                        return;
                    }
                    // Only a changed end is saved; on a conflict the field keeps the previous end,
                    // and the summary is refreshed either way.
                    if (hourOfDay != mEndHour || mEndMinutes != minute) {
                        if ((saveAlarm(context, mId, mSceneOnPref.isChecked(), mHour, mMinutes, hourOfDay, minute, mDaysOfWeek, mBlockMode, 0, mSmsBlockMode, mSmsReponseSetup, mSmsReponseContent, mSmsResponsePeople) == -1)) {
                            mEndHour = hourOfDay;
                            mEndMinutes = minute;
                        }

                    }
                    updateEndTime();
                }
            };


    private void updateEndTime() {
        // Zero-pads both parts, so hour 7 and minute 5 display as 07:05.
        mEndTimePref.setSummary(
                String.format("%02d:%02d", mEndHour, mEndMinutes));
    }

    private void updateTime() {
        mTimePref.setSummary(
                String.format("%02d:%02d", mHour, mMinutes));
    }


    private void updateBlockSummary() {
        // getEntry gives the label for the selected value; each list must hold a value that
        // matches one of its entries, or getEntry returns null and toString throws.
        mBlockPref.setSummary(mBlockPref.getEntry().toString());
        mSmsBlockPref.setSummary(mSmsBlockPref.getEntry().toString());
    }

    private void updateSmsResponsePeopleSummary() {
        mSmsResponsePeoplePref.setSummary(mSmsResponsePeoplePref.getEntry().toString());

    }


    private void updateRepeat() {
        mRepeatPref.setSummary(mDaysOfWeek.toString(SetScene.this, true));
    }

    /**
     * Saves the current fields with hangupMode 0, as every save in this class does. The returned
     * conflict id is not used here, unlike in the time and repeat callers, which update their
     * fields only on -1.
     */
    private void saveAlarm() {
        saveAlarm(this, this.mId, mSceneOnPref.isChecked(),
                mHour, mMinutes, mEndHour, mEndMinutes, mDaysOfWeek, mBlockMode, 0, mSmsBlockMode, mSmsReponseSetup, mSmsReponseContent, mSmsResponsePeople);
    }

    public int saveAlarm(Context context, int id, boolean enabled, int hour, int minutes,
                         int endHour, int endMinutes, Scenes.DaysOfWeek daysOfWeek, int groupBlockMode,
                         int hangupMode, int smsBlockMode, int smsResponseSetup, String smsResponseContent, int smsResponsePeople) {

        // The code treats -1 from Scenes.setScene as saved and any other value as the id of a
        // conflicting scene, which the toast names, for example "conflicted with scene 3".
        int tempId = Scenes.setScene(context, id, enabled, hour,
                minutes, endHour, endMinutes, daysOfWeek, groupBlockMode, hangupMode, systemDefault, smsBlockMode, smsResponseSetup, smsResponseContent, smsResponsePeople);

        if (tempId != -1) {
            Toast.makeText(context, "This scene is conflicted with scene " + String.valueOf(tempId), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Scene data was saved successfully", Toast.LENGTH_LONG).show();
        }
        return tempId;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 0 is never compared; onOptionsItemSelected matches the item by reference.
        mDeleteSceneItem = menu.add(0, 0, 0, R.string.delete_scene);
        mDeleteSceneItem.setIcon(android.R.drawable.ic_menu_delete);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item == mDeleteSceneItem) {
            // Deletes the scene by mId and closes the screen right away; the call is made even
            // when mId is -1.
            Scenes.deleteScene(this, mId);
            finish();
            handled = true;
        }

        return handled;
    }

    private class OnRepeatChangedObserver implements RepeatPreference.OnRepeatChangedObserver {
        public void onRepeatChanged(Scenes.DaysOfWeek week) {
            // An unchanged week skips the save. Otherwise the new week is saved, and mDaysOfWeek
            // and the summary are updated only when no conflict is reported, so after a conflict
            // the summary still shows the old days.
            if (mDaysOfWeek.equals(week)) {
                return;
            }
            if (saveAlarm(context, mId, mSceneOnPref.isChecked(),
                    mHour, mMinutes, mEndHour, mEndMinutes, week, mBlockMode, 0, mSmsBlockMode, mSmsReponseSetup, mSmsReponseContent, mSmsResponsePeople) == -1) {
                mDaysOfWeek.set(week);
                updateRepeat();
            }
        }

        /**
         * Returns the field itself rather than a copy, holding the days as last loaded or saved.
         */
        public Scenes.DaysOfWeek getDaysOfWeek() {
            return mDaysOfWeek;
        }
    }
}
