/*
 * Wraps a share-options layout: it holds the share-count and share-label text views, and hands the
 * embedded social buttons to a SocialViewHolder, passing the listener and location straight
 * through.
 */
package com.cydara.mmedia.widgets.holders;

import android.view.View;
import android.widget.TextView;

import ie.her.app.R;

public class ShareOptionsViewHolder extends PostViewHolder {

    private TextView mTvSharesAmount;
    private TextView mTvSharesLabel;
    private SocialViewHolder mSocial;

    public ShareOptionsViewHolder(View view) {
        super();
        mTvSharesAmount = (TextView) view.findViewById(R.id.tv_share_options_shares_amount);
        mTvSharesLabel = (TextView) view.findViewById(R.id.tv_share_options_shares_label);
        // The social buttons are looked up inside the included child layout, not the whole view.
        mSocial = new SocialViewHolder(view.findViewById(R.id.include_share_options_social));
    }

    public void setOnSocialSelectedInterface(OnSocialSelectedInterface listener, int location) {
        mSocial.setOnSocialSelectedInterface(listener, location);
    }
}
