/*
 * A plain text field whose input type asks the keyboard for a web address layout; it adds nothing
 * else.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A web address field.
 */
public class UrlEdit extends AppCompatEditText {

	public UrlEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	}
}
