package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.parsers.AddressStringParser;
import com.tms.android.lib.parsers.AddressStringParser.AddressComponent;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a Driver row entry in the "driver" table
 * 
 */
public class RowDriver extends TableRow implements Commentable, Contactable,
		Geocodable {

	private static final long serialVersionUID = -5026277791918740141L;
	public static final String ROW_TYPE = "D";

	private String mOverrideLabel = null;

	public RowDriver() {
		super();
		// Unlike the customer row, no description field is set here.
		setPrimaryKeyField("id");
		setTableName("driver");
	}

	@Override
	public String getCommentRowType() {
		return ROW_TYPE;
	}

	@Override
	public String getContactRowType() {
		return ROW_TYPE;
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RowComment> getComments() {
		return (List<RowComment>) getChildRows().get("comments");
	}

	@Override
	public void setComments(List<RowComment> comments) {
		getChildRows().put("comments", comments);
	}

	@Override
	public void addComment(RowComment comment) {
		// Requires a list already stored under "comments" by setComments.
		getComments().add(comment);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TableRow> getContacts() {
		return (List<TableRow>) getChildRows().get("contacts");
	}

	@Override
	public String getAddr1() {
		return getString("address");
	}

	@Override
	public String getAddr2() {
		// A driver has a single "address" field, so the second address line is always empty.
		return "";
	}

	@Override
	public String getCity() {
		return getString("city");
	}

	@Override
	public String getState() {
		return getString("state");
	}

	@Override
	public String getZip() {
		return getString("zip");
	}

	@Override
	public String getLatitude() {
		return getString("latitude");
	}

	@Override
	public String getLongitude() {
		return getString("longitude");
	}

	@Override
	public void setLatitude(String latitude) {
		setString("latitude", latitude);
	}

	@Override
	public void setLongitude(String longitude) {
		setString("longitude", longitude);
	}

	@Override
	public String getLabel() {
		// Without an override the label falls back to toString, which gives "id : full name".
		return mOverrideLabel != null ? mOverrideLabel : toString();
	}

	@Override
	public void setLabel(String label) {
		mOverrideLabel = label;
	}

	/**
	 * Translates the sex code to the array element index for the
	 * listPreferenceSex
	 * 
	 * @return int - Index in the array
	 */
	public int getSexIndex() {
		// M gives 1 and F gives 2. Empty or any other code gives 0, the "not set" position of
		// listPreferenceSex.
		String sex = getString("sex");
		if (!Util.isEmptyString(sex)) {
			if ("M".equals(sex)) {
				return 1;
			} else if ("F".equals(sex)) {
				return 2;
			}
		}

		return 0;
	}

	/**
	 * Translates the type_of code to the array element index for the
	 * listPreferenceType
	 * 
	 * @return int - Index in the array
	 */
	public int getTypeIndex() {
		// O gives 1 and C gives 2. Empty or any other code gives 0.
		String type = getString("type_of");
		if (!Util.isEmptyString(type)) {
			if ("O".equals(type)) {
				return 1;
			} else if ("C".equals(type)) {
				return 2;
			}
		}

		return 0;
	}

	public String toString() {
		return new StringBuilder().append(getString("id")).append(" : ")
				.append(getFullName()).toString();
	}

	/**
	 * Formats the driver first + name
	 * 
	 * @return String - Formatted full name.
	 */
	public String getFullName() {

		// first_name is followed by a space and then "name". With only first_name set, the result
		// keeps a trailing space.
		StringBuilder s = new StringBuilder();

		if (!Util.isEmptyString(getString("first_name"))) {
			s.append(getString("first_name")).append(" ");
		}

		if (!Util.isEmptyString(getString("name"))) {
			s.append(getString("name"));
		}

		return s.toString();

	}

	/**
	 * Gets the "City, State Zip" text
	 * 
	 * @return String - The Formatted City, State Zip combination
	 */
	public String getCSZ() {
		StringBuilder builder = new StringBuilder();
		if (!Util.isEmptyString(getString("city"))) {
			builder.append(getString("city")).append(", ")
					.append(getString("state")).append(" ");
		}

		if (!Util.isEmptyString(getString("zip"))) {
			builder.append(getString("zip"));
		}

		return builder.toString();
	}

	/**
	 * Builds the search parameters from the input vars.
	 * 
	 * Basically just translate string values to their respective search values
	 * and skip empty values
	 * 
	 * @param inVars
	 *            The HashMap with the fields to include and their String values
	 * @return The modified search parameters map
	 */
	public static HashMap<String, String> buildSearchXml(
			HashMap<String, String> inVars) {

		// Empty values are skipped and left in the map as they are.
		for (String currKey : new HashMap<String, String>(inVars).keySet()) {
			String inStr = null;

			if (!Util.isEmptyString(inVars.get(currKey))) {

				if (currKey.equals("is_active")
						|| currKey.equals("doubles_certified")
						|| currKey.equals("hazmat_date")) {

					// Convert "Yes", "No" to "Y", "N"
					if (inVars.get(currKey).equals("Yes")) {
						// For these three keys, values other than "Yes" or "No" are encoded
						// unchanged.
						inStr = "Y";
					} else if (inVars.get(currKey).equals("No")) {
						inStr = "N";
					}

				} else if (currKey.equals("sex")) {

					if (inVars.get(currKey).equals("Male")) {
						inStr = "M";
					} else {
						// Any value other than "Male", not only "Female", becomes "F".
						inStr = "F";
					}

				} else if (currKey.equals("type_of")) {

					if (inVars.get(currKey).equals("Owner")) {
						inStr = "O";
					} else {
						// Any value other than "Owner" becomes "C".
						inStr = "C";
					}
				}

				// Parse CSZ
				if (currKey.equals("csz")) {

					Map<AddressComponent, String> addrComponents = AddressStringParser
							.parseAddress(inVars.get(currKey));

					if (addrComponents != null) {

						if (addrComponents.containsKey(AddressComponent.CITY)) {
							inVars.put("city",
									addrComponents.get(AddressComponent.CITY));
						}

						if (addrComponents.containsKey(AddressComponent.STATE)) {
							inVars.put("state", addrComponents
									.get(AddressComponent.STATE));
						}

						if (addrComponents.containsKey(AddressComponent.ZIP)) {
							inVars.put("zip",
									addrComponents.get(AddressComponent.ZIP));
						}

						// "csz" is dropped only when parsing returned components. Otherwise the
						// raw text stays in the map.
						inVars.remove("csz");
					}

				} else {

					// The one-argument encode uses the platform default charset.
					inVars.put(currKey, URLEncoder.encode(
							(inStr != null ? inStr : inVars.get(currKey))));

				}
			}
		}

		return inVars;
	}

	/**
	 * Creates a clone of this RowDriver
	 * 
	 * @return Object - Clone of this driver
	 */
	public Object clone() {

		super.clone();

		RowDriver clone = new RowDriver();

		if (mDataFormatter != null) {
			clone.mDataFormatter = this.mDataFormatter;
		}

		if (!Util.isEmptyString(getTableName())) {
			clone.setTableName(this.getTableName());
		}

		if (!Util.isEmptyString(getPrimaryKeyField())) {
			clone.setPrimaryKeyField(this.getPrimaryKeyField());
		}

		if (!Util.isEmptyString(getDescriptionField())) {
			clone.setDescriptionField(this.getDescriptionField());
		}

		clone.getValues().putAll(this.getValues());

		if (this.getChildRows().size() > 0) {
			clone.getChildRows().putAll(this.getChildRows());
		}

		return clone;
	}
	
	/**
	 * Converts decimal hours to "HH:MM" unless the dispatch control is set to
	 * the decimal format
	 */
	public static String convertToHours (String hoursStr) {
		String result=hoursStr;
		// Only a driverhours_format other than "D" switches to HH:MM; "D" is also the second
		// argument passed to getString.
		RowDispatchControl dispConRow = RowDispatchControl.getInstance();
		
		if ( ! dispConRow.getString("driverhours_format","D").equals("D")){
			
			if (result.equals("")) result = "" ;
			else {
				double valTmp=0.0;
				// A non-numeric value is logged and then formatted as 0, giving "00:00". A null
				// hoursStr cannot get this far.
				try {
					valTmp=Double.parseDouble(hoursStr);
				} catch (Throwable t) {
					Log.e(Util.getTag(), "Exception on getFormatedHoursMinutesString [" + t + "]");
				}
				
				BigDecimal bgHours = new BigDecimal( (int) valTmp);
	
				// The fraction of an hour times 0.6 gives minutes as hundredths, e.g. 7.5 gives
				// 0.30 and 8.25 gives 0.15.
				BigDecimal bgMinutes = new BigDecimal ( (( valTmp - (int) valTmp) * 6) / 10);
				bgMinutes = bgMinutes.divide(new BigDecimal(1),2,BigDecimal.ROUND_HALF_UP);
				// A fraction just below a whole hour rounds to 0.60, which carries into the hours.
				if (bgMinutes.compareTo(new BigDecimal("0.60")) >= 0) {
					bgHours = bgHours.add(BigDecimal.ONE);
					bgMinutes = bgMinutes.subtract(new BigDecimal("0.60"));
				}
				
				String fmtHours = String.valueOf(bgHours.intValue());
				// With the scale fixed at 2, the part after the point is always two digits, e.g.
				// "0.30" gives "30", so 7.5 formats as "07:30".
				String fmtMinutes = bgMinutes.toString().substring( bgMinutes.toString().indexOf(".") + 1 );
	
				StringBuilder tmpBuff=new StringBuilder();
				// Hours are padded to two digits only when they have one digit; 100 or more stays
				// as is.
				if ( fmtHours.length() == 1 ) tmpBuff.append("0");
				tmpBuff.append(fmtHours);
				tmpBuff.append(":");
	
				if ( fmtMinutes.length() == 1 ) tmpBuff.append("0");
				tmpBuff.append(fmtMinutes);
				
				result=tmpBuff.toString();
			}
		}
			
		return result ;
	}
}
