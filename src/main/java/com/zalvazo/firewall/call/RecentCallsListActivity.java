/*
 * Lists the device's call log, newest first, each row with the cached name, number, call type and
 * time. Tapping a row offers to put its number into the black list, asking for the block type
 * through BlackListAddDialog, or into the white list for calls and SMS, as ContactList does.
 */
package com.zalvazo.firewall.call;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.firewall.BlackListAddDialog;
import com.zalvazo.firewall.firewall.BlockType;
import com.zalvazo.firewall.firewall.RejectionRecord;
import com.zalvazo.firewall.utils.ReadAndWrite;

public class RecentCallsListActivity extends ListActivity {
	static final String[] CALL_LOG_PROJECTION = { Calls._ID, Calls.NUMBER, Calls.CACHED_NAME,
			Calls.TYPE, Calls.DATE };

	Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rejection_record);
		mCursor = getContentResolver().query(Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null,
				Calls.DEFAULT_SORT_ORDER);
		setListAdapter(new RecentCallsAdapter(this, mCursor));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCursor.close();
	}

	/**
	 * Item 0 of contact_list_add puts the number into the black list, item 1 into the white list.
	 */
	public static void putNumberIntoList(final Context context, final String number) {
		new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(number)
				.setItems(R.array.contact_list_add, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							new BlackListAddDialog(context, number);
							break;
						case 1:
							ReadAndWrite.putNumberIntoWhiteList(context, number, new BlockType(
									BlockType.BLOCKTYPE_CALL_SMS));
							break;
						}
					}
				}).create().show();
	}

	private class RecentCallsAdapter extends ResourceCursorAdapter {

		public RecentCallsAdapter(Context context, Cursor cursor) {
			super(context, R.layout.recent_calls_list_item, cursor);
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor) {
			final String number = cursor.getString(1);
			int type = cursor.getInt(3);
			((TextView) view.findViewById(R.id.line1)).setText(cursor.getString(2));
			((TextView) view.findViewById(R.id.number)).setText(number);
			((TextView) view.findViewById(R.id.type)).setText(type == Calls.OUTGOING_TYPE
					? R.string.type_outgoing
					: type == Calls.MISSED_TYPE ? R.string.type_missed : R.string.type_incoming);
			((TextView) view.findViewById(R.id.date)).setText(RejectionRecord.formatTime(cursor
					.getLong(4)));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					putNumberIntoList(context, number);
				}
			});
		}
	}
}
