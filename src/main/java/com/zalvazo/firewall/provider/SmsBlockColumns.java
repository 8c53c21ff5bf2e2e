/*
 * Defines the table of logged blocked messages and wraps provider insert, query and delete calls
 * for it. Rows are added by addSms and read back with Query, whose cursor columns line up with the
 * SMSBLOCK index constants.
 */
package com.zalvazo.firewall.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class SmsBlockColumns implements BaseColumns{

	public static final String _ID ="_id";
	public static final String PHONE ="phone";
	public static final String NAME ="name";
	public static final String BODY ="body";
	public static final String SUBJECT ="subject";
	public static final String TIME = "time";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.firewall/smsblock");	
	public static final String DEFAULT_SORT_ORDER="_id ASC";
	/**
	 * This table is created with "if not exists", so running SQL_CREATE again does not fail when
	 * it already exists.
	 */
	public static final String SQL_CREATE ="CREATE TABLE if not exists 'smsblock'("+
											"[_id] integer PRIMARY KEY,"+
											"[phone] text,"+
											"[name] text,"+
											"[body] text,"+
											"[subject] text, "+
											"[time] text);";
	public static final String SQL_DELETE ="DROP TABLE IF EXISTS smsblock";
	
	/**
	 * Here time comes second, though it is last in the table, so SMSBLOCK_TIME_INDEX is 1 to
	 * match.
	 */
	public static final String[] QUERY_COLUMNS ={_ID,TIME, NAME, PHONE, BODY, SUBJECT};
	public static final int SMSBLOCK_ID_INDEX=0;
	public static final int SMSBLOCK_TIME_INDEX=1;
	public static final int SMSBLOCK_NAME_INDEX=2;
	public static final int SMSBLOCK_PHONE_INDEX=3;
	public static final int SMSBLOCK_BODY_INDEX=4;
	public static final int SMSBLOCK_SUBJECT_INDEX=5;

	/**
	 * Returns false without inserting when phone is null or empty. A null name is stored as an
	 * empty string, and body and subject are stored as given. sendtime is stored as decimal text,
	 * e.g. 1500 becomes "1500", so readers must parse it back to a long. Returns true only when
	 * the provider returns a row Uri.
	 */
	public static boolean addSms(Context context, String phone, String name, String body, String subject, long sendtime)
	{
		boolean b = false;
			
		if ((phone == null) || ("".equals(phone))) return b;
		if (name == null) name ="";
		ContentValues values = new ContentValues();						
		values.put(PHONE, phone);	
		values.put(NAME, name);	
		values.put(SmsBlockColumns.TIME, String.valueOf(sendtime));					
		values.put(BODY, body);
		values.put(SUBJECT, subject);
		 
		Uri res = context.getContentResolver().insert(CONTENT_URI, values);
		if (res != null) b = true;		 
		return b;
	}
	
	/**
	 * Runs an unsorted query over all rows; the caller must close the cursor.
	 */
	public static Cursor Query(Context context)
	{
		Cursor cursor = context.getContentResolver().query(SmsBlockColumns.CONTENT_URI, SmsBlockColumns.QUERY_COLUMNS, null, null, null);
		return cursor;
						
	}
	
	public static int deleteAll(Context context)
	{
		return context.getContentResolver().delete(CONTENT_URI, null, null);
	}
	
	/**
	 * Targets one row by appending id as the last path segment of CONTENT_URI, and returns the
	 * number of rows the provider deleted.
	 */
	public static int delete(Context context, int id)
	{
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);  
	    return context.getContentResolver().delete(uri,null,null);	
	}
}
