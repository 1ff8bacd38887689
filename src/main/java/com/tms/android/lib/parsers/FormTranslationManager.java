/*
 * Pairs a form definition with stored field data. The definition split at "~" gives text parts,
 * and the data split the same way gives one value per field, matched by position. Views come back
 * in reading order for the caller to place, all built on ContextWrapper.CONTEXT.
 */
package com.tms.android.lib.parsers;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the views of a mobile communication form. In a form definition each "~" marks a field,
 * e.g. "Trailer ~ loaded at ~". Field data holds the field values, each followed by "~", as
 * DriverMessageActivity.getMessageText writes them: "~value  ~value  ~", or without the leading
 * "~" for form "0".
 */
public class FormTranslationManager {

	/**
	 * One TextView per non-blank text part of the definition and one EditText per field, in
	 * definition order, each field filled with its value (trimmed) from the field data; fields
	 * without a value stay empty.
	 */
	public List<View> getDynamicViews(String formDefinition, String fieldData, String formId) {
		Context context = ContextWrapper.CONTEXT;
		List<View> views = new ArrayList<View>();

		String data = fieldData != null ? fieldData : "";
		// Example: data "~a  ~b  ~" for form "5" becomes "a  ~b  ~", which splits into "a  ", "b
		// " and "", so field 0 gets "a" and field 1 gets "b".
		if (!"0".equals(formId) && data.startsWith("~")) {
			data = data.substring(1);
		}
		// A limit of -1 keeps trailing empty strings, so an empty last value still takes its slot.
		String[] values = data.split("~", -1);

		// Example: "Trailer ~ loaded at ~" splits into "Trailer ", " loaded at " and "", giving
		// two labels and two fields; the empty last part adds no label.
		String[] texts = (formDefinition != null ? formDefinition : "").split("~", -1);
		for (int i = 0; i < texts.length; i++) {
			if (!Util.isEmptyString(texts[i].trim())) {
				TextView label = new TextView(context);
				label.setText(texts[i].trim());
				views.add(label);
			}
			// A field follows every text part but the last
			if (i < texts.length - 1) {
				EditText field = new EditText(context);
				// When there are fewer values than fields, the remaining fields stay empty instead
				// of failing.
				if (i < values.length) {
					field.setText(values[i].trim());
				}
				views.add(field);
			}
		}
		return views;
	}
}
