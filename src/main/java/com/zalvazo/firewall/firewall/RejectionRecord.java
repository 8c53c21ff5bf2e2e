/*
 * Lists the blocked calls of the callblock table, each row with the caller's name, number and the
 * time of the call. The adapter requeries whenever the table changes, so deletions show at once.
 * Tapping a row opens CallBlockPopDialog for that record; the options menu deletes all records.
 */
package com.zalvazo.firewall.firewall;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.CallBlockColumns;

public class RejectionRecord extends ListActivity {
	static final int MENU_ITEM_DELETE_ALL = 0;

	Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rejection_record);
		mCursor = query();
		setListAdapter(newAdapter(mCursor));
	}

	/**
	 * The records, the adapter that binds them and the deletion of all of them; SmsBlockRecord
	 * puts its own table in their place.
	 */
	Cursor query() {
		return CallBlockColumns.Query(this);
	}

	CursorAdapter newAdapter(Cursor cursor) {
		return new RejectionRecordAdapter(this, cursor);
	}

	void deleteAll() {
		CallBlockColumns.deleteAll(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_DELETE_ALL, 0, R.string.menu_delete_all).setIcon(
				android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_DELETE_ALL:
			deleteAll();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCursor.close();
	}

	public static CharSequence formatTime(long time) {
		return DateFormat.format("yyyy-MM-dd kk:mm", time);
	}

	private class RejectionRecordAdapter extends ResourceCursorAdapter {

		public RejectionRecordAdapter(Context context, Cursor cursor) {
			super(context, R.layout.recent_calls_list_item, cursor);
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor) {
			final int id = cursor.getInt(CallBlockColumns.CALLBLOCK_ID_INDEX);
			final String phone = cursor.getString(CallBlockColumns.CALLBLOCK_PHONE_INDEX);
			final String name = cursor.getString(CallBlockColumns.CALLBLOCK_NAME_INDEX);
			((TextView) view.findViewById(R.id.line1)).setText(name);
			((TextView) view.findViewById(R.id.number)).setText(phone);
			// The time column holds epoch milliseconds as text, as CallBlockColumns.addPhone writes it.
			((TextView) view.findViewById(R.id.date)).setText(formatTime(Long.parseLong(cursor
					.getString(CallBlockColumns.CALLBLOCK_TIME_INDEX))));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A caller without a name is shown by number.
					new CallBlockPopDialog(context, id, "".equals(name) ? phone : name);
				}
			});
		}
	}
}
