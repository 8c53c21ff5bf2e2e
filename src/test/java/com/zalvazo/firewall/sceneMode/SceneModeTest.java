/*
 * Exercises the scene list screen and checks each action against the scene provider. Other scene
 * tests share openScenes, which opens the list from the home grid, and scene, which reads a stored
 * scene by id. Rows are built through the list's adapter, so toggles, header clicks and context
 * menus act on the views the screen would show, and the provider row is read back after each
 * action.
 */
package com.zalvazo.firewall.sceneMode;

import static com.zalvazo.firewall.TestSupport.clickButton;
import static com.zalvazo.firewall.TestSupport.clickOk;
import static com.zalvazo.firewall.TestSupport.clickRow;
import static com.zalvazo.firewall.TestSupport.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zalvazo.firewall.R;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.provider.SceneColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneModeTest {

	@Before
	public void setUp() throws Exception {
		// The counts and ids asserted below assume the three stored scenes each test starts from.
		TestSupport.reset();
	}

	/** Home grid, cell 2: the scene list. */
	static SceneMode openScenes() {
		return TestSupport.openCell(2, SceneMode.class);
	}

	/** The scene's row in the provider, positioned on SCENE_QUERY_COLUMNS, or null if gone. */
	static Cursor scene(int id) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				ContentUris.withAppendedId(SceneColumns.CONTENT_URI, id),
				SceneColumns.SCENE_QUERY_COLUMNS, null, null, null);
		// An empty cursor means no scene has that id, which is how the delete test sees scene 3
		// gone.
		return c.moveToFirst() ? c : null;
	}

	private static View row(SceneMode scenes, int position) {
		ListView list = scenes.findViewById(R.id.alarms_list);
		// No view is passed for reuse, so each call asks the adapter for a row bound to its
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsDefaultScenesTogglesThemAndHeaderAddsScene() {
		SceneMode scenes = openScenes();
		ListView list = scenes.findViewById(R.id.alarms_list);
		// Position 0 is the header that adds a scene, and positions 1 to 3 hold scenes 1 to 3, so
		// row and scene numbers match below.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("0:00~23:59", rowText(list, 1, R.id.timeDisplay));
		assertEquals("0:00~7:59", rowText(list, 2, R.id.timeDisplay));
		// The all-day scene in row 1 cannot be switched from its toggle.
		assertFalse(row(scenes, 1).findViewById(R.id.scencButton).isEnabled());

		CheckBox on = row(scenes, 2).findViewById(R.id.scencButton);
		// Each click flips the stored enabled flag, here from 0 to 1 and back.
		on.performClick();
		assertEquals(1, scene(2).getInt(SceneColumns.SCENE_ENABLED_INDEX));
		on.performClick();
		assertEquals(0, scene(2).getInt(SceneColumns.SCENE_ENABLED_INDEX));

		clickRow(list, 0);
		Intent set = shadowOf(scenes).getNextStartedActivity();
		assertEquals(SetScene.class.getName(), set.getComponent().getClassName());
		// The header stores a new scene, id 4 after the three, with all seven day bits set: 127 is
		// 1+2+4+...+64.
		assertEquals(4, set.getIntExtra("scene_id", -1));
		assertEquals(127, scene(4).getInt(SceneColumns.SCENE_DAYS_OF_WEEK_INDEX));
		assertEquals("Calls: Allow contacts only", rowText(list, 2, R.id.block_mode));
		assertEquals("Saturday, Sunday", rowText(list, 3, R.id.daysOfWeek));
	}

	@Test
	public void contextMenuDeletesNonDefaultSceneAfterOk() {
		SceneMode scenes = openScenes();
		ContextMenuBuilder menu = new ContextMenuBuilder(scenes);
		row(scenes, 1).findViewById(R.id.digitalClock).createContextMenu(menu);
		// The all-day scene in row 1 offers no menu items, so it cannot be deleted this way.
		assertEquals(0, menu.size());

		row(scenes, 3).findViewById(R.id.digitalClock).createContextMenu(menu);
		// Item 2 asks before deleting: Cancel keeps scene 3, whose id column still reads 3, and OK
		// removes its row.
		scenes.onContextItemSelected(menu.findItem(2));
		clickButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, scene(3).getInt(0));
		scenes.onContextItemSelected(menu.findItem(2));
		clickOk();
		assertNull(scene(3));
	}
}
