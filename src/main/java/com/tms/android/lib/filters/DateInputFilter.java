/*
 * Filters typed or pasted text character by character, dropping anything outside the allowed set.
 * It checks characters only; LmeDate decides whether the result is a valid date.
 */
package com.tms.android.lib.filters;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only the characters a typed date-time can hold (see LmeDate): digits, the
 * separators "/", "-", ":" and space, and the A, P and M of am/pm.
 */
public class DateInputFilter implements InputFilter {
	private static final String ALLOWED = "0123456789/-: AaPpMm";

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Collects the accepted characters of the new text only, e.g. pasting "12/25x" is replaced
		// by "12/25".
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (ALLOWED.indexOf(c) >= 0) {
				kept.append(c);
			}
		}
		// null keeps the source unchanged
		return kept.length() == end - start ? null : kept;
	}
}
