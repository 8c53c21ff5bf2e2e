/*
 * Runs as a service that listens for call-state changes and watches the system call log. When a
 * call rings and BlockCall rejects the number, the listener silences the ringer, ends the call and
 * reports the idle state. When the call log changes, the observer checks the first sorted entry.
 * For a rejected incoming number it deletes that number's log rows, optionally records the number
 * and shows a notification, restores the saved ringer mode and calls BlockCall.isResponseSms. The
 * shared objects are static and set in onCreate, so the listener, observer, handler and
 * unregisterPhoneState all work on the same instances.
 */
package com.zalvazo.firewall.incomingCallService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyRegistry;
import com.zalvazo.firewall.AFirewallEntry;
import com.zalvazo.firewall.R;
import com.zalvazo.firewall.firewall.BlockCall;
import com.zalvazo.firewall.firewall.SmsFireWallService;
import com.zalvazo.firewall.provider.CallBlockColumns;
import com.zalvazo.firewall.provider.ContactCache;
import com.zalvazo.firewall.provider.Parameter;
import com.zalvazo.firewall.utils.ContactInfo;

/**
 * 该类为 phone state 监听后续服务 启动安全卫士
 * 
 */
public class MonitorCallStateService extends Service {
	static NotificationManager mNM;
	/**
	 * Ringer mode saved just before a rejected call is silenced. The observer restores it, or the
	 * delayed anonymous-call task does.
	 */
	public static int ringMode;
	public static ContentObserver m_CallLogObserver = null;
	public static Handler handler = null;
	public static String callNumberLocation = null;
	/**
	 * Both fields hold the number from the latest state change, whether or not that call was
	 * blocked.
	 */
	public static String incomingCallNumber = null;
	public static String inteceptedCallNumber = null;
	public static MonitorCallStateService s_callServices = null;
	/**
	 * Set to the service in onCreate and used as the Context for the BlockCall and Parameter
	 * checks made from the listener and the observer.
	 */
	public static Context context;
	static ZalvaZoPhoneStateListener phoneListener = null;

