/*
 * Shows one gallery image with an optional caption, read from the fragment arguments under
 * EXTRA_URL and EXTRA_DESC. The image comes from the application's shared ImageLoader with this
 * fragment as listener. onImageReady and onException both hide the progress bar, whether loading
 * succeeds or fails. GalleryWebViewClient shows and hides the same bar around page loads and keeps
 * followed links inside the WebView.
 */
package com.cydara.mmedia.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.app.R;
import com.cydara.mmedia.core.image.ImageLoader;

public class PhotoGalleryFragment extends Fragment implements ImageLoader.ImageLoaderListener
{
    public static final String EXTRA_DESC = "extra_desc";
    public static final String EXTRA_URL = "extra_url";

	/**
	 * Set in onCreateView; each callback null-checks it before changing its visibility.
	 */
	private ProgressBar mPbGallery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo_gallery_v2, container, false);
		mPbGallery = (ProgressBar) rootView.findViewById(R.id.pb_photo_gallery);

        TextView title = (TextView) rootView.findViewById(R.id.description);

        // Lets a long caption scroll inside its own view instead of being cut off.
        title.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The fragment must be created with an arguments Bundle, otherwise the getString call
        // below throws a NullPointerException.
        final Bundle b = getArguments();
        String txt = b.getString(EXTRA_DESC);

        // A null or empty caption only hides the view; setText below still runs with that value.
        if (TextUtils.isEmpty(txt)) {
            title.setVisibility(View.GONE);
        }

        title.setText(txt);

        String url = b.getString(EXTRA_URL);

        Context ctx = inflater.getContext();

        // The cast requires the application class to be JoeApplication.
        ImageLoader imageLoader = ((JoeApplication) ctx.getApplicationContext()).getImageLoader();

        ImageView view = (ImageView) rootView.findViewById(R.id.wv_photo_gallery);

        // The cast on the last null argument picks the loadImage overload that takes an
        // ImageLoader.UrlTransformer.
        imageLoader.loadImage(url, view, this, null, (ImageLoader.UrlTransformer) null);

        return rootView;
    }

    private class GalleryWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that the app handled the URL itself by loading it
            // in place.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mPbGallery != null) {
				mPbGallery.setVisibility(View.VISIBLE);
			}

            Log.d("Gallery", "loading " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
			if (mPbGallery != null) {
				mPbGallery.setVisibility(View.GONE);
			}
            super.onPageFinished(view, url);
        }

    }

	@Override
	public void onException(Exception ex, String url)
	{
		if(mPbGallery != null)
		{
			mPbGallery.setVisibility(View.GONE);
		}
	}

	@Override
	public void onImageReady(String url)
	{
		if(mPbGallery != null)
		{
			mPbGallery.setVisibility(View.GONE);
		}
	}
}
