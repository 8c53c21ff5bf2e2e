/*
 * Watches an SMS content URI taken from the native getAndroid() string. On each change it reads
 * the first row of the getLove() URI, sorted by the second part of that string. A message dated
 * within the window that BlockCall.isAllowCall rejects is deleted by address and date. When the
 * blocking log is on, it is logged through SmsBlockColumns on a worker thread, which then hands
 * the number to SMSHandler. That handler rewrites any remaining row for the address into the inbox
 * and, if notifications are enabled, reposts the notification. The observer, handler and
 * notification manager are static and shared with the settings screen's stop path.
 */
package com.zalvazo.firewall.firewall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalvazo.firewall.AFirewallEntry;
import com.zalvazo.firewall.R;
import com.zalvazo.firewall.provider.Parameter;
import com.zalvazo.firewall.provider.SmsBlockColumns;

/*
 * Watches the SMS provider and removes messages that are not allowed.
 */
public class SmsFireWallService extends Service {
	/**
	 * Static so that unregisterReceiver can reach it from another component. It is created once
	 * and reused when the service is created again.
	 */
	public static ContentObserver m_SMSObserver = null; 
	public static Handler handler = null;
	public static SmsFireWallService smsService = null;
	private static String smsSelection;
	
	static NotificationManager mNM = null;
	
	Context context;
	
	String rejectedSmsNumber;
	String rejectedSmsPerson;
	Long rejectedSmsDate;
	String rejectedSmsSubject;
	String rejectedSmsBody;

	@Override
	public void onCreate() {
		// Must load before getAndroid() is called below.
		System.loadLibrary("zalvazo-jni");
		ContentResolver cr = this.getContentResolver();
		if (handler == null) {
			handler = new SMSHandler();
		}
		if (m_SMSObserver == null) {
			m_SMSObserver = new SmsReceiver(handler);
		}
		
		// Deletions match a row on both address and date, so other messages from the same sender
		// are kept.
		smsSelection = "address=? and date=?";
		
		// getAndroid() is split on ';'. Part 0 is the URI observed here and used for deletes, and
		// part 1 is the sort order for the query in onChange. With notifyForDescendants set to
		// true, changes under child URIs also trigger onChange.
		cr.registerContentObserver(Uri.parse(getAndroid().split(";")[0]), true, m_SMSObserver);
		smsService = this;
		context = this;
		if (mNM == null) {
			mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * Only detaches the observer. The static field keeps the instance for the next onCreate.
	 */
	public static void unregisterReceiver(Context context){
		if(m_SMSObserver != null)
			context.getContentResolver().unregisterContentObserver(m_SMSObserver);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public class SmsReceiver extends ContentObserver {
		private Handler m_handle = null;

		public SmsReceiver(Handler handler) {
			super(handler);
			m_handle = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Only the first row of the sorted result is examined on each change, and an empty
			// result ends the call.
			Cursor c = getContentResolver().query(Uri.parse(getLove()), null, null, null, getAndroid().split(";")[1]);
			if (c == null)
				return;
			if (c.getCount() == 0) {
				c.close();
				return;
			}
			c.moveToFirst();
			
			rejectedSmsNumber = c.getString(c.getColumnIndex("address"));
			rejectedSmsPerson = c.getString(c.getColumnIndex("person"));
			// These fields are overwritten on every change, so the worker thread below reads copies
			// of them.
			rejectedSmsDate = c.getLong(c.getColumnIndex("date"));
			rejectedSmsSubject = c.getString(c.getColumnIndex("subject"));
			rejectedSmsBody = c.getString(c.getColumnIndex("body"));
			c.close();
			final String number = rejectedSmsNumber, person = rejectedSmsPerson, body = rejectedSmsBody,
					subject = rejectedSmsSubject;
			final Long date = rejectedSmsDate;
			Long currentTime = System.currentTimeMillis();

			// only messages from the last ten minutes are checked
			if (currentTime - rejectedSmsDate <= 600000
					&& !BlockCall.isAllowCall(rejectedSmsNumber, 2, rejectedSmsBody, context)) {
				getContentResolver().delete(Uri.parse(getAndroid().split(";")[0]),
						smsSelection, new String[] { rejectedSmsNumber, String.valueOf(rejectedSmsDate) });

				Thread thread = new Thread(new Runnable() {
					public void run() {
						// The handler message is sent only when logging is on. With the log off,
						// neither the handler pass nor the notification runs.
						if ("1".equals(Parameter.getBlockingLog(context))) {
							SmsBlockColumns.addSms(context, number, person, body, subject, date);
							Message message = new Message();
							message.obj = number;
							m_handle.sendMessage(message);
						}
					}
				});
				thread.start();
			}

		}

	}

	class SMSHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String address, person, msgBody, subject;
			Long date;
			int thread_id, type, read;

			ContentResolver cr = getContentResolver();
			// Looks for any row still stored under the blocked number's address.
			Cursor c = cr.query(Uri.parse(getAndroid().split(";")[0]), null, "address=?", new String[] { (String) msg.obj }, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				address = c.getString(c.getColumnIndex("address"));
				person = c.getString(c.getColumnIndex("person"));
				date = c.getLong(c.getColumnIndex("date"));
				read = c.getInt(c.getColumnIndex("read"));
				msgBody = c.getString(c.getColumnIndex("body"));
				thread_id = c.getInt(c.getColumnIndex("thread_id"));
				type = c.getInt(c.getColumnIndex("type"));

				getContentResolver().delete(Uri.parse(getAndroid().split(";")[0]), smsSelection, new String[] { address,
						String.valueOf(date) });

				// this is a direct copy of the original data
				ContentValues values = new ContentValues();
				values.put("address", address);
				values.put("body", msgBody);
				values.put("read", read);
				values.put("date", date);
				values.put("type", type);
				values.put("person", person);
				values.put("thread_id", thread_id);

				context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
			}
			if (c != null)
				c.close();
			if ("1".equals(Parameter.getaFirewallNotification(context))) {
				// Cancelling first makes the new notification replace any earlier one rather than
				// update it.
				cancelNotification(context);
				showNotification(context);
			}
		}
	}
	
	public static void showNotification(Context context){
		// Fetched lazily because these static methods can be called from other components before
		// onCreate has run.
		if(mNM==null){
			mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Notification notify = new Notification(R.drawable.firewall, null, System.currentTimeMillis());
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, AFirewallEntry.class).setType("1").putExtra("current_tab", 1), 0);
		notify.setLatestEventInfo(context, context.getResources().getText(R.string.sms_intercept_notification),
				context.getResources().getText(R.string.unread_intercept_sms), contentIntent);
		// The layout id serves only as the notification id, and cancelNotification uses the same
		// id.
		mNM.notify(R.layout.sms_list_child, notify);
	}
	
	public static void cancelNotification(Context context){
		if(mNM==null){
			mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		mNM.cancel(R.layout.sms_list_child);
	}
	
	/**
	 * Both natives are implemented in the library loaded in onCreate.
	 */
	public static native String getLove();
	
	public static native String getAndroid();
}