	@Override
	public void onCreate() {
		// Each shared object is made only if it is still null, so a re-created service reuses
		// them. The observer is still registered again on every onCreate.
		if (phoneListener == null) {
			phoneListener = new ZalvaZoPhoneStateListener();
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		if (mNM == null) {
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		if (s_callServices == null) {
			s_callServices = this;
		}

		if (handler == null) {
			handler = new CallLogHandler();
		}
		if (m_CallLogObserver == null) {
			m_CallLogObserver = new CallLogReceiver(handler);
		}

		getContentResolver().registerContentObserver(
				CallLog.Calls.CONTENT_URI, true, m_CallLogObserver);

		context = this;
	}

	/**
	 * Stops call-state listening and unregisters the call-log observer. It does nothing if no
	 * listener was ever made.
	 */
	public static void unregisterPhoneState(Context context) {
		if (phoneListener != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			context.getContentResolver().unregisterContentObserver(
					m_CallLogObserver);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public class ZalvaZoPhoneStateListener extends PhoneStateListener {

		public ZalvaZoPhoneStateListener() {

		}

		/**
		 * These fields are set when the listener is constructed, which happens inside onCreate, so
		 * getSystemService runs on a service that has already been created.
		 */
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		TelecomManager phone = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Every state change marks the service as foreground before the state is handled.
			MonitorCallStateService.this.setForeground(true);

			incomingCallNumber = incomingNumber;
			inteceptedCallNumber = incomingNumber;
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: {

				// Only the ringing state is handled, and the arguments 1 and null are passed to
				// BlockCall.isAllowCall as given.
				if (!BlockCall.isAllowCall(incomingNumber,
						1, null, context)) {
					// The current mode is saved before silencing so that it can be put back once
					// the call has been dealt with.
					ringMode = audioManager.getRingerMode();
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

					if (phone != null) {
							phone.endCall();

							// After endCall, the telephony registry is told that the state is idle
							// for the same number.
							ITelephonyRegistry registry = ITelephonyRegistry.Stub
									.asInterface(ServiceManager
											.getService("telephony.registry"));
							try {
								registry.notifyCallStateForAllSubs(
										TelephonyManager.CALL_STATE_IDLE,
										incomingNumber);
							} catch (RemoteException e) {
								e.printStackTrace();
							}

							// anonymous call: log it later from the handler
							if (incomingCallNumber == null
									|| "".equals(incomingCallNumber)) {
								// A new thread, as a Thread starts only once, runs the field's task,
								// which only posts message 65535 to the handler. The handler then
								// waits five seconds, restores the ringer mode and records an
								// anonymous entry.
								new Thread(thread).start();
							}
					}
					try {
						// After a rejection the callback pauses for one second, whether or not
						// endCall ran.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				} else if (incomingNumber != null && "".equals(incomingNumber)) {
				}
				break;
			}
			}

		}

	}

	/**
	 * 通知栏提示信息
	 */
	public void showNotification(Context content) {
		// mNM is fetched here as well, because this method can be called before onCreate has set
		// it.
		if (mNM == null) {
			mNM = (NotificationManager) content
					.getSystemService(NOTIFICATION_SERVICE);
		}
		// The notification has only the icon and the current time as its ticker. Because notify
		// uses a fixed id, repeated blocked calls replace a single entry.
		Notification notification = new Notification(R.drawable.firewall, null,
				System.currentTimeMillis());
		// Set the icon, scrolling text and timestamp

		// The PendingIntent to launch our activity if the user selects
		// this notification
		PendingIntent contentIntent = PendingIntent.getActivity(content, 0,
				new Intent(content, AFirewallEntry.class)
						.setType("0")
						.putExtra("current_tab", 0), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(content, content.getResources()
				.getText(R.string.call_intercept_notification),
				content.getResources().getText(R.string.unread_intercept_call),
				contentIntent);

		// Send the notification.
		// Use a layout id for a unique identifier
		mNM.notify(R.layout.rejection_record, notification);

	}

	/**
	 * 取消通知栏提示内容
	 */
	public static void cancelNotification(Context content) {
		if (mNM == null) {
			mNM = (NotificationManager) content
					.getSystemService(NOTIFICATION_SERVICE);
		}
		// Use a layout id for a unique identifier
		mNM.cancel(R.layout.rejection_record);
	}

	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {

			if (handler != null) {
				// 65535 is the message code that CallLogHandler checks, so both places must use
				// the same value.
				handler.sendEmptyMessage(65535);
			}
		}
	});

	class CallLogHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == 65535) {
				// The work runs on a new thread because it sleeps for five seconds, and doing that
				// on the handler's own thread would block it.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						audioManager.setRingerMode(ringMode);
						// The entry is recorded under fixed placeholder strings because no real
						// number was received.
						CallBlockColumns.addPhone(MonitorCallStateService.this,
								"Unkown number", "Anonymous");
					}
				});
				thread.start();
			}
		}
	}

	public class CallLogReceiver extends ContentObserver {

		public CallLogReceiver(Handler handler) {
			super(handler);

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// The sort order is the second ";"-separated field of SmsFireWallService.getAndroid().
			// Only the first row is read, so that order decides which entry is checked.
			Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
					null, null, null,
					SmsFireWallService.getAndroid().split(";")[1]);

			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				String strNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

				int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

				// blocked incoming call: remove it from the call log
				if (BlockCall.isAllowCall(strNumber,
						1, null, context)
						|| type == CallLog.Calls.OUTGOING_TYPE) {

				} else {

					// Reached only for incoming entries whose number BlockCall rejects. Allowed
					// numbers and outgoing calls are left untouched.
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					// The missed-call notification is cleared here, before the deletion, and again
					// after the logging and notification steps.
					((TelecomManager) getSystemService(Context.TELECOM_SERVICE))
							.cancelMissedCallsNotification();
					// Deletes every call-log row with this number, not only the entry that was
					// just read.
					String strWhere = CallLog.Calls.NUMBER + "=? ";
					getContentResolver().delete(CallLog.Calls.CONTENT_URI,
							strWhere, new String[] { strNumber });
					// Each of the blocking log and the notification runs only when its Parameter
					// setting is the string "1".
					if ("1".equals(Parameter
							.getBlockingLog(context))) {
						// The name comes from ContactCache.mContactMap, and a number that isn't in
						// the map is logged with an empty name.
						ContactInfo info = ContactCache.mContactMap
								.get(strNumber);
						CallBlockColumns.addPhone(MonitorCallStateService.this,
								strNumber, info == null ? "" : info.name);
					}
					if ("1".equals(Parameter
							.getaFirewallNotification(context))) {

						// Cancelling first reposts the notification under the same id with a fresh
						// timestamp.
						cancelNotification(context);
						showNotification(context);
					}

					((TelecomManager) getSystemService(Context.TELECOM_SERVICE))
							.cancelMissedCallsNotification();

					// Restores the mode that the listener saved before it silenced the rejected
					// call.
					audioManager.setRingerMode(ringMode);
					BlockCall.isResponseSms(context, strNumber);

				}
			}
			cursor.close();
		}
	}
}
