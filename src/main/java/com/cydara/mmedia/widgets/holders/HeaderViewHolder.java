package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.cydara.mmedia.utils.Utils;

import ie.her.app.R;

/**
 * Shows a section title on a background coloured by category, with the text colour picked from
 * that background colour by Utils.textColorForBackgroundColor.
 */
public class HeaderViewHolder extends PostViewHolder {
	private TextView mTvTitle;

	public HeaderViewHolder(View main) {
		main.setTag(this);

		mTvTitle = (TextView) main.findViewById(R.id.tv_header_title);
	}

	public void setTitle(Context context, String title) {
		mTvTitle.setText(title);

		// The first character is dropped before the colour lookup, so "XNews" looks up "News"; the
		// length check keeps substring(1) from throwing on an empty title.
		int color = Utils.getCategoryColor(context, title.length() > 0 ? title.substring(1) : title);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			mTvTitle.setBackground(new ColorDrawable(color));
		}else{
			mTvTitle.setBackgroundDrawable(new ColorDrawable(color));
		}

		int textColor = Utils.textColorForBackgroundColor(context, color);
		mTvTitle.setTextColor(textColor);
	}

}
