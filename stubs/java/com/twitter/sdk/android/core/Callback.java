/* Stand-in for the Twitter SDK (com.twitter.sdk), which no registry serves here: written from the app's calls; tweets come from the stand-in API server. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
