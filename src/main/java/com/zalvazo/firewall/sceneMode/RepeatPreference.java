/*
 * Shows the days_of_week names as a multi-choice dialog, ticked from the observer's current days.
 * Ticks only change a working copy; OK hands that copy to the observer's onRepeatChanged, and
 * cancel drops it. Nothing is persisted here: the observer stores the days.
 */
package com.zalvazo.firewall.sceneMode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.zalvazo.firewall.R;

public class RepeatPreference extends DialogPreference {

	public interface OnRepeatChangedObserver {
		void onRepeatChanged(Scenes.DaysOfWeek daysOfWeek);

		Scenes.DaysOfWeek getDaysOfWeek();
	}

	private OnRepeatChangedObserver mOnRepeatChangedObserver;
	private Scenes.DaysOfWeek mNewDaysOfWeek = new Scenes.DaysOfWeek();

	public RepeatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRepeatChangedObserver(OnRepeatChangedObserver observer) {
		mOnRepeatChangedObserver = observer;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		mNewDaysOfWeek.set(mOnRepeatChangedObserver.getDaysOfWeek());
		builder.setMultiChoiceItems(R.array.days_of_week, mNewDaysOfWeek.getBooleanArray(),
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mNewDaysOfWeek.set(which, isChecked);
					}
				});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			mOnRepeatChangedObserver.onRepeatChanged(new Scenes.DaysOfWeek(mNewDaysOfWeek.getCoded()));
		}
	}
}
