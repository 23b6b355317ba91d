/*
 * Header cell of the post list. The constructor finds the child views and stores the holder on the
 * root view. setData reads one post row from the cursor and fills the image, summary, category and
 * time. The separate title view is set only through setTitle. The category click listener reports
 * the category text currently shown.
 */
package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.mmedia.client.MaximumMediaUtils;
import com.cydara.mmedia.content.JoeProvider;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.core.image.ImageLoader;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.utils.Utils;

import ie.her.app.R;

import java.util.Date;

public class BasicPostHeaderViewHolder extends PostViewHolder {
	private TextView mTvTitle;
	private ImageView mIvImage;
	private TextView mTvSummary;
	private TextView mTvCategory;
	private TextView mTvTime;
	private String mUri;
	private OnPostCellItemSelectedInterface mListener;
	
	/**
	 * Stores the holder on the view so it can be fetched from the view again later.
	 */
	public BasicPostHeaderViewHolder(View view) {
		view.setTag(this);
		mTvTitle = (TextView) view.findViewById(R.id.tv_basic_post_header_header_title);
		mIvImage = (ImageView) view.findViewById(R.id.iv_basic_post_header);
		mTvSummary = (TextView) view.findViewById(R.id.tv_basic_post_header_summary);
		mTvCategory = (TextView) view.findViewById(R.id.tv_basic_post_header_category);
		mTvTime = (TextView) view.findViewById(R.id.tv_basic_post_header_time);
	}
	
	@Override
	public void setData(Context ctx, CursorWrapper cursor, ImageLoader image, int state) {
		// The view is looked up by an alias built from the table-prefixed column name, so the
		// cursor must come from a query that uses the same aliases.
		mUri = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("uri")));
		
		String imageUrl = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("image")));
		// While the list is flinging, the placeholder resource call is used instead of the full
		// load through the URL transformer.
		if (state == OnScrollListener.SCROLL_STATE_FLING) {
			image.loadStaticResourceImage(mIvImage, imageUrl, R.drawable.placeholder);
		} else {
			image.loadImage(imageUrl, mIvImage, null, null, MaximumMediaUtils.URL_TRANSFORMER);
		}
		
		String title = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("title")));
		// The post title goes into the summary view, not into mTvTitle.
		mTvSummary.setText(title);
		
		String catName = cursor.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("name")));
		String catId = cursor.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("_id")));
		// When the name is empty, the recycled view shows no category text; the tag is always
		// updated.
		if (!TextUtils.isEmpty(catName)) {
			// Only &amp; is unescaped here. Other entities are shown as they are.
			catName = catName.replace("&amp;", "&");
			mTvCategory.setText(catName);
		} else {
			mTvCategory.setText("");
		}
		mTvCategory.setTag(catId);
		
		String date = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("created")));
		// created must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the raw string is shown
		// unchanged.
		Date d = Utils.parseStringToDate(date, Utils.FORMAT_STRING_YYYY_MM_DD_HH_MM_SS);
		if (d != null) {
			date = Utils.parseTimeAgo(ctx, d);
		}
		mTvTime.setText(date);
	}
	
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}
	
	public void setOnPostCellItemSelectedInterface(OnPostCellItemSelectedInterface listener) {
		mListener = listener;
		
		mTvCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The listener receives the displayed text, after the &amp; replacement, or ""
					// when the row had no category.
					mListener.onCategorySelected(v, mTvCategory.getText().toString());
				}
			}
		});
	}
}
