/*
 * Holds the schema constants for the scenes table and its provider URI. There are no methods, so
 * all reads and writes happen in code that uses these column names and index constants.
 */
package com.zalvazo.firewall.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class SceneColumns implements BaseColumns{

	public static final String _ID ="_id";
	public static final String ENABLED ="enabled";
	public static final String HOUR ="hour";
	public static final String MINUTES ="minutes";
	public static final String DAYS_OF_WEEK ="daysofweek";
	public static final String BLOCK_MODE ="blockmode";
	public static final String HANGUP_MODE ="hangupmode";
	public static final String SYSTEM_DEFAULT ="systemdefault";	
	public static final String SCENE_END_HOURS ="sceneendhours";
	public static final String SCENE_END_MINUTES ="sceneendminutes";
	public static final String SMS_BLOCK_MODE ="smsblockmode";
	public static final String SMS_RESPONSE_SETUP ="smsresponsesetup";
	public static final String SMS_RESPONSE_CONTENT ="smsresponsecontent";
	public static final String SMS_RESPONSE_PEOPLE ="smsresponsepeople";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.firewall/scene");
	/**
	 * Sorts scenes by hour, then by minutes within the same hour. The ASC applies to minutes,
	 * while hour uses SQLite's default ascending order.
	 */
	public static final String DEFAULT_SORT_ORDER="hour, minutes ASC";
	/**
	 * SQLite matches column names regardless of case, so blockMode, hangupMode and systemDefault
	 * here are the same columns as the lower-case constants above.
	 */
	public static final String SQL_CREATE ="CREATE TABLE 'scenes'("+
												"[_id] INTEGER PRIMARY KEY,"+
												"[enabled] INTEGER,"+	
												"[hour] INTEGER,"+
												"[minutes] INTEGER,"+
												"[daysofweek] INTEGER,"+												
												"[blockMode] INTEGER,"+													
												"[hangupMode] integer,"+												
												"[systemDefault] integer,"+																									
												"[sceneendhours] INTEGER,"+
												"[sceneendminutes] INTEGER,"+
												"[smsblockmode] INTEGER,"+
												"[smsresponsesetup] INTEGER,"+
												"[smsresponsecontent] text,"+
												"[smsresponsepeople] INTEGER);";
	public static final String SQL_DELETE ="DROP TABLE IF EXISTS scenes";
	public static final String SQL_INSERT_DATA1 ="";
	
	/**
	 * The projection order differs from the table order: enabled is second in the table but fifth
	 * here. The index constants below follow this array, so they are valid only for cursors
	 * queried with SCENE_QUERY_COLUMNS.
	 */
	public static final String[] SCENE_QUERY_COLUMNS={_ID,HOUR,MINUTES,DAYS_OF_WEEK,ENABLED,BLOCK_MODE,HANGUP_MODE,SYSTEM_DEFAULT,SCENE_END_HOURS,SCENE_END_MINUTES,SMS_BLOCK_MODE,SMS_RESPONSE_SETUP,SMS_RESPONSE_CONTENT,SMS_RESPONSE_PEOPLE};
	public static final int SCENE_ID_INDEX=0;
	public static final int SCENE_HOUR_INDEX=1;
	public static final int SCENE_MINUTES_INDEX=2;
	public static final int SCENE_DAYS_OF_WEEK_INDEX=3;
	public static final int SCENE_ENABLED_INDEX=4;
	public static final int SCENE_BLOCK_MODE_INDEX=5;
	public static final int SCENE_HANGUP_MODE_INDEX=6;
	public static final int SYSTEM_DEFAULT_INDEX=7;
	public static final int SCENES_END_HOURS_INDEX=8;
	public static final int SCENES_END_MINUTES_INDEX=9;
	public static final int SMS_BLOCK_MODE_INDEX=10;
	public static final int SMS_RESPONSE_SETUP_INDEX=11;
	public static final int SMS_RESPONSE_CONTENT_INDEX=12;
	public static final int SMS_RESPONSE_PEOPLE_INDEX=13;

}
