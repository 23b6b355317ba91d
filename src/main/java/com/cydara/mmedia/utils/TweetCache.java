/*
 * Two-level cache of Twitter Tweet objects keyed by id: an in-memory HashMap in front of JSON
 * files stored through the shared ImageDiskCache. get checks memory first, then reads and parses
 * the file, and moves a found tweet into memory. set writes to both levels. Both hold the map's
 * lock, so disk I/O runs under that lock, and file errors are swallowed, so a miss and a failure
 * look the same.
 */
package com.cydara.mmedia.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.cydara.mmedia.core.utils.IOUtils;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.InputStream;
import java.util.HashMap;

public class TweetCache
{
    private Gson mGson = new Gson();
    private HashMap<Long, Tweet> mCache = new HashMap<>();

    private ImageDiskCache mDiskCache;

    public static TweetCache sInstance;
    /**
     * Synchronized lazy creation builds one instance; later contexts are ignored.
     */
    public static final synchronized TweetCache getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new TweetCache(context);
        }
        return sInstance;
    }

    TweetCache(Context context)
    {
       mDiskCache = ImageDiskCache.getInstance(context);
    }

    /**
     * Returns null when neither memory nor disk has the id. A disk hit is cached in memory so
     * later calls skip parsing.
     */
    public Tweet get(Long id)
    {
        synchronized (mCache)
        {
            Tweet result = mCache.get(id);
            if (result == null)
            {
                result = getTweetFromCache(id);
                if (result != null)
                {
                    mCache.put(id, result);
                }
            }
            return result;
        }
    }

    /**
     * The map entry uses id, but the file key comes from tweet.id. Returns the tweet it was given.
     */
    public Tweet set(Long id, Tweet tweet)
    {
        synchronized (mCache)
        {
            mCache.put(id, tweet);
            saveTweetToFile(tweet);
            return tweet;
        }
    }

    /**
     * Builds the cache key, for example id 42 gives "tweet_42", which ImageDiskCache then hashes
     * into a file name.
     */
    private String getURL(long id)
    {
        return "tweet_" + id;
    }
    private Tweet getTweetFromCache(Long id)
    {
        Tweet toReturn = null;
        String url = getURL(id);
        try
        {
            InputStream is = mDiskCache.getInputStream(url);
            if (is == null)
            {
                toReturn = null;
            }
            else
            {
                byte[] bytes = IOUtils.getAsByteArray(is);
                is.close();
                // Decodes with the platform default charset, the same one getBytes uses when
                // saving.
                String contents = new String(bytes);
                toReturn = mGson.fromJson(contents, Tweet.class);
            }
        }
        catch (Exception e)
        {
            toReturn = null;
        }
        return toReturn;
    }

    /**
     * Serializes the tweet to JSON with the same Gson instance used for reading, and drops write
     * failures silently.
     */
    private void saveTweetToFile(Tweet tweet)
    {
        String contents = mGson.toJson(tweet);
        try
        {
            mDiskCache.saveData(getURL(tweet.id), contents.getBytes());
        }
        catch (Exception e)
        {
        }
    }

}
