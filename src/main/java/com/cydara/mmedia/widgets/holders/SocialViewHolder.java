/*
 * Binds the Facebook, Twitter, WhatsApp and email buttons of a layout to one listener. Each click
 * reports which button was pressed, along with the title and URI from the latest setData call and
 * the location fixed when the listener was set. The click handlers read mTitle and mUri only when
 * a click happens, so setData may be called before or after the listener is attached. Later clicks
 * use whatever values were stored last.
 */
package com.cydara.mmedia.widgets.holders;

import android.view.View;

import ie.her.app.R;

public class SocialViewHolder extends PostViewHolder{
    private OnSocialSelectedInterface mListener;
    private String mTitle;
    /**
     * Defaults to an empty string, while mTitle has no default and stays null until setData runs.
     */
    private String mUri="";

    private View mIbFacebook;
    private View mIbTwitter;
    private View mIbWhatsapp;
    private View mIbEmail;

    public SocialViewHolder(View view) {
        super();
        mIbFacebook = view.findViewById(R.id.social_facebook);
        mIbTwitter = view.findViewById(R.id.social_twitter);
        mIbWhatsapp = view.findViewById(R.id.social_whatsapp);
        mIbEmail = view.findViewById(R.id.social_email);
    }

    public void setData(String title, String uri) {
        mTitle = title;
        mUri = uri;
    }

    /**
     * Calling this again replaces the listener and reinstalls all four handlers with the new
     * location. With a null listener, the buttons still take clicks but report nothing.
     */
    public void setOnSocialSelectedInterface(OnSocialSelectedInterface listener, final int location) {
        mListener = listener;
        mIbFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSocialSelected(v, OnSocialSelectedInterface.SOCIAL_FACEBOOK, mTitle, mUri, location);
                }
            }
        });
        mIbTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSocialSelected(v, OnSocialSelectedInterface.SOCIAL_TWITTER, mTitle, mUri, location);
                }
            }
        });
        mIbWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSocialSelected(v, OnSocialSelectedInterface.SOCIAL_WHATSAPP, mTitle, mUri, location);
                }
            }
        });
        mIbEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSocialSelected(v, OnSocialSelectedInterface.SOCIAL_EMAIL, mTitle, mUri, location);
                }
            }
        });
    }
}
