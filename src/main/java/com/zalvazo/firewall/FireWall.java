/*
 * Builds a four-tab screen, black list, call rejection records, SMS block records and settings,
 * each tab hosting its own activity, and opens the tab named by the "current_tab" extra. Tab
 * indices come from the order of the addTab calls, so the constants here give 1 and 2 to the
 * record tabs, while BlockedRecord gives 0 and 1 to the same screens.
 */
package com.zalvazo.firewall;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.zalvazo.firewall.firewall.BlackList;
import com.zalvazo.firewall.firewall.FirewallSettings;
import com.zalvazo.firewall.firewall.RejectionRecord;
import com.zalvazo.firewall.firewall.SmsBlockRecord;

public class FireWall extends TabActivity {
	//黑名单，拦截记录（2个），设置
	public static final int call_rejection_record_tab=1;
	public static final int sms_rejection_record_tab=2;
	 /**
	  * Static and replaced on each onCreate, so code reaching it sees the host of the latest
	  * instance.
	  */
	 public static TabHost tabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set Tabs
        tabHost = getTabHost();
             
         tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.black_list))
         				.setIndicator(getResources().getString(R.string.black_list), getResources().getDrawable(R.drawable.ic_tab_contacts))
         				.setContent(new Intent(this, BlackList.class)));
         
         tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.call_rejection_record))
				.setIndicator(getResources().getString(R.string.call_rejection_record), getResources().getDrawable(R.drawable.ic_tab_calllog))
				.setContent(new Intent(this, RejectionRecord.class)));
         
         tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.sms_rejection_record))
                 .setIndicator(getResources().getString(R.string.sms_rejection_record), getResources().getDrawable(R.drawable.ic_tab_sms))
                 .setContent(new Intent(this, SmsBlockRecord.class)));
         
         tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.settings))
                 .setIndicator(getResources().getString(R.string.settings), getResources().getDrawable(R.drawable.ic_tab_settings))
                 .setContent(new Intent(this, FirewallSettings.class)));
         
         Bundle bundle = getIntent().getExtras();
         if(bundle!=null)
         {
        	 // Without the key, getInt gives 0 and the black list opens; for example, current_tab
        	 // 2 opens the SMS block records.
        	 tabHost.setCurrentTab(bundle.getInt("current_tab"));
         }
	}
	
}
