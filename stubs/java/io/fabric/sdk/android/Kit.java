/* Stand-in for Fabric (io.fabric.sdk), which no registry serves here: written from the app's calls. */
package io.fabric.sdk.android;

import android.content.Context;

/** A Fabric component, started by Fabric.with. */
public abstract class Kit {
    protected void onStart(Context context) {
    }
}
