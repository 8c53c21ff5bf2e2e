/*
 * Checks the launcher AFirewallEntry. With no password it starts MonitorCallStateService, opens
 * Main and finishes. With a password it asks CheckPassord for a result: it goes on to Main on the
 * right password, and on a wrong one it shows a toast and ends. A current_tab extra sends it
 * straight to BlockedRecord on that tab.
 */
package com.zalvazo.firewall;

import static com.zalvazo.firewall.TestSupport.clickOk;
import static com.zalvazo.firewall.TestSupport.dialog;
import static com.zalvazo.firewall.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalvazo.firewall.incomingCallService.MonitorCallStateService;
import com.zalvazo.firewall.provider.Parameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void withoutPasswordStartsFirewallAndOpensHome() {
		AFirewallEntry entry = Robolectric.buildActivity(AFirewallEntry.class).setup().get();
		follow(entry, Main.class);
		assertTrue(entry.isFinishing());
		// The call-monitoring service must be the first service started.
		assertEquals(MonitorCallStateService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
	}

	private AFirewallEntry enterWithPassword(String typed) {
		Parameter.setFirewallPassword(RuntimeEnvironment.getApplication(), "1234");
		AFirewallEntry entry = Robolectric.buildActivity(AFirewallEntry.class).setup().get();
		// Taking this intent leaves nothing queued, which the wrong-password test relies on.
		Intent request = shadowOf(entry).getNextStartedActivity();
		assertEquals(CheckPassord.class.getName(), request.getComponent().getClassName());
		CheckPassord check = Robolectric.buildActivity(CheckPassord.class, request).setup().get();
		((EditText) dialog().findViewById(R.id.firewall_password)).setText(typed);
		clickOk();
		assertTrue(check.isFinishing());
		// Robolectric does not return results by itself, so CheckPassord's result code is handed
		// to the entry's onActivityResult here, with no data.
		shadowOf(entry).receiveResult(request, shadowOf(check).getResultCode(), null);
		return entry;
	}

	@Test
	public void rightPasswordGoesOn() {
		follow(enterWithPassword("1234"), Main.class);
	}

	@Test
	public void wrongPasswordShowsToastAndEnds() {
		AFirewallEntry entry = enterWithPassword("4321");
		assertEquals(entry.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		// The CheckPassord intent was already taken, so null means the wrong password started
		// nothing further.
		assertNull(shadowOf(entry).getNextStartedActivity());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void currentTabOpensBlockedRecordOnThatTab() {
		// Covers tabs 0 and 1; follow also shows that the entry starts BlockedRecord directly
		// rather than Main.
		for (int tab = 0; tab <= 1; tab++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), AFirewallEntry.class)
					.putExtra("current_tab", tab);
			Activity entry = Robolectric.buildActivity(AFirewallEntry.class, intent).setup().get();
			BlockedRecord records = follow(entry, BlockedRecord.class);
			assertEquals(tab, records.getTabHost().getCurrentTab());
		}
	}
}
