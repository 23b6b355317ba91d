/*
 * Loads remote images into ImageViews through Glide. It can rewrite each URL with
 * MaximumMediaUtils.uriForImage, passing the target's pixel size, through the nested URL loader.
 * Each load builds a listener that forwards success and failure to an optional
 * ImageLoaderListener. It then chains no-animation, an optional bitmap transformation, the
 * listener and a placeholder before binding to the view. Every request uses the application
 * context captured at construction. A separate helper sets a drawable resource unless the view's
 * tag records the same URL.
 */
package com.cydara.mmedia.core.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydara.mmedia.client.MaximumMediaUtils;

public class ImageLoader
{
	public static interface UrlTransformer
	{
		public String transformUrl(Context context, ImageView imageView, String url);
	}
    public static interface ImageLoaderListener
    {
        public void onImageReady(String url);
        public void onException(Exception e, String url);
    }

    /**
     * Glide model loader that asks MaximumMediaUtils for a size-specific URL once Glide knows the
     * target's width and height, so the server can deliver an image already scaled to the view.
     */
    private static class GliderLoader extends BaseGlideUrlLoader<String>
    {
        private Context mApplicationContext;
        public GliderLoader(Context context)
        {
            super(context);
            // The application context is kept so the loader does not hold on to an activity.
            mApplicationContext = context.getApplicationContext();
        }
        protected String getUrl(String url, int width, int height)
        {
            return MaximumMediaUtils.uriForImage(mApplicationContext, url, width, height);
        }
    }

	private Context mApplicationContext;
	public ImageLoader(Context context)
	{
		mApplicationContext = context.getApplicationContext();
	}

    public void loadImage(String url, ImageView imageView, final ImageLoaderListener loader, Drawable placeholderOverride, UrlTransformer transformer)
	{
        RequestListener<String, GlideDrawable> listener =
                     new RequestListener<String, GlideDrawable>()
            {
                // Returning true tells Glide the failure is handled, so the target's own failure
                // handling is skipped; with no listener, false keeps Glide's default behaviour.
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
                {
                    boolean handled = false;
                    if (loader != null)
                    {

                        loader.onException(e, model);
                        handled = true;
                    }
                    return handled;
                }

                // Returning false lets Glide go on to set the drawable into the view after the
                // listener is told.
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                {
                    if (loader != null)
                    {
                        loader.onImageReady(model);
                    }
                    return false;
                }
            };

        // Binding to the application context ties requests to the application's lifecycle rather
        // than to an activity's, so they are not paused or cleared with a screen.
        RequestManager requestManager = Glide.with(mApplicationContext);

        DrawableRequestBuilder<String> drawableBuilder
                = requestManager.using(new GliderLoader(mApplicationContext))
                        .load(url).dontAnimate()
                        .listener(listener)
                        .placeholder(placeholderOverride);

        drawableBuilder.into(imageView);
    }

    private static class ImageData
	{
		public String mUrl;
		public String mTransformedUrl;
	}

    /**
     * Defaults to routing the URL through the size-aware loader.
     */
    public void loadImage(String url, ImageView imageView, final ImageLoaderListener loader, Drawable placeholderOverride, BitmapTransformation transformation)
    {
        loadImage(url, imageView, loader, placeholderOverride, transformation, true);
    }

    public void loadImage(String url, ImageView imageView, final ImageLoaderListener loader, Drawable placeholderOverride, BitmapTransformation transformation, boolean isMaximumMedia)
    {
        RequestListener<String, GlideDrawable> listener =
                new RequestListener<String, GlideDrawable>()
                {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
                    {
                        boolean handled = false;
                        if (loader != null)
                        {

                            loader.onException(e, model);
                            handled = true;
                        }
                        return handled;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        if (loader != null)
                        {
                            loader.onImageReady(model);
                        }
                        return false;
                    }
                };

        RequestManager requestManager = Glide.with(mApplicationContext);
        DrawableTypeRequest<String> request;
        // With isMaximumMedia the URL is rewritten per target size; otherwise Glide fetches the
        // URL exactly as given.
        if (isMaximumMedia)
        {
            request = requestManager.using(new GliderLoader(mApplicationContext)).load(url);
        }
        else
        {
            request = requestManager.load(url);
        }

        DrawableRequestBuilder<String> drawableBuilder
                 = request.dontAnimate()
                                 .transform(transformation)
                                 .listener(listener)
                                 .placeholder(placeholderOverride);

         drawableBuilder.into(imageView);
    }

    public void loadStaticResourceImage(ImageView imageView, String s, int id)
    {
        // The view's tag stored under its own id is expected to be an ImageData; any other object
        // there makes this cast throw.
        ImageData data = (ImageData) imageView.getTag(imageView.getId());
        // The resource is applied when no ImageData is tagged, its URL is empty, or it differs
        // from s. For example, a tag holding "a.png" with s "b.png" sets the resource, while s
        // "a.png" leaves the view untouched.
        if (data == null || TextUtils.isEmpty(data.mUrl) || !TextUtils.equals(data.mUrl, s))
        {
            imageView.setImageResource(id);
        }
    }
}
