/*
 * Builds the dialog with the app's notes, which Main shows on the first launch only.
 */
package com.zalvazo.firewall;

import android.app.AlertDialog;
import android.content.Context;

public class Notes {

	public static AlertDialog getNotes(Context context) {
		return new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.app_notes)
				.setMessage(R.string.notes_introduction)
				.setPositiveButton(R.string.alert_dialog_ok, null)
				.create();
	}
}
