/*
 * Holds one index's type number and text value, with a clone that copies both.
 */
package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * One index of an imaged document: its index type and value.
 */
public class Index implements Cloneable, Serializable {

	private static final long serialVersionUID = -3377095741960436313L;
	int type;
	String value;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Object clone() {
		Object newObj = null;

		try {
			// A field-by-field copy; because the fields are an int and an immutable String, the
			// clone is fully independent.
			newObj = super.clone();
		}
		catch(CloneNotSupportedException ex) {
			Log.e(Util.getTag(), "Unable to clone index.");
		}
		return newObj;
	}
}
