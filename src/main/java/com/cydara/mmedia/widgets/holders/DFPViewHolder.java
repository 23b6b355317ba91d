/*
 * Drives one ad slot in a list row: prepareAd binds a PostListItem and builds the ad request,
 * loadAd starts loading unless that item is already loaded, and the AdListener callbacks show or
 * hide the row and report to the observer. The load state lives on the item under the STATUS key
 * rather than in the holder, so a holder rebound to another item sees that item's own state.
 * prepareAd must run before loadAd, because loadAd reads both the current item and the request.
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

public class DFPViewHolder extends AdListener {
	static final public String STATUS = "STATUS";
	
	static final public int STATUS_LOADING = 100;
	static final public int STATUS_LOADED = 101;
	static final public int STATUS_FAILED = 102;
	protected PublisherAdView mAdView;
	private PublisherAdRequest mRequest;
	private PostListItem mCurrentItem;
	private View mMain;
	private View mProgressView;
	private DFPViewHolderObserver mObserver;

	public DFPViewHolder(View main, DFPViewHolderObserver observer) {
		mMain = main;
		// Lets the adapter get this holder back from a recycled view with getTag.
		mMain.setTag(this);

		mObserver = observer;

		mProgressView = mMain.findViewById(R.id.progressContainer);
		mAdView = (PublisherAdView) mMain.findViewById(R.id.adView);
		mProgressView.setVisibility(View.GONE);
	}

	public void prepareAd(PostListItem item, Bundle targeting) {
		prepareAd(item, "", targeting);
	}

	/**
	 * True only after onAdLoaded has marked the bound item STATUS_LOADED; with no item bound it is
	 * false.
	 */
	public boolean isLoaded() {
		return mCurrentItem != null && mCurrentItem.getStatus(STATUS) == STATUS_LOADED;
	}

	boolean shouldShowLoading() {
		return mCurrentItem == null || mCurrentItem.getStatus(STATUS) == STATUS_LOADING;
	}
	
	/**
	 * The request is built only on the first call; later calls rebind the item but keep the first
	 * call's targeting and URL. An empty or null uri leaves the content URL unset.
	 */
	public void prepareAd(PostListItem item, String uri, Bundle targeting) {
		mCurrentItem = item;
		if(mRequest == null) {
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			builder.addNetworkExtras(new AdMobExtras(targeting));
			if(!TextUtils.isEmpty(uri)) builder.setContentUrl(uri);
			mRequest = builder.build();
		}
	}

	public void loadAd() {
		if (!isLoaded()) {
			mCurrentItem.setStatus(STATUS, STATUS_LOADING);
			mAdView.setAdListener(this);
			mAdView.loadAd(mRequest);
		}
	}

	public static interface DFPViewHolderObserver {
		void onAdChanged(DFPViewHolder holder);
		void onAdFailed(DFPViewHolder holder);
	}

	@Override
	public void onAdLoaded() {
		mMain.setVisibility(View.VISIBLE);
		mProgressView.setVisibility(View.GONE);
		// The observer runs before the status becomes STATUS_LOADED, so isLoaded still returns
		// false inside onAdChanged.
		mObserver.onAdChanged(this);
		mCurrentItem.setStatus(STATUS, STATUS_LOADED);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);

		mMain.setVisibility(View.GONE);
		mCurrentItem.setStatus(STATUS, STATUS_FAILED);
		mObserver.onAdFailed(this);
	}
}
