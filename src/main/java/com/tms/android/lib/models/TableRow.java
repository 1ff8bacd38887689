package com.tms.android.lib.models;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Represents a row in a simple database table.
 */
public class TableRow  implements Cloneable, Serializable
{
	/**
	 * Bumping this value makes rows serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 49790917779807860L;
	
	/**
	 * container for values for this row
	 */
	protected HashMap<String,String> values = new HashMap<String, String>();

	protected String mTableName;
	protected String mPrimaryKeyField = "id";
	protected String mDescriptionField;
	public DataFormatter mDataFormatter = null;
	/**
	 * Raw map: values are usually lists, but parsers also store a single row under some keys.
	 * Callers must check the type they get back.
	 */
	private HashMap childRows = new HashMap();
	/**
	 * Stays null until the first addChild, so getChildren() may return null.
	 */
	protected LinkedHashMap<String, List<TableRow>> listChildren = null;
	
	/**
	 * Table name to use for child record mapping
	 */
	public String getTableName(){ return mTableName; }
	public void setTableName(String name){ mTableName=name; }
	
	public String getPrimaryKeyField(){ return mPrimaryKeyField; }
	public void setPrimaryKeyField(String s){ mPrimaryKeyField=s; }

	public String getDescriptionField(){ return mDescriptionField; }
	public void setDescriptionField(String s){ mDescriptionField = s; }
	
	public HashMap<String,String> getValues(){ return values; }
	
	/**
	 * Collection container for child rows
	 * @return HashMap contaning child data
	 */
	public HashMap getChildRows(){
		return childRows;
	}	
	
	/**
	 * The same list object is stored in both listChildren and childRows. A child added later under
	 * that name shows up through both maps. Names keep their first-insertion order.
	 */
	public void addChild(String name, TableRow childRow){
		if (listChildren == null){
			listChildren = new LinkedHashMap<String, List<TableRow>>();
		}
		List<TableRow> list = listChildren.get(name);
		if (list == null){
			list = new ArrayList<TableRow>();
		}
		list.add(childRow);
		listChildren.put(name, list);
		childRows.put(name, list);
	}
	
	/**
	 * Gets a child of this row by name, if it exists.
	 * 
	 * @param className Class name of the child row
	 * @param index Index within the child rows having the same class name
	 * @return if a child at the given index exists and have the given class name, return it. Otherwise return null.
	 */
	public TableRow getChild(String className, int index){
		TableRow row = null;
		List<? extends TableRow> list = getChildren(className);
		// Only the upper bound is checked, so the index must not be negative.
		if (list != null && index < list.size()){
			row = list.get(index);
		}
		return row;
	}

	/**
	 * Gets the class object for children having the given class name.
	 * 
	 * @param className Name of the child class whose class will be retrieved.
	 * @return Base method always returns TableRow.class.
	 */
	public Class getChildClass(String className) {
		return TableRow.class;
	}
	
	/**
	 * Returns a list of children for the given child class name.
	 * 
	 * @param className Name of the child class whose children will be retrieved.
	 * @return The children having the given class name.
	 */
	public List<? extends TableRow> getChildren(String className) {
		List<? extends TableRow> list = null;
		if(listChildren!=null){
			list = listChildren.get(className);
		}
		return list;
	}
	
	/**
	 * Gets the entire child listing
	 * @return a LinkedHashMap<String, List<TableRow>> containing all of the child rows
	 */
	public LinkedHashMap<String, List<TableRow>> getChildren(){
		return listChildren;
	}
	
	public void clear()
	{
		// remove all values and child rows
		values.clear();
		childRows.clear();
		listChildren = null;
	}

	public String get(String name){ return values.get(name); }
	public void put(String name, String value){ values.put(name, value); }
	
	public String getString(String name)
	{
		// A missing key and an empty value both come back as "". Callers that need to tell them
		// apart use get().
		return !Util.isEmptyString(this.get(name)) ? this.get(name) : "";
	}
	public String getString(String name, String nullValue)
	{
		return !Util.isEmptyString(this.get(name)) ? this.get(name) : nullValue;
	}
	public void setString(String name, String value)
	{
		put(name, value);
	}
	
