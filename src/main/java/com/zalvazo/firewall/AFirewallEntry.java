/*
 * Gates entry to the app: it may start the firewall through AutoStart, remembers which screen the
 * launching intent asked for, and, if a firewall password is stored, routes onward only after
 * CheckPassord returns RESULT_OK. Both paths finish this activity, so it never stays on the back
 * stack.
 */
package com.zalvazo.firewall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zalvazo.firewall.autoStart.AutoStart;
import com.zalvazo.firewall.provider.Parameter;

public class AFirewallEntry extends Activity {
	Context context;
	final int check_password_request_code=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
      	boolean value = settings.getBoolean("afirewall_setup",true);	//all default is true		
        if(value)
        	AutoStart.StartFirewall(context);
        
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			// getInt yields 0 when the key is missing, so extras without "current_tab" open
			// BlockedRecord's call tab rather than Main.
			intentData = bundle.getInt("current_tab");
		}	
		if(Parameter.getFirewallPassword(context).length()!=0){
			startActivityForResult(new Intent(context,CheckPassord.class),check_password_request_code);
		}else{
			startActivityAccordingToExtra(intentData);
    		finish();
		}
	}
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    	if(requestCode == check_password_request_code){
	    		// Cancel, back or a wrong password come back with another code, so nothing is
	    		// started and the entry just closes.
	    		if(RESULT_OK==resultCode){
	    			startActivityAccordingToExtra(intentData);
	    		}
	    	}
	    	finish();
	    }
	private int intentData=2;
	/**
	 * Example: 1 opens BlockedRecord on its SMS tab, and 2 (the field's value when no extras
	 * arrive) opens Main; any other value starts nothing.
	 */
	private void startActivityAccordingToExtra(int data){
		switch(data){
		case 0:
		case 1:
			Intent firewallIntent = new Intent(context,BlockedRecord.class);
			firewallIntent.putExtra("current_tab", data);
			startActivity(firewallIntent);
			break;
		case 2:
			startActivity(new Intent(context,Main.class));
			break;
			default:
		}
	}
}
