/*
 * Exercises the two blocked-record screens reached from the home grid. Records are written
 * straight through CallBlockColumns and SmsBlockColumns, the screen is opened on its tab, and rows
 * are tapped to view, restore or delete them. deleteAllFromMenu ends both tests by clearing what
 * is left through the options menu and checking that the empty view shows. The SMS test also waits
 * for the block mode to return after a restore.
 */
package com.zalvazo.firewall.firewall;

import static com.zalvazo.firewall.TestSupport.clickItem;
import static com.zalvazo.firewall.TestSupport.clickRow;
import static com.zalvazo.firewall.TestSupport.dialog;
import static com.zalvazo.firewall.TestSupport.idle;
import static com.zalvazo.firewall.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.zalvazo.firewall.BlockedRecord;
import com.zalvazo.firewall.R;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.provider.CallBlockColumns;
import com.zalvazo.firewall.provider.SmsBlockColumns;

import host.HostProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Application context used to write the records and to query the SMS inbox.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Home grid, cell 1 (blocked records), then the activity of the given tab. */
	private static <T extends Activity> T open(int tab, Class<T> type) {
		// Cell 1 of the home grid must start BlockedRecord; tab 0 holds blocked calls and tab 1
		// blocked messages.
		return TestSupport.tab(TestSupport.openCell(1, BlockedRecord.class), tab, type);
	}

	private static void deleteAllFromMenu(RejectionRecord records) {
		shadowOf(records).clickMenuItem(RejectionRecord.MENU_ITEM_DELETE_ALL);
		// The result of the menu action is checked only after idle lets queued main-looper work
		// run.
		idle();
		// Zero rows together with a visible empty view show that the screen itself was refreshed,
		// not just the store cleared.
		assertEquals(0, records.getListView().getAdapter().getCount());
		assertEquals(View.VISIBLE, records.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void blockedCallsShowDeleteOneAndDeleteAll() {
		CallBlockColumns.addPhone(app, "13800000001", "Alice");
		CallBlockColumns.addPhone(app, "13800000002", null);
		RejectionRecord records = open(0, RejectionRecord.class);
		ListView list = records.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// A null name is accepted; the named record is read from line1, and both rows show their
		// number.
		assertEquals("Alice", rowText(list, 0, R.id.line1));
		assertEquals("13800000001", rowText(list, 0, R.id.number));
		// The date is checked by pattern only, since addPhone is given no time to compare against.
		assertTrue(rowText(list, 0, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.GONE, records.findViewById(android.R.id.empty).getVisibility());

		clickRow(list, 1);
		// The row's dialog is titled with the record's number, and its index 0 deletes it.
		assertEquals("13800000002", shadowOf(dialog()).getTitle().toString());
		clickItem(0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("13800000001", rowText(list, 0, R.id.number));

		deleteAllFromMenu(records);
	}

	@Test
	public void blockedSmsShowViewRestoreDeleteAndDeleteAll() throws Exception {
		HostProvider.register();
		Calendar sent = Calendar.getInstance();
		// Calendar.set leaves seconds and milliseconds at the current time, which the minute-level
		// date text does not show.
		sent.set(2011, Calendar.MARCH, 4, 5, 6);
		// The line break in the first body must survive into both the list row and the view
		// dialog.
		SmsBlockColumns.addSms(app, "13800000001", "", "Win a\nprize", null, sent.getTimeInMillis());
		SmsBlockColumns.addSms(app, "13800000002", "", "Call me", null, sent.getTimeInMillis());
		SmsBlockRecord records = open(1, SmsBlockRecord.class);
		ListView list = records.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("13800000001", rowText(list, 0, R.id.from));
		assertEquals("2011-03-04 05:06", rowText(list, 0, R.id.date));
		assertEquals("Win a\nprize", rowText(list, 0, R.id.body));

		clickRow(list, 0);
		// Index 0 shows the full body in a message dialog.
		clickItem(0);
		assertEquals("Win a\nprize", shadowOf(dialog()).getMessage().toString());

		clickRow(list, 1);
		// Index 2 restores the message into the SMS inbox, where it becomes the only row, with its
		// address and body.
		clickItem(2);
		try (Cursor inbox = app.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "address", "body" }, null, null, null)) {
			assertEquals(1, inbox.getCount());
			inbox.moveToFirst();
			assertEquals("13800000002", inbox.getString(0));
			assertEquals("Call me", inbox.getString(1));
		}
		// blocking is suspended for the restore and the mode comes back afterwards
		for (int i = 0; i < 200 && BlockCall.sSmsBlockMode == 100; i++) {
			// Runs up to 200 rounds of 10 ms while the mode still reads 100, running queued work
			// each round; after that the mode is expected to be 1 again.
			Thread.sleep(10);
			idle();
		}
		assertEquals(1, BlockCall.sSmsBlockMode);

		clickRow(list, 0);
		// Index 1 deletes. The restored record was still listed, so two rows drop to one and the
		// other number remains.
		clickItem(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("13800000002", rowText(list, 0, R.id.from));

		deleteAllFromMenu(records);
	}
}
