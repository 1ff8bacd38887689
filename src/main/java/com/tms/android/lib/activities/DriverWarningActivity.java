/*
 * Shows a fixed warning layout whose only action, the OK button, finishes this screen and so
 * returns to the screen that started it.
 */
package com.tms.android.lib.activities;

import android.os.Bundle;
import android.view.View;

import com.tms.android.R;

/**
 * Shown in place of a driver screen while the device moves faster than a walking pace: warns not
 * to use the app while driving. OK closes it.
 */
public class DriverWarningActivity extends LmeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_warning);

		// The layout must contain btn_ok, or findViewById returns null and this line throws.
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
