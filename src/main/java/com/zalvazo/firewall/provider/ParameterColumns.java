/*
 * Describes a key/value parameter table, with one unique variable name per row, and reads and
 * writes single values through the provider at CONTENT_URI. getValue and setValue are static
 * synchronized, so concurrent calls serialize on the ParameterColumns class; Parameter calls them
 * to fill and update its cache.
 */
package com.zalvazo.firewall.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class ParameterColumns implements BaseColumns{

	public static final Uri CONTENT_URI = Uri.parse("content://com.zalvazo.firewall/parameter");
	public static final String _ID = "_id";
	public static final String VARIABLE ="variable";
	public static final String VALUE ="value";
	
	public static final String DEFAULT_SORT_ORDER="_id ASC";
	
	/**
	 * Because variable is UNIQUE, each key has at most one row, so getValue only needs the first
	 * match.
	 */
	public static final String SQL_CREATE ="CREATE TABLE 'parameter'("+
											"[_id] integer PRIMARY KEY,"+
											"[variable] text UNIQUE NOT NULL,"+
											"[value] text)";
	
	public static final String SQL_DELETE ="DROP TABLE IF EXISTS parameter";
	
	public static final String[] QUERY_COLUMNS ={_ID,VARIABLE,VALUE};
	
	/**
	 * These are positions in QUERY_COLUMNS; getValue reads PARAMETER_VALUE_INDEX, so they must
	 * change together with that array.
	 */
	public static final int PARAMETER_ID_INDEX=0;
	public static final int PARAMETER_VARIABLE_INDEX=1;
	public static final int PARAMETER_VALUE_INDEX=2;
	
	
	/**
	 * A null projection returns every column; the caller must close the cursor.
	 */
	public static Cursor getQueryCursor(Context context)
	{
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
		return cursor;
	}
	
	public static synchronized String getValue(Context context, String variable, String defValue)
	{
		// Returns defValue when no row matches. If a row exists but its value is null, null is
		// returned, not defValue.
		String value = defValue;
		String where = ParameterColumns.VARIABLE +"=?";
		String [] selectionArgs ={variable};
		ContentResolver resolver = context.getContentResolver();
		 
		 Cursor cursor = resolver.query(ParameterColumns.CONTENT_URI, QUERY_COLUMNS,where, selectionArgs, null);
		 if (cursor.moveToFirst()) 
	        {
	        	value = cursor.getString(ParameterColumns.PARAMETER_VALUE_INDEX);
	        }
		 cursor.close();
		 return value;
	}
	
	public static synchronized int setValue(Context context, String variable, String value)
	{
		// Rejects a null or empty key or a null value without touching the provider; this is why
		// Parameter's setters never save a null.
		if ((variable == null) || (variable.length() <= 0) || (value == null)) return 0;
		ContentValues values = new ContentValues();
		ContentResolver resolver = context.getContentResolver();

		values.put(ParameterColumns.VARIABLE, variable);
		values.put(ParameterColumns.VALUE, value);
		String where = ParameterColumns.VARIABLE +"=?";
		String [] selectionArgs ={variable};		
		
		 // Issues only an update of the row whose variable matches and never an insert. The result
		 // is always 0, whatever the update count.
		 resolver.update(ParameterColumns.CONTENT_URI, values, where, selectionArgs);
		 
		 return 0;
	}

}
