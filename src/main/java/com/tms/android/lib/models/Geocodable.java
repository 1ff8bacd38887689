package com.tms.android.lib.models;

import java.io.Serializable;

/**
 * Specifies the data needed to geocode an entry. 
 *
 */
public interface Geocodable extends Serializable {
	/**
	 * Geocoding reads the address getters and writes coordinates back through the setters below.
	 */
	String getCity();
	String getAddr1();
	String getAddr2();
	String getState();
	String getZip();
	String getLatitude();
	String getLongitude();
	String getLabel();
	
	void setLatitude(String lat);
	void setLongitude(String lon);
	void setLabel(String label);
}
