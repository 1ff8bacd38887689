/*
 * Extends CityEdit so that getCity falls back to parsing the typed text with AddressStringParser
 * once the text no longer matches the picked city's toString.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.util.AttributeSet;

import com.tms.android.lib.models.RowCity;
import com.tms.android.lib.parsers.AddressStringParser;
import com.tms.android.lib.parsers.AddressStringParser.AddressComponent;

import java.util.Map;

/**
 * A CityEdit whose city may also be typed: when the text no longer shows the picked city, the
 * city is read from the text ("Dallas, TX 75001").
 */
public class GeocodedCityEdit extends CityEdit {

	public GeocodedCityEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The picked city while the text shows it, else the city read from the text; null when the
	 * text holds none.
	 */
	@Override
	public RowCity getCity() {
		String text = getEditText().getText().toString();
		RowCity picked = super.getCity();
		// The comparison is exact, so any change to the text, even a trailing space, drops the
		// picked row. The result is then built from the text alone, without the picked row's other
		// fields.
		if (picked != null && picked.toString().equals(text)) {
			return picked;
		}
		// A null map means the parser found no address. A missing component comes back from get as
		// null and is stored as null.
		Map<AddressComponent, String> address = AddressStringParser.parseAddress(text);
		if (address == null) {
			return null;
		}
		RowCity city = new RowCity();
		city.setString("name", address.get(AddressComponent.CITY));
		city.setString("state_id", address.get(AddressComponent.STATE));
		city.setString("zip_code", address.get(AddressComponent.ZIP));
		return city;
	}
}
