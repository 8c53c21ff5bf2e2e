/*
 * Keeps an in-memory map from number to BlockType so black-list checks need no database query.
 * init builds a BlackListAdapter over the black-list query cursor once, and that adapter's
 * bindData clears the map and reloads every row with a positive type. Every read and write of the
 * map goes through a static synchronized method, so each call holds the class lock.
 */
package com.zalvazo.firewall.firewall;

import android.content.Context;
import android.database.Cursor;

import com.zalvazo.firewall.provider.BlackListColumns;
import com.zalvazo.firewall.provider.DataAdapter;

import java.util.HashMap;

public class BlackListCache {
	private static HashMap<String, BlockType> mBlackNumberMap = new HashMap<String, BlockType>();

	static BlackListAdapter mBlackListAdapter = null;
	static BlackListCache blackListCache = null;

	public synchronized static void putBlackNumber(String number,
			BlockType type) {
		if (mBlackNumberMap.containsKey(number)) {
			mBlackNumberMap.remove(number);
		}
		mBlackNumberMap.put(number, type);
	}

	public synchronized static void DeleteAllList() {
		mBlackNumberMap.clear();
	}

	public synchronized static boolean isBlack(String number) {
		return mBlackNumberMap.containsKey(number);
	}

	public synchronized static BlockType getBlockType(String number) {
		BlockType blockType = mBlackNumberMap.get(number);
		return blockType;
	}

	static class BlackListAdapter extends DataAdapter {

		public BlackListAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public void bindData(Context context, Cursor cursor) {
			// Clearing first means rows deleted from the table also drop out of the cache.
			DeleteAllList();
			if (cursor.moveToFirst()) {
				do {
					String number = cursor.getString(BlackListColumns.BLACKLIST_PHONE_INDEX);
					int iType = cursor.getInt(BlackListColumns.BLACKLIST_BLOCK_TYPE_INDEX);
					// Rows with type 0 or below are left out, so isBlack returns false for those
					// numbers.
					if (iType > 0) {
						BlockType blockType = new BlockType(iType);
						BlackListCache.putBlackNumber(number, blockType);
					}

				} while (cursor.moveToNext());
			}
		}
	}

	public static void init(Context context) {
		if (blackListCache == null) {
			blackListCache = new BlackListCache();
		}
		// Only the first call builds the adapter; later calls leave the existing adapter and map
		// alone.
		if (null == mBlackListAdapter) {
			Cursor cursor = BlackListColumns.getQueryCursor(context);
			mBlackListAdapter = new BlackListAdapter(context,
					cursor);
		}

	}
}
