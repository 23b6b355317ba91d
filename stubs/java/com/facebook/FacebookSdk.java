/* Stand-in for the Facebook SDK (com.facebook), a sign-in and share service: plain stand-in written from the app's calls. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialized");
    }
}
