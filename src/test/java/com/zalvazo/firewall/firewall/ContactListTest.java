/*
 * Drives the firewall's contact picker through Robolectric. setUp stores two people in the
 * contacts provider. contactList opens the black list tab, waits until the contact cache holds
 * both names, and follows menu item 3 to the ContactList screen. Each test then taps contact rows
 * and answers the dialogs that follow. It checks the stored black and white lists through the
 * stored helpers of BlackListTest and WhiteListTest, and the status text in each row. The
 * blackList field is set by contactList, so each test calls it before touching the lists.
 */
package com.zalvazo.firewall.firewall;

import static com.zalvazo.firewall.TestSupport.clickItem;
import static com.zalvazo.firewall.TestSupport.clickOk;
import static com.zalvazo.firewall.TestSupport.clickRow;
import static com.zalvazo.firewall.TestSupport.follow;
import static com.zalvazo.firewall.TestSupport.rowText;
import static com.zalvazo.firewall.firewall.BlackListTest.numberListTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Contacts.People;
import android.widget.ListView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.provider.ContactCache;

import host.HostProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
	private BlackList blackList;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		HostProvider.register();
		// Alice gets a second number below, so her row leads to a dialog of two numbers; Bob keeps
		// a single number written with a dash.
		Uri alice = person("Alice", "5550401");
		person("Bob", "555-0402");
		ContentValues phone = new ContentValues();
		phone.put(People.NUMBER, "5550403");
		// The extra phone is inserted under Alice's own URI with the phones path appended, so it
		// is attached to her rather than to a new person.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.withAppendedPath(alice, "phones"), phone);
	}

	private static Uri person(String name, String number) {
		ContentValues row = new ContentValues();
		row.put(People.NAME, name);
		row.put(People.NUMBER, number);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		return resolver.insert(People.CONTENT_URI, row);
	}

	/** Starts the firewall, waits for its contact cache and opens the contact list. */
	private ListView contactList() throws InterruptedException {
		blackList = numberListTab(0, BlackList.class);
		// Polls for at most ten seconds, sleeping 10 ms between reads, and fails with "contacts
		// not cached" once the deadline passes.
		long end = System.currentTimeMillis() + 10000;
		String[] cached = ContactCache.contactList;
		// Only a two-element array with both entries set counts as the cache having picked up both
		// people; null or another length keeps the loop waiting.
		while (cached == null || cached.length != 2 || cached[0] == null || cached[1] == null) {
			assertTrue("contacts not cached", System.currentTimeMillis() < end);
			Thread.sleep(10);
			cached = ContactCache.contactList;
		}
		// Taking and releasing the lock at once waits out any rebuild still in progress before the
		// menu is used.
		synchronized (ContactCache.contactCache) {
			// the rebuild holds this lock until its list is sorted
		}
		shadowOf(blackList).clickMenuItem(3);
		return follow(blackList, ContactList.class).getListView();
	}

	private static String status(ListView list, int position) {
		return rowText(list, position, R.id.is_in_black_list);
	}

	@Test
	public void contactsArePutIntoBlackAndWhiteList() throws Exception {
		ListView list = contactList();
		// Three rows are expected for two people; Alice is read at row 1 and Bob at row 2.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alice", rowText(list, 1, R.id.text));
		String neither = blackList.getString(R.string.contact_not_in_whitelist);
		assertEquals(neither, status(list, 1));
		assertEquals(neither, status(list, 2));

		clickRow(list, 1);
		clickOk(); // both of Alice's numbers stay ticked
		// Two choices follow the number dialog; as these tests trace it, index 0 and then index 0
		// again stores type 3 for each ticked number.
		clickItem(0);
		clickItem(0);
		// Both of Alice's numbers are stored, in row order, each with the same type.
		assertEquals("5550401=3 5550403=3", BlackListTest.stored(blackList));
		assertEquals(blackList.getString(R.string.in_blacklist), status(list, 1));

		clickRow(list, 2);
		clickItem(1);
		// Bob's number comes back without its dash, and a white-list choice from the first menu
		// stores type 3 with no second question.
		assertEquals("5550402=3", WhiteListTest.stored(blackList));
		assertEquals(blackList.getString(R.string.in_whitelist), status(list, 2));
	}

	@Test
	public void untickedNumberIsLeftAndListedContactsComeOffTheirList() throws Exception {
		ListView list = contactList();
		clickRow(list, 1);
		clickItem(1); // untick 5550403
		clickOk();
		// With the second number unticked, only 5550401 reaches the white list.
		clickItem(1);
		assertEquals("5550401=3", WhiteListTest.stored(blackList));
		clickRow(list, 2);
		clickItem(0);
		// Index 2 in the second choice stores type 2, where index 0 in the first test stored type
		// 3.
		clickItem(2);
		assertEquals("5550402=2", BlackListTest.stored(blackList));

		// Tapping a contact that is already listed offers its removal; afterwards both lists are
		// empty and both rows show the not-listed text again.
		clickRow(list, 1);
		clickOk();
		clickItem(1); // delete from the white list
		clickRow(list, 2);
		clickItem(0); // delete from the black list
		clickOk();
		assertEquals("", WhiteListTest.stored(blackList));
		assertEquals("", BlackListTest.stored(blackList));
		assertEquals(blackList.getString(R.string.contact_not_in_whitelist), status(list, 1));
		assertEquals(blackList.getString(R.string.contact_not_in_whitelist), status(list, 2));
	}

	/** Bob's number is stored with a dash; moving it must still take it off the other list. */
	@Test
	public void formattedNumberMovesBetweenLists() throws Exception {
		ListView list = contactList();
		clickRow(list, 2);
		// Bob is first black-listed with type 3 so the move below has an entry to take off.
		clickItem(0);
		clickItem(0);
		clickRow(list, 2);
		clickItem(1); // put into the white list
		// The black-list entry made from "555-0402" is found and removed, even though the contact
		// still carries the dash.
		assertEquals("", BlackListTest.stored(blackList));
		assertEquals("5550402=3", WhiteListTest.stored(blackList));
		assertEquals(blackList.getString(R.string.in_whitelist), status(list, 2));

		clickRow(list, 2);
		clickItem(0); // put into the black list
		// Index 1 in the second choice stores type 1, and the white-list entry from the step
		// before is dropped.
		clickItem(1);
		assertEquals("5550402=1", BlackListTest.stored(blackList));
		assertEquals("", WhiteListTest.stored(blackList));
	}
}
