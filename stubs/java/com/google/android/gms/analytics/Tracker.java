/* Stand-in for Google Analytics (com.google.android.gms.analytics), an analytics service: logs each hit. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (mScreenName != null) sent.put("&cd", mScreenName);
        // Only logs the hit; the real tracker sends it to Google Analytics.
        Log.i("GoogleAnalytics", mTrackingId + " " + sent);
    }
}
