/*
 * Shows two tabs, call rejection records and SMS block records, each hosting its own activity, and
 * selects the tab given by the "current_tab" extra. Tab indices 0 and 1 follow the order of the
 * addTab calls, which the constants here and AFirewallEntry's routing rely on.
 */
package com.zalvazo.firewall;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalvazo.firewall.firewall.RejectionRecord;
import com.zalvazo.firewall.firewall.SmsBlockRecord;

public class BlockedRecord extends TabActivity {
	public static final int call_rejection_record_tab=0;
	public static final int sms_rejection_record_tab=1;
	 /**
	  * Static and reassigned on every onCreate, so it refers to the host of the most recently
	  * created instance.
	  */
	 public static TabHost tabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.call_rejection_record))
						.setIndicator(getResources().getString(R.string.call_rejection_record), 
								getResources().getDrawable(R.drawable.ic_tab_calllog))
						.setContent(new Intent(this, RejectionRecord.class)));
		tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.sms_rejection_record))
				.setIndicator(getResources().getString(R.string.sms_rejection_record), 
						getResources().getDrawable(R.drawable.ic_tab_sms))
				.setContent(new Intent(this, SmsBlockRecord.class)));
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			tabHost.setCurrentTab(bundle.getInt("current_tab"));
		}
	}
	
}
