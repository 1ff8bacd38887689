/*
 * A plain text field whose input type asks the keyboard for a postal address layout; it adds no
 * other behaviour.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A street address field, the part of an address that is geocoded with its city.
 */
public class GeocodedEdit extends AppCompatEditText {

	public GeocodedEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
	}
}
