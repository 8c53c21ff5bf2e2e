/*
 * Reads and switches the system's airplane-mode setting, and tells the system of a switch through
 * the airplane-mode-changed broadcast, as the settings screen does.
 */
package com.zalvazo.firewall.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AirplaneMode {

	public static boolean isAirplaneModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static void setAirplaneModeOn(Context context, boolean enabling) {
		Settings.Global.putInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, enabling ? 1 : 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", enabling);
		context.sendBroadcast(intent);
	}
}
