/* Stand-in for the Twitter SDK (com.twitter.sdk), which no registry serves here: written from the app's calls; tweets come from the stand-in API server. */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
