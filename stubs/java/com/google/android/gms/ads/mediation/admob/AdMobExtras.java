/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), an ad service: plain placeholder ads. */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {
    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = extras;
    }
}
