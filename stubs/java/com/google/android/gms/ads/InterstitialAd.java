/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service: plain placeholder ads. */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows a full-screen placeholder ad with a close button. */
public class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mListener;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Ignores the request and unit id; the SDK instead throws IllegalStateException if no ad unit
     * id was set.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answer(mListener, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Shows even before any load, unlike the SDK, which shows nothing until an ad has loaded.
     */
    public void show() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout layout = new FrameLayout(mContext);
        layout.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(mContext);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(48);
        layout.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(mContext);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) mListener.onAdClosed();
            }
        });
        dialog.show();
        if (mListener != null) mListener.onAdOpened();
    }
}
