package com.tms.android.lib;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.tms.android.general.AutoGenSettings;
import com.tms.android.lib.models.Currency;
import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.views.CityEdit;
import com.tms.android.lib.views.CurrencyEdit;
import com.tms.android.lib.views.DateEdit;
import com.tms.android.lib.views.DateTimeEdit;
import com.tms.android.lib.views.EmailEdit;
import com.tms.android.lib.views.GeocodedCityEdit;
import com.tms.android.lib.views.GeocodedEdit;
import com.tms.android.lib.views.PhoneNumberEdit;
import com.tms.android.lib.views.ThumbEdit;
import com.tms.android.lib.views.UrlEdit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for reading and hiding form fields.
 */
public class LmeUtil {

	/**
	 * Get the search values as a map.
	 *
	 * @param vParamEditElementLayout table layout
	 * @return Map of search values
	 */
	public static HashMap<String, String> getSearchValuesAsMap(
		TableLayout vParamEditElementLayout) {
		TableRow row;
		int x;
		Class cl;
		HashMap<String, String> array = new HashMap<>(vParamEditElementLayout
			.getChildCount() / 2);

		// Only direct children are examined. TableRows are searched one level down, and nothing
		// deeper is walked.
		for (int i = 0; i < vParamEditElementLayout.getChildCount(); i++) {
			// Get the child view
			View v = vParamEditElementLayout.getChildAt(i);
			Class<? extends View> c = v.getClass();

			// Inside rows, views are matched by exact class, so a subclass not named here is
			// skipped. At top level only the plain edit text types below are read; a top-level
			// UrlEdit, spinner or currency field is ignored.
			if (c == TableRow.class) {
				row = (TableRow) v;
				for (x = 0; x < row.getChildCount(); x++) {
					View vi = row.getChildAt(x);

					cl = vi.getClass();
					// Checks to see if the type field is one of editable
					// values.
					if (cl == EditText.class || cl == PhoneNumberEdit.class ||
						cl == EmailEdit.class || cl == GeocodedEdit.class ||
						cl == UrlEdit.class) {
						String val = ((EditText) vi).getText().toString();
						// Only non-empty values are added
						if (!Util.isEmptyString(val)) {
							// Each reported field needs a non-null tag, since the tag becomes the
							// map key. A later field with the same tag overwrites an earlier one.
							array.put(vi.getTag().toString(), val);
						}
					} else if (cl == AppCompatEditText.class) {
						String val = ((EditText) vi).getText().toString();
						if (!Util.isEmptyString(val)) {
							array.put(vi.getTag().toString(), val);
						}
					}
					// Check boolean values. Should always yield true or false
					// results.
					else if (cl == CheckBox.class) {
						String val = "false";

						// Checkboxes are not reported.
						boolean doNotReport = true;

						if (((CheckBox) vi).isChecked())
							val = "true";

						if (!doNotReport) {
							array.put(vi.getTag().toString(), val);
						}
					} else if (cl == AppCompatCheckBox.class) {
						String val = "false";

						// Checkboxes are not reported.
						boolean doNotReport = true;

						if (((CheckBox) vi).isChecked())
							val = "true";

						if (!doNotReport) {
							array.put(vi.getTag().toString(), val);
						}
					}

					// Look for value in spinners (selects).
					else if (cl == Spinner.class) {
						if (((Spinner) vi).getSelectedItem() != null) {
							// Report the selected as a string always.
							String val = ((Spinner) vi).getSelectedItem()
								.toString();
							if (!Util.isEmptyString(val)) {
								array.put(vi.getTag().toString(), val);
							}
						}
					} else if (cl == AppCompatSpinner.class) {
						if (((Spinner) vi).getSelectedItem() != null) {
							String val = ((Spinner) vi).getSelectedItem()
								.toString();
							if (!Util.isEmptyString(val)) {
								array.put(vi.getTag().toString(), val);
							}
						}
					} else if (cl == CurrencyEdit.class) {
						Currency cur = ((CurrencyEdit) vi).getCurrency();
						if (cur != null &&
							!Util.isEmptyString(cur.getCurrencyCode()) &&
							!Util.isEmptyString(((CurrencyEdit) vi).getText())) {
							// Key layout for tag "amt": FUNC gives amt=text, TRANS gives
							// amt_n=text, and any other code such as EUR gives amt_c=EUR and
							// amt_n=text.
							switch (cur.getCurrencyCode()) {
								case "FUNC":
									array.put(vi.getTag().toString(),
										((CurrencyEdit) vi).getText());
									break;
								case "TRANS":
									array.put(vi.getTag() + "_n",
										((CurrencyEdit) vi).getText());
									break;
								default:
									array.put(vi.getTag() + "_c",
										cur.getCurrencyCode());
									array.put(vi.getTag() + "_n",
										((CurrencyEdit) vi).getText());
									break;
							}
						} else if (ContextWrapper.MULTI_CURRENCY_ENABLED &&
							!Util.isEmptyString(((CurrencyEdit) vi).getText())) {
							array.put(vi.getTag() + "_n",
								((CurrencyEdit) vi).getText());
						} else if (!Util.isEmptyString(((CurrencyEdit) vi)
							.getText())) {
							array.put(vi.getTag().toString(),
								((CurrencyEdit) vi).getText());
						}

					} else if (cl == DateTimeEdit.class) {
						if (!Util.isEmptyString(((DateTimeEdit) vi).getText()))
							array.put(vi.getTag().toString(),
								((DateTimeEdit) vi).getText());
					} else if (cl == DateEdit.class) {
						if (!Util.isEmptyString(((DateEdit) vi).getText())) {
							array.put(vi.getTag().toString(),
								((DateEdit) vi).getText());
						}
					} else if (cl == ThumbEdit.class) {
						// Get the text
						EditText edit = ((ThumbEdit) vi).getEditText();

						if (!Util.isEmptyString(edit.getText().toString())) {
							array.put(vi.getTag().toString(), edit.getText()
								.toString());
						}
					} else if (cl == CityEdit.class) {
						RowCity city = ((CityEdit) vi).getCity();

						// City values use fixed keys rather than the view tag, so a second
						// CityEdit overwrites the first. Zip is left out when empty, but the other
						// three keys are always written.
						if (city != null) {
							array.put("city", city.getString("name"));
							array.put("state", city.getState());
							if (!Util.isEmptyString(city.getZip()))
								array.put("zip", city.getZip());

							array.put("city_id", String.valueOf(city
								.getString("id")));
						}
					} else if (cl == GeocodedCityEdit.class) {
						// Get the text
						EditText edit = ((GeocodedCityEdit) vi).getEditText();

						if (!Util.isEmptyString(edit.getText().toString())) {
							array.put(vi.getTag().toString(), edit.getText()
								.toString());
						}
					}
				}
			}
			// Top level non row edittexts
			else if (c == EditText.class || c == PhoneNumberEdit.class ||
				c == EmailEdit.class || c == GeocodedEdit.class) {
				String val = ((EditText) v).getText().toString();

				// Only non-empty values are added
				if (!Util.isEmptyString(val)) {
					array.put(v.getTag().toString(), val);
				}
			} else if (c == AppCompatEditText.class) {
				String val = ((EditText) v).getText().toString();

				if (!Util.isEmptyString(val)) {
					array.put(v.getTag().toString(), val);
				}
			}

		}

		return array;
	}

