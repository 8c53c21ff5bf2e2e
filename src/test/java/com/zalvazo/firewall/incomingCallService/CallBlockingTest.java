/*
 * Tests how the firewall decides on incoming calls and messages. startFirewall runs the app's own
 * start-up and creates the call monitor service. call and sms ask BlockCall.isAllowCall on channel
 * 1 or 2. Each test sets a list entry, block mode, wildcard prefix or keywords before asking. The
 * first test instead drives the telephony shadow through ringing and idle states and counts
 * hang-ups with CountingTelecomManager. Waits on background work poll with short sleeps and fail
 * by assertion once their bound is spent.
 */
package com.zalvazo.firewall.incomingCallService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.Contacts;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.autoStart.AutoStart;
import com.zalvazo.firewall.firewall.BlockCall;
import com.zalvazo.firewall.firewall.BlockType;
import com.zalvazo.firewall.provider.BlackListColumns;
import com.zalvazo.firewall.provider.CallBlockColumns;
import com.zalvazo.firewall.provider.ContactCache;
import com.zalvazo.firewall.provider.Parameter;
import com.zalvazo.firewall.provider.WhiteListColumns;

import host.HostProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Counts the calls the app ends, which Robolectric's own shadow does not record. */
	@Implements(TelecomManager.class)
	public static class CountingTelecomManager extends ShadowTelecomManager {
		/**
		 * Counts each endCall the shadow receives while a test runs.
		 */
		static int endCalls;

		@Implementation
		@Override
		public boolean endCall() {
			endCalls++;
			return true;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The counter is static and outlives each test, so it is zeroed here before any call can
		// be ended.
		CountingTelecomManager.endCalls = 0;
		// a Chinese SIM (country code 86), set before anything reads CountryCode
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
	}

	private static boolean call(String number) {
		// Channel 1 with no body is the call path, while sms passes channel 2 with its body. Both
		// use MonitorCallStateService.context, and each test that calls them creates the service
		// first.
		return BlockCall.isAllowCall(number, 1, null, MonitorCallStateService.context);
	}

	private static boolean sms(String number, String body) {
		return BlockCall.isAllowCall(number, 2, body, MonitorCallStateService.context);
	}

	/** The firewall as the app starts it, with the call monitor the host creates. */
	private void startFirewall() {
		AutoStart.StartFirewall(app);
		Robolectric.buildService(MonitorCallStateService.class).create();
	}

	@Test
	@Config(shadows = CountingTelecomManager.class)
	public void ringingBlackListedCallIsSilencedAndEnded() throws Exception {
		TestSupport.home();
		// Only the monitor service is created here; the firewall start-up is not run.
		Robolectric.buildService(MonitorCallStateService.class).create();
		BlackListColumns.addBlackList(app, "13800000001", new BlockType(BlockType.BLOCKTYPE_CALL));
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		TelephonyManager phone = app.getSystemService(TelephonyManager.class);

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000002");
		// An unlisted number rings on, with the ringer untouched and no call ended.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(0, CountingTelecomManager.endCalls);

		// Each ring is preceded by an idle state, as between real calls.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		// The listed caller is silenced and ended exactly once.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(1, CountingTelecomManager.endCalls);

		// two calls without a number in reject-all mode: each is ended and, later, recorded
		BlockCall.setBlockMode(app, 3);
		for (int i = 0; i < 2; i++) {
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		}
		// One call ended earlier plus the two in reject-all mode makes 3.
		assertEquals(3, CountingTelecomManager.endCalls);
		int recorded = 0;
		// Polls up to 1000 rounds of 10 ms, about ten seconds, until two records are stored,
		// running queued work each round.
		for (int i = 0; i < 1000 && recorded < 2; i++) {
			Thread.sleep(10); // each record is written five seconds on, from a thread of its own
			TestSupport.idle();
			Cursor records = CallBlockColumns.Query(app);
			recorded = records.getCount();
			records.close();
		}
		assertEquals(2, recorded);
	}

	@Test
	public void blackListBlocksOnlyTheChannelsOfItsType() {
		startFirewall();
		BlackListColumns.addBlackList(app, "13800000001", new BlockType(BlockType.BLOCKTYPE_SMS));
		BlackListColumns.addBlackList(app, "13800000002", new BlockType(BlockType.BLOCKTYPE_CALL_SMS));
		// An SMS-only entry lets calls through but blocks messages from the same number; the
		// call-and-SMS entry blocks both, and an unlisted number passes both.
		assertTrue(call("13800000001"));
		assertFalse(sms("13800000001", "hi"));
		assertFalse(call("13800000002"));
		assertFalse(sms("13800000002", "hi"));
		assertTrue(call("13900000003"));
		assertTrue(sms("13900000003", "hi"));
	}

	@Test
	public void listAndContactModes() throws Exception {
		HostProvider.register();
		ContentValues contact = new ContentValues();
		contact.put("name", "Alice");
		// The contact's number carries dashes, while the calls below give it bare or with +86.
		contact.put("number", "138-0000-0005");
		app.getContentResolver().insert(Contacts.People.CONTENT_URI, contact);
		startFirewall();
		WhiteListColumns.addWhiteList(app, "13800000004", new BlockType(BlockType.BLOCKTYPE_CALL_SMS));
		// Waits up to 500 rounds of 10 ms for the contact map to fill.
		for (int i = 0; i < 500 && ContactCache.mContactMap.isEmpty(); i++) {
			Thread.sleep(10); // the contact cache fills on a thread of its own
		}

		BlockCall.setBlockMode(app, 6); // white list only
		assertTrue(call("13800000004"));
		// The contact is refused in this mode because it is not on the white list.
		assertFalse(call("13800000005"));
		BlockCall.setBlockMode(app, 2); // contacts only
		assertTrue(call("+8613800000005"));
		// In contact mode the white-listed number is refused because it is not a contact, so each
		// mode replaces the other rather than adding to it.
		assertFalse(call("13800000004"));
	}

	@Test
	public void rejectAllAndBlockUnknown() {
		startFirewall();
		WhiteListColumns.addWhiteList(app, "13800000004", new BlockType(BlockType.BLOCKTYPE_CALL_SMS));
		BlockCall.setBlockMode(app, 3); // reject all
		// Reject-all refuses even a white-listed number.
		assertFalse(call("13800000004"));
		assertFalse(call(""));
		BlockCall.setBlockMode(app, 5); // block unknown numbers
		// Empty, blank and null numbers are all refused as unknown, while a white-listed number is
		// still allowed.
		assertFalse(call(""));
		assertFalse(call(" "));
		assertFalse(call(null));
		assertTrue(call("13800000004"));
	}

	@Test
	public void wildcardPrefixBlocksOwnCountryFormsOnly() {
		startFirewall();
		// '#' separates the two prefixes, 138 and 0755.
		Parameter.setWildcardPrefix(app, "138#0755");
		assertFalse(call("13812345678"));
		// The test expects the +86, 0086 and bare 86 forms to be blocked just like the plain
		// number.
		assertFalse(call("+8613812345678"));
		assertFalse(call("008613812345678"));
		assertFalse(call("8613812345678"));
		assertFalse(call("+8675512345678")); // matched as 075512345678
		assertFalse(sms("13812345678", "hi"));
		// A number outside both prefixes passes, and so does 138 after a foreign code, given here
		// as +44 and 0044.
		assertTrue(call("13912345678"));
		assertTrue(call("+4413812345678"));
		assertTrue(call("004413812345678"));
	}

	@Test
	public void smsKeywordsMatchAnyCaseAcrossLineBreaks() {
		startFirewall();
		Parameter.setSmsBlockKeywords(app, "prize#loan");
		// Keywords match regardless of case.
		assertFalse(sms("13900000003", "You WON a Prize!"));
		// A CRLF inside "loan" still matches, so line breaks are ignored when matching.
		assertFalse(sms("13900000003", "cheap lo\r\nan today"));
		assertTrue(sms("13900000003", "see you at noon"));
		assertTrue(call("13900000003")); // calls carry no body and skip the keywords
	}
}
