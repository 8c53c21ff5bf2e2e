/*
 * Adds numbers to the black list through the Number list tab and checks three results of each
 * change: the rows stored in BlackListColumns, the rows the list shows, and the decision of
 * BlockCall.isAllowCall. The add dialog's radio buttons pick the stored block type, and empty or
 * repeated numbers add nothing. The row dialog retypes or deletes an entry, and the call check
 * follows each change.
 */
package com.zalvazo.firewall.firewall;

import static com.zalvazo.firewall.TestSupport.clickItem;
import static com.zalvazo.firewall.TestSupport.clickOk;
import static com.zalvazo.firewall.TestSupport.clickRow;
import static com.zalvazo.firewall.TestSupport.dialog;
import static com.zalvazo.firewall.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.zalvazo.firewall.NumberList;
import com.zalvazo.firewall.R;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.provider.BlackListColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlackListTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** The home grid's number-list cell, then the activity of the given tab. */
	static <T extends Activity> T numberListTab(int index, Class<T> expected) {
		// Cell 0 of the home grid opens NumberList, whose tabs host the list activities.
		return TestSupport.tab(TestSupport.openCell(0, NumberList.class), index, expected);
	}

	/** The stored black list as "number=type" pairs, in row order. */
	static String stored(Context context) {
		StringBuilder rows = new StringBuilder();
		try (Cursor c = BlackListColumns.getQueryCursor(context)) {
			while (c.moveToNext()) {
				// Column 1 is the number and column 2 the block type, with pairs joined by single
				// spaces, for example "5550001=1 5550002=2".
				rows.append(rows.length() == 0 ? "" : " ").append(c.getString(1)).append('=').append(c.getInt(2));
			}
		}
		return rows.toString();
	}

	private static void type(BlackList list, String number, int radio) {
		// Options item 0 opens the dialog for typing a number.
		shadowOf(list).clickMenuItem(0);
		AlertDialog input = dialog();
		((RadioGroup) input.findViewById(R.id.intercept_type)).check(radio);
		((EditText) input.findViewById(R.id.black_number)).setText(number);
		// OK stores the number with the block type of the checked radio button.
		clickOk();
	}

	@Test
	public void typedNumberIsListedAndRefusedUntilDeleted() {
		BlackList blackList = numberListTab(0, BlackList.class);
		type(blackList, "+447700900001", R.id.reject_call_and_sms);
		// The call-and-SMS radio is stored as type 3.
		assertEquals("+447700900001=3", stored(blackList));
		ListView list = blackList.getListView();
		// Row 0 is not an entry, so one number makes two rows and the entry sits at position 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("+447700900001", rowText(list, 1, R.id.text));
		assertEquals("Block(calls SMS)", rowText(list, 1, R.id.intercept_type));
		// The location column names the country of the +44 prefix.
		assertEquals("United Kingdom", rowText(list, 1, R.id.location));
		// The new entry refuses the call at once, with no reload of the list.
		assertFalse(BlockCall.isAllowCall("+447700900001", 1, null, blackList));

		clickRow(list, 1);
		// Item 3 of the row dialog deletes the entry, and the table, the list and the call check
		// all follow.
		clickItem(3);
		assertEquals("", stored(blackList));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(BlockCall.isAllowCall("+447700900001", 1, null, blackList));
	}

	@Test
	public void radioChoosesBlockTypeAndEmptyOrRepeatedNumberAddsNoRow() {
		BlackList blackList = numberListTab(0, BlackList.class);
		type(blackList, "5550001", R.id.reject_call);
		type(blackList, "5550002", R.id.reject_sms);
		// An empty number is not stored.
		type(blackList, "", R.id.reject_call);
		// "555-0001" counts as the stored 5550001, so it adds no row and keeps type 1 even though
		// the SMS radio is checked.
		type(blackList, "555-0001", R.id.reject_sms);
		assertEquals("5550001=1 5550002=2", stored(blackList));
		ListView list = blackList.getListView();
		// The extra row plus the two stored numbers.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Block(calls)", rowText(list, 1, R.id.intercept_type));
		assertEquals("Block(SMS)", rowText(list, 2, R.id.intercept_type));
		assertFalse(BlockCall.isAllowCall("5550001", 1, null, blackList));
		// A number blocked for SMS only still lets calls through.
		assertTrue(BlockCall.isAllowCall("5550002", 1, null, blackList));
	}

	@Test
	public void rowDialogRetypesEntryAndCacheFollows() {
		BlackList blackList = numberListTab(0, BlackList.class);
		type(blackList, "5550001", R.id.reject_call_and_sms);
		ListView list = blackList.getListView();
		clickRow(list, 1);
		assertEquals("5550001", shadowOf(dialog()).getTitle().toString());
		// Item 2 retypes the entry to SMS only.
		clickItem(2);
		assertEquals("5550001=2", stored(blackList));
		assertEquals("Block(SMS)", rowText(list, 1, R.id.intercept_type));
		// The call check, with 1 and no body, now passes, while the message check, with 2 and a
		// body, is refused; the cache follows the stored type.
		assertTrue(BlockCall.isAllowCall("5550001", 1, null, blackList));
		assertFalse(BlockCall.isAllowCall("5550001", 2, "hello", blackList));
		clickRow(list, 1);
		// Item 1 retypes the entry to calls only, which swaps the two results.
		clickItem(1);
		assertEquals("5550001=1", stored(blackList));
		assertFalse(BlockCall.isAllowCall("5550001", 1, null, blackList));
		assertTrue(BlockCall.isAllowCall("5550001", 2, "hello", blackList));
	}
}
