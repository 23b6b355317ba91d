/*
 * Ad cell holder that sizes its ad to the screen width in density-independent pixels, 120 high.
 * For example, 1080 px at density 3 gives a 360×120 ad.
 */
package com.cydara.mmedia.widgets.holders;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class AppOnlyDfpViewHolder extends DFPViewHolder {
	private int mAdWidth;

	public AppOnlyDfpViewHolder(View main, DFPViewHolder.DFPViewHolderObserver observer) {
		super(main, observer);
		
		DisplayMetrics displayMetrics = main.getResources().getDisplayMetrics();
		mAdWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
		mAdView.setAdSizes(new AdSize(mAdWidth, 120));
	}
	
	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
	}
}
