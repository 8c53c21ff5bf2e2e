/*
 * Checks the white list screen and the rule that putting a number on one list takes it off the
 * other. stored reads the white list table straight from the provider. Numbers are added and
 * deleted through the screen's menu and rows. ReadAndWrite is called directly to move a number
 * between the black and white lists. NumberProcess.isWhite and BlockCall.isAllowCall confirm that
 * the lookups follow each change, and other tests reuse stored.
 */
package com.zalvazo.firewall.firewall;

import static com.zalvazo.firewall.TestSupport.clickItem;
import static com.zalvazo.firewall.TestSupport.clickOk;
import static com.zalvazo.firewall.TestSupport.clickRow;
import static com.zalvazo.firewall.TestSupport.dialog;
import static com.zalvazo.firewall.TestSupport.rowText;
import static com.zalvazo.firewall.firewall.BlackListTest.numberListTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.provider.WhiteListColumns;
import com.zalvazo.firewall.utils.NumberProcess;
import com.zalvazo.firewall.utils.ReadAndWrite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** The stored white list as "number=type" pairs, in row order. */
	static String stored(Context context) {
		StringBuilder rows = new StringBuilder();
		try (Cursor c = WhiteListColumns.getQueryCursor(context)) {
			while (c.moveToNext()) {
				// Column 1 holds the number and column 2 the type; a space goes before each pair
				// but the first, and an empty table gives "".
				rows.append(rows.length() == 0 ? "" : " ").append(c.getString(1)).append('=').append(c.getInt(2));
			}
		}
		return rows.toString();
	}

	@Test
	public void typedNumberIsListedAndDeletedThroughItsRow() {
		WhiteList whiteList = numberListTab(1, WhiteList.class);
		// Menu item 0 opens the dialog for typing a number.
		shadowOf(whiteList).clickMenuItem(0);
		((EditText) dialog().findViewById(R.id.white_number)).setText("555 0101");
		clickOk();
		// The typed space is dropped, and the number is stored with type 3.
		assertEquals("5550101=3", stored(whiteList));
		ListView list = whiteList.getListView();
		// One stored number gives two rows, and the number is read from row 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("5550101", rowText(list, 1, R.id.text));
		assertTrue(NumberProcess.isWhite("5550101", whiteList));

		clickRow(list, 1);
		// Index 0 of the row's dialog removes the number from both the table and the isWhite
		// check.
		clickItem(0);
		assertEquals("", stored(whiteList));
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(NumberProcess.isWhite("5550101", whiteList));
		// leaving the screen closes its cursor
		assertTrue(Robolectric.buildActivity(WhiteList.class).setup().destroy().get().mCursor.isClosed());
	}

	@Test
	public void puttingIntoOneListTakesTheNumberOffTheOther() {
		Context app = RuntimeEnvironment.getApplication();
		// No screen is opened in this test, so both caches are initialised here before the first
		// ReadAndWrite call.
		BlackListCache.init(app);
		WhiteListCache.init(app);
		ReadAndWrite.putNumberIntoBlackList(app, "5550102", new BlockType(1));

		ReadAndWrite.putNumberIntoWhiteList(app, "5550102", new BlockType(3));
		// Moving the number from black to white shows one toast for both steps and leaves only the
		// white entry.
		assertEquals(app.getString(R.string.add_into_white_and_delete_from_black), ShadowToast.getTextOfLatestToast());
		assertEquals("", BlackListTest.stored(app));
		assertEquals("5550102=3", stored(app));
		// Channel 1 is the call path, and the white-listed number is allowed through it.
		assertTrue(BlockCall.isAllowCall("5550102", 1, null, app));

		ReadAndWrite.putNumberIntoBlackList(app, "5550102", new BlockType(2));
		// The reverse move joins two strings into one toast, and the type given, 2, is what gets
		// stored.
		assertEquals(app.getString(R.string.delete_from_white) + app.getString(R.string.success_to_reject_sms),
				ShadowToast.getTextOfLatestToast());
		assertEquals("5550102=2", BlackListTest.stored(app));
		assertEquals("", stored(app));
		assertFalse(NumberProcess.isWhite("5550102", app));
	}
}
