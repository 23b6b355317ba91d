/*
 * Finds and keeps the read-more title and group views of its row; it adds no binding and inherits
 * the no-op setData.
 */
package com.cydara.mmedia.widgets.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ie.her.app.R;

public class ReadMoreViewHolder extends PostViewHolder {
	private TextView mTvReadMore;
	private  ViewGroup mVgReadMore;

	public ReadMoreViewHolder(View main) {
		mTvReadMore = (TextView) main.findViewById(R.id.tv_read_more_title);
		mVgReadMore = (ViewGroup) main.findViewById(R.id.vg_read_more);
	}
}
