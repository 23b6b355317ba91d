/* Stand-in for the Twitter SDK (com.twitter.sdk), which no registry serves here: written from the app's calls; tweets come from the stand-in API server. */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

/** Shows a tweet's author and text. */
public class TweetView extends LinearLayout {
    public TweetView(Context context, Tweet tweet) {
        super(context);
        setOrientation(VERTICAL);
        TextView author = new TextView(context);
        author.setTypeface(Typeface.DEFAULT_BOLD);
        author.setText(tweet.user == null ? "" : tweet.user.name + " @" + tweet.user.screen_name);
        TextView text = new TextView(context);
        text.setText(tweet.text);
        addView(author);
        addView(text);
    }
}
