/*
 * Extends DateEdit so that, after the date dialog, a TimePickerDialog asks for the hour and minute
 * before anything is stored. The shown text comes from dateOutConvert called with false instead of
 * the day-only form.
 */
package com.tms.android.lib.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.tms.android.lib.DataFormatter;

import java.util.Calendar;
import java.util.Date;

/**
 * A DateEdit whose picker asks for the time of day after the date, on a 12- or 24-hour clock as
 * the time_format setting has it.
 */
public class DateTimeEdit extends DateEdit {

	public DateTimeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String dateText(Date date) {
		return DataFormatter.getInstance().dateOutConvert(date, false);
	}

	@Override
	protected void onDatePicked(final Calendar cal) {
		// The time dialog opens on the hour and minute the shared Calendar still holds from the
		// previous value, or the current time when the field was empty. Cancelling it stores
		// nothing, so the date pick is dropped too. The clock uses 24 hours unless the time format
		// setting equals "C".
		new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				setDate(cal.getTime());
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				!"C".equals(DataFormatter.getInstance().getTimeFormat())).show();
	}
}
