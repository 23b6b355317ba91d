/*
 * Configures an AppCompat activity's action bar to show the logo, the home affordance and the
 * custom navigation bar layout.
 */
package com.cydara.mmedia.utils;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import ie.her.app.R;

public class ActivityUtils
{
    public static final void setupActionBar(AppCompatActivity activity)
    {
	   // getSupportActionBar returns null when the activity's theme provides no action bar, so the
	   // calls below need one to exist.
	   ActionBar bar = activity.getSupportActionBar();

	   bar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
	   bar.setHomeButtonEnabled(true);
	   bar.setCustomView(R.layout.view_navigation_bar);
    }
}
