/*
 * Drives the SetScene preference screen through its dialogs and checks what each choice stores in
 * the scene provider. Tests start the screen for a scene id with open, or reach it from the list.
 * click, pick and toggleDays perform a preference, choose a time or days and press OK, and
 * SceneModeTest's scene reads the stored row back. The last test covers two refusals, an end
 * before the start and an overlap with another scene, each shown as a toast with the stored values
 * kept.
 */
package com.zalvazo.firewall.sceneMode;

import static com.zalvazo.firewall.TestSupport.clickItem;
import static com.zalvazo.firewall.TestSupport.clickOk;
import static com.zalvazo.firewall.TestSupport.dialog;
import static com.zalvazo.firewall.TestSupport.idle;
import static com.zalvazo.firewall.sceneMode.SceneModeTest.scene;
import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.provider.SceneColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetSceneTest {
	private SetScene set;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private void open(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetScene.class).putExtra("scene_id", id);
		set = Robolectric.buildActivity(SetScene.class, intent).setup().get();
	}

	private void click(String key) {
		PreferenceScreen screen = set.getPreferenceScreen();
		screen.findPreference(key).performClick(screen);
		idle();
	}

	/** Picks a time in the start ("time") or end ("sceneendtime") picker and presses OK. */
	private void pick(String key, int hour, int minute) {
		click(key);
		((TimePickerDialog) dialog()).updateTime(hour, minute);
		clickOk();
	}

	/** Ticks or unticks these days (0 Monday .. 6 Sunday) in the repeat dialog and presses OK. */
	private void toggleDays(int... days) {
		click("group_repeat_week");
		for (int day : days) {
			clickItem(day);
		}
		clickOk();
	}

	private static void assertTimes(Cursor row, int hour, int minute, int endHour, int endMinute) {
		// Comparing one joined string shows all four stored values when the assertion fails.
		assertEquals(hour + ":" + minute + "~" + endHour + ":" + endMinute,
				row.getInt(SceneColumns.SCENE_HOUR_INDEX) + ":" + row.getInt(SceneColumns.SCENE_MINUTES_INDEX) + "~"
						+ row.getInt(SceneColumns.SCENES_END_HOURS_INDEX) + ":" + row.getInt(SceneColumns.SCENES_END_MINUTES_INDEX));
	}

	@Test
	public void savesTimesAndDaysOfSceneOpenedFromList() {
		SceneMode scenes = SceneModeTest.openScenes();
		ListView list = scenes.findViewById(R.id.alarms_list);
		// Clicking row 2's clock opens SetScene for scene 2, and set is then that started
		// activity.
		list.getAdapter().getView(2, null, list).findViewById(R.id.digitalClock).performClick();
		set = TestSupport.follow(scenes, SetScene.class);

		pick("time", 1, 15);
		pick("sceneendtime", 8, 30);
		// Scene 2 starts on Monday to Friday, stored as 31. Unticking Friday (day 4) clears bit 4
		// and leaves 15.
		toggleDays(4);
		Cursor row = scene(2);
		assertTimes(row, 1, 15, 8, 30);
		assertEquals(15, row.getInt(SceneColumns.SCENE_DAYS_OF_WEEK_INDEX));
	}

	@Test
	public void savesBlockModesAndAutoReply() {
		open(2);
		// List choices are stored as their positions: block mode item 3 as 3, SMS item 5 as 5, and
		// people item 2 as 2.
		click("group_block_mode");
		clickItem(3);
		click("scene_sms_block_mode");
		clickItem(5);
		// Clicking this preference turns auto reply on, which is stored as 1.
		click("sms_response_setup");
		click("sms_response_content_preference");
		((EditTextPreference) set.findPreference("sms_response_content_preference")).getEditText().setText("In a meeting");
		clickOk();
		click("sms_response_people_preference");
		clickItem(2);

		Cursor row = scene(2);
		assertEquals(3, row.getInt(SceneColumns.SCENE_BLOCK_MODE_INDEX));
		assertEquals(5, row.getInt(SceneColumns.SMS_BLOCK_MODE_INDEX));
		assertEquals(1, row.getInt(SceneColumns.SMS_RESPONSE_SETUP_INDEX));
		assertEquals("In a meeting", row.getString(SceneColumns.SMS_RESPONSE_CONTENT_INDEX));
		assertEquals(2, row.getInt(SceneColumns.SMS_RESPONSE_PEOPLE_INDEX));
	}

	@Test
	public void refusesEndBeforeStartAndOverlapsWithOtherScenes() {
		int added = Integer.parseInt(Scenes.addScene(RuntimeEnvironment.getApplication().getContentResolver())
				.getLastPathSegment());
		// Adds a scene running 9:00~12:00 on every day, used later as the overlap.
		Scenes.setScene(RuntimeEnvironment.getApplication(), added, true, 9, 0, 12, 0,
				new Scenes.DaysOfWeek(127), 3, 0, 0, 1, 0, "", 0);
		open(2);
		pick("time", 2, 0);
		// An end before the 2:00 start is refused with a toast, and the stored end stays 7:59.
		pick("sceneendtime", 1, 0);
		assertEquals("Ended time must be later than trigger time of the scene", ShadowToast.getTextOfLatestToast());
		assertTimes(scene(2), 2, 0, 7, 59);
		// a later save keeps the stored end
		click("group_block_mode");
		clickItem(3);
		assertTimes(scene(2), 2, 0, 7, 59);

		// 2:00~10:00 would overlap the added scene on shared weekdays, so the end is not stored
		// and the toast names that scene.
		pick("sceneendtime", 10, 0);
		assertEquals("This scene is conflicted with scene " + added, ShadowToast.getTextOfLatestToast());
		// The 10:00 start is not stored either, as the final check still shows 2:00.
		pick("time", 10, 0);
		// Ticking Saturday (day 5) would share a day with scene 3, so the stored days stay 31.
		toggleDays(5);
		assertEquals("This scene is conflicted with scene 3", ShadowToast.getTextOfLatestToast());
		Cursor row = scene(2);
		assertTimes(row, 2, 0, 7, 59);
		assertEquals(31, row.getInt(SceneColumns.SCENE_DAYS_OF_WEEK_INDEX));
	}
}
