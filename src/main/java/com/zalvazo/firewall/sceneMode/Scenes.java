/*
 * Stores time-ranged scenes in a content provider and keeps call-blocking state in line with
 * whichever scene covers the current minute. setScene, enableScene and deleteScene each write the
 * provider and then call updateScenes. updateScenes re-reads every row, picks the enabled scene
 * running now on today's weekday, copies its block and SMS settings into BlockCall's static
 * fields, and arms a single AlarmManager broadcast for the next boundary. Before saving a
 * non-default scene, setScene runs checkTime so it cannot overlap another scene on a shared day.
 * DaysOfWeek holds the weekday set as a 7-bit mask, and every mutating method locks on the class.
 */
package com.zalvazo.firewall.sceneMode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.firewall.BlockCall;
import com.zalvazo.firewall.provider.SceneColumns;

import java.util.Calendar;

public class Scenes {
    /**
     * Extra keys that startAlert puts on the alert intent, read by whatever receives
     * SCENE_ALERT_ACTION.
     */
    public static final String ID = "scene_id";
    public static final String TIME = "scene_time";
    public static final String BLOCK = "block_mode";
    public static final String HANGUP = "hangup_mode";
    
    /**
     * startAlert and disableAlert both build an intent with this action and request code 0, so
     * their PendingIntents match and disableAlert cancels exactly what startAlert armed.
     */
    public static final String SCENE_ALERT_ACTION = "com.zalvazo.firewall.SCENE_ALERT";

    /**
     * Patterns for DateFormat.format; formatTime picks one from the system 24-hour setting.
     */
    private final static String M12 = "h:mm aa";
    private final static String M24 = "k:mm";

    /**
     * Delete an scene
     */
    public static synchronized void deleteScene(Context context, int alarmId) {

        ContentResolver contentResolver = context.getContentResolver();

        // The row is addressed by appending the id to the table URI; updateScenes runs afterwards
        // so a deleted scene that was active stops applying.
        Uri uri = ContentUris.withAppendedId(SceneColumns.CONTENT_URI, alarmId);
        contentResolver.delete(uri, "", null);

        updateScenes(context);
    }

    /**
     * Create a new Scene
     */
    public static synchronized Uri addScene(ContentResolver contentResolver) {

        ContentValues values = new ContentValues();
        // 127 sets all seven day bits, so a new scene repeats every day; all other columns take
        // provider defaults, and unlike the other edits this does not call updateScenes.
        values.put("daysofweek", 127);
        return contentResolver.insert(SceneColumns.CONTENT_URI, values);
    }
    
