/*
 * Checks the pickers that fill the black and white lists from the phone's history. Calls are
 * inserted into the call log provider and messages into the SMS inbox. A list tab's menu then
 * opens RecentCallsListActivity or ConversationList. The tests follow the started activity, read
 * row text by view id, and tap a row to store its number, checking the stored list afterwards.
 * buildList instead starts a picker on its own to check its ordering and labels.
 */
package com.zalvazo.firewall.firewall;

import static com.zalvazo.firewall.TestSupport.clickItem;
import static com.zalvazo.firewall.TestSupport.clickRow;
import static com.zalvazo.firewall.TestSupport.follow;
import static com.zalvazo.firewall.TestSupport.rowText;
import static com.zalvazo.firewall.firewall.BlackListTest.numberListTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.widget.ListView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.call.RecentCallsListActivity;
import com.zalvazo.firewall.sms.ConversationList;

import host.HostProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		HostProvider.register();
	}

	/**
	 * Writes one call-log row; a null name is put as given, which the ordering test uses to get a
	 * row shown by number instead of name.
	 */
	private static void call(String number, String name, int type, long date) {
		ContentValues row = new ContentValues();
		row.put(Calls.NUMBER, number);
		row.put(Calls.CACHED_NAME, name);
		row.put(Calls.TYPE, type);
		row.put(Calls.DATE, date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, row);
	}

	/**
	 * The SMS columns are set by their plain names, and the row goes straight to the inbox URI.
	 */
	private static void sms(String address, String body, long date) {
		ContentValues row = new ContentValues();
		row.put("address", address);
		row.put("body", body);
		row.put("date", date);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.insert(Uri.parse("content://sms/inbox"), row);
	}

	@Test
	public void callPickedFromBlackListMenuIsBlackListedWithChosenType() {
		call("5550201", "Ann", Calls.INCOMING_TYPE, 1000);
		call("5550202", "Ben", Calls.OUTGOING_TYPE, 2000);
		BlackList blackList = numberListTab(0, BlackList.class);
		// Menu item 1 of the black list tab opens the recent-calls picker.
		shadowOf(blackList).clickMenuItem(1);
		ListView list = follow(blackList, RecentCallsListActivity.class).getListView();
		// Ben's call at 2000 is newer than Ann's at 1000, so with newest first Ann's number sits
		// in row 1.
		assertEquals("5550201", rowText(list, 1, R.id.number));
		clickRow(list, 1);
		// Index 0 and then index 1 stores the number in the black list with type 1.
		clickItem(0);
		clickItem(1);
		assertEquals("5550201=1", BlackListTest.stored(blackList));
	}

	@Test
	public void callLogIsNewestFirstWithEachCallType() {
		call("5550203", "Cy", Calls.MISSED_TYPE, 1000);
		call("5550204", null, Calls.OUTGOING_TYPE, 3000);
		call("5550205", "Di", Calls.INCOMING_TYPE, 2000);
		// Dates are inserted as 1000, 3000 and 2000, so the expected rows 0 to 2 show a sort by
		// date, newest first, rather than insertion order.
		ListView list = buildList(RecentCallsListActivity.class);
		assertEquals(3, list.getAdapter().getCount());
		// The nameless call is checked through its number view, and the named ones through line1.
		assertEquals("5550204 Outgoing", rowText(list, 0, R.id.number) + " " + rowText(list, 0, R.id.type));
		assertEquals("Di Incoming", rowText(list, 1, R.id.line1) + " " + rowText(list, 1, R.id.type));
		assertEquals("Cy Missed", rowText(list, 2, R.id.line1) + " " + rowText(list, 2, R.id.type));
	}

	@Test
	public void smsSenderPickedFromWhiteListMenuIsWhiteListedOncePerSender() {
		sms("5550301", "first", 1000);
		sms("5550302", "other", 2000);
		sms("5550301", "latest", 3000);
		WhiteList whiteList = numberListTab(1, WhiteList.class);
		// Menu item 2 of the white list tab opens the conversation picker.
		shadowOf(whiteList).clickMenuItem(2);
		ListView list = follow(whiteList, ConversationList.class).getListView();
		// Three messages from two senders give two rows. 5550301 leads with its 3000 body, because
		// that message is newer than the other sender's at 2000.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("5550301 latest", rowText(list, 0, R.id.from) + " " + rowText(list, 0, R.id.body));
		assertEquals("5550302", rowText(list, 1, R.id.from));
		clickRow(list, 1);
		// On this picker, index 1 white-lists the sender at once with type 3 and leaves the black
		// list empty.
		clickItem(1);
		assertEquals("5550302=3", WhiteListTest.stored(whiteList));
		assertEquals("", BlackListTest.stored(whiteList));
	}

	private static ListView buildList(Class<? extends ListActivity> type) {
		return Robolectric.buildActivity(type).setup().get().getListView();
	}
}
