/*
 * Builds a horizontal row of a text field, which takes all spare width, and a search icon button,
 * and keeps the chosen RowCity beside the text it shows. Callers attach the button's click
 * handler, start the Intent from getIntent, and hand the result back through setCity, which writes
 * the city's toString into the field. CityEdit's own getCity returns the stored row as last set
 * and never looks at the typed text.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tms.android.lib.activities.CitySearchActivity;
import com.tms.android.lib.models.RowCity;

/**
 * Shows a city ("Dallas, TX 75001") with a button meant to open the city picker of getIntent(),
 * which returns the chosen RowCity as extra "CITY". The layout's android:hint goes to the edit.
 */
public class CityEdit extends LinearLayout {
	private final EditText mEdit;
	private final ImageButton mButton;
	/**
	 * Last city passed to setCity; null until then or after setCity(null). Typing in the field
	 * does not change it.
	 */
	private RowCity mCity;

	public CityEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		mEdit = new AppCompatEditText(context);
		// Only the hint attribute is read from the XML, so the inner edit, built in code, still
		// shows the layout's hint. The TypedArray goes back to the pool with recycle once it has
		// been read.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
		mEdit.setHint(a.getText(0));
		a.recycle();
		// Width 0 with weight 1 lets the edit fill whatever width the button leaves.
		addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mButton = new ImageButton(context);
		mButton.setImageResource(android.R.drawable.ic_menu_search);
		addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public RowCity getCity() {
		return mCity;
	}

	public void setCity(RowCity city) {
		mCity = city;
		// A null city clears the text so the field never shows "null".
		mEdit.setText(city != null ? city.toString() : "");
	}

	/**
	 * Both flags are switched together. With both off, the field cannot be typed into, while the
	 * button still works.
	 */
	public void setEditFocusable(boolean focusable) {
		mEdit.setFocusable(focusable);
		mEdit.setFocusableInTouchMode(focusable);
	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		mButton.setOnClickListener(listener);
	}

	public void setButtonVisible(boolean visible) {
		mButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public Intent getIntent() {
		return new Intent(getContext(), CitySearchActivity.class);
	}

	public EditText getEditText() {
		return mEdit;
	}
}
