/* Stand-in for the Twitter SDK (com.twitter.sdk), which no registry serves here: written from the app's calls; tweets come from the stand-in API server. */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TweetUtils {
    /** Setting: the tweet server, the stand-in API server on this machine. */
    public static final String TWEET_ENDPOINT = System.getProperty("tweet.endpoint", "http://localhost:18080/tweets/");

    /** Fetches the tweet off the main thread and calls back on the main thread. */
    public static void loadTweet(final long id, final Callback<Tweet> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(TWEET_ENDPOINT + id).openConnection();
                    if (connection.getResponseCode() != 200) {
                        throw new IllegalStateException("HTTP " + connection.getResponseCode());
                    }
                    InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    final Tweet tweet = new Gson().fromJson(reader, Tweet.class);
                    reader.close();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(new Result<Tweet>(tweet));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(new TwitterException("cannot load tweet " + id, e));
                        }
                    });
                }
            }
        }).start();
    }
}
