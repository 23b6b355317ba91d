/* Stand-in for Fabric (io.fabric.sdk), which no registry serves here: written from the app's calls. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "starting " + kit.getClass().getSimpleName());
            kit.onStart(context);
        }
    }
}
