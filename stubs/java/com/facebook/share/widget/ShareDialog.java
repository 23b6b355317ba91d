/* Stand-in for the Facebook SDK (com.facebook), a sign-in and share service: plain stand-in written from the app's calls. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/** Opens the link's web share page and reports success to the registered callback. */
public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;
    private final Activity mActivity;
    private final Fragment mFragment;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public ShareDialog(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, callback);
    }

    public void show(ShareLinkContent content) {
        Uri page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", String.valueOf(content.getContentUrl())).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, page);
        if (mActivity != null) mActivity.startActivity(intent);
        else mFragment.startActivity(intent);
        // Success is reported as soon as the page opens; the SDK's dialog reports only when the
        // share flow returns its result.
        if (mCallback != null) mCallback.onSuccess(new Sharer.Result());
    }
}