    /**
     * Returns the id of a non-default scene whose time range overlaps the given one
     * on a shared day, or -1 if there is none.
     */
    public static int checkTime(Context context, int alarmId, int hour, int minutes, int endhours, int endminutes, DaysOfWeek daysOfWeek)
    {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(SceneColumns.CONTENT_URI, SceneColumns.SCENE_QUERY_COLUMNS,
	            null, null, SceneColumns.DEFAULT_SORT_ORDER);

        // An empty table skips the loop and yields -1, meaning no conflict.
        try {
        if (cursor.getCount() > 0 && cursor.moveToFirst()) 
        {
            do {
            	int id = cursor.getInt(SceneColumns.SCENE_ID_INDEX);
            	int h = cursor.getInt(SceneColumns.SCENE_HOUR_INDEX);
            	int m = cursor.getInt(SceneColumns.SCENE_MINUTES_INDEX);
            	int eh = cursor.getInt(SceneColumns.SCENES_END_HOURS_INDEX);
            	int em = cursor.getInt(SceneColumns.SCENES_END_MINUTES_INDEX);
            	int daysofweek = cursor.getInt(SceneColumns.SCENE_DAYS_OF_WEEK_INDEX);
            	int sysdefault = cursor.getInt(SceneColumns.SYSTEM_DEFAULT_INDEX);
            	
            	// System-default scenes and the row being edited are ignored, so re-saving a scene
            	// with unchanged times never conflicts with itself.
            	if (sysdefault == 0 && id != alarmId)
            	{
            		for (int j = 0; j < DaysOfWeek.DAY_COUNT; ++j) 
            		{
            			DaysOfWeek dw = new DaysOfWeek(daysofweek);
            			
            			if ((daysOfWeek.isSet(j) && dw .isSet(j)))
            			{
            				// Three tests run per shared day: the new start lies strictly inside
            				// the existing range, the new end lies strictly inside it, or the new
            				// range covers it with inclusive edges. Against an existing
            				// 9:00–12:00, a new 8:00–13:00 passes only the third test. A new
            				// 12:00–14:00 passes none, so ranges that only touch are allowed.
            				if ( ((hour > h) || (hour == h && minutes > m)) && ((hour < eh || (hour == eh && minutes < em)))  )
            					return id;
            				
            				if ( (endhours > h || (endhours == h && endminutes > m)) && (endhours < eh || (endhours == eh && endminutes < em))  )
            						return id;
            				
            				if( ((hour < h) || (hour == h && minutes <= m)) && ((endhours > eh || (endhours == eh && endminutes >= em)))  )
            						return id;
            			}
            			
            		}
            	}
                
            } while (cursor.moveToNext());
        }
        } finally {
            cursor.close();
        }

        return -1;
    }

    /**
     *  Save Scene
     */ 
    public static synchronized int setScene( 
    		Context context, int id, boolean enabled, int hour,
            int minutes, int endhours, int endminutes, DaysOfWeek daysOfWeek
            , int blockMode, int hangupMode, int systemSet ,
            int smsBlockMode, int smsResponsesetup, String smsResponsecontent, int smsResponsepeople) {

    	int ret = -1;
    	
    	// A nonzero systemSet skips the overlap check. A conflict returns the other scene's id and
    	// nothing is written.
    	if (systemSet == 0)
    	{
    		ret = checkTime(context, id, hour, minutes, endhours, endminutes, daysOfWeek);
    		if (ret != -1)
    		{
    			return ret;
    		}
    	}
    	
        ContentValues values = new ContentValues(8);
        ContentResolver resolver = context.getContentResolver();

        values.put("enabled", enabled ? 1 : 0);
        values.put("hour", hour);
        values.put("minutes", minutes);
        values.put("sceneendhours", endhours);
        values.put("sceneendminutes", endminutes);
        values.put("daysofweek", daysOfWeek.getCoded());
        values.put("blockmode", blockMode);              
        values.put("hangupmode", hangupMode);
        values.put("smsblockmode", smsBlockMode);
        values.put("smsresponsesetup", smsResponsesetup);
        values.put("smsresponsecontent", smsResponsecontent);
        values.put("smsresponsepeople", smsResponsepeople);

        // Update scene.
        resolver.update(ContentUris.withAppendedId(SceneColumns.CONTENT_URI, id), values, null, null);

        updateScenes(context);

        // Always -1 here, because any conflict id returned earlier.
        return ret;
    }

    public static synchronized void enableScene(final Context context, final int id, boolean enabled) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues(1);
        values.put("enabled", enabled ? 1 : 0);
        resolver.update(ContentUris.withAppendedId(SceneColumns.CONTENT_URI, id), values, null, null);

