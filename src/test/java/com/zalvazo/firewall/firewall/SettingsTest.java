/*
 * Drives the firewall preference screen. open builds the screen. tap finds a preference's row and
 * clicks it through the list. type, typed and summary fill or read the fields and summaries of the
 * showing dialog and screen. Tests check what each preference stores through Parameter or the
 * default shared preferences, the title or summary it then shows, which services start or stop,
 * and which screens are launched. The settings field holds the screen last opened, and the helpers
 * act on it.
 */
package com.zalvazo.firewall.firewall;

import static com.zalvazo.firewall.TestSupport.clickButton;
import static com.zalvazo.firewall.TestSupport.clickOk;
import static com.zalvazo.firewall.TestSupport.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvazo.firewall.AboutDialog;
import com.zalvazo.firewall.R;
import com.zalvazo.firewall.SubmitComments;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.incomingCallService.MonitorCallStateService;
import com.zalvazo.firewall.provider.Parameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private FirewallSettings settings;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private FirewallSettings open() {
		settings = Robolectric.buildActivity(FirewallSettings.class).setup().get();
		// Idle lets posted work finish before the preferences are read.
		TestSupport.idle();
		return settings;
	}

	/** Taps the preference's row in the settings list, as the framework delivers a tap. */
	private Preference tap(String key) {
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		// The row is matched by identity against the adapter item, so the preference found by key
		// must be the very object the list shows.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				// Clicking through the list rather than the preference runs the list's item
				// listener, as a real tap does.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				TestSupport.idle();
				return preference;
			}
		}
		// A key that is missing from the screen, or shown under another object, ends the test
		// here.
		throw new AssertionError("no row for " + key);
	}

	private void type(int id, String text) {
		// Both field helpers act on the dialog currently showing, so the id must belong to a field
		// inside it.
		EditText field = (EditText) dialog().findViewById(id);
		field.setText(text);
	}

	private String typed(int id) {
		return ((EditText) dialog().findViewById(id)).getText().toString();
	}

	private String summary(String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	@Test
	public void fromHomeLogAndNotificationTogglesStoreFlags() throws Exception {
		// Opens the screen through cell 3 of the home grid rather than building the activity
		// directly.
		settings = TestSupport.openCell(3, FirewallSettings.class);
		CheckBoxPreference log = (CheckBoxPreference) settings.findPreference("blocking_record_enable");
		// Logging starts enabled on a fresh store.
		assertTrue(log.isChecked());
		tap("blocking_record_enable");
		// Parameter stores these flags as the strings "0" and "1".
		assertEquals("0", Parameter.getBlockingLog(settings));
		assertEquals(settings.getString(R.string.blocking_record_disabled), log.getTitle().toString());
		tap("notification_checkbox_preference");
		assertEquals("1", Parameter.getaFirewallNotification(settings));
		assertEquals(settings.getString(R.string.notification_enbled),
				settings.findPreference("notification_checkbox_preference").getTitle().toString());

		TestSupport.reset(); // read back from the store by a new screen
		log = (CheckBoxPreference) open().findPreference("blocking_record_enable");
		// The unchecked state and the disabled title both follow the stored "0" on the newly built
		// screen.
		assertFalse(log.isChecked());
		assertEquals(settings.getString(R.string.blocking_record_disabled), log.getTitle().toString());
		assertEquals(settings.getString(R.string.notification_enbled),
				settings.findPreference("notification_checkbox_preference").getTitle().toString());
		tap("blocking_record_enable");
		assertEquals("1", Parameter.getBlockingLog(settings));
		assertEquals(settings.getString(R.string.blocking_record), log.getTitle().toString());
		tap("notification_checkbox_preference");
		assertEquals("0", Parameter.getaFirewallNotification(settings));
		// Turning notification off again is checked through the summary text.
		assertEquals(settings.getString(R.string.notification_disabled_summary),
				summary("notification_checkbox_preference"));
	}

	@Test
	public void prefixAndKeywordDialogsStoreAndShowValues() {
		open();
		assertEquals(settings.getString(R.string.still_not_setup_wildcard), summary("wildcards_setup"));
		tap("wildcards_setup");
		// The two prefixes are joined by '#' and stored exactly as typed.
		type(R.id.edit_wildcard_prefix, "0086#0090");
		clickOk();
		assertEquals("0086#0090", Parameter.getWildcardPrefix(settings));
		assertEquals("0086#0090", summary("wildcards_setup"));
		tap("wildcards_setup");
		assertEquals("0086#0090", typed(R.id.edit_wildcard_prefix));
		// An empty prefix clears the stored value and brings back the not-set summary.
		type(R.id.edit_wildcard_prefix, "");
		clickOk();
		assertEquals("", Parameter.getWildcardPrefix(settings));
		assertEquals(settings.getString(R.string.still_not_setup_wildcard), summary("wildcards_setup"));

		tap("set_sms_block_keywords");
		type(R.id.edit_sms_block_keywords, "Loan#CASH");
		clickOk();
		// Keywords are stored in lower case, so "Loan#CASH" becomes "loan#cash".
		assertEquals("loan#cash", Parameter.getSmsBlockKeywords(settings));
		assertEquals("loan#cash", summary("set_sms_block_keywords"));
		tap("set_sms_block_keywords");
		type(R.id.edit_sms_block_keywords, "Other");
		// The negative button discards the edit and leaves the stored keywords unchanged.
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("loan#cash", Parameter.getSmsBlockKeywords(settings));
	}

	@Test
	public void passwordIsSetKeptOnEmptyAndCleared() {
		open();
		tap("firewall_password");
		type(R.id.firewall_password, "1234");
		clickOk();
		assertEquals("1234", Parameter.getFirewallPassword(settings));
		assertEquals(settings.getString(R.string.firewall_password_enabled), summary("firewall_password"));
		tap("firewall_password");
		// An empty entry confirmed with OK keeps the existing password.
		type(R.id.firewall_password, "");
		clickOk();
		assertEquals("1234", Parameter.getFirewallPassword(settings));
		tap("firewall_password");
		// Reopening the dialog shows the stored password in the field.
		assertEquals("1234", typed(R.id.firewall_password));
		// On this dialog the negative button clears the password, and the summary switches to
		// disabled.
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", Parameter.getFirewallPassword(settings));
		assertEquals(settings.getString(R.string.firewall_password_disabled), summary("firewall_password"));
	}

	@Test
	public void firewallSwitchStopsAndStartsBothServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		open();
		tap("afirewall_setup");
		// The default passed is true, so reading false proves the switch wrote its key.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("afirewall_setup", true));
		// Stops arrive in order, the call monitor first and then the SMS service, and turning the
		// switch off starts nothing.
		assertEquals(MonitorCallStateService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(SmsFireWallService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertNull(app.getNextStartedService());
		tap("afirewall_setup");
		// Turning the switch back on starts the same two services in the same order, with no
		// further stop.
		assertEquals(MonitorCallStateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(SmsFireWallService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertNull(app.getNextStoppedService());
	}

	@Test
	public void commentsAndAboutOpenTheirScreens() {
		open();
		tap("comments");
		assertStarted(settings, SubmitComments.class);
		tap("about");
		assertStarted(settings, AboutDialog.class);
	}

	/** Going back to Off from a saved hang-up mode dials, which needs zalvazo-jni (not here). */
	@Test
	public void choosingOffAfterSavedHangupModeDials() {
		Application app = RuntimeEnvironment.getApplication();
		// The subscriber id and the saved hang-up mode "2" are both set before open builds the
		// screen.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("hangup_mode", "2").commit();
		open();
		tap("hangup_mode");
		// The error is expected from choosing index 0, the Off entry, in the hang-up mode dialog.
		assertThrows(UnsatisfiedLinkError.class, () -> TestSupport.clickItem(0));
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		// Takes the next activity started from that screen, so repeated calls check launches in
		// order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}
}
