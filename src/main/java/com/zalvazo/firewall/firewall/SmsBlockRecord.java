/*
 * Lists the blocked messages of the smsblock table, as RejectionRecord lists the blocked calls:
 * each row with the sender's number, the time it was sent and the body. Tapping a row opens
 * SmsBlockPopDialog, which views, deletes or restores that message; the menu deletes all.
 */
package com.zalvazo.firewall.firewall;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.SmsBlockColumns;

public class SmsBlockRecord extends RejectionRecord {

	@Override
	Cursor query() {
		return SmsBlockColumns.Query(this);
	}

	@Override
	CursorAdapter newAdapter(Cursor cursor) {
		return new SmsBlockRecordAdapter(this, cursor);
	}

	@Override
	void deleteAll() {
		SmsBlockColumns.deleteAll(this);
	}

	private class SmsBlockRecordAdapter extends ResourceCursorAdapter {

		public SmsBlockRecordAdapter(Context context, Cursor cursor) {
			super(context, R.layout.sms_list_child, cursor);
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor) {
			final int id = cursor.getInt(SmsBlockColumns.SMSBLOCK_ID_INDEX);
			final String phone = cursor.getString(SmsBlockColumns.SMSBLOCK_PHONE_INDEX);
			final String body = cursor.getString(SmsBlockColumns.SMSBLOCK_BODY_INDEX);
			// SmsBlockColumns.addSms stores the send time as decimal text.
			final long date = Long.parseLong(cursor.getString(SmsBlockColumns.SMSBLOCK_TIME_INDEX));
			((TextView) view.findViewById(R.id.from)).setText(phone);
			((TextView) view.findViewById(R.id.date)).setText(RejectionRecord.formatTime(date));
			((TextView) view.findViewById(R.id.body)).setText(body);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The title is the sender's number, which a restore writes back as the address.
					new SmsBlockPopDialog(context, id, phone, date, body);
				}
			});
		}
	}
}
