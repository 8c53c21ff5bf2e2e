/*
 * Sends the boot-completed broadcast and checks which services start. Normally both firewall
 * services start, call monitoring before SMS; none start when the afirewall_setup preference is
 * false.
 */
package com.zalvazo.firewall.autoStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.firewall.SmsFireWallService;
import com.zalvazo.firewall.incomingCallService.MonitorCallStateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow records the services that the boot receiver starts.
	 */
	private final ShadowApplication shadow = shadowOf(app);

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered through the main looper, so idling lets the receiver run
		// before the asserts.
		TestSupport.idle();
	}

	@Test
	public void bootStartsBothServices() {
		boot();
		assertEquals(MonitorCallStateService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		// getNextStartedService hands out services in start order, so these two lines also check
		// the order.
		assertEquals(SmsFireWallService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootWithFirewallOffStartsNothing() {
		// commit writes the preference at once, before the broadcast reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("afirewall_setup", false).commit();
		boot();
		assertNull(shadow.getNextStartedService());
	}
}
