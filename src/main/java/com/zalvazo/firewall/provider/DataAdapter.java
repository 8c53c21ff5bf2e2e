/*
 * Keeps an in-memory copy in step with a provider cursor: bindData runs on the cursor once at
 * construction and again, after a requery, each time the provider notifies a change to the rows
 * the cursor was queried from. The observer has no handler, so bindData runs on the thread that
 * made the change, before that change returns to its caller.
 */
package com.zalvazo.firewall.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

public abstract class DataAdapter {
	Context mContext;
	Cursor mCursor;

	public DataAdapter(Context context, Cursor cursor) {
		mContext = context;
		mCursor = cursor;
		mCursor.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				mCursor.requery();
				bindData(mContext, mCursor);
			}
		});
		bindData(mContext, mCursor);
	}

	public abstract void bindData(Context context, Cursor cursor);
}
