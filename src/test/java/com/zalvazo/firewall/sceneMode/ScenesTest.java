/*
 * Checks the scene scheduler against a clock the tests set: which scene applies at a given time,
 * how its settings reach BlockCall, when the next scene alarm is set and what firing it does,
 * airplane mode for block mode 4, and checkTime's overlap rule. Tests seed scenes by writing
 * provider columns with update, set the clock, then open the scene list or call Scenes directly.
 */
package com.zalvazo.firewall.sceneMode;

import static com.zalvazo.firewall.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.TestSupport;
import com.zalvazo.firewall.firewall.BlockCall;
import com.zalvazo.firewall.provider.SceneColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Scenes reads the host's clock (see robolectric.properties), which these tests set. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of the alarm service, through which the tests read and fire scene
	 * alarms.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** Wednesday 15 May 2024 (plus days) at the given time, in the default time zone. */
	private static long time(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear zeroes the seconds and milliseconds left from the current time. A day past the
		// month's end rolls over because a default Calendar is lenient.
		c.clear();
		c.set(2024, Calendar.MAY, 15 + days, hour, minute);
		return c.getTimeInMillis();
	}

	private static void clock(int hour, int minute) {
		SystemClock.setCurrentTimeMillis(time(0, hour, minute));
	}

	/** Writes columns of a stored scene, as SetScene would have saved them. */
	private void update(int id, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		// Arguments alternate between column name and value, and every value is stored as its
		// string form.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		context.getContentResolver().update(ContentUris.withAppendedId(SceneColumns.CONTENT_URI, id), values, null, null);
	}

	@Test
	public void startAppliesSceneRunningNowAndItsAlarmHandsOver() {
		// At 6:30 scene 2 (0:00~7:59) is running. Enabling it with these SMS settings makes it the
		// scene applied when the list opens.
		clock(6, 30);
		update(2, "enabled", 1, "smsblockmode", 3, "smsresponsesetup", 1, "smsresponsecontent", "Driving",
				"smsresponsepeople", 2);
		SceneMode scenes = SceneModeTest.openScenes();
		TextView header = scenes.findViewById(R.id.current_block_mode);
		assertEquals("Allow contacts only", BlockCall.getBlockModeDesc(context));
		assertEquals(3, BlockCall.sSmsBlockMode);
		assertEquals("Driving", BlockCall.sSmsResponseContent);
		assertEquals(2, BlockCall.sSmsResponsePeople);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The next alarm is at scene 2's end, 7:59 the same day.
		assertEquals(time(0, 7, 59), alarm.triggerAtTime);
		assertEquals(Scenes.SCENE_ALERT_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		clock(7, 59);
		alarms.fireAlarm(alarm);
		idle();
		// With scene 2 over, the all-day default applies again with auto reply off. The next alarm
		// is at 0:01 on Thursday.
		assertEquals("Block the black list", BlockCall.getBlockModeDesc(context));
		assertFalse(BlockCall.sSmsResponseSetup);
		assertEquals(time(1, 0, 1), alarms.peekNextScheduledAlarm().triggerAtTime);
		// The open list's header follows the change without being reopened.
		assertEquals("Current mode: Block the black list", header.getText().toString());
	}

	@Test
	public void airplaneModeFollowsSceneMode() {
		clock(6, 30);
		update(2, "blockmode", 4);
		SceneMode scenes = SceneModeTest.openScenes();
		ListView list = scenes.findViewById(R.id.alarms_list);
		CheckBox on = list.getAdapter().getView(2, null, list).findViewById(R.id.scencButton);
		// Scene 2 has block mode 4 and covers 6:30, so enabling it turns airplane mode on and
		// disabling it turns it off.
		on.performClick();
		assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		on.performClick();
		assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
	}

	@Test
	public void defaultSceneHandsOverAtNextSceneStartAndLaterStartWins() {
		clock(10, 30);
		int id = Integer.parseInt(Scenes.addScene(context.getContentResolver()).getLastPathSegment());
		// At 10:30 the new every-day scene (14:00~16:00) has not started, so the default scene
		// still applies.
		Scenes.setScene(context, id, true, 14, 0, 16, 0, new Scenes.DaysOfWeek(127), 3, 0, 0, 1, 0, "", 0);
		assertEquals("Block the black list", BlockCall.getBlockModeDesc(context));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm is set for the new scene's start and carries 3, the value passed for it, in
		// the BLOCK extra.
		assertEquals(time(0, 14, 0), alarm.triggerAtTime);
		assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra(Scenes.BLOCK, -1));

		clock(14, 30);
		// At 14:30 both the all-day default and the new scene cover the time, and the one starting
		// later is applied. The next alarm is at its end.
		Scenes.updateScenes(context);
		assertEquals("Block all", BlockCall.getBlockModeDesc(context));
		assertEquals(time(0, 16, 0), alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void checkTimeRefusesOverlapsOnSharedDaysOfOtherScenesOnly() {
		// Scene 2 becomes 9:30~12:15 on its stored days, Monday to Friday. checkTime, asked about
		// scene 9, returns the id of a scene it overlaps, or -1.
		update(2, "hour", 9, "minutes", 30, "sceneendhours", 12, "sceneendminutes", 15);
		Scenes.DaysOfWeek monday = new Scenes.DaysOfWeek(1);
		assertEquals(2, Scenes.checkTime(context, 9, 10, 0, 11, 0, monday)); // inside
		assertEquals(2, Scenes.checkTime(context, 9, 9, 0, 9, 31, monday)); // over the start
		assertEquals(2, Scenes.checkTime(context, 9, 12, 14, 13, 0, monday)); // over the end
		assertEquals(2, Scenes.checkTime(context, 9, 9, 30, 12, 15, monday)); // covering
		// Ranges that only touch, starting at 12:15 or ending at 9:30, do not count as overlaps.
		assertEquals(-1, Scenes.checkTime(context, 9, 12, 15, 13, 0, monday)); // touching
		assertEquals(-1, Scenes.checkTime(context, 9, 9, 0, 9, 30, monday));
		// 32 is bit 5, which is Saturday when bit 0 is Monday, and scene 2 does not run on
		// Saturday.
		assertEquals(-1, Scenes.checkTime(context, 9, 10, 0, 11, 0, new Scenes.DaysOfWeek(32))); // Saturday
		assertEquals(-1, Scenes.checkTime(context, 9, 13, 0, 14, 0, monday)); // only the default scene
		assertEquals(-1, Scenes.checkTime(context, 2, 10, 0, 11, 0, monday)); // itself
	}
}
