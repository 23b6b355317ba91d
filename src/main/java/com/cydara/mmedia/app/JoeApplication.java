/*
 * Application object that builds the shared API client and image loader, starts the Facebook,
 * analytics, Crashlytics and Twitter SDKs, and holds the rich-text style used app-wide. Static
 * lookups cast any Context's application context back to this class, so callers reach the one
 * client, loader and style through it. It also acts as the rich-text library's image downloader,
 * loading span images through Glide.
 */
package com.cydara.mmedia.app;

import android.content.Context;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.cydara.mmedia.client.ApiClient;
import com.cydara.mmedia.core.image.ImageLoader;
import com.cydara.mmedia.utils.tracker.TrackerHelper;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;
import io.square1.richtextlib.spans.RemoteBitmapSpan;
import io.square1.richtextlib.spans.Style;
import io.square1.richtextlib.spans.UrlBitmapDownloader;
import io.square1.richtextlib.v2.RichTextV2;

public class JoeApplication extends MultiDexApplication implements UrlBitmapDownloader {
    private ApiClient mApiClient;
    private ImageLoader mImageLoader;
    private Tracker mTracker;

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    private Style mStyle;

    public static final boolean DFP_ENABLED = true;

    /**
     * Throws ClassCastException if the application context is not this class; getApp does the same
     * cast.
     */
    public static JoeApplication getInstance(Context from) {
        return (JoeApplication) from.getApplicationContext();
    }

    @Override
    public void onCreate() {
        // Built before super.onCreate and the SDK setup, so the getters return them once the
        // application has been created.
        mApiClient = new ApiClient(this);
        mImageLoader = new ImageLoader(this);

        FacebookSdk.sdkInitialize(getApplicationContext());
        TrackerHelper.initGoogleAnalyticsTracker(getApplicationContext());
        super.onCreate();
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);

        Fabric.with(this, new Crashlytics(), new Twitter(authConfig));

        // Assigned last; getStyle returns null if read before this line has run.
        mStyle = new JoeStyle(this);
    }

    public ApiClient getApiClient() {
        return mApiClient;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public void downloadImage(RemoteBitmapSpan urlBitmapSpan, Uri uri) {
        // Called by the rich-text library for a remote image span; Glide loads the URI into a
        // GlideTarget that is given this span.
        Glide.with(this).load(uri).into(new GlideTarget(this, urlBitmapSpan));
    }

    public static JoeApplication getApp(Context context) {
        return (JoeApplication) context.getApplicationContext();
    }

    public static Style getStyle(Context ctx) {
        return ((JoeApplication) ctx.getApplicationContext()).mStyle;
    }

    private class JoeStyle extends RichTextV2.DefaultStyle {
        private int mContentColor;
        private boolean mShowImagesInline;

        public JoeStyle(Context ctx) {
            super(ctx);
            // extractImages returns the inverse of this flag: with show_images_inline true it
            // returns false and images stay in the text, with false it returns true.
            mShowImagesInline = ctx.getResources().getBoolean(R.bool.show_images_inline);
            mContentColor = ctx.getResources().getColor(R.color.content_background_color);
        }

        @Override
        public int backgroundColor() {
            return mContentColor;
        }

        @Override
        public boolean extractImages() {
            return !mShowImagesInline;
        }
    }
}
