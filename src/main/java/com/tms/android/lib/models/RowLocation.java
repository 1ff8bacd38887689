package com.tms.android.lib.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.parsers.AddressStringParser;
import com.tms.android.lib.parsers.AddressStringParser.AddressComponent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a row entry in the "location" table
 * 
 */
public class RowLocation extends TableRow implements Commentable, Contactable,
		Geocodable {

	/**
	 * Single-letter row type used for both comments and contacts.
	 */
	private final static String ROW_TYPE = "L";

	private String mOverrideLabel = null;

	/**
	 * No table name, primary key or description field is set. clone copies these only when they
	 * are non-empty.
	 */
	public RowLocation() {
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
		return getString("address1");
	}

	@Override
	public String getAddr2() {
		return getString("address2");
	}

	@Override
	public String getCity() {
		// The location keeps its city in "city_name", unlike "city" on customer and driver rows.
		return getString("city_name");
	}

	@Override
	public String getState() {
		return getString("state");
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
		// Without an override the label is toString, i.e. "id : name".
		return mOverrideLabel != null ? mOverrideLabel : toString();
	}

	@Override
	public void setLabel(String label) {
		mOverrideLabel = label;
	}

	/**
	 * Gets the category and corresponding description from the location, and
	 * formats it into a single string IE: category : description.
	 * 
	 * @return The String used to display the Location Category and, if
	 *         available, the category description
	 */
	public String getCategoryDisplayText() {
		// Output looks like "category : description". With only a description present, the text
		// starts with " : ".
		StringBuilder categoryText = new StringBuilder();

		if (!Util.isEmptyString(getString("category"))) {
			categoryText.append(getString("category"));
		}

		if (!Util.isEmptyString(getString("__categoryDescr"))) {
			categoryText.append(" : ").append(getString("__categoryDescr"));
		}

		return categoryText.toString();
	}

	/**
	 * Gets the default commodity and corresponding description from the
	 * location, and formats it into a single string IE: TEST : Test Commodity
	 * 
	 * @return The String used to display the Location commodity category and,
	 *         if available, the commodity description
	 */
	public String getCommodityDisplayText() {
		// Same shape as getCategoryDisplayText, built from def_commodity_id and
		// __defCommodityDescr.
		StringBuilder commText = new StringBuilder();

		if (!Util.isEmptyString(getString("def_commodity_id"))) {
			commText.append(getString("def_commodity_id"));
		}

		if (!Util.isEmptyString(getString("__defCommodityDescr"))) {
			commText.append(" : ").append(getString("__defCommodityDescr"));
		}

		return commText.toString();
	}

	/**
	 * Gets the "City, State Zip" text
	 * 
	 * @return String - The Formatted City, State Zip combination
	 */
	public String getCSZ() {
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
	 * Builds the search parameters from the input vars.
	 * 
	 * Basically just translate string values to their respective search values
	 * and URL-encode them
	 * 
	 * @param searchVariables
	 *            The HashMap with the fields to include and their String values
	 * @param stateFuelRegionsList
	 *            The list of fuel regions
	 * @return The modified search parameters map
	 */
	public static HashMap<String, String> buildSearchParams(
			HashMap<String, String> searchVariables,
			List<String> stateFuelRegionsList) {

		for (String currKey : new HashMap<String, String>(searchVariables).keySet()) {
			String inStr = null;

			// Parse CSZ
			if (currKey.equals("csz")) {
				// City, state and zip go in under location field names: "city_name", "state" and
				// "zip_code".
				Map<AddressComponent, String> addrComponents = AddressStringParser
						.parseAddress(searchVariables.get(currKey));

				if (addrComponents != null) {
					if (addrComponents.containsKey(AddressComponent.CITY)) {
						searchVariables.put("city_name",
								addrComponents.get(AddressComponent.CITY));
					}

					if (addrComponents.containsKey(AddressComponent.STATE)) {
						searchVariables.put("state",
								addrComponents.get(AddressComponent.STATE));
					}

					if (addrComponents.containsKey(AddressComponent.ZIP)) {
						searchVariables.put("zip_code",
								addrComponents.get(AddressComponent.ZIP));
					}
				}

				// remove from search variable
				searchVariables.remove("csz");
				// Skips the encoding at the end of the loop, since "csz" has already been removed.
				continue;
			}

			switch (currKey) {

			// Yes/No fields are converted to their search values
			case "isShipper":
			case "isConsignee":
			case "isTerminal":
			case "isDistCenter":
			case "isDropYard":
			case "isCustomer":
			case "isApptRequired":
			case "isTripStarter":
			case "isSteamship":
			case "isPalletsRequired":
			case "loadUnloadExcl":
				// When Util.getBooleanSearchValue returns null, the original text is encoded
				// instead.
				inStr = Util.getBooleanSearchValue(searchVariables
						.get(currKey));
				break;

			case "fuelPriceRegion":
				// The list position is shifted down by one, e.g. a region at position 2 is sent as
				// "1". Position 0 and unknown regions (-1) leave the original text in place.
				int regionIndex = stateFuelRegionsList.indexOf(searchVariables
						.get(currKey));
				if (regionIndex > 0) {
					inStr = String.valueOf(regionIndex - 1);
				}
				break;

			case "loadUnloadParam":
				String selectedValue = searchVariables.get(currKey);
				// These display labels must match the spinner text exactly. Any other label is
				// encoded as given.
				if (selectedValue.equals("All stop records")) {
					inStr = "A";
				} else if (selectedValue.equals("Number of days")) {
					inStr = "D";
				} else if (selectedValue.equals("Number of stops")) {
					inStr = "S";
				}

				break;

			default:
				break;
			}

			// Every key that reaches here is rewritten, URL-encoded with the platform default
			// charset.
			searchVariables.put(
					currKey,
					URLEncoder.encode(
							(inStr != null ? inStr : searchVariables
									.get(currKey))));

		}

		return searchVariables;
	}

	/**
	 * Gets the spinner position index for handling the load unload parameter
	 * 
	 * @return The spinner position, 0 if not set
	 */
	public int getLoadUnloadParamIndex() {

		// A gives 1, D gives 2, S gives 3, and anything else 0. Keep this the inverse of
		// getLoadUnloadParamFromIndex.
		String loadUnloadParam = getString("load_unload_param");

		if (!Util.isEmptyString(loadUnloadParam)) {
			switch (loadUnloadParam) {

			case "A":
				return 1;

			case "D":
				return 2;

			case "S":
				return 3;

			}

		}

		return 0;
	}

	/**
	 * Translates a index for the Load Unload param spinner into its character
	 * representation
	 * 
	 * @param loadUnloadIndex
	 *            - The index selected by the user
	 * @return The load unload parameter code, empty if the index is unknown
	 */
	public String getLoadUnloadParamFromIndex(int loadUnloadIndex) {
		// Index 0 and any unknown index give "", so "not set" converts back to an empty code.
		String loadUnloadParam;

		switch (loadUnloadIndex) {

		case 1:
			loadUnloadParam = "A";
			break;

		case 2:
			loadUnloadParam = "D";
			break;

		case 3:
			loadUnloadParam = "S";
			break;

		default:
			loadUnloadParam = "";
			break;
		}

		return loadUnloadParam;
	}

	/**
	 * Creates a clone of this RowLocation
	 * 
	 * @return Object - Clone of this location
	 */
	public Object clone() {

		// Shallow copy: child row lists and the data formatter are shared. Names are copied only
		// when non-empty, since the constructor sets none.
		RowLocation clone = new RowLocation();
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

		clone.getValues().putAll(getValues());

		if (getChildRows().size() > 0) {
			clone.getChildRows().putAll(getChildRows());
		}

		return clone;

	}

	/**
	 * Formats id : name.
	 * 
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Checks for the keys rather than their values. A row with a name but no id gives " :
		// name".
		if (getValues().containsKey("id")) {
			builder.append(getString("id"));
		}
		if (getValues().containsKey("name")) {
			builder.append(" : ").append(getString("name"));
		}

		return builder.toString();
	}

}