	public Integer getInt(String nameOrig)
	{
		return getInt(nameOrig, 0);
	}
	public Integer getInt(String name, int nullValue)
	{
		// Falls back to nullValue when the key is missing or the text does not parse. For example,
		// "12" gives 12, but "12.5" or a stored null gives nullValue.
		Integer i = nullValue;
		if (values.containsKey(name))
			try
			{
				i = Integer.valueOf(getString(name));
			}
			catch (Exception e)
			{
			}
		return i;
	}
	public void setInt(String name, Integer value)
	{
		if (value != null)
			put(name, String.valueOf(value));
		else
			put(name, null);
	}
	
	public Boolean getBoolean(String name)
	{
		Boolean b = null;
		try
		{
			// "Y" gives true and "N" gives false. Anything else goes through Boolean.parseBoolean,
			// which accepts "true" in any case and never throws. So a missing key yields false,
			// not null.
			b = "Y".equals(getString(name)) ? true : ("N".equals(getString(name)) ? false : Boolean.parseBoolean(getString(name)));
		}
		catch (Exception e)
		{
		}
		return b;		
	}
	public boolean getBoolean(String name, boolean nullValue)
	{
		// The default applies only when the value is missing or empty. Any other text is read as
		// above.
		return !Util.isEmptyString(this.get(name)) ? getBoolean(name) : nullValue;
	}
	public void setBoolean(String name, Boolean value)
	{
		if (value != null)
			put(name, String.valueOf(value));
		else
			put(name, null);
	}
	
	public BigDecimal getDecimal(String name)
	{
		return getDecimal(name, BigDecimal.ZERO);
	}
	public BigDecimal getDecimal(String name, BigDecimal nullValue)
	{
		try
		{
			// A missing key reads as "", which BigDecimal rejects, so nullValue is returned.
			return new BigDecimal(getString(name));
		}
		catch (Exception e)
		{
			return nullValue;
		}
	}
	public Double getDouble(String name)
	{
		Double d = null;
		try
		{
			// Returns null when the value is missing or does not parse.
			d = Double.parseDouble(getString(name));
		}
		catch (Exception e)
		{
		}
		return d;
	}
	public void setDouble(String name, Double value)
	{
		if (value != null)
			put(name, String.valueOf(value));
		else
			put(name, null);
	}
	public void setDecimal(String name, BigDecimal value)
	{
		if (value != null)
			put(name, value.toString());
		else
			put(name, null);
	}

	public Long getLong(String name){
		Long v = null;
		try{
			v = Long.parseLong(getString(name));
		}catch(Exception ex){}
		return v;
	}
	public void setLong(String name, Long value)
	{
		if(value != null)
			put(name, value.toString());
		else
			put(name, null);
	}
	
	public String getDateTimeAsString (String name){
		String s = null;
		try{
			// The formatter is created lazily and kept on the row. Clones reuse the same instance.
			if(mDataFormatter==null)
				mDataFormatter = new DataFormatter();
			s = mDataFormatter.dateOutConvert(mDataFormatter.dateConvert(get(name)), false);
		}catch(Exception e){}
		return s;
	}
	public String getDateMilTimeAsString (String name){
		String s = null;
		try{
			if(mDataFormatter==null)
				mDataFormatter = new DataFormatter();
			s = mDataFormatter.dateOutConvert(mDataFormatter.dateConvert(get(name)), false, true);
		}catch(Exception e){}
		return s;
	}	
	public Date getDate(String name)
	{
		Date date = null;
		try
		{
			if(mDataFormatter==null)
				mDataFormatter = new DataFormatter();
			// Uses getString, unlike the other date getters, so a missing key is passed on as ""
			// rather than null.
			date = mDataFormatter.dateConvert(getString(name));
		}
		catch (Exception e)
		{
		}
		return date;
	}
	public String getDateAsString(String name){
		String s = null;
		try{
			if(mDataFormatter==null)
				mDataFormatter = new DataFormatter();
			s = mDataFormatter.dateOutConvert(mDataFormatter.dateConvert(get(name)), true);
		}catch(Exception e){}
		return s;
	}
	
