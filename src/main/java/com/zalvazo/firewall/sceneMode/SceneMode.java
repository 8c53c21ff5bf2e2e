/*
 * Lists the stored scenes as timed rows under a header that shows the current call block mode.
 * Clicking the header inserts a new scene and opens SetScene on it, up to a fixed limit. Clicking
 * a row opens SetScene for that scene. A row's checkbox enables or disables the scene. A row's
 * context menu offers deletion unless the scene is a system default. After each change, the header
 * is refreshed through the static updateCurrentBlockMode.
 */
package com.zalvazo.firewall.sceneMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.firewall.R;
import com.zalvazo.firewall.firewall.BlockCall;
import com.zalvazo.firewall.provider.SceneColumns;

import java.util.Calendar;

public class SceneMode extends Activity {
	private static final int MENU_ITEM_RUN_SCENE = 1;
	private static final int MENU_ITEM_CANCEL_SCENE = 2;
	private LayoutInflater mFactory;
	private ListView mScenesList;
	private Cursor mCursor;
	private SceneTimeAdapter mAdapter;
	/**
	 * Static so updateCurrentBlockMode can be called without an activity reference; it stays null
	 * until onCreate has run.
	 */
	private static TextView current_block_mode;
	static final int MAX_SCENE_COUNT = 6;
	static final int SET_SCENE = 1;
	static final boolean DEBUG = false;
	protected static RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (getContentResolver() == null) {
		} else {
			setContentView(R.layout.scene_mode);
			mFactory = LayoutInflater.from(this);
			// Rows are sorted by start hour, then minute, and the adapter reads columns by
			// position from this projection.
			mCursor = getContentResolver().query(SceneColumns.CONTENT_URI,
					SceneColumns.SCENE_QUERY_COLUMNS, null, null,
					SceneColumns.DEFAULT_SORT_ORDER);
			mScenesList = (ListView) findViewById(R.id.alarms_list);
			mAdapter = new SceneTimeAdapter(this, mCursor);
			View scene_head_view = LayoutInflater.from(this).inflate(
					R.layout.scene_mode_header_view, null);
			current_block_mode = (TextView) scene_head_view
					.findViewById(R.id.current_block_mode);
			updateCurrentBlockMode(this);
			mScenesList.addHeaderView(scene_head_view);
			scene_head_view.setClickable(true);
			scene_head_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count covers every row of the list, header included, and not only the
					// rows on screen.
					if (mScenesList.getCount() < MAX_SCENE_COUNT) {
						Uri uri = Scenes.addScene(getContentResolver());
						
						// The second path segment of the inserted row's Uri is parsed as its
						// numeric id, which SetScene receives as "scene_id".
						String segment = uri.getPathSegments().get(1);
						int newId = Integer.parseInt(segment);
						Intent intent = new Intent(SceneMode.this, SetScene.class);
						intent.putExtra("scene_id", newId);
						startActivityForResult(intent, SET_SCENE);
					} else {
						Toast toast = Toast.makeText(SceneMode.this,
								R.string.max_scenes, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
			mScenesList.setAdapter(mAdapter);
			mScenesList.setVerticalScrollBarEnabled(true);
			mScenesList.setItemsCanFocus(true);
		}
	}

	
	/**
	 * Does nothing when the header view has not been created. Otherwise it prefixes the
	 * current_block_mode label to the description BlockCall reports for the present mode.
	 */
	public static void updateCurrentBlockMode(Context context) {
		if (current_block_mode != null) {
			current_block_mode.setText(new StringBuilder(context
					.getResources().getString(R.string.current_block_mode))
					.append(BlockCall.getBlockModeDesc(context)).toString());
			current_block_mode.setTextColor(Color.WHITE);
			current_block_mode.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateCurrentBlockMode(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the list cursor obtained in onCreate.
		mCursor.close();
	}

	private class SceneTimeAdapter extends CursorAdapter {
		public SceneTimeAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.scenc_mode_list_item, parent,
					false);
			return ret;
		}

		@Override
		public synchronized void bindView(View view, final Context context,
				Cursor cursor) {
			final int id = cursor.getInt(SceneColumns.SCENE_ID_INDEX);
			final boolean enabled = cursor.getInt(SceneColumns.SCENE_ENABLED_INDEX) == 1;
			final int hour = cursor.getInt(SceneColumns.SCENE_HOUR_INDEX);
			final int minutes = cursor.getInt(SceneColumns.SCENE_MINUTES_INDEX);
			final int endHour = cursor.getInt(SceneColumns.SCENES_END_HOURS_INDEX);
			final int endMinutes = cursor.getInt(SceneColumns.SCENES_END_MINUTES_INDEX);
			final Scenes.DaysOfWeek daysOfWeek = new Scenes.DaysOfWeek(cursor.getInt(SceneColumns.SCENE_DAYS_OF_WEEK_INDEX));
			final int smsBlockMode = cursor.getInt(SceneColumns.SMS_BLOCK_MODE_INDEX);
			final int blockMode = cursor.getInt(SceneColumns.SCENE_BLOCK_MODE_INDEX);
			final int hangupMode = cursor.getInt(SceneColumns.SCENE_HANGUP_MODE_INDEX);

			final int systemDefault = cursor.getInt(SceneColumns.SYSTEM_DEFAULT_INDEX);
			
			final CheckBox onButton = (CheckBox) view
					.findViewById(R.id.scencButton);
			// A system-default scene (flag 1) shows its checkbox but cannot be toggled from here.
			onButton.setEnabled(systemDefault != 1);
			onButton.setClickable(systemDefault != 1);
			onButton.setChecked(enabled);
				// Persists the new checked state for this row's id, then refreshes the header,
				// since enabling a scene may alter the current mode.
				onButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isChecked = ((CheckBox) v).isChecked();
						Scenes.enableScene(SceneMode.this, id, isChecked);
						updateCurrentBlockMode(context);
					}
				});
			SceneLineView digitalClock = (SceneLineView) view
					.findViewById(R.id.digitalClock);
			// The row's number label, e.g. id 3 becomes "3. ".
			TextView idView=(TextView)digitalClock.findViewById(R.id.scene_id);
			idView.setText(new StringBuilder(String.valueOf(id))
					.append(". ").toString());
			digitalClock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SceneMode.this, SetScene.class);
					intent.putExtra("scene_id", id);
					startActivityForResult(intent, SET_SCENE);
				}
			});
			// update clock
			final Calendar c = Calendar.getInstance();

			// Only hour and minute are overwritten; the date and seconds stay at the current
			// moment, which the display ignores.
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minutes);

			Calendar endTimeC = Calendar.getInstance();
			endTimeC.set(Calendar.HOUR_OF_DAY, endHour);
			endTimeC.set(Calendar.MINUTE, endMinutes);

			digitalClock.updateTime(c,endTimeC);
			digitalClock.updateMode(blockMode, smsBlockMode, hangupMode);

			// Set the repeat text or hide it if it does not repeat.
			TextView daysOfWeekView = (TextView) digitalClock
					.findViewById(R.id.daysOfWeek);
			// An empty or null repeat description hides the days line entirely instead of leaving
			// a blank gap.
			final String daysOfWeekStr = daysOfWeek.toString(SceneMode.this,
					false);
			if (daysOfWeekStr != null && daysOfWeekStr.length() != 0) {
				daysOfWeekView.setText(daysOfWeekStr);
				daysOfWeekView.setVisibility(View.VISIBLE);
			} else {
				daysOfWeekView.setVisibility(View.GONE);
			}

			digitalClock
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View view, ContextMenu.ContextMenuInfo menuInfoIn) {
							// Only scenes whose flag is 0 get a menu; other rows produce an empty
							// one.
							if (systemDefault == 0) {
								menu.setHeaderTitle(Scenes.formatTime(SceneMode.this, c));
								// The scene id is stored as the item's order, which is how
								// onContextItemSelected later recovers which row was chosen.
								menu.add(0, MENU_ITEM_CANCEL_SCENE, id,
										R.string.delete_scene);
							}
						}
					});
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_RUN_SCENE:
			// The item order is read as a block mode number here, not as a scene id.
			int blockMode = item.getOrder();
			BlockCall.setBlockMode(this, blockMode);
			updateCurrentBlockMode(this);
			break;

		case MENU_ITEM_CANCEL_SCENE:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.delete_scene))
					.setMessage(getString(R.string.delete_scene_confirm))
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int w) {
									// Reads the id only after the user confirms. Cancelling closes
									// the dialog without changing anything.
									int id = item.getOrder();
									Scenes.deleteScene(SceneMode.this, id);
									updateCurrentBlockMode(SceneMode.this);
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.show();
			break;
		}
		// The super call's result is returned whether or not one of the cases above handled the
		// item.
		return super.onContextItemSelected(item);
	}
}
