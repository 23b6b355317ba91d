/*
 * Holder that only finds the section title view. It sets no data and does not store itself on the
 * view.
 */
package com.cydara.mmedia.widgets.holders;

import android.view.View;
import android.widget.TextView;

import ie.her.app.R;

public class CurrentSectionViewHolder extends PostViewHolder {
	private TextView mTvTitle;
	
	public CurrentSectionViewHolder(View view) {
		mTvTitle = (TextView) view.findViewById(R.id.tv_current_section_title);
	}
}
