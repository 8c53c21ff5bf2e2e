/*
 * Builds the firewall's preference screen: onCreate reads each stored value through Parameter to
 * set check states, titles and summaries, and onPreferenceTreeClick reacts to taps. The wildcard
 * prefix, SMS keywords and password are edited in inflated AlertDialogs whose buttons write
 * through Parameter and then re-read it to refresh the summary. The firewall toggle either starts
 * the services via AutoStart or unregisters and stops both the call-state and SMS services. A
 * change in the hangup list goes through onPreferenceChange, which dials a code built from a
 * string-array entry followed by the native getZalvazo() value.
 */
package com.zalvazo.firewall.firewall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zalvazo.firewall.AboutDialog;
import com.zalvazo.firewall.R;
import com.zalvazo.firewall.SubmitComments;
import com.zalvazo.firewall.autoStart.AutoStart;
import com.zalvazo.firewall.incomingCallService.MonitorCallStateService;
import com.zalvazo.firewall.provider.Parameter;
import com.zalvazo.firewall.utils.CountryCode;

/**
 * Settings screen of the firewall.
 */
public class FirewallSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Matched in onActivityResult, where a result carrying this request code refreshes the scene
	 * summary.
	 */
	static final int SET_SCENE = 1; // request code for the scene setup
	private Preference mAbout;
	private CheckBoxPreference mNotificationPreference;
	private CheckBoxPreference mFirewallEnable;
	private Preference mWildcardsSetup;
	private Preference mSmsBlockKeywordsSetup;
	private Preference mComments;
	private CheckBoxPreference mBlockingEnable;
	private Preference mFirewallPasswordSetup;
	private ListPreference mHangupPref;
	/**
	 * Index of the last hangup mode sent to CallForward. onPreferenceChange dials only when the
	 * new index differs from this one, so choosing the same entry again does not redial. onCreate
	 * restores it from the saved mode.
	 */
	private int mHangupMode = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must run before any findPreference call, because every key looked up below is defined in
		// this XML.
		addPreferencesFromResource(R.xml.firewall_settings);

		mNotificationPreference = (CheckBoxPreference) findPreference("notification_checkbox_preference");
		mComments = findPreference("comments");
		mAbout = findPreference("about");

		// Call Blocking Preference
		updateSceneSummary();
		mBlockingEnable = (CheckBoxPreference) findPreference("blocking_record_enable");
		// The blocking log is stored as the string "1" when on. Any other stored value, including
		// an empty one, shows as unchecked with the disabled title.
		mBlockingEnable.setChecked("1".equals(Parameter.getBlockingLog(this)));
		if ("1".equals(Parameter.getBlockingLog(this)))
			mBlockingEnable.setTitle(R.string.blocking_record);
		else
			mBlockingEnable.setTitle(R.string.blocking_record_disabled);

		// aFirewall Enable Preference
		mFirewallEnable = (CheckBoxPreference) findPreference("afirewall_setup");
		// wildcards setup preference
		mWildcardsSetup = findPreference("wildcards_setup");

		mHangupPref = (ListPreference) findPreference("hangup_mode");
		mHangupPref.setOnPreferenceChangeListener(this);
		mHangupPref.getView(this.getCurrentFocus(), this.getListView()).setVisibility(View.GONE);
		// restore the saved hangup mode
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The saved mode is a string index that defaults to "0". Integer.valueOf throws
		// NumberFormatException on a non-numeric value, and setValueIndex expects an index inside
		// the list's entry values.
		String mModeString = sp.getString("hangup_mode", "0");
		mHangupPref.setValueIndex(Integer.valueOf(mModeString));
		mHangupMode = Integer.valueOf(mModeString);

		// hangup modes are only available for country code 460
		if (!"460".equals(CountryCode.getMyCountryCode(this))) {
			// Outside that country code the list is forced to its first entry and greyed out, so
			// the title set below always shows entry 0 whatever was saved.
			mHangupPref.setValueIndex(0);
			mHangupPref.setSelectable(false);
			mHangupPref.setEnabled(false);
		}
		// The chosen entry's text goes into the title, not the summary; see updateHangupSummary.
		updateHangupSummary();

		if ("1".equals(Parameter.getaFirewallNotification(this))) {
			mNotificationPreference.setTitle(this.getResources().getString(R.string.notification_enbled));
			mNotificationPreference.setSummary(this.getResources().getString(R.string.notification_enabled_summary));
		} else {
			mNotificationPreference.setTitle(this.getResources().getString(R.string.notification_disabled));
			mNotificationPreference.setSummary(this.getResources().getString(R.string.notification_disabled_summary));
		}

		// short message blocking keywords setup
		mSmsBlockKeywordsSetup = findPreference("set_sms_block_keywords");

		// firewall password setup preference
		mFirewallPasswordSetup = findPreference("firewall_password");
		// An empty stored password means protection is off, and any non-empty string counts as
		// enabled.
		if (Parameter.getFirewallPassword(this).length() == 0)
			mFirewallPasswordSetup.setSummary(R.string.firewall_password_disabled);
		else
			mFirewallPasswordSetup.setSummary(R.string.firewall_password_enabled);

		// An empty keyword string and an empty prefix both fall back to a "not set up" text.
		// Otherwise the raw stored text becomes the summary.
		String smsKeywords = Parameter.getSmsBlockKeywords(this);
		if (smsKeywords.length() == 0)
			mSmsBlockKeywordsSetup.setSummary(R.string.still_not_setup_keywords);
		else
			mSmsBlockKeywordsSetup.setSummary(smsKeywords);

		String wildcardPrefix = Parameter.getWildcardPrefix(this);
		if (wildcardPrefix.length() == 0)
			mWildcardsSetup.setSummary(R.string.still_not_setup_wildcard);
		else
			mWildcardsSetup.setSummary(wildcardPrefix);
	}

	/**
	 * Matches the clicked preference by identity against the cached fields. A preference equals at
	 * most one field, so only one branch runs. Every path returns false, leaving the click
	 * unconsumed.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		/* wildcards setup preference */
		if (preference == mWildcardsSetup) {
			LayoutInflater factory = LayoutInflater.from(this);
			// A null parent is used because the builder's setView attaches the view to the dialog
			// itself.
			final View textEntryView = factory.inflate(R.layout.input_wildcard_prefix, null);
			final EditText wildcardView = (EditText) textEntryView.findViewById(R.id.edit_wildcard_prefix);
			// An existing prefix is prefilled for editing. When none is stored only a hint shows,
			// so pressing OK without typing stores an empty string.
			if (Parameter.getWildcardPrefix(this).length() == 0)
				wildcardView.setHint(R.string.still_not_setup_wildcard);
			else
				wildcardView.setText(Parameter.getWildcardPrefix(this));

			// Captured for the anonymous listener, where this would refer to the listener rather
			// than the activity.
			final Context settings = this;
			new AlertDialog.Builder(this).setTitle(R.string.wildcard_prefix)
					.setView(textEntryView).setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String wildcardPrefix = wildcardView.getText().toString();
									if (wildcardPrefix != null) {
										Parameter
												.setWildcardPrefix(settings, wildcardView.getText().toString());
										// The summary is re-read from Parameter after the write,
										// so it shows what was actually stored. Clearing the field
										// brings back the "not set up" text.
										if (Parameter.getWildcardPrefix(settings).length() == 0)
											mWildcardsSetup.setSummary(R.string.still_not_setup_wildcard);
										else
											mWildcardsSetup.setSummary(Parameter.getWildcardPrefix(settings));
									}
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								// Cancel only dismisses the dialog and writes nothing.
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create().show();
		}

		// start or stop the firewall services
		if (preference == mFirewallEnable) {
			// isChecked() already holds the state after this tap, because a CheckBoxPreference
			// toggles before the activity's tree-click callback runs.
			if (mFirewallEnable.isChecked()) {
				AutoStart.StartFirewall(this);
			} else {
				// Each service has its listener or observer removed first and is then stopped with
				// stopService.
				MonitorCallStateService.unregisterPhoneState(this);
				Intent callStateIntent = new Intent(this, MonitorCallStateService.class);
				stopService(callStateIntent);

				SmsFireWallService.unregisterReceiver(this);
				Intent smsIntent = new Intent(this, SmsFireWallService.class);
				stopService(smsIntent);
			}
		}

		// blocking log
		if (preference == mBlockingEnable) {
			if (mBlockingEnable.isChecked()) {
				// The flag is stored as "1" or "0", and the title is then recomputed from the
				// stored value, the same test used in onCreate.
				Parameter.setBlockingLog(this, "1");
			} else {
				Parameter.setBlockingLog(this, "0");
			}

			if ("1".equals(Parameter.getBlockingLog(this)))
				mBlockingEnable.setTitle(R.string.blocking_record);
			else
				mBlockingEnable.setTitle(R.string.blocking_record_disabled);
		}

		// notifications
		if (preference == mNotificationPreference) {
			if (mNotificationPreference.isChecked()) {
				mNotificationPreference.setTitle(this.getResources().getString(R.string.notification_enbled));
				mNotificationPreference.setSummary(this.getResources().getString(R.string.notification_enabled_summary));
				// SmsFireWallService's handler reads this flag and posts its notification only
				// while it is "1".
				Parameter.setaFirewallNotification(this, "1");
			} else {
				mNotificationPreference.setTitle(this.getResources().getString(R.string.notification_disabled));
				mNotificationPreference.setSummary(this.getResources().getString(R.string.notification_disabled_summary));
				Parameter.setaFirewallNotification(this, "0");
				// Turning notifications off also clears any notification the call and SMS services
				// have already posted.
				MonitorCallStateService.cancelNotification(this);
				SmsFireWallService.cancelNotification(this);
			}
		}

		if (preference == mComments) {
			Intent intent = new Intent(this, SubmitComments.class);
			startActivity(intent);
		}

		if (preference == mAbout) {
			Intent intent = new Intent(this, AboutDialog.class);
			startActivity(intent);
		}

		// firewall password setup
		if (preference == mFirewallPasswordSetup) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.input_firewall_password, null);
			final EditText passwordEditView = (EditText) textEntryView.findViewById(R.id.firewall_password);
			if (Parameter.getFirewallPassword(this).length() == 0)
				passwordEditView.setHint(R.string.firewall_password_disabled);
			else
				passwordEditView.setText(Parameter.getFirewallPassword(this));

			final Context settings = this;
			// The positive button stores the typed password only if it is non-empty, so OK on an
			// empty field keeps the old password. The negative button always stores an empty
			// string, which turns protection off.
			new AlertDialog.Builder(this).setTitle(R.string.input_firewall_password)
					.setView(textEntryView).setPositiveButton(R.string.enable_password,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String password = passwordEditView.getText().toString();
									if (password.length() > 0) {
										Parameter.setFirewallPassword(settings, passwordEditView.getText()
												.toString());
										mFirewallPasswordSetup.setSummary(R.string.firewall_password_enabled);
									}
								}
							}).setNegativeButton(R.string.disable_password,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Parameter.setFirewallPassword(settings, "");
									mFirewallPasswordSetup.setSummary(R.string.firewall_password_disabled);

								}
							}).create().show();
		}

		if (preference == mSmsBlockKeywordsSetup) {
			// Settings for alertdialog
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.input_sms_block_keywords, null);
			final EditText editSmsKeywordsView = (EditText) textEntryView.findViewById(R.id.edit_sms_block_keywords);
			// Same prefill pattern as the wildcard dialog: a hint appears when nothing is stored,
			// and the current text otherwise.
			if (Parameter.getSmsBlockKeywords(this).length() == 0)
				editSmsKeywordsView.setHint(R.string.still_not_setup_keywords);
			else
				editSmsKeywordsView.setText(Parameter.getSmsBlockKeywords(FirewallSettings.this));

			final Context settings = this;
			new AlertDialog.Builder(this).setTitle(R.string.input_keywords).setView(textEntryView).setPositiveButton(
					R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String inputKeywords = editSmsKeywordsView.getText().toString();
							if (inputKeywords != null) {
								// Keywords are lower-cased before storing, so the summary read
								// back afterwards shows the lower-cased form; for example "Loan"
								// is saved and shown as "loan".
								Parameter.setSmsBlockKeywords(settings, editSmsKeywordsView.getText()
										.toString().toLowerCase());
								if (Parameter.getSmsBlockKeywords(settings).length() == 0)
									mSmsBlockKeywordsSetup.setSummary(R.string.still_not_setup_keywords);
								else
									mSmsBlockKeywordsSetup.setSummary(Parameter.getSmsBlockKeywords(settings));
							}
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create().show();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only SET_SCENE is handled. resultCode and data are ignored, so the summary refreshes
		// even when the started activity was cancelled.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case SET_SCENE:
				updateSceneSummary();
				break;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object objValue) {
		if (preference == mHangupPref) {
			String hstr = (String) objValue;
			if (hstr != null) {
				// setValue also persists the new value. Returning true below accepts the change
				// for every preference.
				mHangupPref.setValue(hstr);
				// parseInt throws on a non-numeric value. The value is used as an index into
				// number_list_hangup_mode_preference; for example "2" dials element 2 of that
				// array.
				int h = Integer.parseInt(hstr);
				if (h != mHangupMode) {
					mHangupMode = h;
					CallForward(mHangupMode);
				}
				updateHangupSummary();
			}
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void updateHangupSummary() {
		// getEntry() gives the display text for the current value. It returns null when the value
		// matches no entry, and toString() would then throw.
		mHangupPref.setTitle(mHangupPref.getEntry().toString());
	}

	private void updateSceneSummary() {
		// The returned description is discarded, so no preference changes here.
		BlockCall.getBlockModeDesc(this);
	}

	// dials the forwarding code of the chosen hangup mode
	private void CallForward(int hangupmode) {
		// Binds getZalvazo() before its use below. A repeated load of an already-loaded library
		// does nothing further.
		System.loadLibrary("zalvazo-jni");
		String hangupModeArray[] = this.getResources().getStringArray(R.array.number_list_hangup_mode_preference);
		// An index outside the array dials nothing; for example mode 5 with a three-element array
		// is ignored.
		if (hangupmode >= 0 && hangupmode < hangupModeArray.length) {
			// ACTION_CALL places the call directly instead of opening the dialer, which requires
			// the CALL_PHONE permission.
			Intent mCallForward = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hangupModeArray[hangupmode]
					+ this.getZalvazo()));
			this.startActivity(mCallForward);
		}
	}

	/**
	 * Implemented in the zalvazo-jni library loaded by CallForward. Calling it before that load
	 * throws UnsatisfiedLinkError.
	 */
	public native String getZalvazo();

}
