/*
 * Hosts two tabs, black list first at index 0 and white list at index 1, each running its own
 * activity. Unlike BlockedRecord and FireWall, it reads no "current_tab" extra, so a new launch
 * opens on the black list, the first tab added.
 */
package com.zalvazo.firewall;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalvazo.firewall.firewall.BlackList;
import com.zalvazo.firewall.firewall.WhiteList;

public class NumberList extends TabActivity {
	public static final int black_list_tab=0;
	public static final int white_list_tab=1;
	 /**
	  * Static and replaced on each onCreate with the host of the latest instance.
	  */
	 public static TabHost tabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.black_list))
				.setIndicator(getResources().getString(R.string.black_list), 
						getResources().getDrawable(R.drawable.ic_tab_black_list))
				.setContent(new Intent(this, BlackList.class)));
		
		tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.white_list))
				.setIndicator(getResources().getString(R.string.white_list), 
						getResources().getDrawable(R.drawable.ic_tab_contacts))
				.setContent(new Intent(this, WhiteList.class)));
	}	
}
