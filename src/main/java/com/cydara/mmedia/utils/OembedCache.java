/*
 * A process-wide singleton that keeps downloaded oEmbeds in memory, keyed by URL. getOembed
 * answers from the map. On a URL's first miss it asks the ApiClient once, with this cache as the
 * task observer. A finished task's data becomes an Oembed, is stored, and is announced to every
 * observer, which can then call getOembed again to get a hit.
 */
package com.cydara.mmedia.utils;

import android.content.Context;
import android.os.Bundle;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.client.ApiClient;
import com.cydara.mmedia.client.data.ProcessOembedJsonDataHandler;
import com.cydara.mmedia.core.async.Task;
import com.cydara.mmedia.core.async.TaskQueue;

import io.square1.oembed.Oembed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Fetches each oEmbed once through the ApiClient, keeps it, and tells the observers when one
 * arrives. A URL that failed or is unsupported is not asked for again.
 */
public class OembedCache implements TaskQueue.TaskObserver {

    public interface OembedCacheObserver {
        void OnOembedDownloaded(Oembed oembed);
    }

    private static OembedCache sInstance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances. Only the first
     * caller's context is used.
     */
    public static synchronized OembedCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OembedCache(JoeApplication.getInstance(context).getApiClient());
        }
        return sInstance;
    }

    private final ApiClient mApi;
    private final HashMap<String, Oembed> mOembeds = new HashMap<String, Oembed>();
    private final HashSet<String> mRequested = new HashSet<String>();
    private final ArrayList<OembedCacheObserver> mObservers = new ArrayList<OembedCacheObserver>();

    OembedCache(ApiClient api) {
        mApi = api;
    }

    public void addObserver(OembedCacheObserver observer) {
        // Duplicates are ignored, so an observer hears each download only once.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(OembedCacheObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Returns the kept oEmbed, or null after asking for it the first time.
     */
    public Oembed getOembed(String url) {
        Oembed oembed = mOembeds.get(url);
        // mRequested.add returns false once the URL has been asked for. A second miss, whether the
        // request is still running or already failed, sends nothing.
        if (oembed == null && mRequested.add(url)) {
            mApi.requestOembed(url, this);
        }
        return oembed;
    }

    @Override
    public void onTaskFinish(Bundle task) {
        Oembed oembed = ProcessOembedJsonDataHandler.getOembed(Task.taskData(task));
        // Stored under the URL the Oembed reports, which getOembed later looks up by exact string.
        mOembeds.put(oembed.getUrl(), oembed);
        // Iterates over a copy so an observer can add or remove itself during the callback without
        // a ConcurrentModificationException.
        for (OembedCacheObserver observer : new ArrayList<OembedCacheObserver>(mObservers)) {
            observer.OnOembedDownloaded(oembed);
        }
    }

    @Override
    public void onTaskStart(Bundle task) {
    }

    @Override
    public void onTaskCancel(Bundle task) {
    }

    @Override
    public void onTaskFailed(Bundle task) {
    }
}
