/*
 * Holds the title view of a menu options row; the caller supplies both its text and its
 * state-based background drawable.
 */
package com.cydara.mmedia.widgets.holders;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import ie.her.app.R;

public class MenuOptionsViewHolder extends PostViewHolder {
	private TextView mTvTitle;

	public MenuOptionsViewHolder(View main) {
		mTvTitle = (TextView) main.findViewById(R.id.tv_menu_options_title);
	}


	public void setStateSelector(StateListDrawable stateListDrawable){
		  // setBackground exists only from Jelly Bean on, so older versions get the same drawable
		  // through setBackgroundDrawable.
		  if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN){
			  mTvTitle.setBackground(stateListDrawable);
	        }else{
	        	mTvTitle.setBackgroundDrawable(stateListDrawable);
	        }
	}
	
	public void setString(String text){
		mTvTitle.setText(text);
	}

}
