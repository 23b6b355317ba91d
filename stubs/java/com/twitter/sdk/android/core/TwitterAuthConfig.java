/* Stand-in for the Twitter SDK (com.twitter.sdk), which no registry serves here: written from the app's calls; tweets come from the stand-in API server. */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String mKey;
    private final String mSecret;

    public TwitterAuthConfig(String key, String secret) {
        mKey = key;
        mSecret = secret;
    }
}
