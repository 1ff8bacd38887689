/*
 * An extra charge on an order that formats itself for display, writes itself as an other_charge
 * XML element for nesting in the order's update XML, and prices itself from the order. updateRate
 * calls getRatingUnits, which picks units from the order by "calc_method" and stores units × rate
 * as the amount.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.math.BigDecimal;
import java.util.HashMap;

public class RowOtherCharge extends TableRow {

	public RowOtherCharge() {
		super();
	}
	
	/**
	 * Shows the charge id when set, then the description and the currency-formatted amount. A
	 * DataFormatter is created and kept on first use.
	 */
	@Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (!Util.isEmptyString(getString("charge_id"))) {
        	b.append(getString("charge_id")).append(" ");
        }
        b.append(getString("descr")).append(" ");
        if (mDataFormatter == null) {
        	mDataFormatter = new DataFormatter();
        }
        b.append(mDataFormatter.currencyFormat(getString("amount")));
        return b.toString();
    }
	
	public RowCustomer getCustomer () {
		if (getChildRows().containsKey("customer")) {
			return (RowCustomer) getChildRows().get("customer");
		} else {
			return null;
		}
	}
	
	@Override
	public Object clone() {
		RowOtherCharge clone = new RowOtherCharge();
		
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
	 * The __name attribute is written as "otherCharges", the key RowOrders reads its charge list
	 * from. Keys starting with "_" are skipped.
	 */
	@Override
	public String getUpdateXml() {
		StringBuilder xml = new StringBuilder("<other_charge ");
		HashMap<String, String> values = getValues();
		xml.append("__name=\"").append("otherCharges").append("\" ");
		for (String key: values.keySet()) {
			if (!key.startsWith("_")) {
				xml.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(values.get(key))).append("\" ");
			}
		}
		xml.append("/> "); 
		return xml.toString();
	}
	
	/**
	 * Null or unlisted codes give an empty string.
	 */
	public static String getRateTypeDescription (String rateType) {
		return "F".equals(rateType) ? "Flat" : 
			"D".equals(rateType) ? "Distance" :
			"P".equals(rateType) ? "Percent" :
			"C".equals(rateType) ? "CWT" : 
			"T".equals(rateType) ? "Ton" : 
			"";
	}
	
	public BigDecimal getRatingUnits (RowOrders order) {
		String type = this.getString("calc_method"); 
		BigDecimal units;
		
		// CWT units are the highest weight in hundreds and ton units are that weight in 2000s,
		// rounded half-up to 2 places, so 1550 gives 15.50 CWT or 0.78 tons. An empty order field
		// gives zero, and so does an unknown method.
		if ("D".equals(type)) {
			units = (Util.isEmptyString(order.getString("bill_distance"))) ? BigDecimal.ZERO : order.getDecimal("bill_distance");
		} else if ("C".equals(type)) {
			units = (Util.isEmptyString(order.getString("weight"))) ? BigDecimal.ZERO : order.getHighestWeight().divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
		} else if ("T".equals(type)) {
			units = (Util.isEmptyString(order.getString("weight"))) ? BigDecimal.ZERO : order.getHighestWeight().divide(new BigDecimal(2000), 2, BigDecimal.ROUND_HALF_UP);
		} else if ("F".equals(type)) {
			units = BigDecimal.ONE;
		} else if ("P".equals(type)) {
			// Units are hundredths of the freight charge, so that units × rate is the percent
			// amount. Dividing by 100 always terminates, so the unscaled divide cannot throw. A
			// freight charge of 800 gives 8 units, and rate 5 then gives 8 × 5 = 40.
			BigDecimal freightAmount = order.getDecimal("freight_charge");
			units = freightAmount.divide(new BigDecimal(100));
		} else {
			units = BigDecimal.ZERO;
		}
		return units;
	}
	
	/**
	 * The rate is written back unchanged. The amount is units × rate in USD, so 15.50 units at
	 * rate 2 give 31.00.
	 */
	public void updateRate (RowOrders order) {
		BigDecimal units = this.getRatingUnits(order);
		BigDecimal rate = this.getDecimal("rate");		
		this.setDecimal("units", units);
		this.setDecimal("rate", rate);
		this.setCurrency("amount", units.multiply(rate), "USD");
	}
}
