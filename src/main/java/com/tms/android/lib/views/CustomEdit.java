package com.tms.android.lib.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import com.tms.android.lib.Util;

/**
 * Search mode takes precedence over edit mode, and invalidateEditMode reapplies whichever mode is
 * current.
 */
public class CustomEdit extends AppCompatEditText
{
	protected boolean mEditMode = true;
	protected boolean mSearchMode = false;
	
	private View.OnClickListener mOnClickListener;
	
	public CustomEdit(Context context){
		super(context);
	}
	
	public CustomEdit(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	//Create a public facing way to enable the CustomEdit textboxes if needed
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);

		//Change text color based on if enabled or not
		if(enable)
			setTextColor(Util.getTextColorPrimary(this.getContext()));
		else
			setTextColor(Util.getTextColorDisabled(this.getContext()));
	}

	//Retrieve the Parent (ie: TableRow) tag
	public Object getParentTag() {
		// Requires the view to be attached to a parent.
		return ((View)this.getParent()).getTag();
	}
	
	//We need to refresh the view parameters anytime text is set so they are not duplicated
	public void setText(String text){
		super.setText(text);
		invalidateEditMode();
	}

	//We need to know when the setOnClickListener is called so we can determine how to draw ourselves
	@Override
	public void setOnClickListener(View.OnClickListener l) {		
		super.setOnClickListener(l);
		// Kept so the mode methods can tell a link field from a plain one.
		mOnClickListener = l;
		invalidateEditMode();
	}


	protected void invalidateEditMode(){
		if(mSearchMode) {
			setSearchMode();
		}else{
			if (mEditMode) {
				setEditMode();
			} else {
				setDisplayMode();
			}
		}
	}	
	
	public void setEnabledMode(boolean enable){
		if(enable)
			setEditMode();
		else
			setDisplayMode();
	}

	public void setSearchedMode(boolean enable){
		if(enable)
			setSearchMode();
		else
			setDisplayMode();
	}


	public void setEditMode(){
		mEditMode = true;
		mSearchMode = false;
		setEnabled(true);
		setSelectAllOnFocus(true);
		//Link does not get customized until set text... that occurs after clicking, so we can use the text as difference of onClick field
		if ((mOnClickListener!=null) && (!Util.isEmptyString(getText().toString()))) {
			setLinkEditMode();
		}
	}
	public void setDisplayMode(){
		mEditMode = false;
		mSearchMode = false;
		setEnabled(false);
		setSelectAllOnFocus(false);
		if ((mOnClickListener!=null) && (!Util.isEmptyString(getText().toString()))) {
			setLinkDisplayMode();
		}
	}

	public void setSearchMode(){
		// setEditMode clears mSearchMode, so the flag has to be set afterwards.
		setEditMode();
		mSearchMode = true;
	}

	//Create a Link EditText View that is different than normal
	public void setLinkEditMode() {

		setFocusableInTouchMode(true);
		setTextColor(Util.getTextColorPrimary(this.getContext()));
	}

	public void setLinkDisplayMode() {

		// This runs after setDisplayMode disabled the view. Re-enabling it keeps the link
		// clickable, and the link color has to come after setEnabled because setEnabled overwrites
		// the text color.
		setEnabled(true);
		setFocusableInTouchMode(false);
		setClickable(true);
		setTextColor(Util.getTextColorLink(this.getContext()));
	}
	
}