	public Currency getCurrency (String name){
		// Only the base key is checked. The "_n", "_c", "_d" and "_r" companions fall back to
		// zero, "" or null. For name "amt", it reads "amt_n", "amt_c", "amt_d", "amt_r" and "amt".
		return getValues().containsKey(name) ? new Currency(getDecimal(name+"_n"), getString(name+"_c"), getDate(name+"_d"), getDecimal(name+"_r"), getDecimal(name)) : null;
	}
	public void setCurrency(String name, BigDecimal newAmount, String newCode){
		// A null amount leaves every currency field untouched.
		if(newAmount!=null){
			setDecimal(name, newAmount);
			setDecimal(name+"_n", newAmount);
			newCode = Util.isEmptyString( newCode ) ? "USD" : newCode;
			setString(name+"_c", newCode);
			//default the rates
			if(getDate(name+"_d")==null)
				setDateTime(name+"_d", new Date());
			setDecimal(name+"_r", new BigDecimal(1));
		}
	}
	
	public void setDateTime (String name, Date d){
		setString(name, DataFormatter.dateXmlConvert(d));
	}
	
	/**
	 * Returns the primary key and the description fields.
	 * When both fields are populated and the description field is defined
	 * the result is: "primary_key_field : description_field"
	 * when primary key is set and the description field is not defined
	 * the result is: "primary_key_field"
	 * if the primary key is not set the string is empty: ""
	 */
	@Override
	public String toString()
	{
		String s = "";
		if (!Util.isEmptyString(getString(mPrimaryKeyField))){
			StringBuilder b = new StringBuilder(getString(mPrimaryKeyField));
			if (!Util.isEmptyString(mDescriptionField) && !Util.isEmptyString(getString(mDescriptionField))){
				b.append(" : ").append(get(mDescriptionField));
			}
			s = b.toString();
		}
		return s;
	}	

	public boolean containsKey(String key){
		return this.getValues().containsKey(key);
	}
	
	public void remove(String key){
		values.remove(key);
	}
	
	/**
	 * Clones the TableRow data and child rows. 
	 */
	 public Object clone()
	 {
		// Builds a plain TableRow. Values are copied into a new map, while childRows gets the same
		// child list objects. listChildren is not copied, so getChildren() on the clone is null.
		TableRow clonedRow = new TableRow();
		// Created on the original first so that both rows share one formatter.
		if(mDataFormatter==null){
			mDataFormatter = new DataFormatter();
		}
		clonedRow.mDataFormatter = mDataFormatter;
		
		// Empty names are skipped, so the clone keeps its defaults, including "id" as primary key.
		if (!Util.isEmptyString(mTableName))
			clonedRow.mTableName = mTableName;
		if (!Util.isEmptyString(mPrimaryKeyField))
			clonedRow.mPrimaryKeyField = mPrimaryKeyField;
		if (!Util.isEmptyString(mDescriptionField))
			clonedRow.mDescriptionField = mDescriptionField;
		
		clonedRow.values.putAll(this.values);
		if(this.childRows.size() > 0)
		clonedRow.childRows.putAll(this.childRows);
		return clonedRow;
	 }
	
	 public String getTime(String name){
		 String s = null;
		 // Returns null when the key is absent. A present but unparseable date is passed on as
		 // null.
		 if (values.containsKey(name))
		 {
			Date d = getDate(name);
			s = DataFormatter.timeOnlyOutConvert(d);
		 }
		 return s;
	 }
	 
	public String getUpdateXml(){
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(this.mTableName).append(" ");		
		for (String key : values.keySet()){
			// Keys starting with "_" are left out, except "__name". Attribute order follows the
			// HashMap and is not stable. A row with table "stop" and id 5 gives: <stop id="5" /> .
			if(!key.startsWith("_") || key.equals("__name"))
				sb.append(key).append("=").append("\"").append(XmlHelper.protectSpecialCharacters(values.get(key))).append("\"").append(" ");
		}
		sb.append("/> ");
		return sb.toString();		
	}
}
