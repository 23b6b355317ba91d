/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service: plain placeholder ads. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/** A banner slot; a loaded ad is a solid box of the ad size with the word "Ad". */
public class PublisherAdView extends FrameLayout {
    private AdSize mAdSize = AdSize.BANNER;
    private AdListener mListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... sizes) {
        // Keeps only the first size; the SDK can serve any listed size.
        mAdSize = sizes[0];
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Ignores the request and draws a grey box; the SDK fetches an ad.
     */
    public void loadAd(PublisherAdRequest request) {
        AdRequest.answer(mListener, new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Ad");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.GRAY);
                addView(ad, new LayoutParams(dp(mAdSize.getWidth()), dp(mAdSize.getHeight())));
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Empty here, unlike the SDK's.
     */
    public void destroy() {
    }
}
