/*
 * Holds one imaged document's fields and its list of Index entries, serializable as a whole. clone
 * gives a copy whose index list can change without touching this one.
 */
package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An imaged document of a record, with its indexes.
 */
public class Image implements Cloneable, Serializable {

	private static final long serialVersionUID = 5502318460398815172L;
	String id;
	String appId;
	int imageCount;
	String description;
	String scanDate;
	String documentTypeID;
	/**
	 * Never null: it is created here, and clone only replaces it with a copy.
	 */
	List<Index> indexes = new ArrayList<Index>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getImageCount() {
		return imageCount;
	}
	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getScanDate() {
		return scanDate;
	}
	public void setScanDate(String scanDate) {
		this.scanDate = scanDate;
	}

	public String getDocumentTypeID() {
		return documentTypeID;
	}
	public void setDocumentTypeID(String documentTypeID) {
		this.documentTypeID = documentTypeID;
	}

	public List<Index> getIndexes() {
		// Returns the live list, so callers add or remove indexes on this image directly.
		return indexes;
	}

	/**
	 * The clone gets its own copy of the index list, so indexes added to this image later do not
	 * reach it.
	 */
	@Override
	public Object clone() {
		Image newObj = null;

		try {
			// super.clone copies every field as is, the index list reference included, so the next
			// line replaces it.
			newObj = (Image) super.clone();
			// The Index objects themselves are shared, so setValue on one shows in both images;
			// clone each Index for a deep copy.
			newObj.indexes = new ArrayList<Index>(indexes);
		}
		catch(CloneNotSupportedException ex) {
			Log.e(Util.getTag(), "Unable to clone image.");
		}
		return newObj;
	}
}
