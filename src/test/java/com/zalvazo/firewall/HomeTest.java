/*
 * Checks Main's home grid: that it has six cells, each cell's label and the screen it opens, the
 * About screen's fields, and that the notes dialog shows on the first launch and not after a
 * restart.
 */
package com.zalvazo.firewall;

import static com.zalvazo.firewall.TestSupport.follow;
import static com.zalvazo.firewall.TestSupport.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvazo.firewall.firewall.FirewallSettings;
import com.zalvazo.firewall.sceneMode.SceneMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Taps the cell at the position and returns the screen it opens, built. */
	private static <T extends Activity> T openCell(Main main, int position, String title, Class<T> screen) {
		GridView grid = (GridView) main.findViewById(R.id.Grid);
		// The cell is built through the adapter, as the grid would draw it, so its label can be
		// read before the tap.
		View cell = grid.getAdapter().getView(position, null, grid);
		assertEquals(title, ((TextView) cell.findViewById(R.id.message)).getText().toString());
		// The click carries the adapter's own item id; follow then asserts the class of the
		// started activity and builds it.
		grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
		return follow(main, screen);
	}

	@Test
	public void eachCellOpensItsScreen() {
		// One Main serves all six taps, and follow takes each started activity in turn.
		Main main = home();
		assertEquals(6, ((GridView) main.findViewById(R.id.Grid)).getAdapter().getCount());
		openCell(main, 0, "Number list", NumberList.class);
		openCell(main, 1, "Blocked records", BlockedRecord.class);
		openCell(main, 2, "Scenes", SceneMode.class);
		openCell(main, 3, "Settings", FirewallSettings.class);
		openCell(main, 4, "Comments", SubmitComments.class);
		AboutDialog about = openCell(main, 5, "About", AboutDialog.class);
		// About must show the app_version string; the developer, website and contact views only
		// need to exist.
		assertEquals(about.getString(R.string.app_version),
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
		for (int id : new int[] {R.id.app_developper, R.id.about_website, R.id.about_contact}) {
			assertNotNull(about.findViewById(id));
		}
	}

	@Test
	public void notesShowOnFirstLaunchOnly() throws Exception {
		Main main = home();
		// dialog idles the main looper before it takes the latest alert dialog.
		AlertDialog notes = TestSupport.dialog();
		assertTrue(notes.isShowing());
		assertEquals(main.getString(R.string.app_notes), shadowOf(notes).getTitle().toString());
		TestSupport.reset(); // a new process: the setting is read back from the store
		// A second launch, built straight from Main and skipping the launcher.
		Robolectric.buildActivity(Main.class).setup();
		// The latest dialog is still the first one, so this launch showed no notes.
		assertSame(notes, ShadowAlertDialog.getLatestAlertDialog());
	}
}
