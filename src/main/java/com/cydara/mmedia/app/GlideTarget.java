/*
 * Receives an inline post image from Glide and passes it to the RemoteBitmapSpan it was created
 * for, so the span can draw the image in the text.
 */
package com.cydara.mmedia.app;

import android.content.Context;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.square1.richtextlib.spans.RemoteBitmapSpan;

/**
 * Glide target for an inline post image: hands the loaded image to its span.
 */
public class GlideTarget extends SimpleTarget<GlideDrawable> {
    private final Context mContext;
    private final RemoteBitmapSpan mSpan;

    public GlideTarget(Context context, RemoteBitmapSpan span) {
        // Holds only the application context, so a pending image load keeps no activity alive.
        mContext = context.getApplicationContext();
        mSpan = span;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        // Runs only when the load succeeds; a failed load leaves the span as it was.
        mSpan.updateBitmap(mContext, resource);
    }
}
