/*
 * Models a row of the deduct_code table on top of TableRow. The five one-letter constants name the
 * deduct types. toString shows the row's id and short_desc. clone builds a new instance and copies
 * the formatter, table metadata, field values and child rows into it.
 */
package com.tms.android.lib.models;

import com.tms.android.lib.Util;

/**
 * Represents a row in the deduct_code table
 * 
 */
public class RowDeductCode extends TableRow {

	// Deduct type codes
	public static final String DEDUCT_TYPE_BEFORETAX  = "B";
	public static final String DEDUCT_TYPE_AFTERTAX   = "D";
	public static final String DEDUCT_TYPE_REIMBURSE  = "R";
	public static final String DEDUCT_TYPE_PERDIEM    = "P";
	public static final String DEDUCT_TYPE_EARNING    = "E";
	
	public RowDeductCode() {
		super();
		
	}
	
	@Override
	public String toString() {
		// For id 7 and short_desc "Union dues" this returns "7 Union dues".
		return new StringBuilder()
			.append(getString("id")).append(" ")
			.append(getString("short_desc")).toString();
	}
	
	/**
	 * Creates a clone of this RowDeductCode
	 * 
	 * @return Object - Clone of this deduct code
	 */
	public Object clone() {
			
		RowDeductCode clone = new RowDeductCode();

		if(mDataFormatter != null){
			clone.mDataFormatter = this.mDataFormatter;
		}
		
		// Table name, primary key field and description field are copied only when non-empty, so
		// an empty one leaves the clone with whatever its constructor set.
		if(!Util.isEmptyString(getTableName())){
			clone.setTableName(this.getTableName());
		}
		
		if(!Util.isEmptyString(getPrimaryKeyField())){
			clone.setPrimaryKeyField(this.getPrimaryKeyField());
		}
		
		if(!Util.isEmptyString(getDescriptionField())){
			clone.setDescriptionField(this.getDescriptionField());
		}
		
		clone.getValues().putAll(this.getValues());

		if(this.getChildRows().size() > 0){
			clone.getChildRows().putAll(this.getChildRows());
		}
		
		return clone;
		
	}
	
}
