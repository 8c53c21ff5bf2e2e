/*
 * Shows the action menu for one blocked message: view its body, delete its stored record by id, or
 * write it back into the SMS inbox. Restoring sets BlockCall.sSmsBlockMode to 100 while the
 * message is inserted. It then posts to a handler that puts the saved mode back after a short
 * delay.
 */
package com.zalvazo.firewall.firewall;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.SmsBlockColumns;
import com.zalvazo.firewall.utils.NumberProcess;

public class SmsBlockPopDialog {
	Context mContext;
	int mid = 0; // id of the blocked message record
	/**
	 * The block mode saved before a restore. It stays 100, which the handler never writes back, if
	 * the mode was already 100 when the restore began.
	 */
	int mSmsBlockMode = 100;

	public SmsBlockPopDialog(final Context context, int id, final String title, final long date,
			final String smsBody) {

		mContext = context;
		mid = id;

		// Item positions follow R.array.sms_delete_record and are matched by the index checks
		// below.
		new AlertDialog.Builder(mContext).setTitle(title).setItems(R.array.sms_delete_record,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// [0]: show the message body
						if (which == 0) {
							new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(title)
									.setMessage(smsBody).setPositiveButton(R.string.alert_dialog_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {

												}
											}).create().show();
						}
						// [1]: delete the record
						if (which == 1) {
							SmsBlockColumns.delete(mContext, mid);
						}

						// [2]: restore the message to the inbox
						if (which == 2) {
							// If the mode is already 100 it is left alone, and mSmsBlockMode keeps
							// whatever value it held before.
							if (BlockCall.sSmsBlockMode != 100) {
								// keep the current mode and suspend blocking while restoring
								mSmsBlockMode = BlockCall.sSmsBlockMode;
								BlockCall.sSmsBlockMode = 100;
							}
							ContentValues values = new ContentValues();
							// The title is passed through NumberProcess.Preprocess and stored as
							// the sender address.
							values.put("address", NumberProcess.Preprocess(title, context));
							values.put("body", smsBody);
							values.put("date", date);

							context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

							// restores the saved block mode shortly afterwards
							Thread thread = new Thread(new Runnable() {
								public void run() {
									smsHandler.sendEmptyMessage(0);
								}
							});
							thread.start();
						}
					}
				}).create().show();
	}

	/**
	 * Created as part of constructing this object, so it binds to the constructing thread's
	 * Looper.
	 */
	SmsBlockModeHandler smsHandler = new SmsBlockModeHandler();

	class SmsBlockModeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A saved value of 100 is never written back.
			if (mSmsBlockMode != 100)
				BlockCall.sSmsBlockMode = mSmsBlockMode;
		}
	}
}
