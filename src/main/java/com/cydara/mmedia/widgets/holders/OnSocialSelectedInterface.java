package com.cydara.mmedia.widgets.holders;

import android.view.View;

/**
 * Share callback whose type argument is one of the four SOCIAL_ constants, passed along with
 * title, URI and location id.
 */
public interface OnSocialSelectedInterface {
	public static final int SOCIAL_FACEBOOK = 1;
	public static final int SOCIAL_TWITTER = 2;
	public static final int SOCIAL_WHATSAPP = 3;
	public static final int SOCIAL_EMAIL = 4;

	public void onSocialSelected(View view, int type, String title, String uri, int location);
}
