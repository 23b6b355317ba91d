/*
 * Fills the top block of a post detail page from PostDetails: the gallery and video buttons, share
 * count, title, main image, author name and avatar, and a category bar with an optional time.
 * Images load through the ImageLoader of the adapter given at construction. Author, gallery and
 * video clicks all go to the single OnClickListener passed to setData, which receives the tapped
 * view. Share clicks go to the adapter's social listener, which is set separately.
 */
package com.cydara.mmedia.widgets.holders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.mmedia.app.adapter.PostDetailsAdapter;
import com.cydara.mmedia.app.fragment.PostDetailsFragment;
import com.cydara.mmedia.client.MaximumMediaUtils;
import com.cydara.mmedia.core.image.RoundBitmap;
import com.cydara.mmedia.utils.Utils;

import ie.her.app.R;

public class PostHeaderViewHolder {

    private PostDetailsAdapter postDetailsAdapter;

    private View mGalleryContainer;
    private View mVideoButton;
    private TextView mGalleryCount;

    private TextView mHeaderTextView;

    private ImageView mMainImageView;

    private TextView mSharesCountTextView;
    private TextView mSharesTextView;

    private TextView mTitleTextView;

    private ImageView mAuthorAvatarImageView;
    private TextView mAuthorNameTextView;

    private final View mIvFacebook;
    private final View mIvTwitter;
    private final View mIvWhatsapp;
    private final View mIvEmail;

    public PostHeaderViewHolder(PostDetailsAdapter adapter, View view) {
        postDetailsAdapter = adapter;
        // Lets the adapter get this holder back from the view with getTag.
        view.setTag(this);

        mGalleryContainer = view.findViewById(R.id.galleryContainer);
        mVideoButton = view.findViewById(R.id.postButtonVideo);
        mGalleryCount = (TextView) view.findViewById(R.id.galleryButtonLabel);

        mHeaderTextView = (TextView) view.findViewById(R.id.textViewTopBar);

        mMainImageView = (ImageView) view.findViewById(R.id.imageView);

        mSharesCountTextView = (TextView) view.findViewById(R.id.textViewShareCount);
        mSharesTextView = (TextView) view.findViewById(R.id.textViewShareText);

        mTitleTextView = (TextView) view.findViewById(R.id.textViewTitle);

        mAuthorNameTextView = (TextView) view.findViewById(R.id.textViewAuthorName);
        mAuthorAvatarImageView = (ImageView) view.findViewById(R.id.imageViewAuthorAvatar);

        mIvFacebook = view.findViewById(R.id.social_facebook);
        mIvTwitter = view.findViewById(R.id.social_twitter);
        mIvWhatsapp = view.findViewById(R.id.social_whatsapp);
        mIvEmail = view.findViewById(R.id.social_email);
    }

    public void setData(PostDetailsFragment.PostDetails details, int imageCount, View.OnClickListener clickListener) {

        mAuthorNameTextView.setOnClickListener(clickListener);
        // The author's twitter handle is stored as the view tag for the shared click listener to
        // read.
        mAuthorNameTextView.setTag(details.authorTwitter);

        // The container shows whenever there are images, but only a gallery post makes it
        // clickable and sets its count label; otherwise its listener is cleared so a reused header
        // does not keep an old one.
        mGalleryContainer.setVisibility(imageCount > 0? View.VISIBLE:View.GONE);

        if(details.isGallery()) {
            mGalleryContainer.setOnClickListener(clickListener);
            String label = mGalleryCount.getContext().getString(R.string.image_gallery_count_format, imageCount);
            mGalleryCount.setText(label);
        } else {
            mGalleryContainer.setOnClickListener(null);
        }

        // The video button needs both a video post and a non-empty embed; an empty or null embed
        // hides it and removes its listener.
        if(!details.isVideo() || TextUtils.isEmpty(details.embed)) {
            mVideoButton.setVisibility(View.GONE);
            mVideoButton.setOnClickListener(null);
        } else {
            mVideoButton.setVisibility(View.VISIBLE);
            mVideoButton.setOnClickListener(clickListener);
        }

        mSharesCountTextView.setText(Utils.formatNumber(details.shares));

        mTitleTextView.setText(details.title);

        // The main image loads with the placeholder drawable.
        postDetailsAdapter.getImageLoader().loadImage(details.imageURL, mMainImageView, null, mMainImageView.getResources().getDrawable(R.drawable.placeholder), MaximumMediaUtils.URL_TRANSFORMER);

        mAuthorNameTextView.setText(details.authorName);

        int width = mMainImageView.getContext().getResources().getDimensionPixelSize(R.dimen.author_avatar_width);
        // The avatar URL is built from details.authorImage and the avatar width in pixels, then
        // loaded with a RoundBitmap and no drawable.
        String avatarURL = MaximumMediaUtils.getAvatarURL(details.authorImage, width);
        postDetailsAdapter.getImageLoader().loadImage(avatarURL, mAuthorAvatarImageView, null, null, new RoundBitmap(mAuthorAvatarImageView.getContext()), false);

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(details.category);
        // Only the category characters are bold: with SPAN_INCLUSIVE_EXCLUSIVE, text appended at
        // the span's end stays outside it, so "News" followed by " | " and the time shows only
        // "News" in bold.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, details.category.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // A boolean resource decides whether the time appears in the category bar, so it can
        // differ between resource configurations.
        boolean showTimeInCategoryBar = mHeaderTextView.getContext().getResources().getBoolean(R.bool.show_time_on_article_page_category_bar);
        if(showTimeInCategoryBar) {
            str.append(" | "  + details.time);
        }
        mHeaderTextView.setText(str);
    }

    /**
     * The share count and share text report through the four-argument onSocialSelected without a
     * network type, while the four icons use the five-argument form with their SOCIAL_ constant.
     * All of them pass an empty title and URI with the article-top location id, and a null
     * listener makes each tap do nothing.
     */
    public void setOnPostDetailsAdapterSocialListener(final PostDetailsAdapter.OnPostDetailsAdapterSocialListener listener) {
        mSharesCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSocialSelected(v, "", "", R.string.social_location_article_top);
            }
        });

        mSharesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSocialSelected(v, "", "", R.string.social_location_article_top);
            }
        });

        mIvFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSocialSelected(v, OnSocialSelectedInterface.SOCIAL_FACEBOOK, "", "", R.string.social_location_article_top);
            }
        });

        mIvWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSocialSelected(v, OnSocialSelectedInterface.SOCIAL_WHATSAPP, "", "", R.string.social_location_article_top);
            }
        });

        mIvTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSocialSelected(v, OnSocialSelectedInterface.SOCIAL_TWITTER, "", "", R.string.social_location_article_top);
            }
        });


        mIvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSocialSelected(v, OnSocialSelectedInterface.SOCIAL_EMAIL, "", "", R.string.social_location_article_top);
            }
        });
    }
}
