package com.elvatix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.elvatix.stm.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker and a time picker in one view. The two pickers are the pages of a ViewSwitcher,
 * and two buttons above it (SwitchToDate, SwitchToTime) flip between them.
 *
 * The value shown when the view is created, and the value reset() brings back, is the static
 * start date as it is at that moment (the current time if none was set).
 */
public class DateTimePicker extends RelativeLayout implements View.OnClickListener {

	/** Shared by every instance: set it before inflating to choose the initial value. */
	private static Date startDate;

	/**
	 * Holds the picked value. The pickers set the year, month, day, hour and minute; the seconds
	 * and milliseconds stay those of the start date.
	 */
	private final Calendar calendar = Calendar.getInstance();

	private final ViewSwitcher viewSwitcher;
	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final Button switchToDate;
	private final Button switchToTime;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.datetimepicker, this, true);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);
		datePicker = (DatePicker) inflater.inflate(R.layout.datepicker, viewSwitcher, false);
		timePicker = (TimePicker) inflater.inflate(R.layout.timepicker, viewSwitcher, false);
		// Page 0 is the date, page 1 the time.
		viewSwitcher.addView(datePicker, 0);
		viewSwitcher.addView(timePicker, 1);

		switchToDate = (Button) findViewById(R.id.SwitchToDate);
		switchToTime = (Button) findViewById(R.id.SwitchToTime);
		switchToDate.setOnClickListener(this);
		switchToTime.setOnClickListener(this);

		reset();
		showPage(0);
	}

	/**
	 * Sets the value new pickers start with and the value reset() returns to. A copy is kept.
	 */
	public static void setStartDate(Date date) {
		startDate = date == null ? null : new Date(date.getTime());
	}

	/**
	 * Returns a field of the picked value, with Calendar semantics (Calendar.MONTH is 0-based).
	 */
	public int get(int calendarField) {
		readPickers();
		return calendar.get(calendarField);
	}

	public Date getDateTime() {
		readPickers();
		return calendar.getTime();
	}

	/**
	 * Puts both pickers back to the start date (the current time if none was set).
	 */
	public void reset() {
		calendar.setTime(startDate != null ? startDate : new Date());
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		setPickerTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	public void setIs24HourView(boolean is24HourView) {
		// Changing the format must not change the picked time.
		int hour = timePicker.getCurrentHour();
		int minute = timePicker.getCurrentMinute();
		timePicker.setIs24HourView(Boolean.valueOf(is24HourView));
		setPickerTime(hour, minute);
	}

	@Override
	public void onClick(View v) {
		if (v == switchToDate) {
			showPage(0);
		} else if (v == switchToTime) {
			showPage(1);
		}
	}

	private void showPage(int page) {
		viewSwitcher.setDisplayedChild(page);
		// The button of the page on screen is disabled.
		switchToDate.setEnabled(page != 0);
		switchToTime.setEnabled(page != 1);
	}

	private void setPickerTime(int hourOfDay, int minute) {
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
	}

	private void readPickers() {
		// A spinner may still hold typed text that it has not committed.
		datePicker.clearFocus();
		timePicker.clearFocus();
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
	}
}
