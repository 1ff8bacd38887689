/*
 * Lays out a decimal-number field beside an all-caps currency code field, which shows only when
 * ContextWrapper.MULTI_CURRENCY_ENABLED is true. getCurrency joins the two into a Currency and
 * parses the amount text through Util.formattedStringToDecimal. getText and getEdit give the raw
 * amount field.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.Currency;

/**
 * An amount with, when multi-currency is enabled, the code of its currency beside it (a currency
 * such as EUR, or FUNC / TRANS for the functional or transaction currency). The layout's
 * android:hint goes to the amount.
 */
public class CurrencyEdit extends LinearLayout {
	private final EditText mEdit;
	private final EditText mCurrencyCode;

	public CurrencyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);

		mEdit = new AppCompatEditText(context);
		// Decimal numbers without the signed flag, so the input type does not offer negative
		// amounts.
		mEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
		mEdit.setHint(a.getText(0));
		a.recycle();
		addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mCurrencyCode = new AppCompatEditText(context);
		mCurrencyCode.setHint("Currency");
		// AllCaps upper-cases letters as they are entered, so typing "eur" stores "EUR".
		mCurrencyCode.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		// The flag is read once here, so changing it later neither shows nor hides a field that
		// already exists. A hidden code field stays empty unless set in code, and getCurrency then
		// returns null.
		mCurrencyCode.setVisibility(ContextWrapper.MULTI_CURRENCY_ENABLED ? View.VISIBLE : View.GONE);
		addView(mCurrencyCode, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The amount in the entered currency; null when no currency code is entered.
	 */
	public Currency getCurrency() {
		// Trimming first means a code of only spaces counts as none.
		String code = mCurrencyCode.getText().toString().trim();
		if (code.isEmpty()) {
			return null;
		}
		// The amount is parsed only once a code is present, so an empty code never reaches the
		// number parser. Only the amount and the code are passed; the other three Currency
		// arguments are null.
		return new Currency(Util.formattedStringToDecimal(getText()), code, null, null, null);
	}

	public String getText() {
		return mEdit.getText().toString();
	}

	public EditText getEdit() {
		return mEdit;
	}
}
