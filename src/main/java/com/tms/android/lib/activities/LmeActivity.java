/*
 * Gives every screen a pager-adapter hook that returns null here, so callers must treat null as a
 * screen without tabs.
 */
package com.tms.android.lib.activities;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. Screens with tabs return their pager adapter so that their
 * fragments can refresh it.
 */
public class LmeActivity extends AppCompatActivity {

	public FragmentPagerAdapter getPagerAdapter() {
		return null;
	}
}
