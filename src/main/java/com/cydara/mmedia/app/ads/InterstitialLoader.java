/*
 * Shows a full-screen interstitial ad after enough article clicks, at most once per minute across
 * app runs. The constructor starts loading one ad, and InternalAdListener moves the state to
 * loaded and hands the ad over. show() displays it only when it is loaded and the gap since the
 * last show, kept in default shared preferences, has passed. A shown ad is dropped and the loader
 * goes back to idle, and the next refused show() starts a new load.
 */
package com.cydara.mmedia.app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cydara.mmedia.app.R;

public class InterstitialLoader
{
	/**
	 * Minimum gap in milliseconds between two shown ads, measured against the time stored under
	 * KEY_LAST.
	 */
	private static final int GOOD_TIME   = 60*1000;
	/**
	 * The count stays at or above this until an ad is shown, so after the third click every
	 * further click retries show().
	 */
	private static final int ARTICLES_CLICK = 3;
	private static final String KEY_LAST = "KEY_LAST";
	
	private static int STATE_IDLE      = 0;
	private static int STATE_LOADING   = 1;
	private static int STATE_LOADED    = 2;
	private static int STATE_DESTROYED = 3;
	
	/**
	 * Cycle is idle, then loading in load(), then loaded in the listener, then idle after show or
	 * failure; destroyed blocks load().
	 */
	private int           mState = STATE_IDLE;
	private Activity      mActivity;
	private InterstitialAd  mInterstitialAd;
	private int           mClickCount;
	
    private static final long getLastShown(Context context)
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of 0 makes the first ever time check pass, since now minus 0 is far above
        // GOOD_TIME.
        return p.getLong(KEY_LAST, 0);
    }

    private static final void setLastShown(Context context, long lastTime)
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = p.edit();
        e.putLong(KEY_LAST, lastTime);
        e.commit();
    }
	
	public InterstitialLoader(Activity a)
	{
		mActivity = a;
		mState    = STATE_IDLE;
		mClickCount = 0;
		
		load();
	}
	
	private void load()
	{
		// A request starts only when nothing is loading or held, so repeated calls never start
		// parallel loads.
		if (mState == STATE_IDLE)
		{			
			InterstitialAd interstitialAd = new InterstitialAd(mActivity);
			
			interstitialAd.setAdUnitId(mActivity.getString(R.string.doubleclicktag_interstitial));
			
			interstitialAd.setAdListener(new InternalAdListener(interstitialAd));        
			
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			
			mState = STATE_LOADING;
			interstitialAd.loadAd(adRequestBuilder.build());
		}
	}
	
	public void onDestroy()
	{
		mActivity = null;
		mInterstitialAd = null;
		mState = STATE_DESTROYED;
	}
    
    public void onClick()
    {
    	mClickCount++;
    	
    	if (mClickCount >= ARTICLES_CLICK)
    		show();   		
    }
    
    public boolean show()
    {
    	boolean wasShown = false;
		long now = System.currentTimeMillis();
		
		long lastTime = getLastShown(mActivity);
		
		// Example: last shown at 100000 and now 150000 gives a gap of 50000, below 60000, so no ad
		// is shown.
		boolean isGoodTime = (now - lastTime) >= GOOD_TIME; 
		 
		if ((mState == STATE_LOADED) && (mInterstitialAd != null) && isGoodTime)
		{
			setLastShown(mActivity, now);
			
			mClickCount = 0;
			mInterstitialAd.show();
			mInterstitialAd = null;
			mState = STATE_IDLE;
			wasShown = true;
		}
		else
		{
			// A failed load returns to idle, so the next refused show() retries the load here.
			if ((mInterstitialAd == null) && (mState == STATE_IDLE))
			{
				// Reload.
				load();
			}
			
			wasShown = false;
		}
		
		return wasShown;
    }
    
    private class InternalAdListener extends AdListener
    {
    	private InterstitialAd mInternalAd;
    	
    	InternalAdListener(InterstitialAd ad)
    	{
    		mInternalAd = ad;
    	}
    	
		@Override
		public void onAdLoaded()
		{
			super.onAdLoaded();
			
			// The ad is published only once loaded, so show() never sees one that is still
			// loading.
			mInterstitialAd = mInternalAd;
			mState = STATE_LOADED;
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			super.onAdFailedToLoad(errorCode);
			
			mState = STATE_IDLE;
			mInternalAd = null;
		}
    }
}
