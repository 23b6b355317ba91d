/*
 * Full-screen pager over a list of images, with a page counter and close, previous and next
 * buttons. startActivity passes image URLs and titles as two parallel lists, which onCreate hands
 * to a PhotoGalleryAdapter. mCurrentPage follows the pager through onPageSelected and drives both
 * the counter text and the bounds checks of the previous and next buttons. The action bar is
 * configured and then hidden, so the close button is the visible exit.
 */
package com.cydara.mmedia.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cydara.mmedia.app.adapter.PhotoGalleryAdapter;
import com.cydara.mmedia.utils.ActivityUtils;

import java.util.ArrayList;

public class PhotoGalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final String EXTRA_IMAGES = "extra_images";
    public static final String EXTRA_TITLES = "extra_titles";
    private PhotoGalleryAdapter mGalleryAdapter;
    private ViewPager mViewPager;
    private TextView mTvTitle;
    private ImageButton mBtPrevious;
    private ImageButton mBtNext;
    private ImageButton mBtClose;
    /**
     * Zero-based pager index; the buttons only request a move, and this value changes when
     * onPageSelected reports the new page.
     */
    private int mCurrentPage;
    private ArrayList<String> mImages;
    private ArrayList<String> mNames;

    /**
     * names must hold an entry for every index of photos, because the adapter reads names.get(i)
     * for each photo it shows.
     */
    public static void startActivity(Context ctx, ArrayList<String> photos, ArrayList<String> names) {
        Intent intent = new Intent();
        intent.setClass(ctx, PhotoGalleryActivity.class);
        intent.putExtra(EXTRA_IMAGES, photos);
        intent.putExtra(EXTRA_TITLES, names);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        // A missing image list counts as zero pages in the adapter.
        mImages = getIntent().getExtras().getStringArrayList(EXTRA_IMAGES);
        mNames = getIntent().getExtras().getStringArrayList(EXTRA_TITLES);
        mGalleryAdapter = new PhotoGalleryAdapter(getSupportFragmentManager(), mImages, mNames);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mGalleryAdapter);
        mViewPager.setOnPageChangeListener(this);
        mBtClose = (ImageButton)findViewById(R.id.ib_photo_gallery_close);
        mBtPrevious = (ImageButton)findViewById(R.id.ib_photo_gallery_previous);
        mBtNext = (ImageButton)findViewById(R.id.ib_photo_gallery_next);
        mBtClose.setOnClickListener(this);
        mBtNext.setOnClickListener(this);
        mBtPrevious.setOnClickListener(this);
        mTvTitle = (TextView)findViewById(R.id.tv_photo_gallery_title);
        mCurrentPage = 0;
        // The pager does not report the first page through onPageSelected, so the counter is
        // filled in here for page 0.
        updateTitle();

        // action bar setup
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setLogo(R.drawable.action_bar_back_button);
        ActivityUtils.setupActionBar(this);
        // Hidden after setup; the home handler in onOptionsItemSelected still applies if the bar
        // is shown again.
        ab.hide();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;

        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void updateTitle() {
        String format = getString(R.string.gallery_title);
        // The format takes a one-based page number and the total: on the first of five images the
        // arguments are 1 and 5.
        mTvTitle.setText(String.format(format, mCurrentPage + 1, mGalleryAdapter.getCount()));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {}

    @Override
    public void onPageSelected(int i) {
        mCurrentPage = i;
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ib_photo_gallery_close:
                finish();
                break;

            case R.id.ib_photo_gallery_previous:
                // Keeps the requested index from going below 0.
                if(mCurrentPage > 0){
                    mViewPager.setCurrentItem(mCurrentPage - 1);
                }
                break;

            case R.id.ib_photo_gallery_next:
                // ViewPager clamps the requested item to its last index, so on the last page this
                // leaves the pager where it is.
                if(mCurrentPage < mGalleryAdapter.getCount()) {
                    mViewPager.setCurrentItem(mCurrentPage + 1);
                }
                break;
        }
    }
}
