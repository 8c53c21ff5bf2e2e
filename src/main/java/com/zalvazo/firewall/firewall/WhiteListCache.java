/*
 * Keeps an in-memory map from phone number to BlockType for the white list, so checks such as
 * isWhite need no database query. init creates the single WhiteListAdapter over the white-list
 * cursor. Its bindData rebuilds the map from scratch: it clears the map, then adds each row whose
 * type is positive. All map access goes through static synchronized methods, so single calls never
 * interleave.
 */
package com.zalvazo.firewall.firewall;

import android.content.Context;
import android.database.Cursor;

import com.zalvazo.firewall.provider.DataAdapter;
import com.zalvazo.firewall.provider.WhiteListColumns;

import java.util.HashMap;

public class WhiteListCache {
	
	static WhiteListCache whiteListCache=null;
	static WhiteListAdapter mWhiteListAdapter=null;
	
	private static HashMap<String,BlockType> mWhiteNumberMap=new HashMap<String,BlockType>();
	

	public static synchronized void putWhiteNumber(String number,BlockType bt){
		// Removing before putting has the same result as a plain put: a repeated number keeps only
		// the latest BlockType.
		if(mWhiteNumberMap.containsKey(number)){
			mWhiteNumberMap.remove(number);
		}
		mWhiteNumberMap.put(number, bt);
	}

	public static synchronized void DeleteAllList(){
		mWhiteNumberMap.clear();
	}

	public static synchronized boolean isWhite(String number){
		return mWhiteNumberMap.containsKey(number);
	}
	public static synchronized BlockType getBlockType(String number){
		BlockType bt = mWhiteNumberMap.get(number);
		return bt;
	}
	public static void init(Context context){
		if(whiteListCache==null){
			whiteListCache = new WhiteListCache();
		}
		// The adapter is created once per process, and later calls to init reuse it.
		if(mWhiteListAdapter==null){
			Cursor c = WhiteListColumns.getQueryCursor(context);
			mWhiteListAdapter = new WhiteListAdapter(context, c);		
		}		
	}	
		
	static class WhiteListAdapter extends DataAdapter {

		public WhiteListAdapter(Context context, Cursor c) {
		    super(context, c);
		}
		@Override
		public void bindData(Context context, Cursor c) {
			WhiteListCache.DeleteAllList();
			if (c.moveToFirst()) {
		        do{
		        	String phone = c.getString(WhiteListColumns.WHITELIST_PHONE_INDEX);
		        	int iType = c.getInt(WhiteListColumns.WHITELIST_BLOCK_TYPE_INDEX);
		        	// Rows whose type is 0 or below are skipped, so isWhite is false for them. A
		        	// row with type 3 is cached as BlockType(3).
		        	if(iType>0){
		        		BlockType bt = new BlockType(iType);	
		        		WhiteListCache.putWhiteNumber(phone,bt);
		        	}
		        	
		        }while (c.moveToNext());
		    }
		}	
	}
}