	public static HashMap<String, String> getSearchValuesAsMap(
		TableLayout vParamEditElementLayout, boolean postPayment) {
		TableRow row;
		int x;
		Class cl;
		HashMap<String, String> array = new HashMap<>(vParamEditElementLayout
			.getChildCount() / 2);

		boolean isDRS;

		for (int i = 0; i < vParamEditElementLayout.getChildCount(); i++) {
			// Reset for each child, so the DRS keying applies only to the row whose own tag
			// matched.
			isDRS = false;

			// Get the child view
			View v = vParamEditElementLayout.getChildAt(i);
			Class<? extends View> c = v.getClass();

			// DRS payee rows are keyed by the row tag instead of the field tag
			if (v.getTag() != null && v.getTag().toString().contains
				("drsPayee.")) {
				isDRS = true;
			}

			// In a DRS row every field writes under the row tag. With several filled fields in one
			// row, the last child read wins.
			if (c == TableRow.class) {
				row = (TableRow) v;
				for (x = 0; x < row.getChildCount(); x++) {
					View vi = row.getChildAt(x);
					cl = vi.getClass();
					// Checks to see if the type field is one of editable
					// values.
					if (cl == EditText.class || cl == PhoneNumberEdit.class ||
						cl == EmailEdit.class || cl == GeocodedEdit.class ||
						cl == UrlEdit.class) {
						String val = ((EditText) vi).getText().toString();
						// Only non-empty values are added
						if (!Util.isEmptyString(val)) {
							if (!isDRS) {
								array.put(vi.getTag().toString(), val);
							} else {
								array.put(row.getTag().toString(), val);
							}
						}
					} else if (cl == AppCompatEditText.class) {
						String val = ((EditText) vi).getText().toString();
						if (!Util.isEmptyString(val)) {
							if (!isDRS) {
								array.put(vi.getTag().toString(), val);
							} else {
								array.put(row.getTag().toString(), val);
							}
						}
					}
					// Check boolean values. Should always yield true or false
					// results.
					else if (cl == CheckBox.class) {
						String val = "false";
						// Checkboxes are not reported.
						boolean doNotReport = true;
						if (((CheckBox) vi).isChecked())
							val = "true";

						if (!doNotReport) {
							if (!isDRS) {
								array.put(vi.getTag().toString(), val);
							} else {
								array.put(row.getTag().toString(), val);
							}
						}
					} else if (cl == AppCompatCheckBox.class) {
						String val = "false";

						// Checkboxes are not reported.
						boolean doNotReport = true;

						if (((CheckBox) vi).isChecked())
							val = "true";

						if (!doNotReport) {
							if (!isDRS) {
								array.put(vi.getTag().toString(), val);
							} else {
								array.put(row.getTag().toString(), val);
							}
						}
					}

					// Look for value in spinners (selects).
					else if (cl == Spinner.class) {
						if (((Spinner) vi).getSelectedItem() != null) {
							// Report the selected as a string always.
							String val = ((Spinner) vi).getSelectedItem()
								.toString();
							if (!Util.isEmptyString(val)) {
								if (!isDRS) {
									array.put(vi.getTag().toString(), val);
								} else {
									array.put(row.getTag().toString(), val);
								}
							}
						}
					} else if (cl == AppCompatSpinner.class) {
						if (((Spinner) vi).getSelectedItem() != null) {
							// Report the selected as a string always.
							String val = ((Spinner) vi).getSelectedItem()
								.toString();
							if (!Util.isEmptyString(val)) {
								if (!isDRS) {
									array.put(vi.getTag().toString(), val);
								} else {
									array.put(row.getTag().toString(), val);
								}
							}
						}
					} else if (cl == CurrencyEdit.class) {
						Currency cur = ((CurrencyEdit) vi).getCurrency();

						String tag;

						// The _c and _n suffixes below are added to whichever tag was chosen, so
						// DRS rows get row-tag based currency keys.
						if (!isDRS) {
							tag = vi.getTag().toString();
						} else {
							tag = row.getTag().toString();
						}

						if (cur != null &&
							!Util.isEmptyString(cur.getCurrencyCode()) &&
							!Util.isEmptyString(((CurrencyEdit) vi).getText())) {
							switch (cur.getCurrencyCode()) {
								case "FUNC":
									array.put(tag,
										((CurrencyEdit) vi).getText());
									break;
								case "TRANS":
									array.put(tag + "_n",
										((CurrencyEdit) vi).getText());
									break;
								default:
									array.put(tag + "_c",
										cur.getCurrencyCode());
									array.put(tag + "_n",
										((CurrencyEdit) vi).getText());
									break;
							}
						} else if (ContextWrapper.MULTI_CURRENCY_ENABLED &&
							!Util.isEmptyString(((CurrencyEdit) vi).getText())) {
							array.put(tag + "_n",
								((CurrencyEdit) vi).getText());
						} else if (!Util.isEmptyString(((CurrencyEdit) vi)
							.getText())) {
							array.put(tag, ((CurrencyEdit) vi).getText());
						}
					} else if (cl == DateTimeEdit.class) {
						if (!Util.isEmptyString(((DateTimeEdit) vi).getText())) {
							if (!isDRS) {
								array.put(vi.getTag().toString(),
									((DateTimeEdit) vi).getText());
							} else {
								array.put(row.getTag().toString(), ((DateTimeEdit)
									vi).getText());
							}
						}
					} else if (cl == DateEdit.class) {
						if (!Util.isEmptyString(((DateEdit) vi).getText())) {
							if (!isDRS) {
								array.put(vi.getTag().toString(),
									((DateEdit) vi).getText());
							} else {
								array.put(row.getTag().toString(), ((DateEdit)
									vi).getText());
							}
						}
					} else if (cl == ThumbEdit.class) {
						// Get the text
						EditText edit = ((ThumbEdit) vi).getEditText();

						if (!Util.isEmptyString(edit.getText().toString())) {
							if (!isDRS) {
								array.put(vi.getTag().toString(), edit.getText()
									.toString());
							} else {
								array.put(row.getTag().toString(), edit.getText()
									.toString());
							}
						}
					} else if (cl == CityEdit.class) {
						// City keys stay fixed even in DRS rows; the row tag is not used here.
						RowCity city = ((CityEdit) vi).getCity();

						if (city != null) {
							array.put("city", city.getString("name"));
							array.put("state", city.getState());
							if (!Util.isEmptyString(city.getZip()))
								array.put("zip", city.getZip());

							array.put("city_id", String.valueOf(city
								.getString("id")));
						}
					} else if (cl == GeocodedCityEdit.class) {
						// Get the text
						EditText edit = ((GeocodedCityEdit) vi).getEditText();

						if (!Util.isEmptyString(edit.getText().toString())) {
							array.put(vi.getTag().toString(), edit.getText()
								.toString());
						}
					}
				}
			}
			// Top level non row edittexts
			else if (c == EditText.class || c == PhoneNumberEdit.class ||
				c == EmailEdit.class || c == GeocodedEdit.class) {
				String val = ((EditText) v).getText().toString();

				// Only non-empty values are added
				if (!Util.isEmptyString(val)) {
					array.put(v.getTag().toString(), val);
				}
			} else if (c == AppCompatEditText.class) {
				String val = ((EditText) v).getText().toString();

				if (!Util.isEmptyString(val)) {
					array.put(v.getTag().toString(), val);
				}
			}

		}

		return array;
	}

