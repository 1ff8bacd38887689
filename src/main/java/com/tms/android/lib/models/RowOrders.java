/*
 * An order row that finds its related rows (customer, users, stops, other charges, movements) by
 * key in the child-row map and turns its field codes into display strings and list positions. It
 * also writes its update XML with the stops and charges nested inside, and rewrites search form
 * fields into prefixed query parameters. Shipper, consignee, the summary string, the XML and the
 * sequence check each read stops through getStops, so they share the same filtered list.
 */
package com.tms.android.lib.models;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RowOrders extends TableRow implements Movable, Stoppable {

	public RowOrders() {
		super();
	}
	
	/**
	 * Maps a child-collection key to the row class used for its entries. Both "stop" and "stops"
	 * give RowStop, and any other key falls through to the superclass.
	 */
	@Override
	public Class<? extends TableRow> getChildClass (String childrenKey) {
		if ("customer".equals(childrenKey)) {
			return RowCustomer.class;
		} else if ("users".equals(childrenKey)) {
			return RowUsers.class;
		} else if ("stop".equals(childrenKey)) {
			return RowStop.class;
		} else if ("stops".equals(childrenKey)) {
			return RowStop.class;
		} else if ("other_charge".equals(childrenKey)) {
			return RowOtherCharge.class;
		}
		return super.getChildClass(childrenKey);
	}
	
	/**
	 * The "movements" entry is cast without a check, so the result is null when the map has no
	 * such entry.
	 */
	@Override
	public List<RowMovement> getMovements () {
		return (List<RowMovement>) getChildRows().get("movements");
	}
		
	// Returns only the child rows under "stops" whose __name is "stops"; an empty list when there
	// is no "stops" child entry.
	@Override
	public List<RowStop> getStops () {
		List<RowStop> stops = new ArrayList<RowStop>();
		if (getChildRows().get("stops") == null) {
			return stops;
		}
		for (RowStop stop : (List<RowStop>) getChildRows().get("stops")) {
			if ("stops".equals(stop.getString("__name"))) {
				stops.add(stop);
			}
		}

		return stops;
	}
	
	/**
	 * Returns the stored "otherCharges" list itself, so adding to it changes this order. When the
	 * key is missing, a new empty list is returned, and anything added to it is not kept.
	 */
	public List<RowOtherCharge> getOtherCharges() {
		if (getChildRows().containsKey("otherCharges")) {
			return (List<RowOtherCharge>) getChildRows().get("otherCharges");
		}
		return new ArrayList<RowOtherCharge>();
	}
	
	/**
	 * Sums each charge's "amount" from the same "otherCharges" list, starting at zero. With no
	 * list the total is 0, and amounts 12.50 and 7.25 give 19.75.
	 */
	public BigDecimal getOtherChargeTotal() {
		BigDecimal totalCharge = new BigDecimal(0);
		
		if (getChildRows().containsKey("otherCharges")) {
			for (RowOtherCharge otherCharge : (List<RowOtherCharge>) getChildRows().get("otherCharges")) {
				totalCharge = totalCharge.add(otherCharge.getDecimal("amount"));
			}
		}
		return totalCharge;
	}

	/**
	 * The customer child may be stored as a list, in which case its first element is taken, or as
	 * a single row.
	 */
	public RowCustomer getCustomer () {
		if (getChildRows().get("customer") instanceof ArrayList) {
			return (RowCustomer) ((ArrayList) getChildRows().get("customer")).get(0);
		} else {
			return (RowCustomer) getChildRows().get("customer");
		}
	}
	
	/**
	 * The shipper is the first filtered stop and the consignee below is the last. With one stop
	 * both return the same row, and with none both return null.
	 */
	public RowStop getShipper () {
		List<RowStop> stops = getStops();
		if (stops.size() == 0) {
			return null;
		} else {
			return stops.get(0);
		}
	}
	
	public RowStop getConsignee () {
		List<RowStop> stops = getStops();
		if (stops.size() == 0) {
			return null;
		} else {	
			return stops.get(stops.size() - 1);
		}

	}
	
	public List<RowUsers> getUsers() {
		return (List<RowUsers>) getChildRows().get("users");
	}
	
	/**
	 * Finds the user whose "id" string equals this order's "operations_user" value. It returns
	 * null when the field is absent, there is no users list, or no user matches. getEnteredByUser
	 * below does the same with "entered_user_id".
	 */
	public RowUsers getOperationsUser() {
		if (getValues().containsKey("operations_user") && getUsers() != null) {
			for (RowUsers user : getUsers()) {
				if (getString("operations_user").equals(user.getString("id"))) {
					return user;
				}
			}
		}
		return null;
	}
	
	public RowUsers getEnteredByUser() {
		if (getValues().containsKey("entered_user_id") && getUsers() != null) {
			for (RowUsers user : getUsers()) {
				if (getString("entered_user_id").equals(user.getString("id"))) {
					return user;
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds a short summary of id and status, customer id and name, then the shipper's early
	 * scheduled arrival when it is set. It needs a customer child and at least one stop.
	 */
	@Override
	public String toString () {
		RowStop shipper = getShipper();
		StringBuilder sb = new StringBuilder();

		sb.append(getString("id")).append("    ").append(getString("status"));
		sb.append("\nCustomer: ").append(getCustomer().getId());
		sb.append("\n").append(getCustomer().getString("name"));
		sb.append("\nShip Dt: ");
		if (shipper.getDate("sched_arrive_early") != null) {
			sb.append(shipper.getDateTimeAsString("sched_arrive_early"));
		}
		return sb.toString();
	}
	
	/**
	 * Maps the status code to a position: A=1, P=2, V=3, D=4, Q=5. A null code or any other code,
	 * such as "X", gives 0.
	 */
	public int getStatusIndex() {
		int index = 0;
		String status = getString("status");
		if (status != null) {
			switch (status) {
				case "A":
					index = 1;
					break;
				case "P":
					index = 2;
					break;
				case "V":
					index = 3;
					break;
				case "D":
					index = 4;
					break;
				case "Q":
					index = 5;
					break;
			}
		}
		return index;
	}
	
	/**
	 * Joins the type id and its description as "id : descr". With only the id set, the result ends
	 * in " : "; with only the description, it is the description alone. The tractor version below
	 * follows the same pattern.
	 */
	public String getEquipmentTypeAndDescription () {
		StringBuilder sEqp = new StringBuilder();
		
		if (!Util.isEmptyString(this.getString("equipment_type_id"))) {
			sEqp.append(this.getString("equipment_type_id")).append(" : ");
		}
		if (!Util.isEmptyString(this.getString("__equipmentTypeDescr"))) {
			sEqp.append(this.getString("__equipmentTypeDescr"));
		}		
		return sEqp.toString();
	}
	
	public String getTractorTypeAndDescription () {
		StringBuilder sTractor = new StringBuilder();
		
		if (!Util.isEmptyString(this.getString("tractor_type"))) {
			sTractor.append(this.getString("tractor_type")).append(" : ");
		}
		if (!Util.isEmptyString(this.getString("__tractorTypeDescr"))) {
			sTractor.append(this.getString("__tractorTypeDescr"));
		}		
		return sTractor.toString();
	}
	
	public String getCommodityCodeAndDescription () {		
		StringBuilder commodity = new StringBuilder();
		
		if (!Util.isEmptyString(this.getString("commodity_id"))) {
			commodity.append(this.getString("commodity_id")).append(" ");
		}
		if (!Util.isEmptyString(this.getString("commodity"))) {
			commodity.append(this.getString("commodity"));
		}
		return (commodity.toString());	
	}
	
	/**
	 * The unit is added only when a weight is present. Weight "1200" with unit "lb" gives "1200
	 * lb", an empty weight gives "" even when a unit is set, and a weight without a unit keeps a
	 * trailing space.
	 */
	public String getWeightDescriptionString() {
		StringBuilder w = new StringBuilder();
		if (!Util.isEmptyString(this.getString("weight"))) {
			w.append(this.getString("weight")).append(" ");
		}
		if (!Util.isEmptyString(this.getString("weight")) && !Util.isEmptyString(this.getString("weight_um"))) {
			w.append(this.getString("weight_um"));
		}
		return (w.toString());	
	}
	
	/**
	 * Same pattern as the weight string, using "rate_min_weight" with the shared "weight_um" unit.
	 */
	public String getMinWeightDescriptionString() {
		StringBuilder w = new StringBuilder();
		if (!Util.isEmptyString(this.getString("rate_min_weight"))) {
			w.append(this.getString("rate_min_weight")).append(" ");
		}
		if (!Util.isEmptyString(this.getString("rate_min_weight")) && !Util.isEmptyString(this.getString("weight_um"))) {
			w.append(this.getString("weight_um"));
		}
		return (w.toString());
	}
	
	/**
	 * Collection codes P, C, T, D map to 1 to 4, and rate codes D, C, F, O, T below map to 1 to 5.
	 * An empty, null or unlisted code gives 0.
	 */
	public int getCollectionMethodIndex() {
		int index = 0;
		String strCollectionMethod = this.getString("collection_method");
	
		if (!Util.isEmptyString(strCollectionMethod)) {
			switch (strCollectionMethod) {
				case "P":
					index = 1;
					break;
				case "C":
					index = 2;
					break;
				case "T":
					index = 3;
					break;
				case "D":
					index = 4;
					break;
			}
		}
		return index;
	}
	
	public int getRateTypeIndex() {
		int index = 0;
		String strRateType = this.getString("rate_type");
	
		if (!Util.isEmptyString(strRateType)) {
			switch (strRateType) {
				case "D":
					index = 1;
					break;
				case "C":
					index = 2;
					break;
				case "F":
					index = 3;
					break;
				case "O":
					index = 4;
					break;
				case "T":
					index = 5;
					break;
			}
		}
		return index;
	}
		
	/**
	 * Maps the search fields in the given map to their order, shipper, consignee and
	 * customer search parameter names, converting order-level values where needed.
	 *
	 * @return the given map, updated with the search parameters.
	 */
	public static HashMap<String, String> buildSearchXml(HashMap<String, String> data) {
		List<String> shipperTags = Arrays.asList("shipperId", "shipperName", "shipperAddress", "shipperCsz",
				"shipperZone", "shipperContactName", "shipperContactPhone", "scheduledShipEarly", "actualShipDate",
				"scheduledShipLate");
		List<String> consigneeTags = Arrays.asList("consigneeId", "consigneeName", "consigneeAddress", "consigneeCsz",
				"consigneeZone", "consigneeContactName", "consigneeContactPhone", "scheduledDelEarly", "actualDelDate",
				"scheduledDelLate");
		List<String> customerTags = Arrays.asList("customerName", "customerAddr1", "customerAddr2", "customerCsz");

		// New keys are gathered here and old ones are listed for removal, because changing data
		// while iterating its key set would throw ConcurrentModificationException. Both changes
		// are applied after the loop.
		HashMap<String, String> replacementData = new HashMap<String, String>();
		ArrayList<String> removeThese = new ArrayList<String>();

		for (String key : data.keySet()) {
			if (shipperTags.contains(key)) {
				switch (key) {
					case "shipperId":
						replacementData.put("shipper.location_id", data.get(key));
						removeThese.add("shipperId");
						break;
					case "shipperName":
						replacementData.put("shipper.location_name", data.get(key));
						removeThese.add("shipperName");
						break;
					case "shipperAddress":
						replacementData.put("shipper.address", data.get(key));
						removeThese.add("shipperAddress");
						break;
					case "shipperZone":
						replacementData.put("shipper.zone_id", data.get(key));
						removeThese.add("shipperZone");
						break;
					case "shipperContactName":
						replacementData.put("shipper.contact_name", data.get(key));
						removeThese.add("shipperContactName");
						break;
					case "shipperContactPhone":
						replacementData.put("shipper.phone", data.get(key));
						removeThese.add("shipperContactPhone");
						break;
					case "scheduledShipEarly":
						replacementData.put("shipper.sched_arrive_early", data.get(key));
						removeThese.add("scheduledShipEarly");
						break;
					case "scheduledShipLate":
						replacementData.put("shipper.sched_arrive_late", data.get(key));
						removeThese.add("scheduledShipLate");
						break;
					case "actualShipDate":
						replacementData.put("shipper.actual_arrival", data.get(key));
						removeThese.add("actualShipDate");
						break;
					case "shipperCsz":
						// City/state/zip handling goes to RowStop.setCSZSearchParams with a
						// prefix, so the same call serves shipper, consignee and customer.
						RowStop.setCSZSearchParams(replacementData, "shipper.", data.get(key));
						removeThese.add("shipperCsz");
						break;
				}
			} else if (consigneeTags.contains(key)) { // Consignee section
				switch (key) {
					case "consigneeId":
						replacementData.put("consignee.location_id", data.get(key));
						removeThese.add("consigneeId");
						break;
					case "consigneeName":
						replacementData.put("consignee.location_name", data.get(key));
						removeThese.add("consigneeName");
						break;
					case "consigneeAddress":
						replacementData.put("consignee.address", data.get(key));
						removeThese.add("consigneeAddress");
						break;
					case "consigneeZone":
						replacementData.put("consignee.zone_id", data.get(key));
						removeThese.add("consigneeZone");
						break;
					case "consigneeContactName":
						replacementData.put("consignee.contact_name", data.get(key));
						removeThese.add("consigneeContactName");
						break;
					case "consigneeContactPhone":
						replacementData.put("consignee.phone", data.get(key));
						removeThese.add("consigneeContactPhone");
						break;
					case "scheduledDelEarly":
						replacementData.put("consignee.sched_arrive_early", data.get(key));
						removeThese.add("scheduledDelEarly");
						break;
					case "scheduledDelLate":
						replacementData.put("consignee.sched_arrive_late", data.get(key));
						removeThese.add("scheduledDelLate");
						break;
					case "actualDelDate":
						replacementData.put("consignee.actual_arrival", data.get(key));
						removeThese.add("actualDelDate");
						break;
					case "consigneeCsz":
						RowStop.setCSZSearchParams(replacementData, "consignee.", data.get(key));
						removeThese.add("consigneeCsz");
						break;
				}
			} else if (customerTags.contains(key)) { // Customer section
				switch (key) {
					case "customerName":
						replacementData.put("customer.name", data.get(key));
						removeThese.add("customerName");
						break;
					case "customerAddr1":
						replacementData.put("customer.address1", data.get(key));
						removeThese.add("customerAddr1");
						break;
					case "customerAddr2":
						replacementData.put("customer.address2", data.get(key));
						removeThese.add("customerAddr2");
						break;
					case "customerCsz":
						RowStop.setCSZSearchParams(replacementData, "customer.", data.get(key));
						removeThese.add("customerCsz");
						break;
				}
			} else { // Should be at orders level now
				String singleLetterValue = null;

				// Status and rate type are cut to their first letter, so "Active" becomes "A".
				// Collection method "Cash On Delivery" becomes "D", since its first letter would
				// be "C"; other values also use their first letter. Flag fields go through
				// Util.getBooleanSearchValue.
				switch (key) {
					case "status":
					case "rate_type":
						if (!Util.isEmptyString(data.get(key))) {
							singleLetterValue = String.valueOf(data.get(key).charAt(0));
						}
						break;
					case "collection_method":
						if (!Util.isEmptyString(data.get(key))) {
							if (data.get(key).equals("Cash On Delivery")) {
								singleLetterValue = "D";
							} else
								singleLetterValue = String.valueOf(data.get(key).charAt(0));
						}
						break;
					case "hazmat":
					case "bol_received":
					case "ready_to_bill":
						singleLetterValue = Util.getBooleanSearchValue(data.get(key));
						break;
				}

				// The reduced value, or the raw value when nothing was reduced, is URL-encoded, so
				// "New York" is stored as "New+York".
				String replacementValue = URLEncoder.encode(singleLetterValue == null ? data.get(key) : singleLetterValue);
				replacementData.put(key, replacementValue);
			}
		}
		// Prefixed replacements are added before the camelCase keys are removed. Every tag-list
		// key has a case above, so none of those keys is left in data.
		data.putAll(replacementData);

		for (String string : removeThese) {
			data.remove(string);
		}

		return data;
	}
	
	/**
	 * Copies the settings and then the value and child-row maps entry by entry. The child lists
	 * and rows are the same objects as in the original, so changing a stop through the clone
	 * changes it here too.
	 */
	@Override
	public Object clone() {
		RowOrders clone = new RowOrders();
		
		if (this.mDataFormatter != null) {
			clone.mDataFormatter = this.mDataFormatter;
		}
		if (!Util.isEmptyString(this.getTableName())) {
			clone.setTableName(this.getTableName());
		}
		if (!Util.isEmptyString(this.getPrimaryKeyField())) {
			clone.setPrimaryKeyField(this.getPrimaryKeyField());
		}
		if (!Util.isEmptyString(this.getDescriptionField())) {
			clone.setDescriptionField(this.getDescriptionField());
		}
		clone.getValues().putAll(this.getValues());
		if (this.getChildRows().size() > 0) {
			clone.getChildRows().putAll(this.getChildRows());
		}
		
		return clone;
	}
	
	/**
	 * Writes each value whose key does not start with "_" as an attribute, so fields such as
	 * "__name" are left out. It then nests the XML of each filtered stop and each other charge,
	 * and writes the result to the debug log.
	 */
	@Override
	public String getUpdateXml() {
		StringBuilder xml = new StringBuilder("<orders ");
		HashMap<String, String> values = getValues();
		for (String key: values.keySet()) {
			if (!key.startsWith("_")) {
				xml.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(values.get(key))).append("\" ");
			}
		}
		xml.append("> ");
		for (RowStop stop : getStops()) {
			xml.append(stop.getUpdateXml());
		}
		if (getOtherCharges() != null) {
			for (RowOtherCharge oc : getOtherCharges()) {
				xml.append(oc.getUpdateXml());
			}
		}
		xml.append("</orders>"); 		

		Log.d(Util.getTag(), xml.toString());
		return xml.toString();
	}	
	
	/**
	 * Checks stops in order and stops at the first problem: a stop with no early scheduled
	 * arrival, or one scheduled before the previous stop. Equal times pass. Arrivals of 10:00 then
	 * 09:00 set hasErrors=true and a message naming both stops' city/state/zip. With no problem
	 * the map is empty.
	 */
	public HashMap<String, Object> verifyStopSequence () {
		HashMap<String, Object> results = new HashMap<String, Object> ();
		List<RowStop> stops = getStops();
		RowStop prevStop = null;
		for (RowStop stop : stops) {
			if (stop.getDate("sched_arrive_early") == null) {
				results.put("hasErrors", true);
				results.put("message", "You must have a scheduled arrival time for all stops.");
				break;
			} else if (prevStop == null) {
				prevStop = stop;
			} else if (prevStop.getDate("sched_arrive_early").compareTo(stop.getDate("sched_arrive_early")) > 0) {
				results.put("hasErrors", true);
				results.put("message", "Scheduled arrival time at " + prevStop.getCityStateZip() + " is later than the scheduled arrival  time at " + stop.getCityStateZip() + ".");
				break;
			} else {
				prevStop = stop;
			}
		}
		return results;
	}
	
	/**
	 * BigDecimal.compareTo returns -1, 0 or 1, so the minimum is returned unless the weight is
	 * strictly larger. Weight 800 with a minimum of 1000 gives 1000, and 1200 gives 1200.
	 */
	public BigDecimal getHighestWeight () {
		BigDecimal weight = this.getDecimal("weight");
		BigDecimal minWeight = this.getDecimal("rate_min_weight");
		
		return (weight.compareTo(minWeight) != 1) ? minWeight : weight;
	}
}
