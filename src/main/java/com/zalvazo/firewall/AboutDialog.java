/*
 * Shows the about layout: the app's name and version, developer, website and contact.
 */
package com.zalvazo.firewall;

import android.app.Activity;
import android.os.Bundle;

public class AboutDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
