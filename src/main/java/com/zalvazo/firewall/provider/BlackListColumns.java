/*
 * Wraps the blacklist table behind the content resolver: static helpers add, look up, list, delete
 * and retype entries, and the column names, index constants and SQL strings describe the table
 * itself. Numbers pass through NumberProcess.Preprocess both when stored and when matched, so
 * lookups and deletes by number find rows written by addBlackList. A row is addressed either by
 * its number or by its _id appended to CONTENT_URI.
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

public class BlackListColumns implements BaseColumns {

    public static final Uri CONTENT_URI =
        Uri.parse("content://com.zalvazo.firewall/blacklist");

    /**
     * These are positions in QUERY_COLUMNS, so cursors from query and getQueryCursor can be read
     * by index; keep both in the same order.
     */
    public static final int BLACKLIST_ID_INDEX = 0;
	public static final int BLACKLIST_PHONE_INDEX = 1;
	public static final int BLACKLIST_BLOCK_TYPE_INDEX = 2;
	
    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * The blocked phone number
     * <P>Type: TEXT</P>
     */
    public static final String PHONE = "phone";

    /**
     * The block type
     * <P>Type: INTEGER</P>
     */
    public static final String BLOCK_TYPE = "blocktype";

    /**
     * The row id
     * <P>Type: INTEGER</P>
     */
    public static final String _ID = "_id";
    
    
    public static final String[] QUERY_COLUMNS = 
    {
    	_ID, 
    	PHONE,
    	BLOCK_TYPE,
    };
    
   /*
    * add phone and block type RETURNS TRUE OR FALSE
    * */
    public static boolean addBlackList(final Context ctx,  String phone,  BlockType block_type)
    {
    	boolean ret = true;
    	
    	// A null or empty number is rejected before any lookup, so false here means nothing was
    	// written.
    	if(phone == null || "".equals(phone))
    	{
    		ret = false;
    	}
    	else
    	{
    		ContentValues values = new ContentValues();
    		  		
    		values.put(BlackListColumns.PHONE, NumberProcess.Preprocess(phone,ctx));
    		// block_type must not be null, since its value is read unconditionally.
    		values.put(BlackListColumns.BLOCK_TYPE, block_type.getValue());

    		// The duplicate check runs before the insert: a null cursor or any matching row
    		// returns false without inserting, so the UNIQUE phone constraint is not the thing
    		// that rejects a repeat.
    		Cursor cursor = query(ctx,phone);
    		if(cursor != null && cursor.getCount() == 0 )
    		{
    			Uri ret_uri = ctx.getContentResolver().insert(BlackListColumns.CONTENT_URI, values);
    			if( ret_uri == null )
    				ret = false;
    		}
    		else
    			ret = false;
    		if (cursor != null)
    			cursor.close();
    	}
    	
    	return ret;
    }
    
    /*
     * Query one record according to teh phone number
     * */
	public static Cursor query(final Context ctx, final String phone)
    {
		// SQLite matches column names case-insensitively, and the bound argument is the
		// preprocessed number, the same form addBlackList stores.
		String 	querySelection = "PHONE=?";
		String[] querySelectionArgs = 
					{
			            NumberProcess.Preprocess(phone, ctx),
					}; 
		
		Cursor cur = ctx.getContentResolver().query(BlackListColumns.CONTENT_URI, 
									  BlackListColumns.QUERY_COLUMNS, 
									  querySelection,
									  querySelectionArgs, 
									  null);
		return cur;
    }
    
    public static Cursor getQueryCursor(final Context ctx)
    {
    	// No selection and a null sort order, so every row is returned.
    	String 	querySelection = null;
		String[] querySelectionArgs = null; 
		
		Cursor cur = ctx.getContentResolver().query(BlackListColumns.CONTENT_URI, 
									  BlackListColumns.QUERY_COLUMNS, 
									  querySelection,
									  querySelectionArgs, 
									  null);
		
		return cur;
    }
    
    
    /*
     * Delete one record according to teh _ID
     * */
    public static int delete(final Context ctx,  final int _ID)
    {
    	// The id becomes the last path segment, e.g. 7 turns into .../blacklist/7, so the row is
    	// chosen by the path and not by a selection.
    	Uri deleteuri_my = ContentUris.withAppendedId(BlackListColumns.CONTENT_URI, _ID);
    	String 	deleteSelection = null;
		String[] deleteSelectionArgs = null;
		
    	return ctx.getContentResolver().delete(deleteuri_my,  deleteSelection,deleteSelectionArgs);
	}
    
    public static int delete(final Context ctx,  final String phone)
    {
    	Uri uri = BlackListColumns.CONTENT_URI;
		
		String 	querySelection = "PHONE=?";
		String[] querySelectionArgs = 
					{
				     NumberProcess.Preprocess(phone, ctx),
					}; 
		
    	// Returns the count removed; the row is found by its preprocessed number rather than by
    	// _id.
    	return ctx.getContentResolver().delete(uri, querySelection,querySelectionArgs);
    }
    /*
     * To change the block type  
     * */
    public static int update( final Context ctx,final int _ID, final int blocktype)
    {
    	ContentValues my_values = new ContentValues();
    	
    	ContentResolver cr = ctx.getContentResolver();
    	
    	// Only blocktype is put, so the phone column is left as it is.
    	my_values.put(BlackListColumns.BLOCK_TYPE, blocktype);

    	Uri update_Uri = ContentUris.withAppendedId(BlackListColumns.CONTENT_URI, _ID);
    	int update_flag = cr.update(update_Uri,my_values,null,null);
    	return  update_flag;
    }
    
    
    
   
    public static final String SQL_DELETE = "DROP TABLE IF EXISTS blacklist";
    /**
     * There is no IF NOT EXISTS here, so this fails on an existing table unless SQL_DELETE runs
     * first; phone is UNIQUE and NOT NULL.
     */
    public static final String SQL_CREATE = "CREATE TABLE 'blacklist'("
                + "[_id] integer PRIMARY KEY NOT NULL,"
                + "[phone] text UNIQUE NOT NULL,"
                + "[blocktype] integer"
                + ");";
}
