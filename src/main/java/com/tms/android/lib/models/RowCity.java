/*
 * Adapts a city table row to Geocodable by reading the name, state_id, zip_code and coordinate
 * columns. It also keeps an optional label override in memory.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

public class RowCity extends TableRow implements Geocodable {
	private String mOverrideLabel = null;
	public String getAddr1() { return null; } // Not spec'ed in table
	public String getAddr2() { return null; } // Not spec'ed in table
	public String getCity() { return getString("name"); }
	public String getState() { return getString("state_id"); }
	public String getZip() { return getString("zip_code"); }
	public String getLatitude() { return getString("latitude");	}
	
	/**
	 * Returns the stored longitude negated, so stored 87.6 reads as -87.6. A missing or unparsable
	 * value is logged and gives null.
	 */
	public String getLongitude() {
		String longitude = null;
		try {
			Double dblLong = Double.parseDouble(getLongitudeActualValue());
			longitude = String.valueOf(dblLong * -1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			
		}
		return longitude;
	}
	/**
	 * Returns the raw column value, without the sign flip that getLongitude applies.
	 */
	public String getLongitudeActualValue() { return getString("longitude"); }
	public String getLabel() { return (mOverrideLabel != null) ? mOverrideLabel : this.toString(); }
	
	public void setLabel(String label) { mOverrideLabel = label;	}
	public void setLatitude(String latitude) { put("latitude", latitude); }
	/**
	 * Stores the value as given, so a later getLongitude returns it negated.
	 */
	public void setLongitude(String longitude) { put("longitude", longitude); }
	
	/**
	 * Example: name Dayton, state_id OH and zip_code 45402 give "Dayton, OH 45402". An empty state
	 * or zip is left out together with its separator.
	 */
	public String toString() { 
		StringBuilder cityString = new StringBuilder(getString("name"));
		
		if (!Util.isEmptyString(getString("state_id"))) {
			cityString.append(", ").append(getString("state_id"));
		}
		
		if (!Util.isEmptyString(getString("zip_code"))) {
			cityString.append(" ").append(getString("zip_code"));
		}
		return cityString.toString(); 
	}
	
	public Object clone() {
		RowCity newObject = new RowCity();
		
		if (this.mDataFormatter != null) newObject.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName())) newObject.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField())) newObject.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField())) newObject.setDescriptionField(this.getDescriptionField());
		
		// putAll copies entries by reference, so child rows are shared between the original and
		// the copy.
		newObject.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows()); // Deep copy would be better, but that's one level too deep.
		}
		
		return newObject;
	}

}
