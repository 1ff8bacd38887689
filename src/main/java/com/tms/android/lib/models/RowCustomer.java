package com.tms.android.lib.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.parsers.AddressStringParser;
import com.tms.android.lib.parsers.AddressStringParser.AddressComponent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Customer row object.
 * 
 */
public class RowCustomer extends TableRow implements Commentable, Contactable,
		Geocodable {

	/**
	 * Single-letter row type that both getCommentRowType and getContactRowType return, so comments
	 * and contacts for a customer share the code "C".
	 */
	public final static String ROW_TYPE = "C";

	private String mOverrideLabel = null;

	public RowCustomer() {
		super();
		setTableName("customer");
		setPrimaryKeyField("id");
		setDescriptionField("name");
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

	@Override
	public List<RowComment> getComments() {
		// Returns whatever list is stored under "comments", or no list at all if setComments has
		// not been called.
		@SuppressWarnings("unchecked")
		List<RowComment> comments = (List<RowComment>) getChildRows().get(
				"comments");
		return comments;
	}

	@Override
	public void setComments(List<RowComment> comments) {
		getChildRows().put("comments", comments);
	}

	@Override
	public void addComment(RowComment comment) {
		// Requires a list already stored under "comments" by setComments; without one there is
		// nothing to add to.
		@SuppressWarnings("unchecked")
		List<RowComment> comments = (List<RowComment>) getChildRows().get(
				"comments");
		comments.add(comment);
	}

	@Override
	public String getAddr1() {
		return getString("address1");
	}

	@Override
	public String getAddr2() {
		return getString("address2");
	}

	@Override
	public String getCity() {
		return getString("city");
	}

	@Override
	public String getState() {
		return getString("state_id");
	}

	@Override
	public String getZip() {
		return getString("zip_code");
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
		put("latitude", latitude);
	}

	@Override
	public void setLongitude(String longitude) {
		put("longitude", longitude);
	}

	@Override
	public String getLabel() {
		// The override label, once set, replaces the computed form entirely. Otherwise name, a
		// colon and the CSZ text are joined, e.g. name "ABC", city "Dallas", state "TX", zip
		// "75001" give "ABC:Dallas, TX 75001".
		return mOverrideLabel != null ? mOverrideLabel : getString("name")
				+ ":" + getCSZ();
	}

	@Override
	public void setLabel(String label) {
		mOverrideLabel = label;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TableRow> getContacts() {
		return (List<TableRow>) getChildRows().get("contacts");
	}

	/**
	 * Gets the status "credit status" index from the customer record
	 * 
	 * @return The index in the array
	 */
	public int getCreditStatusIndex() {
		// Maps A, D and T to positions 1, 2 and 3. An empty, missing or any other code gives 0, so
		// position 0 of the array stands for "not set".
		String creditStatus = getString("credit_status");
		if (!Util.isEmptyString(creditStatus)) {
			if ("A".equals(creditStatus)) {
				return 1;
			} else if ("D".equals(creditStatus)) {
				return 2;
			} else if ("T".equals(creditStatus)) {
				return 3;
			}
		}

		return 0;
	}

	/**
	 * Gets the "City, State Zip" text
	 * 
	 * @return The formatted City, State Zip combination
	 */
	public String getCSZ() {
		// State is written only together with the city, so a row with a state but no city shows
		// just the zip. A city with no zip leaves a trailing space, e.g. "Dallas, TX ".
		StringBuilder builder = new StringBuilder();
		if (!Util.isEmptyString(getCity())) {
			builder.append(getCity()).append(", ").append(getState())
					.append(" ");
		}

		if (!Util.isEmptyString(getZip())) {
			builder.append(getZip());
		}

		return builder.toString();
	}

	/**
	 * Gets a RowCity object that represents the customer City, State Zip
	 * 
	 * @return RowCity with only the city related xml elements
	 */
	public RowCity getRowCity() {
		// Customer fields are renamed to RowCity's field names on the way, e.g. customer "city"
		// goes into the city row's "name".
		RowCity city = new RowCity();
		city.setString("name", getCity());
		city.setString("state_id", getState());
		city.setString("zip_code", getZip());
		city.setString("city_id", getString("city_id"));
		city.setString("latitude", getLatitude());
		city.setString("longitude", getLongitude());

		return city;
	}

	/**
	 * Gets the TableRow in the "salespersons" rowgroup that has the same id
	 * field as the customers salesperson_id field.
	 * 
	 * @return The TableRow of the salesperson that has the same id field as the
	 *         customer salesperson_id field
	 */
	public TableRow getSalesPerson() {

		// Gives null when the "salespersons" group is absent, the customer has no salesperson_id,
		// or no row matches. The first matching row wins.
		if (getChildRows().get("salespersons") == null
				|| Util.isEmptyString(getString("salesperson_id"))) {
			return null;
		}

		@SuppressWarnings("unchecked")
		List<TableRow> salespersons = (List<TableRow>) getChildRows().get(
				"salespersons");

		for (TableRow currSalesPerson : salespersons) {

			if (currSalesPerson.getString("id").equals(
					getString("salesperson_id"))) {
				return currSalesPerson;
			}
		}

		return null;

	}

	/**
	 * Gets the RowUsers object in the "users" rowgroup that has the same id as
	 * the customers sales_manager_id field.
	 * 
	 * @return The RowUsers of the sales manager that has the same id field as
	 *         the customer sales_manager_id field
	 */
	public RowUsers getSalesManager() {

		// Gives null when the "users" group is absent, sales_manager_id is empty, or no user row
		// has that id.
		if (getChildRows().get("users") == null
				|| Util.isEmptyString(getString("sales_manager_id"))) {
			return null;
		}

		@SuppressWarnings("unchecked")
		List<RowUsers> users = (List<RowUsers>) getChildRows().get("users");

		for (RowUsers currUser : users) {

			if (currUser.getString("id").equals(getString("sales_manager_id"))) {
				return currUser;
			}
		}

		return null;

	}

	/**
	 * Gets the RowUsers object in the "users" rowgroup that has the same id as
	 * the customers operations_user field.
	 * 
	 * @return The RowUsers of the operations_user that has the same id as the
	 *         customer operations_user field
	 */
	public RowUsers getOperationsUser() {

		// Same lookup as getSalesManager, but keyed on operations_user.
		if (getChildRows().get("users") == null
				|| Util.isEmptyString(getString("operations_user"))) {
			return null;
		}

		@SuppressWarnings("unchecked")
		List<RowUsers> users = (List<RowUsers>) getChildRows().get("users");

		for (RowUsers currUser : users) {

			if (currUser.getString("id").equals(getString("operations_user"))) {
				return currUser;
			}
		}

		return null;

	}

	/**
	 * Builds the search parameters from the input vars.
	 * 
	 * Basically just translate string values to their respective search values
	 * and URL-encode the rest
	 * 
	 * @param searchVariables
	 *            The HashMap with the fields to include and their String values
	 * @return The modified search parameters map
	 */
	public static HashMap<String, String> buildSearchParams(
			HashMap<String, String> searchVariables) {

		// Works on the caller's map in place and returns the same instance.
		for (String currKey : new HashMap<String, String>(searchVariables).keySet()) {

			switch (currKey) {

			case "type_of":
				// Only the first character is kept, e.g. "Active" becomes "A". The value must
				// therefore be non-empty.
				searchVariables.put(currKey,
						String.valueOf(searchVariables.get(currKey).charAt(0)));
				break;

			case "credit_status":
				searchVariables.put(currKey,
						String.valueOf(searchVariables.get(currKey).charAt(0)));
				break;

			case "csz":
				// Adds the parsed city, state and zip entries. The "csz" entry itself is left in
				// the map with its original text.
				setCSZSearchParams(searchVariables, null,
						searchVariables.get(currKey));
				break;

			default:
				try {

					// Every other value is URL-encoded as UTF-8, e.g. "New York" becomes
					// "New+York".
					searchVariables.put(currKey, URLEncoder.encode(
							searchVariables.get(currKey), "UTF-8"));

				} catch (UnsupportedEncodingException e) {
					// just throw in the un-encoded string
					searchVariables.put(currKey, searchVariables.get(currKey));
				}

				break;

			}
		}

		return searchVariables;

	}

	/**
	 * Adds the search parameters for the City State Zip fields to the search
	 * string from an unparsed single string.
	 * 
	 * @param searchVariables
	 *            The HashMap of search parameters names and values to be
	 *            modifed
	 * @param fieldPrefix
	 *            The name of the field prefix (IE: name, city_name.) Leave null
	 *            to use the default field name
	 * @param searchString
	 *            The String with city, State and Zip in it
	 * @return The modified search parameters map
	 */
	public static HashMap<String, String> setCSZSearchParams(
			HashMap<String, String> searchVariables, String fieldPrefix,
			String searchString) {
		// When the parser returns null, the map is returned unchanged. Otherwise only the
		// components that were found are added.
		Map<AddressComponent, String> addrComponents = AddressStringParser
				.parseAddress(searchString);

		if (addrComponents != null) {
			if (addrComponents.containsKey(AddressComponent.CITY)) {
				// A non-empty prefix is put in front of the suffix, e.g. prefix "p_" gives
				// "p_city". With no prefix the city key is "city_name", while state and zip keep
				// their plain names.
				searchVariables.put(!Util.isEmptyString(fieldPrefix) ? fieldPrefix + "city" : "city_name", addrComponents.get(AddressComponent.CITY));
			}

			if (addrComponents.containsKey(AddressComponent.STATE)) {
				searchVariables.put(!Util.isEmptyString(fieldPrefix) ? fieldPrefix + "state_id" : "state_id", addrComponents.get(AddressComponent.STATE));
			}
			
			if (addrComponents.containsKey(AddressComponent.ZIP)) {
				searchVariables.put(!Util.isEmptyString(fieldPrefix) ? fieldPrefix + "zip_code" : "zip_code", addrComponents.get(AddressComponent.ZIP));
			}

		}

		return searchVariables;

	}

	/**
	 * Creates a clone of this RowCustomer
	 * 
	 * @return Object - Clone of this customer
	 */
	public Object clone() {

		// Shallow copy: the values map gets its own entries, but the child row lists and the data
		// formatter are shared with this row. Table, key and description names are copied only
		// when non-empty; otherwise the constructor defaults stay.
		RowCustomer clone = new RowCustomer();
		if (mDataFormatter != null) {
			clone.mDataFormatter = mDataFormatter;
		}

		if (!Util.isEmptyString(getTableName())) {
			clone.setTableName(getTableName());
		}

		if (!Util.isEmptyString(getPrimaryKeyField())) {
			clone.setPrimaryKeyField(getPrimaryKeyField());
		}

		if (!Util.isEmptyString(getDescriptionField())) {
			clone.setDescriptionField(getDescriptionField());
		}

		// Copies the entries rather than the map, so later puts on either row do not affect the
		// other.
		clone.getValues().putAll(getValues());

		if (getChildRows().size() > 0) {
			clone.getChildRows().putAll(getChildRows());
		}

		return clone;

	}

}
