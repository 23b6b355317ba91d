package com.cydara.mmedia.utils.tracker;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cydara.mmedia.utils.Utils;

import ie.her.app.R;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Wrapper for GoogleAnalytics
 * This class is implemented as a singleton
 */
public class TrackerHelper {
	/** The instance of GoogleAnalytics Tracker */
	private Tracker mTracker;
	/**
	 * initGoogleAnalyticsTracker must run before any track call, because the static methods use
	 * mInstance directly.
	 */
	private static TrackerHelper mInstance;
	private Context mContext;
	
	public static void initGoogleAnalyticsTracker(Context context) {
		if (mInstance == null) {
			mInstance = new TrackerHelper();
		}
		// Keeps the application context so the static instance does not hold on to an Activity.
		mInstance.mContext = context.getApplicationContext();
	}
	
	/** Called when a post was seen */
	public static void trackPostView(String uri) {
		TrackerHelper.trackPage(uri);
	}
	
	/** Called when the share button is pressed */
	public static void trackSharePost(String uri, String shareChoice, String location) {
		// shareChoice must not be null. It is uppercased with a fixed locale so the action text
		// does not depend on the device language.
		TrackerHelper.trackEventForCategory(location, shareChoice.toUpperCase(Locale.UK), uri);
	}
	
	/** Log all authors into a single event */
	public static void trackAuthorEvent(String authorName) {
		String date = Utils.parseDateToString(new Date(), Utils.FORMAT_STRING_YYYY_MM_DD);

		// The category is fixed, the author is the action and today's date is the label, so hits
		// group per author per day.
		TrackerHelper.trackEventForCategory("Author:Date", authorName, date);
	}

	/** Lazily creates the single tracker shared by the whole application */
	private synchronized Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);

			String id = mContext.getString(R.string.google_analytics_id);
			
			mTracker = analytics.newTracker(id);
		}
		
		return mTracker;
	}

	/** Track a page on google analytics */
	public static void trackPage(String page) {
		Tracker tracker = mInstance.getTracker();
		tracker.setScreenName(page);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/** Track a event on google analytics */
	public static void trackEventForCategory(String category, String action, String label) {
		Tracker tracker = mInstance.getTracker();

	    Map<String, String> event = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build();

	    tracker.send(event);
	}
	
	/** Constructor for the class */
	private TrackerHelper() {
	}

}
