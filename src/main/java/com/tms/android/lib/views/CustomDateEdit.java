/*
 * Date entry field that restricts typing with a date input filter and converts the text to a Date
 * when focus leaves. setDate shows the formatted date. If a TableRow was bound through setRow,
 * setDate also writes the XML-formatted date, or an empty string, under the key given by this
 * view's tag.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.filters.DateInputFilter;
import com.tms.android.lib.models.LmeDate;
import com.tms.android.lib.models.TableRow;

import java.util.Date;

public class CustomDateEdit extends CustomEdit {

	/**
	 * Shared by all instances and created by the first constructor that runs; setDate and
	 * convertEnteredText need it to be set.
	 */
	private static DataFormatter sDataFormatter;
	private Date mDate;
	static InputFilter[] sDateFilter = new InputFilter[] {new DateInputFilter()};
	private TableRow mTableRow;
	
	public CustomDateEdit(Context context) {
		super(context);
		if (sDataFormatter==null){
			sDataFormatter = new DataFormatter();
		}
		init();
	}

	public CustomDateEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout editor skips creating the formatter.
		if (sDataFormatter==null && !isInEditMode()) {
			sDataFormatter = new DataFormatter();
		}
		init();
	}

	private void init(){
		setFilters(sDateFilter);
		// Convert the typed text to a date once the field loses focus
		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					convertEnteredText(getText().toString());
				}
				
			}
		});
	}

 	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		mDate = date;
		setText(sDataFormatter.dateOutConvert(date,false));

    	// The row key is the view's tag, so a tag must be set once a row is bound.
    	if(mTableRow!=null) {
	    	if(this.getDate() != null)
	    		mTableRow.setString(this.getTag().toString(), DataFormatter.dateXmlConvert(this.getDate()));
	    	else
	    		mTableRow.setString(this.getTag().toString(), "");
    	}

	}

	public void convertEnteredText(String inValue){

		//Convert text to date
		if (!Util.isEmptyString(inValue)){
		    try{
				// The typed text goes through LmeDate and back to a string before DataFormatter
				// turns it into a Date.
				LmeDate lmeDate = LmeDate.convertStringToDateTime(this.getContext(), inValue);
                this.setDate(sDataFormatter.dateFromDateTimeString(lmeDate.toString()));
			} catch (Exception ex) {
				// On failure the date stays unchanged and the typed text remains shown.
				Log.e(Util.getTag(), ex.getMessage());
			}
		}
		else{
			// Empty input clears the date and the bound row's value.
			this.setDate(null);

		}

    }
	
	public void setRow(TableRow row){
		// Binding does not write the current date; only later setDate calls update the row.
		mTableRow=row;
	}

}
