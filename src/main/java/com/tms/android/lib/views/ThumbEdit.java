/*
 * Wraps a CustomThumbEdit in a horizontal row with a search icon button and forwards its public
 * methods to that edit. The button is handed to the edit through setThumbBox, so the edit owns the
 * button's click handler and enabled state. setThumbKind reads the hint, which the constructor has
 * already set from the layout, as the list title.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A CustomThumbEdit with its thumb button beside it; the button is meant to open the code list
 * of getIntent() (ThumbListActivity). The layout's android:hint goes to the edit and is the
 * code list's title.
 */
public class ThumbEdit extends LinearLayout {
	private final CustomThumbEdit mEdit;

	public ThumbEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		mEdit = new CustomThumbEdit(context);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
		mEdit.setHint(a.getText(0));
		a.recycle();
		addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		ImageButton button = new ImageButton(context);
		button.setImageResource(android.R.drawable.ic_menu_search);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The button goes to the edit only after both views are added, and this layout keeps no
		// reference of its own, so every later change to the button goes through the
		// CustomThumbEdit.
		mEdit.setThumbBox(button);
	}

	/**
	 * Sets the code kind the list shows, titled with the hint (or the kind when there is none).
	 */
	public void setThumbKind(String kind) {
		// Example: a hint of "Terminal" with kind "TERM" titles the list "Terminal"; with no hint
		// in the layout the title is "TERM".
		CharSequence hint = mEdit.getHint();
		mEdit.setThumbKind(kind, hint != null ? hint.toString() : kind);
	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		mEdit.setButtonOnClickListener(listener);
	}

	public Intent getIntent() {
		return mEdit.getIntent();
	}

	public void setText(String text) {
		mEdit.setText(text);
	}

	public String getText() {
		return mEdit.getText().toString();
	}

	public CustomThumbEdit getEditText() {
		return mEdit;
	}

	public void setSearchMode() {
		mEdit.setSearchMode();
	}

	public void setDisplayMode() {
		mEdit.setDisplayMode();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// As a mode, so that setText keeps the button enabled or disabled with the edit.
		mEdit.setEnabledMode(enabled);
	}
}
