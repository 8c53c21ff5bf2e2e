/*
 * Manages the whitelist table of phone numbers, each with an integer block type, through the
 * content provider. Every number passes through NumberProcess.Preprocess before it is stored,
 * looked up or deleted, so matches compare processed forms on both sides. addWhiteList checks
 * query first so a number is not added twice, while update and delete by id address rows by _id.
 */
package com.zalvazo.firewall.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalvazo.firewall.firewall.BlockType;
import com.zalvazo.firewall.utils.NumberProcess;

public class WhiteListColumns implements BaseColumns{

	public static final String _ID ="_id";
	public static final String PHONE ="phone";
	public static final String BLOCK_TYPE ="blocktype";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.firewall/whitelist");
	public static final String DEFAULT_SORT_ORDER="_id ASC";
	/**
	 * phone is UNIQUE NOT NULL, so the table itself also refuses a second row with the same
	 * processed number.
	 */
	public static final String SQL_CREATE ="CREATE TABLE 'whitelist'("+
											"[_id] integer PRIMARY KEY NOT NULL,"+
											"[phone] text UNIQUE NOT NULL,"+
											"[blocktype] integer);";
	public static final String SQL_DELETE ="DROP TABLE IF EXISTS whitelist";
	
	public static final String[] QUERY_COLUMNS ={_ID,PHONE,BLOCK_TYPE};
	public static final int WHITELIST_ID_INDEX=0;
	public static final int WHITELIST_PHONE_INDEX=1;
	public static final int WHITELIST_BLOCK_TYPE_INDEX =2;
	
	/**
	 * Returns false for a null or empty phone, a null lookup cursor, a number already listed, or
	 * an insert that returns null. The do/while(false) lets each check break out to the single
	 * return.
	 */
	public static boolean addWhiteList(Context context, String phone, BlockType type)
	{
		boolean b = false;
		Cursor cursor = null;
		
		if ((phone == null) || ("".equals(phone))) return b;
		 ContentValues values = new ContentValues();						
		 values.put(WhiteListColumns.PHONE, NumberProcess.Preprocess(phone, context));	
		 values.put(WhiteListColumns.BLOCK_TYPE, type.getValue());
		 do {
			 // query processes the raw phone itself, so the existence check uses the same form as
			 // the stored value.
			 cursor = query(context, phone);
		 	 if (cursor == null) break;
		 	 if (cursor.getCount() != 0) break;
		 	 Uri res = context.getContentResolver().insert(CONTENT_URI, values);
		 	 if (res != null) b = true;
		 } while(false);
		if (cursor != null) cursor.close();
		
		return b;
	}
	
	public static Cursor getQueryCursor(Context context)
	{
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, QUERY_COLUMNS, null, null, null);
		return cursor;
	}
	
	/**
	 * Sets blocktype of the row with this _id to mode and returns the number of rows changed,
	 * which is 0 when the id is absent.
	 */
	public static int update(Context context, int id, int mode)
	{
		ContentValues values = new ContentValues();
		ContentResolver resolver = context.getContentResolver();
		 
		values.put(WhiteListColumns.BLOCK_TYPE, mode);
		int updateCount = resolver.update(ContentUris.withAppendedId(CONTENT_URI, id), values, null, null);
		return updateCount;
	}
	
	public static int delete(Context context, int id)
	{
		Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);  
	    return context.getContentResolver().delete(uri,null,null);	
	}
	
	/**
	 * Deletes by processed number, so any raw form that processes to the stored value removes that
	 * entry. SQLite column names are case-insensitive, so PHONE matches the phone column.
	 */
	public static int delete(Context context, String phone)
	{
		String where = "PHONE=?";
		phone = NumberProcess.Preprocess(phone, context);
		return context.getContentResolver().delete(CONTENT_URI, where, new String[] {phone});
	}
	
	/**
	 * The caller must close the returned cursor; an empty cursor means the number is not listed.
	 */
	public static Cursor query(Context context, String phone)	
	{
		ContentResolver resolver = context.getContentResolver();
		String where = "PHONE=?";
		phone = NumberProcess.Preprocess(phone, context);
		Cursor cursor = resolver.query(CONTENT_URI, QUERY_COLUMNS, where, new String[] {phone}, null);
		return cursor;
	}
}
