/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service: plain placeholder ads. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Test switch: when set, every load answers onAdFailedToLoad(ERROR_CODE_NO_FILL). */
    public static volatile boolean sFailLoads = false;

    /** Answers a load on the main looper: loaded, or no fill while the test switch is set. */
    public static void answer(final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sFailLoads) {
                    if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                } else {
                    onLoaded.run();
                    if (listener != null) listener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
