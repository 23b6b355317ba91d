/*
 * Holds the views of a gallery post cell. It does not override setData, so the inherited setData
 * leaves these views unchanged. Only the category view gets a click handler, and that handler
 * passes the category text shown at the moment of the tap.
 */
package com.cydara.mmedia.widgets.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ie.her.app.R;

public class GalleryPostViewHolder extends PostViewHolder {
	private ImageView mIvImage;
	private TextView mTvTitle;
	private TextView mTvCategory;
	private TextView mTvTime;
	private TextView mTvSummary;
	private TextView mTvMoreGalleries;

	private OnPostCellItemSelectedInterface mListener;

	public GalleryPostViewHolder(View main) {
		mTvTitle = (TextView) main.findViewById(R.id.tv_gallery_header_title);
		mIvImage = (ImageView) main.findViewById(R.id.iv_gallery);
		mTvSummary = (TextView) main.findViewById(R.id.tv_gallery_summary);
		mTvCategory = (TextView) main.findViewById(R.id.tv_gallery_category);
		mTvTime = (TextView) main.findViewById(R.id.tv_gallery_time);
		mTvMoreGalleries = (TextView) main.findViewById(R.id.tv_gallery_more_galleries);
	}

	/**
	 * The handler checks mListener when tapped, so with a null listener the tap does nothing.
	 */
	public void setOnPostCellItemSelectedInterface(OnPostCellItemSelectedInterface listener) {
		mListener = listener;

		mTvCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onCategorySelected(v, mTvCategory.getText().toString());
			}
		});

	}
}
