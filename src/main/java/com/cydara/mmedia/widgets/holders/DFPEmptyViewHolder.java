/*
 * Ad cell holder that is also the listener of its own ad view. prepareAd binds a list item and
 * builds the ad request once. loadAd starts a load only while no load is marked as started, and it
 * needs prepareAd to have run first so the request exists. A successful load shows the cell and
 * notifies the observer, while a failure hides it and clears the flag so a later loadAd can retry.
 */
package com.cydara.mmedia.widgets.holders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.cydara.mmedia.app.adapter.PostListItem;

import ie.her.app.R;

public class DFPEmptyViewHolder extends AdListener {
	private View mProgressView, mProgressSpiner;
	private PublisherAdView mAdView;
	/**
	 * Set to true when loading starts, not when it finishes, so repeated loadAd calls send only
	 * one request.
	 */
	private boolean mLoaded;
	private DFPViewHolderObserver mObserver;
	private PublisherAdRequest mRequest;
	private PostListItem mCurrentItem;
	private View mMain;

	public DFPEmptyViewHolder(View main, DFPViewHolderObserver observer) {
		mMain = main;
		mMain.setTag(this);
		
		mObserver = observer;
		mProgressView = mMain.findViewById(R.id.progressContainer);
		mProgressSpiner = mMain.findViewById(R.id.progressBar);
 		mAdView = (PublisherAdView)mMain.findViewById(R.id.adView);
		mLoaded = false;
	}
	
	public DFPEmptyViewHolder(View main, DFPViewHolderObserver observer, boolean loaded) {
		mMain = main;
		mMain.setTag(this);
		
		mObserver = observer;
		mProgressView = mMain.findViewById(R.id.progressContainer);
		mProgressSpiner = mMain.findViewById(R.id.progressBar);
 		mAdView = (PublisherAdView)mMain.findViewById(R.id.adView);
		mLoaded = loaded;
	}
	
	public void prepareAd(PostListItem item, Bundle extras) {
		prepareAd(item, "", extras);
	}
	
	public void prepareAd(PostListItem item, String url, Bundle extras) {
		// Items are compared by reference. A new item resets the flag and shows the progress view,
		// while the same item hides it.
		if (mCurrentItem != item) {
			mCurrentItem = item;
			mLoaded = false;
			mProgressView.setVisibility(View.VISIBLE);
		} else {
			mProgressView.setVisibility(View.INVISIBLE);
		}
		
		// The request is built only on the first call. Later url and extras values are not used.
		if (mRequest == null) {
			PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
			request.addNetworkExtras(new AdMobExtras(extras));
			if (!TextUtils.isEmpty(url)) {
				request.setContentUrl(url);
			}
			mRequest = request.build();
		}
	}

	public void loadAd() {
		if (!mLoaded) {
			mLoaded = true;
			
			mAdView.setAdListener(this);
			mAdView.loadAd(mRequest);
		}
	}
	
	@Override
	public void onAdLoaded() {
		// Undoes what an earlier failure of this recycled cell hid and paused.
		mMain.setVisibility(View.VISIBLE);
		mAdView.setVisibility(View.VISIBLE);
		mAdView.resume();
		mProgressView.setVisibility(View.GONE);
		mObserver.onAdChanged(this);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		// Clearing the flag lets the next loadAd call send the request again.
		mLoaded = false;

		mAdView.pause();
		mAdView.setVisibility(View.GONE);
		
		mProgressView.setVisibility(View.GONE);
		mMain.setVisibility(View.GONE);
	}
	
	public interface DFPViewHolderObserver {
		public void onAdChanged(DFPEmptyViewHolder holder);
		public void onAdFailed(DFPEmptyViewHolder holder);
	}
}
