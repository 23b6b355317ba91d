/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service: plain placeholder ads. */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class PublisherAdRequest {
    private final String mContentUrl;

    PublisherAdRequest(String contentUrl) {
        mContentUrl = contentUrl;
    }

    public static class Builder {
        private String mContentUrl;
        private AdMobExtras mExtras;

        public Builder addNetworkExtras(AdMobExtras extras) {
            mExtras = extras;
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public PublisherAdRequest build() {
            // Drops the extras, unlike the SDK, whose request carries them.
            return new PublisherAdRequest(mContentUrl);
        }
    }
}
