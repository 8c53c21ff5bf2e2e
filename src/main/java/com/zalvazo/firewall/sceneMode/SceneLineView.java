/*
 * Renders one scene row: a start~end time range plus call and SMS block mode labels. The mode
 * label strings are loaded from a resource array at construction. The child TextViews are looked
 * up once inflation finishes, so updateTime and updateMode must only be called after that point.
 * The list adapter calls both for every row it binds.
 */
package com.zalvazo.firewall.sceneMode;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvazo.firewall.R;

import java.util.Calendar;

public class SceneLineView extends LinearLayout {
	private static final String M24 = "k:mm";
	private TextView mTimeDisplay;
	private TextView mBlockDisplay;
	private TextView mSmsBlockDisplay;
	private Calendar mCalendar;
	private Calendar mEndCalendar;
	/**
	 * Labels indexed by block mode number; a mode at or beyond the array length leaves that label
	 * untouched.
	 */
	private String[] mBlockModeArray = null;

	public SceneLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArrayString(context);
	}

	public SceneLineView(Context context) {
		this(context, null);
		initArrayString(context);
	}

	/**
	 * The null check turns the second call from the one-argument constructor into a no-op, since
	 * this(context, null) has already loaded the array.
	 */
	private void initArrayString(Context context) {
		if (mBlockModeArray == null) {
			mBlockModeArray = context.getResources().getStringArray(
					R.array.entries_list_block_mode_preference);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
		mBlockDisplay = (TextView) findViewById(R.id.block_mode);
		mSmsBlockDisplay =  (TextView) findViewById(R.id.sms_block_mode);
		mCalendar = Calendar.getInstance();
	}

	/**
	 * Both calendars are kept as given; only their hour and minute end up on screen.
	 */
	void updateTime(Calendar c,Calendar endTime) {
		mCalendar = c;
		mEndCalendar=endTime;
		updateTime();
	}

	void updateMode(int blockMode, int smsBlockMode, int hangupMode) {
		// Guards the upper bound only, so the mode numbers stored in the scene rows must not be
		// negative.
		if (blockMode < mBlockModeArray.length) {
			mBlockDisplay.setText(new StringBuilder().append(getContext().getResources().getString(R.string.call_block_mode)).append(mBlockModeArray[blockMode]).toString());
		}
		if(smsBlockMode < mBlockModeArray.length){
			mSmsBlockDisplay.setText(new StringBuilder().append(getContext().getResources().getString(R.string.sms_block_mode)).append(mBlockModeArray[smsBlockMode]).toString());
		}
	}

	// Shows the time range as "start~end"
	private void updateTime() {
		// With a start of 8:05 and an end of 17:30 the label reads 8:05~17:30; hours are not
		// zero-padded.
		final CharSequence newTime = DateFormat.format(M24,
				mCalendar);
		final CharSequence endNewTime = DateFormat.format(M24,
				mEndCalendar);
		mTimeDisplay.setText(new StringBuilder(String.valueOf(newTime))
				.append("~").append(String.valueOf(endNewTime)).toString());
	}
}
