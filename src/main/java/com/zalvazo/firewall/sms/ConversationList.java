/*
 * Lists the device's SMS messages one row per sender, each row with the sender's newest message
 * and its time. Tapping a row offers the same black-list and white-list choices as the call log.
 */
package com.zalvazo.firewall.sms;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.call.RecentCallsListActivity;
import com.zalvazo.firewall.firewall.RejectionRecord;

import java.util.HashSet;

public class ConversationList extends ListActivity {
	static final Uri SMS_URI = Uri.parse("content://sms");
	static final String[] SMS_PROJECTION = { "_id", "address", "date", "body" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rejection_record);
		Cursor c = getContentResolver().query(SMS_URI, SMS_PROJECTION, null, null, "date DESC");
		// Newest first, so the first row met for an address is that sender's newest message.
		MatrixCursor senders = new MatrixCursor(SMS_PROJECTION);
		HashSet<String> addresses = new HashSet<String>();
		while (c.moveToNext()) {
			if (addresses.add(c.getString(1))) {
				senders.addRow(new Object[] { c.getLong(0), c.getString(1), c.getLong(2),
						c.getString(3) });
			}
		}
		c.close();
		setListAdapter(new ConversationAdapter(this, senders));
	}

	private class ConversationAdapter extends ResourceCursorAdapter {

		public ConversationAdapter(Context context, Cursor cursor) {
			super(context, R.layout.sms_list_child, cursor);
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor) {
			final String address = cursor.getString(1);
			((TextView) view.findViewById(R.id.from)).setText(address);
			((TextView) view.findViewById(R.id.date)).setText(RejectionRecord.formatTime(cursor
					.getLong(2)));
			((TextView) view.findViewById(R.id.body)).setText(cursor.getString(3));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecentCallsListActivity.putNumberIntoList(context, address);
				}
			});
		}
	}
}