        updateScenes(context);
    }

    /**
     * Get scene time as a string
     */
    static String formatTime(final Context context, Calendar time) {
        // A null time gives an empty string instead of a formatted value.
        String format = get24HourMode(context) ? M24 : M12;
        return time == null ? "" : (String) DateFormat.format(format, time) ;
    }

    /**
     * Check whether the system uses 24 hour format
     */
    static boolean get24HourMode(final Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Applies the scene active right now and schedules the alert for the next change.
     */
    public static synchronized void updateScenes(Context context) {
        // The r values collect the scene running now and the n values the earliest scene still to
        // start today. The 23:59 seed lets any start time up to 23:59 replace it.
        int rid = -1;
        int rhour = 0;
        int rminutes = 0;
        int rendhour = 0;
        int rendminutes = 0;
        int rblock = 0;
        int rhangup = 0;
        int rsysdefault = 0;
        boolean rsmsresponsesetup = false;
        int rsmsblockmode = 0;
        String rsmsresponsecontent = "";
        int rsmsresponsepeople = 0;
        
        int nid = -1;
        int nhour = 23;
        int nminutes = 59;
        int nblock = 0;
        int nhangup = 0;

        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(SceneColumns.CONTENT_URI, SceneColumns.SCENE_QUERY_COLUMNS,
                null, null, SceneColumns.DEFAULT_SORT_ORDER);

        // With no rows, BlockCall is left untouched and no alert is armed.
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(SceneColumns.SCENE_ID_INDEX);
                    int hour = cursor.getInt(SceneColumns.SCENE_HOUR_INDEX);
                    int minutes = cursor.getInt(SceneColumns.SCENE_MINUTES_INDEX);
                    int endhours = cursor.getInt(SceneColumns.SCENES_END_HOURS_INDEX);
                    int endminutes = cursor.getInt(SceneColumns.SCENES_END_MINUTES_INDEX);
                    int daysofweek = cursor.getInt(SceneColumns.SCENE_DAYS_OF_WEEK_INDEX);
                    int enabled = cursor.getInt(SceneColumns.SCENE_ENABLED_INDEX);
                    boolean enabled2 = false;
                    if (enabled == 1)
            			enabled2 = true;
                    int blockMode = cursor.getInt(SceneColumns.SCENE_BLOCK_MODE_INDEX);
                    int hangupMode = cursor.getInt(SceneColumns.SCENE_HANGUP_MODE_INDEX);
                    int sysdefault = cursor.getInt(SceneColumns.SYSTEM_DEFAULT_INDEX);
                    
                    int smsresponsesetup1 = cursor.getInt(SceneColumns.SMS_RESPONSE_SETUP_INDEX);
                    boolean smsresponsesetup2 = false;
                    
                    if (smsresponsesetup1 == 1)
                    	smsresponsesetup2 = true;
                    
                    int smsblockmode = cursor.getInt(SceneColumns.SMS_BLOCK_MODE_INDEX);
                    String smsresponsecontent = cursor.getString(SceneColumns.SMS_RESPONSE_CONTENT_INDEX);
                    int smsresponsepeople = cursor.getInt(SceneColumns.SMS_RESPONSE_PEOPLE_INDEX);
                    
                    Calendar c = Calendar.getInstance();
			        c.setTimeInMillis(System.currentTimeMillis());
			        int chour = c.get(Calendar.HOUR_OF_DAY);
			        int cminutes = c.get(Calendar.MINUTE);
			        int cweekday = c.get(Calendar.DAY_OF_WEEK);
                    
                    DaysOfWeek dw = new DaysOfWeek(daysofweek);
                    // Calendar numbers Sunday 1 to Saturday 7, so (cweekday + 5) % 7 maps Monday 2
                    // to 0 and Sunday 1 to 6, matching the mask bits.
                    if (enabled2)
            		{
                    	// Bit 0 is Monday, bit 6 is Sunday
                    	cweekday = (cweekday + 5 ) % DaysOfWeek.DAY_COUNT;
                    	
            			if (dw .isSet(cweekday))
            			{
            				// Scene running now; the one starting latest wins
            				 if ( ((chour > hour) || (chour == hour && cminutes >= minutes)) && (chour < endhours || (chour == endhours && cminutes < endminutes)) && (hour > rhour || (rhour == hour && minutes >= rminutes)))
            				 {
            					 // Reached when start <= now < end and this start is not earlier
            					 // than the current pick. Rows arrive sorted by start, so the last
            					 // running scene wins. A range whose end is before its start can
            					 // never match, so scenes never span midnight.
            					 rid = id;
      	                   		 rhour = hour;
      	                   		 rminutes = minutes;
      	                   		 rendhour = endhours;
      	                   		 rendminutes = endminutes;
      	                   		 rblock = blockMode;
      	                   		 rhangup = hangupMode;
      	                   		 rsysdefault = sysdefault;
                    			 rsmsresponsesetup = smsresponsesetup2;
                    			 rsmsblockmode = smsblockmode;
                    			 rsmsresponsecontent = smsresponsecontent;
                    			 rsmsresponsepeople = smsresponsepeople;
            				 }
            				 // Earliest scene still to start today
            				 if ((((chour < hour ) || (chour == hour && cminutes < minutes)) && (hour < nhour || (nhour == hour && minutes <= nminutes))))
            				 {
            					 	// The start must be strictly after now; on equal start times
            					 	// the later row replaces the earlier.
            					 	nid = id;
            					 	nhour = hour;
            					 	nminutes = minutes;
            					 	nblock = blockMode;
                   		 			nhangup = hangupMode;
            				 }
            			}   
            		}

                } while (cursor.moveToNext());
               // A non-default running scene gets an alarm at its own end. When nothing else
               // starts later today and it ends at 23:59 or later, 23:61 is passed instead. That
               // is 1441 minutes of day, so startAlert fires at 00:01 the next day and the new
               // day's scene can take over.
               if (rid != -1 && rsysdefault == 0)
               {
                   if (nid != -1)
                   {
                   	  startAlert(context, rid, rendhour, rendminutes, rblock, rhangup);
                   }
                   else
                   {
                   	  if (rendhour >= 23 && (rendhour != 23 || rendminutes >= 59))
         	                startAlert(context, rid, 23, 61, rblock, rhangup);
         	             else
         	                 startAlert(context, rid, rendhour, rendminutes, rblock, rhangup);
                   }
               }
               
               // A running default scene is replaced at the next scene's start, or at 00:01 when
               // none starts later today.
               if (rid != -1 && rsysdefault == 1)
               {
            	   if (nid != -1)
                   {
                   	  startAlert(context, nid, nhour, nminutes, nblock, nhangup);
                   }
                   else
                   {
                           startAlert(context, rid, 23, 61, rblock, rhangup);
                   }
               }
               
               // When no scene matched, the zero and empty starting values are applied, which
               // resets blocking and the SMS response settings.
               BlockCall.setBlockMode(context, rblock);
               BlockCall.sSmsBlockMode = rsmsblockmode;
               BlockCall.sSmsResponseSetup = rsmsresponsesetup;
               BlockCall.sSmsResponseContent = rsmsresponsecontent;
               BlockCall.sSmsResponsePeople = rsmsresponsepeople;
               SceneMode.updateCurrentBlockMode(context);
            }
        }
        cursor.close();
    }

    public static synchronized void startAlert(Context context, int id, int rhour, int rminutes, int rblock, int rhangup)
	{
		Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int chour = c.get(Calendar.HOUR_OF_DAY);
        int cminutes = c.get(Calendar.MINUTE);
        
        // Times become minutes since midnight: at 14:30 it is 870, and an 18:00 target is 1080.
        // The difference of 210 minutes becomes 12,600,000 ms added to now. Seconds are kept, so
        // from 14:30:40 the alarm fires at 18:00:40, when the new scene already counts as running.
        long currentTime = chour * 60 + cminutes;
        long alarmtime = rhour * 60 + rminutes;
        
        // A target at or before the current minute schedules nothing and leaves any earlier alarm
        // in place.
        if (alarmtime > currentTime)
        {
        	long times = ((alarmtime - currentTime) * 60 * 1000 ) + System.currentTimeMillis();
        
        	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        	
        	Intent i = new Intent(SCENE_ALERT_ACTION);
            i.putExtra(ID, id);
            i.putExtra(TIME, times);
            i.putExtra(BLOCK, rblock);
            i.putExtra(HANGUP, rhangup);
            
            // FLAG_CANCEL_CURRENT with the same action and request code drops the previous pending
            // alert, so at most one is armed and its extras are always the latest.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            
            am.set( AlarmManager.RTC_WAKEUP, times , sender);
        }
	}
    
	/**
	 * The intent is built to match the one from startAlert; the extras do not affect matching.
	 */
	public static synchronized void disableAlert(Context context)
	{
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(SCENE_ALERT_ACTION);
	    PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
	    am.cancel(sender);
	}
	
    /**
     * DaysOfWeek encapsulates the days in a week, and what days an scene
     * should be triggered.
     */
    static class DaysOfWeek {

        /**
         * Bit i set means day i is included, from 0 Monday to 6 Sunday; 127 means every day.
         */
        int mDays;

        private static final int DAY_COUNT = 7;

        DaysOfWeek() {
            this(0);
        }

        DaysOfWeek(int days) {
            mDays = days;
        }
        
        /**
         * Zero gives the never text or an empty string, 127 gives the every-day text, and any
         * other mask joins the day names from the resource array. A separator follows each name
         * except the last. For mask 5 (Monday and Wednesday) that is the first name, the
         * separator, then the third.
         */
        public String toString(Context context, boolean showNever) {
            StringBuilder ret = new StringBuilder();

            // no days
            if (mDays == 0) {
                return showNever ?
                        context.getText(R.string.never).toString() : "";
            }

            // every day
            if (mDays == 127) {
                return context.getText(R.string.every_day).toString();
            }
            
            // count selected days
            int dayCount = 0, days = mDays;
            // Counts the set bits, so the join loop knows when it has appended the last name.
            while (days > 0) {
                if ((days & 1) == 1) dayCount++;
                days >>= 1;
            }

            CharSequence[] dayList = context.getResources().getTextArray(R.array.days_of_week);

            // selected days
            for (int i = 0; i < DAY_COUNT; i++) {
                if ((mDays & (1 << i)) != 0) {
                    ret.append(dayList[i]);
                    dayCount -= 1;
                    if (dayCount > 0) ret.append(context.getText(R.string.day_concat));
                }
            }
            return ret.toString();
        }

        public boolean isSet(int day) {
            boolean b = (mDays & (1 << day)) > 0;
            return b;
        }
        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }
        public void set(DaysOfWeek dow) {
            mDays = dow.mDays;
        }
        public int getCoded() {
            return mDays;
        }
        // Returns daysOfWeek as a boolean[] array.
        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[DAY_COUNT];
            for (int i = 0; i < DAY_COUNT; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }
        // Returns number of days from today until next scene
        public int getNextAlarm(Calendar c) {
            if (mDays == 0) {
                return -1;
            }

            // Wednesday is DAY_OF_WEEK 4, so today becomes 2. With only Monday set, the loop tests
            // days 2, 3, 4, 5, 6 and then 0, and returns 5. It returns 0 when today itself is set.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % DAY_COUNT;

            int daysUntilNextAlarm;
            for (daysUntilNextAlarm = 0; daysUntilNextAlarm < DAY_COUNT; daysUntilNextAlarm++) {
                if (isSet((today + daysUntilNextAlarm) % DAY_COUNT)) {
                    break;
                }
            }

            return daysUntilNextAlarm;
        }
        
        // return true if any day is set
        public boolean isRepeatSet() {
            return mDays != 0;
        }
        
        public boolean isEveryDaySet() {
        	return mDays == 127;
        }
        
        public void setCoded(int days)
        {
        	mDays = days;
        }

        /**
         * This overloads rather than overrides Object.equals, so it runs only when the argument's
         * static type is DaysOfWeek.
         */
        public boolean equals(DaysOfWeek dow)
        {
        	return mDays == dow.mDays;
        }
    }
}
