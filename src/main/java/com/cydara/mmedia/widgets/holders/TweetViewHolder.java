/*
 * Shows one embedded tweet in a row container and also serves as the Twitter SDK callback for
 * loading it. setData parses the tweet id and shows a placeholder, then either renders a cached
 * tweet at once or starts an asynchronous load. success caches the tweet and renders it only if
 * this row still wants that id.
 */
package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.app.adapter.PostListItem;
import com.cydara.mmedia.utils.TweetCache;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;
import com.twitter.sdk.android.tweetui.TweetView;

import ie.her.app.R;

import io.square1.richtextlib.spans.Style;

public class TweetViewHolder extends Callback<Tweet> {
    private FrameLayout mTweetContainer;
    /**
     * The id of the tweet currently rendered; -1 means none yet.
     */
    private long mTweetId = -1;
    /**
     * The tweet this row shows now; a load for another one that ends late is not shown.
     */
    private long mRequestedTweetId = -1;
    private Context mContext;
    private int mBackgroundColor;

    public TweetViewHolder(View v){
        v.setTag(this);
        mTweetContainer = (FrameLayout) v.findViewById(R.id.tweetContainer);
    }

    public void setData(BaseAdapter adp, FragmentActivity act, String baseURL, PostListItem<String> content){
        this.mContext = act;

        long tweetId = Long.parseLong(content.getData());
        mRequestedTweetId = tweetId;
        Style style = JoeApplication.getStyle(act);
        mBackgroundColor = style.backgroundColor();
        // mTweetId changes only when a tweet is rendered, so rebinding a different id while a load
        // is pending starts another load.
        if(mTweetId != tweetId) {
            mTweetContainer.removeAllViews();
            mTweetContainer.setBackgroundResource(R.drawable.place_holder_twitter_xml);

            //use the cached tweet if there is one, otherwise load it
            Tweet tweet =TweetCache.getInstance(act).get(tweetId);
            if(tweet == null) {
                TweetUtils.loadTweet(tweetId, this);
            }else{
                setTweet(tweet);
            }
        }
    }

    private void setTweet(Tweet tweet){
        mTweetId = tweet.id;
        TweetView twt = new TweetView(mTweetContainer.getContext(), tweet);
        mTweetContainer.removeAllViews();
        mTweetContainer.addView(twt);
        // Replaces the placeholder drawable with the style's background colour.
        mTweetContainer.setBackgroundColor(mBackgroundColor);
    }

    @Override
    public void success(Result<Tweet> result) {
        Tweet tweet = result.data;
        // Every loaded tweet is cached, even one this row no longer wants, so a later bind finds
        // it.
        TweetCache.getInstance(mContext).set(tweet.id, tweet);
        if (tweet.id == mRequestedTweetId) {
            setTweet(tweet);
        }
    }

    /**
     * A failed load leaves the placeholder background in place.
     */
    @Override
    public void failure(TwitterException e) {

    }
}
