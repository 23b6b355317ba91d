/*
 * Fills one trending-post row from the cursor's current position. It reads the post's id, URI,
 * title, image, category, creation time and Facebook share count, and writes them into the row's
 * views. While the list is flinging, the image goes through loadStaticResourceImage; otherwise a
 * full loadImage call is made. setOnPostCellItemSelectedInterface wires category and share-count
 * clicks to a listener. Those handlers read fields when clicked, so they report whatever setData
 * stored last.
 */
package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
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

public class TrendingPostViewHolder extends PostViewHolder{
    private long mId;
    private String mTitle;
    private String mUrl;

    private ImageView mIvImage;
    private TextView mTvSummary;
    private TextView mTime;
    private TextView mTvCategory;
    private FrameLayout mBtShared;
    private TextView mTvSharesCount;
    private OnPostCellItemSelectedInterface mListener;

    public TrendingPostViewHolder(View view){
        super();
        // Stores the holder on the row so code that has the view can get it back via getTag.
        view.setTag(this);
        mIvImage = (ImageView) view.findViewById(R.id.iv_trending);
        mTvSummary = (TextView) view.findViewById(R.id.tv_trending_summary);
        mTime = (TextView) view.findViewById(R.id.tv_basic_post_time);
        mTvCategory = (TextView) view.findViewById(R.id.tv_basic_post_category);
        mBtShared = (FrameLayout) view.findViewById(R.id.bt_trending_shared);
        // The share count is found inside the share button, not the whole row.
        mTvSharesCount = (TextView) mBtShared.findViewById(R.id.sharesCount);
    }

    public long getId(){
        return mId;
    }

    @Override
    public void setData(Context context, CursorWrapper cw, ImageLoader imageLoader, int scrollState){
        // Each column name is built from a table prefix plus the field, then mapped through
        // Loaders.getAlias. Both the post and the category _id are read this way.
        mId = cw.getLong(Loaders.getAlias(JoeProvider.Post.addPrefix("_id")));
        mUrl = cw.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("uri")));
        mTitle = cw.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("title")));
        String imageUrl = cw.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("image")));

        if(scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            //while the list is flinging don't load remote images ..
            imageLoader.loadStaticResourceImage(mIvImage, imageUrl, R.drawable.noimage);
        }else{
            imageLoader.loadImage(
                    imageUrl,
                    mIvImage,
                    null,
                    context.getResources().getDrawable(R.drawable.noimage),
                    MaximumMediaUtils.URL_TRANSFORMER);
        }

        // The summary shows the title column, the same value stored in mTitle.
        String body = cw.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("title")));
        mTvSummary.setText(body);

        String categoryId = null;
        String category = cw.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("name")));
        if(!TextUtils.isEmpty(category)){
            categoryId = cw.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("_id")));
            // Turns escaped ampersands back into plain ones for display, and keeps the category id
            // in the view's tag.
            mTvCategory.setText(category.replace("&amp;", "&"));
            mTvCategory.setTag(categoryId);
            int color = Utils.getCategoryColor(context, category);
            // setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                mTvCategory.setBackground(new ColorDrawable(color));
            }else{
                mTvCategory.setBackgroundDrawable(new ColorDrawable(color));
            }
        } else {
            // A recycled row shows nothing of the previous post's category.
            mTvCategory.setText("");
            mTvCategory.setTag(null);
            // The deprecated call exists on every API level, so clearing needs no version check.
            mTvCategory.setBackgroundDrawable(null);
        }

        String date = cw.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("created")));
        Date postDate = Utils.parseStringToDate(date, Utils.FORMAT_STRING_YYYY_MM_DD_HH_MM_SS);
        // If parsing returns null, the raw created string is shown instead of a relative time.
        if(postDate != null) {
            date = Utils.parseTimeAgo(context, postDate);
        }
        mTime.setText(date);

        String strCount = cw.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("facebookCount")));
        int count = 0;
        // On a missing or non-numeric count, count stays 0 and is shown as 0, so the plural label
        // follows.
        try {
            count = Integer.parseInt(strCount);
            strCount = Utils.formatNumber(count);
        }catch(NumberFormatException nfe){
            strCount = Utils.formatNumber(count);
        }
        String share = context.getString(R.string.text_share);
        String shares = context.getString(R.string.text_shares);
        // Only a count of exactly 1 takes the singular label. For example, "1" shows the formatted
        // 1 plus share, while 0 or 1200 take shares.
        if(count == 1) {
            strCount += " " + share;
        }else{
            strCount += " " + shares;
        }
        mTvSharesCount.setText(strCount);
    }

    public void setOnPostCellItemSelectedInterface(OnPostCellItemSelectedInterface listener){
        mListener = listener;
        mTvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the displayed, unescaped category name, not the id kept in the tag.
                    // For a row with no category, that text was cleared.
                    mListener.onCategorySelected(v, mTvCategory.getText().toString());
                }
            }
        });
        mTvSharesCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The location passed is the resource id of social_location_article_preview,
                    // not its text.
                    mListener.onSocialSelected(v, mTitle, mUrl, R.string.social_location_article_preview);
                }
            }
        });
    }
}
