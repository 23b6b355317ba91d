/*
 * Holds the single title view of a link menu row and sets its text; it keeps no other state.
 */
package com.cydara.mmedia.widgets.holders;

import android.view.View;
import android.widget.TextView;

import ie.her.app.R;

public class LinkMenuViewHolder extends PostViewHolder {
	private TextView mTvTitle;

	public LinkMenuViewHolder(View main) {
		mTvTitle = (TextView) main.findViewById(R.id.tv_link_title);
	}


	public void setString(String text){
		mTvTitle.setText(text);
	}

}
