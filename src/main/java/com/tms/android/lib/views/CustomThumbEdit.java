/*
 * Text field paired with an ImageButton, plus an Intent aimed at ThumbListActivity that callers
 * fetch with getIntent. Edit mode shows the button and display mode hides it, and enabling the
 * field also enables the button. setThumbBox must be called before setThumbVisible,
 * setButtonEnabled or setButtonOnClickListener, since those do not check for a null button.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.tms.android.lib.Util;
import com.tms.android.lib.activities.ThumbListActivity;

public class CustomThumbEdit extends CustomEdit
{
	protected ImageButton mImageButton;
	protected Intent mIntent;
	/**
	 * Listener for the button, separate from the text field listener kept by CustomEdit.
	 */
	protected View.OnClickListener mOnClickListener;
	
	public CustomThumbEdit(Context context)
	{
		super(context);
		mIntent = new Intent();
		mIntent.setClass(context.getApplicationContext(), ThumbListActivity.class);
	}

	public CustomThumbEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mIntent = new Intent();
		mIntent.setClass(context.getApplicationContext(), ThumbListActivity.class);
	}
	
	public void setThumbBox(ImageButton colorBox)
	{
		mImageButton = colorBox;
	}
	
	public ImageButton getThumbBox()
	{
		return mImageButton;
	}

	public void setUpdateText()
	{
		if(!Util.isEmptyString(getText().toString())){
			// Keeps only the text before the first " : ", so "A12 : Blue" becomes "A12"; text
			// without the separator is unchanged.
			setText(getText().toString().split(" : ")[0]);
		}
	}

	public void setThumbVisible(boolean visible){
		// GONE also removes the button's layout space.
		if(!visible)
			mImageButton.setVisibility(View.GONE);
		else
			mImageButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	@Deprecated
	public void setFocusable(boolean focusable)
	{
		super.setFocusable(focusable);		
		if(mImageButton != null){
			mImageButton.setFocusable(focusable);
			// The button is never focusable in touch mode, whatever value is passed.
			mImageButton.setFocusableInTouchMode(false);
		}
	}

	@Override
	public void setEditMode()
	{
		super.setEditMode();
		// The null check matters because CustomEdit.setText can reach this method before
		// setThumbBox has run.
		if(mImageButton != null)
			this.setThumbVisible(true);
	}

	@Override
	public void setDisplayMode()
	{
		super.setDisplayMode();
		if(mImageButton != null)
			this.setThumbVisible(false);
	}
	
	@Override
	public void setEnabled(boolean enable){
		super.setEnabled(enable);
		if(mImageButton != null)
			mImageButton.setEnabled(enable);
	}
	
	public void setButtonEnabled(boolean enable){
		mImageButton.setEnabled(enable);
	}
	
	public void setButtonOnClickListener(View.OnClickListener listener){		
		mOnClickListener = listener;
		mImageButton.setOnClickListener(listener);
	}

	public View.OnClickListener getButtonOnClickListener(){
		return mOnClickListener;
	}
	
	public Intent getIntent(){
		return this.mIntent;
	}
	
	public void setThumbKind(String kind, String title){
		// These extras replace earlier values under the same keys on the shared intent.
		this.mIntent.putExtra("kind",kind);
		this.mIntent.putExtra("title", title);
	}

}
