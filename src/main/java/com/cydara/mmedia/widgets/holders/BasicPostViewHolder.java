/*
 * Post list cell that fills its views from one cursor row. It HTML-decodes the category name and
 * colors it through Utils.getCategoryColor. The time text goes into a TagSpanTextView as a
 * spannable when the layout uses one. The summary view gets a bold font from the assets, and the
 * two-argument constructor also sets the container background.
 */
package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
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

public class BasicPostViewHolder extends PostViewHolder {
	private ImageView mIvImage;
	private TextView mTvSummary;
	private TextView mTvCategory;
	private TextView mTvTime;
	private String mUri;
	private OnPostCellItemSelectedInterface mListener;
	
	/**
	 * colorId is a color resource id, resolved with getColor, not a color value.
	 */
	public BasicPostViewHolder(View view, int colorId) {
		this(view);
		view.findViewById(R.id.container).setBackgroundColor(view.getResources().getColor(colorId));
	}
	
	public BasicPostViewHolder(View view) {
		view.setTag(this);
		
		mIvImage = (ImageView) view.findViewById(R.id.iv_basic_post);
		mTvSummary = (TextView) view.findViewById(R.id.tv_basic_post_summary);
		mTvCategory = (TextView) view.findViewById(R.id.tv_basic_post_category);
		mTvTime = (TextView) view.findViewById(R.id.tv_basic_post_time);

		// The font file is loaded from the assets each time a holder is built.
		Typeface type = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Merriweather-Bold.ttf");  
		mTvSummary.setTypeface(type);  
	}
	
	public TextView getCategoryTextView() {
		return mTvCategory;
	}
	
	public TextView getTitleView() {
		return mTvSummary;
	}
	
	@Override
	public void setData(Context ctx, CursorWrapper cursor, ImageLoader image, int state) {
		mUri = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("uri")));
		
		String imageUrl = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("image")));
		if (state == OnScrollListener.SCROLL_STATE_FLING) {
			image.loadStaticResourceImage(mIvImage, imageUrl, R.drawable.placeholder);
		} else {
			// Unlike the fling branch, this load passes the placeholder drawable to the loader.
			image.loadImage(imageUrl, mIvImage, null, ctx.getResources().getDrawable(R.drawable.placeholder), MaximumMediaUtils.URL_TRANSFORMER);
		}
		
		String catName = cursor.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("name")));
		String catId = cursor.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("_id")));
		if (!TextUtils.isEmpty(catName)) {
			// Decodes HTML entities such as &amp; before the name is shown.
			catName = Html.fromHtml(catName).toString();
			mTvCategory.setText(catName);
		} else {
			mTvCategory.setText("");
		}
		mTvCategory.setTag(catId);
		
		// With an empty name the text color is left as it was set before.
		if (!TextUtils.isEmpty(catName)) {
			// The decoded name is matched, ignoring case, against the menu labels. Names that are
			// not listed get the main tint color.
			int catColor = Utils.getCategoryColor(ctx, catName);
			mTvCategory.setTextColor(catColor);
		}
		
		String date = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("created")));
		Date d = Utils.parseStringToDate(date, Utils.FORMAT_STRING_YYYY_MM_DD_HH_MM_SS);
		if (d != null) {
			date = Utils.parseTimeAgo(ctx, d);
		}
		// A TagSpanTextView receives the time through setSpannable instead of setText.
		if (mTvTime instanceof TagSpanTextView) {
			SpannableString spannedText = new SpannableString(date);
			((TagSpanTextView)mTvTime).setSpannable(spannedText);
		} else {
			mTvTime.setText(date);
		}
		
		String title = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("title")));
		mTvSummary.setText(title);
	}
	
	public void setOnPostCellItemSelectedInterface(OnPostCellItemSelectedInterface listener) {
		mListener = listener;
		
		mTvCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCategorySelected(v, mTvCategory.getText().toString());
				}
			}
		});
	}
}
