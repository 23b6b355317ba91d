/*
 * Pager adapter that builds a PhotoGalleryFragment for each image, passing its URL and description
 * as fragment arguments.
 */
package com.cydara.mmedia.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.cydara.mmedia.app.fragment.PhotoGalleryFragment;

import java.util.ArrayList;

public class PhotoGalleryAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<String> mImages;
    private final ArrayList<String> mNames;

    public PhotoGalleryAdapter(FragmentManager fm, ArrayList<String> images, ArrayList<String> names) {
        super(fm);
        mImages = images;
        mNames = names;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        args.putString(PhotoGalleryFragment.EXTRA_URL, mImages.get(i));
        String description = mNames.get(i);
        // An empty or null description is passed as an empty string.
        args.putString(PhotoGalleryFragment.EXTRA_DESC, TextUtils.isEmpty(description) ? "" : description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null image list gives an empty pager.
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to an empty title when names is null or has no entry at this position.
        return mNames != null && mNames.size() > position ? mNames.get(position) : "";
    }
}
