/* Stand-in for the Facebook SDK (com.facebook), a sign-in and share service: plain stand-in written from the app's calls. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * A plain object in this stub, unlike the SDK's ShareLinkContent, which is Parcelable.
 */
public class ShareLinkContent {
    private final String mTitle;
    private final String mDescription;
    private final Uri mUrl;

    private ShareLinkContent(Builder builder) {
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mUrl = builder.mUrl;
    }

    public Uri getContentUrl() {
        return mUrl;
    }

    public static class Builder {
        private String mTitle;
        private String mDescription;
        private Uri mUrl;

        public Builder setContentTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
