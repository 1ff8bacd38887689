/*
 * Pairs a CustomDateEdit with a calendar button that opens a DatePickerDialog on the field's
 * current date. A pick goes from the dialog listener to onDatePicked, which subclasses may
 * override, and then to setDate, which stores the date in the edit and rewrites its text through
 * dateText. The three mode methods switch the edit's mode and keep the button's visibility in step
 * with it.
 */
package com.tms.android.lib.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tms.android.lib.DataFormatter;

import java.util.Calendar;
import java.util.Date;

/**
 * A CustomDateEdit showing the day alone, with a button that picks the date from a calendar. The
 * layout's android:hint goes to the edit. The button shows in edit and search mode only.
 */
public class DateEdit extends LinearLayout {
	private final CustomDateEdit mEdit;
	private final ImageButton mButton;

	public DateEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		// The anonymous subclass makes every setDate on the edit, whether from the picker or from
		// callers, also refresh the shown text. Because dateText is an overridable method of this
		// view, a subclass such as DateTimeEdit changes the shown format without touching this
		// code.
		mEdit = new CustomDateEdit(context) {
			@Override
			public void setDate(Date date) {
				super.setDate(date);
				setText(dateText(date));
			}
		};
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
		mEdit.setHint(a.getText(0));
		a.recycle();
		addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mButton = new ImageButton(context);
		mButton.setImageResource(android.R.drawable.ic_menu_my_calendar);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Opens the date picker on the current date (today when empty).
	 */
	private void showDatePicker() {
		// Calendar.getInstance starts at the current moment in the default time zone, so an empty
		// field opens on today.
		final Calendar cal = Calendar.getInstance();
		if (getDate() != null) {
			cal.setTime(getDate());
		}
		// The listener writes into this same Calendar, so fields below the day, such as the
		// previous value's hour and minute, carry into onDatePicked until it overwrites them. The
		// month is zero-based in both Calendar and the dialog, so it passes through unchanged.
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				cal.set(year, month, dayOfMonth);
				onDatePicked(cal);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Takes the picked day, at midnight.
	 */
	protected void onDatePicked(Calendar cal) {
		// Zeroing every field below the day makes two picks of the same day equal. For example, a
		// value of 14:30 moved to another day becomes that day at 00:00:00.000.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		setDate(cal.getTime());
	}

	public void setDate(Date date) {
		mEdit.setDate(date);
	}

	/**
	 * The text shown for a date: the day alone (MM/dd/yyyy), as the callers read it back with
	 * Date(String) or as MM/dd/yyyy.
	 */
	protected String dateText(Date date) {
		return DataFormatter.getInstance().dateOutConvert(date, true);
	}

	public Date getDate() {
		return mEdit.getDate();
	}

	public String getText() {
		return mEdit.getText().toString();
	}

	public CustomDateEdit getEditText() {
		return mEdit;
	}

	/**
	 * Edit and search mode both let the user choose a date, so the button shows in both.
	 */
	public void setEditMode() {
		mEdit.setEditMode();
		mButton.setVisibility(View.VISIBLE);
	}

	public void setSearchMode() {
		mEdit.setSearchMode();
		mButton.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so the edit grows into the width the button frees.
	 */
	public void setDisplayMode() {
		mEdit.setDisplayMode();
		mButton.setVisibility(View.GONE);
	}
}
