/*
 * A phone-keypad text field whose tap behaviour depends on the last call to setSearchMode.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.tms.android.lib.Util;

/**
 * A phone number field. Out of search mode a tap opens the dialer with the number.
 */
public class PhoneNumberEdit extends AppCompatEditText {

	public PhoneNumberEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * Until this is called, no click listener is set. In search mode the listener is removed, so
	 * the field is only typed into. Otherwise a tap ignores text that Util.isEmptyString rejects
	 * and turns any other text into a tel: Uri for ACTION_DIAL, which opens the dialer without
	 * placing the call.
	 */
	public void setSearchMode(boolean searchMode) {
		if (searchMode) {
			setOnClickListener(null);
		} else {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String number = getText().toString();
					if (!Util.isEmptyString(number)) {
						getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
					}
				}
			});
		}
	}
}
