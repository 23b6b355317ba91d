/* Stand-in for the Twitter SDK (com.twitter.sdk), which no registry serves here: written from the app's calls; tweets come from the stand-in API server. */
package com.twitter.sdk.android.core.models;

/** A tweet as the tweet server sends it (Gson field names). */
public class Tweet {
    public long id;
    public String text;
    public String created_at;
    public User user;

    public static class User {
        public String name;
        public String screen_name;
    }
}
