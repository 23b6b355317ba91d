/* Stand-in for Crashlytics (com.crashlytics), a crash-reporting service: logs what it is given. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setInt(String key, int value) {
        Log.i("Crashlytics", key + "=" + value);
    }
}
