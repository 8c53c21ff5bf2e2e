/*
 * Checks NumberProcess.getPossibleNumber, which turns an incoming number into the spellings it may
 * be stored under, for a SIM with country code 86. For a domestic number the expected array is, in
 * order, the bare national form, then with 86 prepended, with its leading 0 added or removed, with
 * +86, and with 0086. A foreign number gets only its + and 00 forms, in the input's own style
 * first. Empty or null input gives null.
 */
package com.zalvazo.firewall.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zalvazo.firewall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberProcessTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// a Chinese SIM: own country code 86
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
	}

	private void assertSpellings(String incoming, String... expected) {
		// The input doubles as the failure message, so a failing assertion names its case.
		assertArrayEquals(incoming, expected, NumberProcess.getPossibleNumber(incoming, app));
	}

	@Test
	public void candidateSpellingsOfDomesticAndForeignNumbers() {
		// domestic, without and with leading zeros
		assertSpellings("123456", "123456", "86123456", "0123456", "+86123456", "0086123456");
		assertSpellings("0755123", "0755123", "86755123", "755123", "+86755123", "0086755123");
		// own country code in "+", "00" and bare form, separators dropped
		assertSpellings("+86 10-1234", "101234", "86101234", "0101234", "+86101234", "0086101234");
		assertSpellings("0086 0101234", "0101234", "86101234", "101234", "+86101234", "0086101234");
		// A bare leading 86 is also taken as the country code, which leaves 123 as the national
		// part.
		assertSpellings("86123", "123", "86123", "0123", "+86123", "0086123");
		// China's "12520" prefix is cut
		assertSpellings("12520138000", "138000", "86138000", "0138000", "+86138000", "0086138000");
		// foreign numbers keep only their international forms, extra zeros after "00" skipped
		assertSpellings("+44 20 7946", "+44207946", "0044207946");
		assertSpellings("000441234", "00441234", "+441234");
		assertNull(NumberProcess.getPossibleNumber("", app));
		assertNull(NumberProcess.getPossibleNumber(null, app));
	}
}
