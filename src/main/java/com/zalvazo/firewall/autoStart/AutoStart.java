/*
 * Starts the firewall when this receiver fires, unless the "afirewall_setup" preference has been
 * set to false. StartFirewall first loads country codes, scenes, the location database and the
 * black-list, white-list and contact caches. Then it starts the call-state and SMS firewall
 * services, logging an error for each one that could not be started.
 */
package com.zalvazo.firewall.autoStart;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zalvazo.firewall.firewall.BlackListCache;
import com.zalvazo.firewall.firewall.SmsFireWallService;
import com.zalvazo.firewall.firewall.WhiteListCache;
import com.zalvazo.firewall.incomingCallService.GetLocationFromDatabase;
import com.zalvazo.firewall.incomingCallService.MonitorCallStateService;
import com.zalvazo.firewall.provider.ContactCache;
import com.zalvazo.firewall.sceneMode.Scenes;
import com.zalvazo.firewall.utils.CountryCode;

public class AutoStart extends BroadcastReceiver {
    public static int i=0;
    public void onReceive(Context context, Intent intent) {
    	    	
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is true, so the firewall starts when the preference has never been stored.
        boolean restoredValue = sp.getBoolean("afirewall_setup", true);
        if(restoredValue){
        	StartFirewall(context);        
        }
    }
    
    /**
     * Public and static so it can also be called outside a broadcast; all initialisation calls run
     * before either service is started.
     */
    public static void StartFirewall(Context context){
    	CountryCode.initialCountryCodeMap(context);
    	Scenes.updateScenes(context);
    	GetLocationFromDatabase.initialize(context.getApplicationContext());
    	BlackListCache.init(context);
		WhiteListCache.init(context);
		ContactCache.init(context);  	
		
		ComponentName name = context.startService(new Intent(context,
				MonitorCallStateService.class));
		// startService returns null when the service cannot be found; that failure is only logged,
		// and the SMS service is still started afterwards.
		if (name == null) {
			Log.e("Monitor Call State AutoStart",
					"Fail to start monitor call state service.");
		}
		ComponentName name2 = context.startService(new Intent(context,
				SmsFireWallService.class));
		if (name2 == null) {
			Log.e("Firewall AutoStart",
					"Fail to start SMS firewall service.");
		}
    }
}
