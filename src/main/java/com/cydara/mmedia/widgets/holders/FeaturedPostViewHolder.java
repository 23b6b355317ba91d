/*
 * Binds one cursor row to a featured post cell: setData reads post, category and author columns
 * through Loaders aliases and fills the image, tag, category, time, title, avatar and share count
 * views. Values that clicks need later are kept as view tags or in mUri (the first Tag, the
 * category id, the twitter handle, the post URI). The listeners set in
 * setOnPostCellItemSelectedInterface read them at tap time, so they report the row bound most
 * recently.
 */
package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.mmedia.client.MaximumMediaUtils;
import com.cydara.mmedia.content.JoeProvider;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.image.ImageLoader;
import com.cydara.mmedia.core.image.RoundBitmap;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.utils.Utils;

import ie.her.app.R;

import java.util.Date;

public class FeaturedPostViewHolder extends PostViewHolder {
	private ImageView mIvImage;
	private TextView mTvCategory;
	private TextView mTvTag;
	private TextView mTvTime;
	private TextView mTvTitle;
	private ImageView mIvAuthor;
	private TextView mTvAuthor;
	private FrameLayout mBtShare;
	private TextView mTvSharesCount;

	private String mUri;
	private Tag mTag;

	private OnPostCellItemSelectedInterface mListener;
	private ImageLoader mImageLoader;

	public FeaturedPostViewHolder(View main) {
		// Lets the adapter get this holder back from a recycled view with getTag.
		main.setTag(this);

		mIvImage = (ImageView) main.findViewById(R.id.iv_featured);
		mTvCategory = (TextView) main.findViewById(R.id.tv_featured_category);
		mTvTag = (TextView) main.findViewById(R.id.tv_featured_tag);
		mTvTime = (TextView) main.findViewById(R.id.tv_featured_time);
		mTvTitle = (TextView) main.findViewById(R.id.tv_post_title);

		mIvAuthor = (ImageView) main.findViewById(R.id.iv_featured_author);
		mTvAuthor = (TextView) main.findViewById(R.id.tv_featured_author);

		mBtShare = (FrameLayout) main.findViewById(R.id.bt_featured_shared);
		mTvSharesCount = (TextView) mBtShare.findViewById(R.id.sharesCount);
	}

	@Override
	public void setData(Context context, CursorWrapper cursor, ImageLoader imageLoader, int listscrollingitemstate) {
		mImageLoader = imageLoader;
		mUri = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("uri")));

		String url = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("image")));
		imageLoader.loadImage(url, mIvImage, null, null, MaximumMediaUtils.URL_TRANSFORMER);

		String tags = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("tags")));
		// Only the post's first tag is shown; INVISIBLE rather than GONE keeps the tag's space in
		// the layout, and clearing the view tag stops a recycled cell from passing an old Tag on
		// click.
		Tag t = Tag.getFirstTag(tags);
		if (t != null) {
			mTvTag.setVisibility(View.VISIBLE);
			mTvTag.setText(t.name);
			mTvTag.setTag(t);
		} else {
			mTvTag.setVisibility(View.INVISIBLE);
			mTvTag.setText("");
			mTvTag.setTag(null);
		}

		String category = cursor.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("name")));
		String categoryId = cursor.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("_id")));
		// Category names may carry the "&amp;" entity, which is shown as "&".
		if (!TextUtils.isEmpty(category)) mTvCategory.setText(category.replace("&amp;", "&"));
		else mTvCategory.setText("");
		// The category id is stored as the tag, but the category click passes the displayed name
		// text instead.
		mTvCategory.setTag(categoryId);


		// The tag badge is coloured by the post's category name; the API check uses setBackground
		// from Jelly Bean on and setBackgroundDrawable below it.
		int bcolor = Utils.getCategoryColor(context, category);

		if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN){
			mTvTag.setBackground(new ColorDrawable(bcolor));
		}else{
			mTvTag.setBackgroundDrawable(new ColorDrawable(bcolor));
		}

		String created = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("created")));

		// If the timestamp can't be parsed, the raw created string is shown instead of a relative
		// time.
		Date stamp = Utils.parseStringToDate(created, Utils.FORMAT_STRING_YYYY_MM_DD_HH_MM_SS);
		if (stamp != null)
			created = Utils.parseTimeAgo(context, stamp);

		mTvTime.setText(created);

		String title = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("title")));
		mTvTitle.setText(title);

		String email = cursor.getString(Loaders.getAlias(JoeProvider.Author.addPrefix("email")));
		int width = context.getResources().getDimensionPixelSize(R.dimen.author_avatar_width);
		// The avatar URL is built from the author's email and the avatar width in pixels, then
		// loaded with the noimage drawable and a RoundBitmap.
		String avatarURL = MaximumMediaUtils.getAvatarURL(email, width);
		imageLoader.loadImage(avatarURL, mIvAuthor, null, context.getResources().getDrawable(R.drawable.noimage), new RoundBitmap(context), false);

		String name = "@" + cursor.getString(Loaders.getAlias(JoeProvider.Author.addPrefix("name")));
		String twitter = cursor.getString(Loaders.getAlias(JoeProvider.Author.addPrefix("twitter")));
		// An author click reports this twitter value, not the shown "@" name.
		mTvAuthor.setTag(twitter);
		mTvAuthor.setText(name);

		String shares = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("facebookCount")));

		// Worked cases: "1" parses to 1 and takes the singular label; "2500" is formatted by
		// Utils.formatNumber and takes the plural label; text that fails to parse counts as 0, so
		// it keeps its raw text and gets the plural label.
		int sharesCount;
		try {
			sharesCount = Integer.parseInt(shares);
			shares = Utils.formatNumber(sharesCount);
		} catch (NumberFormatException e) {
			sharesCount = 0;
		}

		String shareLabel = context.getString(R.string.text_share);
		String sharesLabel = context.getString(R.string.text_shares);
		if (sharesCount == 1)
			shares += " " + shareLabel; else
				shares += " " + sharesLabel;

		mTvSharesCount.setText(shares);
	}

	/**
	 * Each call replaces the stored listener and registers all four click handlers again; the
	 * share click sends the shown title, the bound post URI and the article-preview location
	 * string id.
	 */
	public void setOnPostCellItemSelectedInterface(OnPostCellItemSelectedInterface listener) {
		mListener = listener;

		mTvAuthor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onAuthorSelected(v, (String) v.getTag());
			}
		});

		mTvTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onTagSelected(v, (Tag) v.getTag());
			}
		});

		mTvCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onCategorySelected(v, mTvCategory.getText().toString());
			}
		});

		mTvSharesCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onSocialSelected(v, mTvTitle.getText().toString(), mUri, R.string.social_location_article_preview);
			}
		});
	}
}
