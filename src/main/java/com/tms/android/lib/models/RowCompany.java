/*
 * Adapts a company table row to Geocodable using its address, city, state, zip and coordinate
 * columns. The label comes from an in-memory override and falls back to the name column.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

public class RowCompany extends TableRow implements Geocodable {
	private String mOverrideLabel = null;
	public String getAddr1() { return get("address1"); }
	public String getAddr2() { return get("address2"); }
	public String getCity() { return get("city"); }
	public String getState() { return get("state"); }
	public String getZip() { return get("zip"); }
	public String getLatitude() { return get("latitude"); }
	public String getLongitude() { return get("longitude"); }
	/**
	 * An override set through setLabel wins; otherwise the name column is used.
	 */
	public String getLabel() { return (mOverrideLabel != null) ? mOverrideLabel : getString("name"); }
	
	public void setLabel(String label) { mOverrideLabel = label; }
	public void setLatitude(String latitude) { put("latitude", latitude); }
	public void setLongitude(String longitude) { put("longitude", longitude);}
	
	/**
	 * "A" maps to Asset and "B" to Brokerage. Every other code, including an empty one, gives
	 * Both, and a null type throws NullPointerException from the String switch.
	 */
	public static String getTypeDescription(String type) {
		String description = "Both";
		switch (type) {
			case "A" : description = "Asset"; break;
			case "B": description = "Brokerage"; break;
		}
		return description;
	}
	
	@Override 
	public Object clone() {
		RowCompany newObject = new RowCompany();
		
		// Only non-empty settings are copied, so the new row keeps its own defaults where the
		// source's are empty.
		if (this.mDataFormatter != null) newObject.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName())) newObject.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField())) newObject.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField())) newObject.setDescriptionField(this.getDescriptionField());
		
		// Values and child rows are copied by reference, so both rows share the same child
		// objects.
		newObject.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			newObject.getChildRows().putAll(this.getChildRows()); // Deep copy would be better, but that's one level too deep.
		}
		
		return newObject;
	}
}
