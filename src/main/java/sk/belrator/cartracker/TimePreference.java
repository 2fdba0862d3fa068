/*
 * Dialog preference that edits a time of day with a 24-hour TimePicker and persists it as an
 * "HH:mm" string. onSetInitialValue parses the stored or default string into hour and minute.
 * onBindDialogView copies them into the picker that onCreateDialogView made, and onDialogClosed
 * writes the picked time back.
 */
package sk.belrator.cartracker;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.DecimalFormat;

public class TimePreference extends DialogPreference {

	private int hour = 0;
	private int minute = 0;
	private TimePicker picker = null;

	public TimePreference(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);

		setPositiveButtonText("Set");
		setNegativeButtonText("Cancel");
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		return (picker);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		DecimalFormat formater = new DecimalFormat("00");
		if (positiveResult) {
			hour = picker.getCurrentHour();
			minute = picker.getCurrentMinute();

			// Zero-padded through the "00" format, so hour 7 and minute 5 become "07:05", which
			// onSetInitialValue can split on the colon.
			String time = new StringBuilder().append(formater.format(hour)).append(":").append(formater.format(minute)).toString();
			// The value is persisted only when the change listener accepts it.
			if (callChangeListener(time)) {
				persistString(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return (a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		String time;  
		if (restoreValue) {
			if (defaultValue == null) {
				// With no default given, a missing stored value falls back to midnight.
				time = getPersistedString("00:00");
			} else {
				time = getPersistedString(defaultValue.toString());
			}
		} else  {
			time = defaultValue.toString();
		}
		hour = Integer.parseInt(time.split(":")[0]);
		minute = Integer.parseInt(time.split(":")[1]);
	}

	public final String getTime() {
		return getPersistedString("00:00");
	}
}