	/**
	 * Hides the rows whose tag is denied for viewing in the given table.
	 *
	 * @param view Parent table to be edited
	 * @param item table name whose view denies are applied
	 */
	public static void setFieldsHidden(TableLayout view, String item) {
		// When no metadata is loaded, nothing is hidden.
		if (ContextWrapper.META != null) {
			List<com.tms.android.lib.models.TableRow> vRegions = ContextWrapper.META.getTableViewDenies(item);
			for (int i = 0; i < view.getChildCount(); i++) {
				View v = view.getChildAt(i);
				Class<? extends View> c = v.getClass();
				if (c == TableRow.class) {
					TableRow row = ((TableRow) v);
					// A direct TableRow is hidden when its tag equals the "item" value of a denied
					// entry. Every such row needs a non-null tag. Rows nested deeper are not
					// searched.
					for (com.tms.android.lib.models.TableRow r : vRegions) {
						if (r.getString("item").equals(row.getTag().toString())) {
							row.setVisibility(View.GONE);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Hides a single field if its tag is denied for viewing in the given table.
	 *
	 * @param view Child view field to hide
	 * @param item table name whose view denies are applied
	 */
	public static void setSingleFieldHidden(View view, String item) {
		// Unlike setFieldsHidden, META is read here without a null check, so metadata must already
		// be loaded. The view's tag must be non-null.
		List<com.tms.android.lib.models.TableRow> vRegions = ContextWrapper.META.getTableViewDenies(item);
		for (com.tms.android.lib.models.TableRow r : vRegions) {
			if (view.getTag().toString().equals(r.getString("item"))) {
				view.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Hides a single field if the given field name is denied for viewing in
	 * the given table.
	 *
	 * @param item      Child view field to hide
	 * @param parent    table name whose view denies are applied
	 * @param childItem Item tag to search for when hiding
	 */
	public static void setSingleFieldHidden(View item, String parent, String childItem) {
		List<com.tms.android.lib.models.TableRow> vRegions = ContextWrapper.META.getTableViewDenies(parent);
		for (com.tms.android.lib.models.TableRow r : vRegions) {
			// Compares childItem rather than the view's tag, so the view itself need not be
			// tagged.
			if (childItem.equals(r.getString("item"))) {
				item.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Function that validates autogenerated fields
	 *
	 * @param autogenSettings autogen settings value
	 * @param autoGenId       autogen_id value
	 * @param vType           row type
	 * @param activity activity used to show the error toast
	 * @return boolean if there is an error
	 */
	public static boolean validateAutogenFieldValue(Long autogenSettings, String autoGenId, com.tms.android.lib.models.TableRow vType,
													Activity activity) {
		boolean vIsVMLicensed;
		boolean error = false;
		// An empty ID never produces an error. A null ID is not accepted, because isEmpty is
		// called on it.
		if (!autoGenId.isEmpty()) {
			// Length is only checked when the ID can be entered by hand, that is, when manual
			// entry is allowed or autogeneration is off.
			if (AutoGenSettings.isManualEntryAllowed(autogenSettings) ||
				!AutoGenSettings.isAutogenActive(autogenSettings)) {
				int vMaxAutoGenIdLength = 8; //Set Standard IDs to 8 character max
				vIsVMLicensed = vType.getBoolean("__isVMLicensed");
				if (vIsVMLicensed) {
					vMaxAutoGenIdLength = 6; //VM-licensed types get 6 character max
				}
				// A 7-character ID passes the standard limit of 8 but fails the limit of 6 for a
				// VM-licensed type.
				if (autoGenId.length() > vMaxAutoGenIdLength) {
					error = true;
					Toast.makeText(activity, "ID cannot be more than " + vMaxAutoGenIdLength + " characters.", Toast
						.LENGTH_SHORT).show();
				}
			}
		}
		// True means the ID was too long and the toast has already been shown.
		return error;
	}

}
