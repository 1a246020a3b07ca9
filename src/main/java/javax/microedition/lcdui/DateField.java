/*
 * Backs an LCDUI date/time field with Android DatePicker and TimePicker views chosen by input
 * mode. The value lives in a Calendar plus a hasDate flag that says whether a value has been set.
 * Picker listeners write user edits into the calendar and call notifyStateChanged. setDate and
 * setInputMode change the calendar under Display.updateLock and then send a UI message, and
 * handleMessageUI re-initialises or rebuilds the pickers from the calendar, which needs buildUI to
 * have created the container.
 */
package javax.microedition.lcdui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.MidpUtil;

public class DateField extends Item {
	static final Date EPOCH_DATE = new Date(0);
	static final String[] MONTH_NAMES = { "January", "February", "March",
			"April", "May", "June", "July", "August", "September", "October",
			"November", "December" };

	public static final int DATE = 1;
	public static final int TIME = 1 << 1;
	/**
	 * DATE_TIME is DATE | TIME, that is 1 | 2 = 3.
	 */
	public static final int DATE_TIME = 3;

	private Calendar calendar;
	private int inputMode;
	/**
	 * False until setDate or a picker supplies a value; getDate returns null while it is false.
	 */
	private boolean hasDate;
	protected TextView label_TextView;
	protected TimePicker pickerTime;
	protected DatePicker pickerDate;

	public DateField(String label, int mode) {
		this(label, mode, null);
	}

	/**
	 * A null zone means the default zone. The calendar starts at the current time, but hasDate
	 * stays false, so getDate returns null until a value is set.
	 */
	public DateField(String label, int mode, TimeZone timeZone) {
		super(label);
		if (mode != DATE && mode != TIME && mode != DATE_TIME) {
			throw new IllegalArgumentException("Invalid input mode");
		}
		this.inputMode = mode;
		this.label = label;

		if (timeZone == null) {
			timeZone = TimeZone.getDefault();
		}
		this.calendar = Calendar.getInstance(timeZone);
	}

	@Override
	final void buildUI() {
		super.buildUI();
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		label_TextView = new TextView(MidpUtil.pApp);
		label_TextView.setText(label);
		label_TextView.setGravity(Gravity.CENTER_HORIZONTAL);

		container.addView(label_TextView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buildPickers();
	}

	/**
	 * Creates only the pickers the mode needs, with the date picker above the time picker in
	 * DATE_TIME. Each run makes new picker objects, so callers remove the old ones first.
	 */
	private void buildPickers() {
		switch (inputMode) {
		case DATE: {
			pickerDate = new DatePicker(MidpUtil.pApp);
			container.addView(pickerDate, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			pickerDate.setOnFocusChangeListener(focusListener);
			break;
		}
		case TIME: {
			pickerTime = new TimePicker(MidpUtil.pApp);
			container.addView(pickerTime, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			pickerTime.setOnFocusChangeListener(focusListener);
			break;
		}
		case DATE_TIME: {
			pickerDate = new DatePicker(MidpUtil.pApp);
			pickerTime = new TimePicker(MidpUtil.pApp);
			container.addView(pickerDate, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			container.addView(pickerTime, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			pickerTime.setOnFocusChangeListener(focusListener);
			pickerDate.setOnFocusChangeListener(focusListener);
			break;
		}
		}
		initPickers();

	}

	DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only the date fields change, so the time of day is kept; a field with no date yet
			// starts from midnight.
			if (!hasDate)
				calendar.clear();
			// monthOfYear is zero-based, matching Calendar, where January is 0.
			calendar.set(year, monthOfYear, dayOfMonth);
			hasDate = true;
			notifyStateChanged();
		}
	};
	TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// The date is kept and seconds are reset to 0; a field with no date yet starts from
			// 1 January 1970.
			if (!hasDate)
				calendar.clear();
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
			hasDate = true;
			notifyStateChanged();
		}
	};

	/**
	 * Pushes the calendar's value into the pickers. DatePicker.init sets the value and the
	 * listener in one call.
	 */
	private void initPickers() {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		switch (inputMode) {
		case DATE: {
			pickerDate.init(year, month, day, dateChangedListener);
			break;
		}
		case TIME: {
			initTime();
			break;
		}
		case DATE_TIME: {
			pickerDate.init(year, month, day, dateChangedListener);
			initTime();
			break;
		}
		}
	}

	/**
	 * The time picker shows the field's time; the listener is set after it, so only the user's
	 * changes reach it.
	 */
	private void initTime() {
		pickerTime.setOnTimeChangedListener(null);
		pickerTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		pickerTime.setMinute(calendar.get(Calendar.MINUTE));
		pickerTime.setOnTimeChangedListener(timeChangedListener);
	}

	/**
	 * Returns a new Date built from the calendar's millisecond time.
	 */
	public Date getDate() {
		synchronized (Display.updateLock) {
			if (!hasDate) {
				return null;
			}
			return new Date(calendar.getTime().getTime());
		}
	}

	/**
	 * A null date only clears hasDate and sends no UI message. In TIME mode a date counts only if
	 * it falls on 1 January 1970 in the field's zone; any other date leaves hasDate false,
	 * although the calendar still takes the value. Example: 1970-01-01 09:30 is kept as a time.
	 */
	public void setDate(Date date) {
		synchronized (Display.updateLock) {
			if (date == null) {
				hasDate = false;
			} else {
				calendar.setTime(date);
				if (inputMode == TIME) {
					hasDate = calendar.get(Calendar.YEAR) == 1970
							&& calendar.get(Calendar.MONTH) == Calendar.JANUARY
							&& calendar.get(Calendar.DAY_OF_MONTH) == 1;
				} else {
					if (inputMode == DATE) {
						// the time is not significant
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
					}
					hasDate = true;
				}

				// the sub-minute values are not significant
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				// have the UI re-initialise the pickers
				sendUIMessage(UI_DATEFIELD_TIME);
			}
		}
	}

	public int getInputMode() {
		return inputMode;
	}

	/**
	 * The mode is validated before locking, and an unchanged mode does nothing. Switching to TIME
	 * moves the calendar to 1 January 1970, and switching to DATE sets hour and minute to 0,
	 * matching what setDate keeps for those modes.
	 */
	public void setInputMode(int mode) {
		if (mode != DATE && mode != TIME && mode != DATE_TIME) {
			throw new IllegalArgumentException("Invalid input mode");
		}
		synchronized (Display.updateLock) {
			if (inputMode != mode) {
				inputMode = mode;

				if (mode == TIME) {
					// the date does not make sense
					calendar.set(Calendar.YEAR, 1970);
					calendar.set(Calendar.MONTH, Calendar.JANUARY);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
				} else if (mode == DATE) {
					// the time does not make any sense
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
				}

				// have the UI rebuild the pickers
				sendUIMessage(UI_DATEFIELD_MODE);
			}
		}
	}

	@Override
	void handleMessageUI(int msg) {
		switch (msg) {
		// Rebuilds the pickers after an input mode change, in place of the old ones.
		case UI_DATEFIELD_MODE:
			container.removeView(pickerDate);
			container.removeView(pickerTime);
			buildPickers();
			break;
		// Refreshes the values shown in the existing pickers without recreating them.
		case UI_DATEFIELD_TIME:
			initPickers();
			break;
		}

	}

}
