/*
 * Holds one money amount as an immutable value built from a row's currency columns. Only the
 * amount, its currency code and a formatted display string are read back, and DataFormatter does
 * the formatting.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An amount in its own currency, as a row keeps it: for column "amt" the amount "amt_n", its
 * currency "amt_c", the rate date "amt_d" and rate "amt_r", and the amount converted to the
 * company's currency "amt".
 */
public class Currency implements Serializable {

	/**
	 * Fixed, so serialized amounts stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 6384122063549251870L;

	/**
	 * All fields are final and set once in the constructor.
	 */
	private final BigDecimal mValue;
	private final String mCurrencyCode;
	private final Date mRateDate;
	private final BigDecimal mRate;
	private final BigDecimal mConvertedValue;

	public Currency(BigDecimal value, String currencyCode, Date rateDate, BigDecimal rate, BigDecimal convertedValue) {
		mValue = value;
		mCurrencyCode = currencyCode;
		mRateDate = rateDate;
		mRate = rate;
		mConvertedValue = convertedValue;
	}

	/**
	 * The amount in getCurrencyCode's currency.
	 */
	public BigDecimal getValue() {
		return mValue;
	}

	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	/**
	 * The amount formatted for its currency, e.g. "$1,250.00"; a single space when the currency is
	 * unknown.
	 */
	public String getDisplayAmount() {
		// Takes its context from ContextWrapper.CONTEXT, so callers pass none.
		return DataFormatter.getCurrencyDisplayAmount(ContextWrapper.CONTEXT, mValue, mCurrencyCode);
	}
}
