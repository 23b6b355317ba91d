/*
 * Static helpers for the app's views and trackers. They parse and format dates, build localized
 * "time ago" text, and look up category colors and URIs from parallel resource arrays. They also
 * start view and share intents for several apps and shorten large numbers. The only shared state
 * is the category color cache, which is filled once on first use and then only read.
 */
package com.cydara.mmedia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import ie.her.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class Utils {
	public static final String FORMAT_STRING_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_STRING_YYYY_MM_DD = "yyyy-MM-dd";

	/**
	 * Returns null when the text does not match the pattern, and the callers check for that. A new
	 * SimpleDateFormat is built on every call, so no formatter instance is shared between threads.
	 */
	public static Date parseStringToDate(String dateString, String pattern) {
		DateFormat format = new SimpleDateFormat(pattern);
		Date convertedDate = null;

		try {
			convertedDate = format.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertedDate;
	}
	
	public static String parseDateToString(Date date, String pattern) {
		DateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	/**
	 * Picks the largest unit whose whole count is above zero, treating a month as 30 days and a
	 * year as 365. For example, 90 minutes gives 1 hour and the single form, and 364 days gives 12
	 * months. A difference under one second returns an empty string.
	 */
	public static String parseTimeAgo(Context context, Date time) {
		long diff_seconds, diff_minutes, diff_hours, diff_days, diff_months, diff_years;
		String one_ago, multiple_ago, timeStr = "";
		String unit_second, unit_minute, unit_hour, unit_day, unit_month, unit_year;

		long t = time.getTime();
		long now = System.currentTimeMillis();

		// The absolute value makes a time in the future read the same as the same distance in the
		// past.
		long diff_since = Math.abs(now - t);
		// Math.abs stays negative only for Long.MIN_VALUE, so this branch is reached only for that
		// one difference.
		if (diff_since < 0) {
			return "minutes ago";
		}

		// the formula works by determining the millisecond difference and
		// parsing
		// it with a bunch of time constants
		diff_seconds = (diff_since / 1000);
		diff_minutes = diff_since / (60 * 1000);
		diff_hours = diff_since / (60 * 60 * 1000);
		// 24*60*60*1000 is 86,400,000, which still fits in an int before the long division.
		diff_days = diff_since / (24 * 60 * 60 * 1000);
		diff_months = diff_days / 30;
		diff_years = diff_days / 365;

		// one_ago is formatted with the unit alone, and multiple_ago with the count and then the
		// unit.
		one_ago = context.getString(R.string.time_ago_single);
		multiple_ago = context.getString(R.string.time_ago_multiple);
		unit_second = context.getString(R.string.time_ago_unit_second);
		unit_minute = context.getString(R.string.time_ago_unit_minute);
		unit_hour = context.getString(R.string.time_ago_unit_hour);
		unit_day = context.getString(R.string.time_ago_unit_day);
		unit_month = context.getString(R.string.time_ago_unit_month);
		unit_year = context.getString(R.string.time_ago_unit_year);

		if (diff_years > 0) {
			timeStr = (diff_years == 1) ? String.format(one_ago, unit_year) : String.format(multiple_ago, diff_years, unit_year);
		} else if (diff_months > 0) {
			timeStr = (diff_months == 1) ? String.format(one_ago, unit_month) : String.format(multiple_ago, diff_months, unit_month);
		} else if (diff_days > 0) {
			timeStr = (diff_days == 1) ? String.format(one_ago, unit_day) : String.format(multiple_ago, diff_days, unit_day);
		} else if (diff_hours > 0) {
			timeStr = (diff_hours == 1) ? String.format(one_ago, unit_hour) : String.format(multiple_ago, diff_hours, unit_hour);
		} else if (diff_minutes > 0) {
			timeStr = (diff_minutes == 1) ? String.format(one_ago, unit_minute) : String.format(multiple_ago, diff_minutes, unit_minute);
		} else if (diff_seconds > 0) {
			timeStr = (diff_seconds == 1) ? String.format(one_ago, unit_second) : String.format(multiple_ago, diff_seconds, unit_second);
		}
		return timeStr;
	}
	
	/**
	 * Returns the navbar background color when the given color equals the navbar tint, and white
	 * for every other color.
	 */
	public static int textColorForBackgroundColor(Context ctx, int color) {
		Resources res = ctx.getResources();
		int navBarTint = res.getColor(R.color.navbar_tint_color);
		
		return navBarTint == color ? res.getColor(R.color.navbar_background_color) : Color.WHITE;
	}

	/**
	 * Maps each lower-cased menu label to its parsed color. It is filled once, under its own lock.
	 */
	static final Hashtable<String, Integer> sColorMap = new Hashtable<String, Integer>();
	public static int getCategoryColor(Context context, String catName) {
		Resources res = context.getResources();
		
		// The size check and the fill run under one lock, so only one thread builds the map. The
		// lookup after the block relies on Hashtable's own locking.
		synchronized(sColorMap) {
			if (sColorMap.size() == 0) {
				String[] colors = res.getStringArray(R.array.menu_color);
				String[] categories = res.getStringArray(R.array.menu_label);
				// menu_color and menu_label are paired by index, and menu_label needs at least as
				// many entries as menu_color.
				for(int index = 0; index < colors.length; index++) {
					Integer color = Color.parseColor(colors[index]);
					
					String category = categories[index].toLowerCase();
					sColorMap.put(category, color);
				}
			}
		}
		
		// Both sides are lower-cased, so matching ignores case. A name with no entry gets the main
		// tint color.
		Integer color = sColorMap.get(catName.toLowerCase());
		return color != null ? color.intValue() : res.getColor(R.color.main_tint_color);
	}

	/**
	 * Finds the label in menu_label, ignoring case, and returns the menu_info entry at the same
	 * index. It returns "" for a null name or a label that is not found.
	 */
	public static String getCategoryUri(Context context, String catName) {
		String uri = "";
		String[] arrLabel = context.getResources().getStringArray(R.array.menu_label);
		String[] arrUri = context.getResources().getStringArray(R.array.menu_info);
		
		if (catName == null) {
			return uri;
		}
		
		// Any exception, such as menu_info being shorter than menu_label, is swallowed and gives
		// "".
		try {
			for(int i = 0; i < arrLabel.length; i++) {
				if (catName.equalsIgnoreCase(arrLabel[i])) {
					return arrUri[i];
				}
			}
		} catch (Exception ex) {
		}
		return uri;
	}
	
	public static void launchFacebookIntentForId(Context context, String id) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("fb://profile/"+id);
		intent.setData(uri);

		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which an
		// implicit startActivity needs.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		boolean isAvailable = list.size() > 0;

		if (isAvailable) {
			context.startActivity(intent);
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/"+id)));
		}
	}
	
	public static void launchTwitterIntentForUri(Context context,String text, String url) {
		// text and url are appended as given, so any URL encoding must already be done by the
		// caller.
		String uriString = "https://twitter.com/intent/tweet?text="+text;
		if (url != null && url.length() > 0) {
			uriString = uriString+"&url="+url;
		}
		Uri uri = Uri.parse(uriString);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * Each extra is added only when its value is non-empty. HTML text is passed as the Spanned
	 * result of Html.fromHtml. The MIME type decides which apps the chooser offers.
	 */
	public static void launchEmailIntent(Context context, String title, String email, String subject, String text, boolean isHtml) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (email != null && email.length() > 0) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		}
		if (subject != null && subject.length() > 0) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null && text.length() > 0) {
			if (isHtml) {
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}
		}
		if (isHtml) {
			intent.setType("text/html");
		} else {
			intent.setType("message/rfc822");
		}
		context.startActivity(Intent.createChooser(intent, title));
	}
	
	public static void launchWhatsAppIntent(Context context, String title, String message) {
	    PackageManager pm = context.getPackageManager();
	    try
	    {
	        Intent waIntent = new Intent(Intent.ACTION_SEND);
	        // Throws NameNotFoundException when the package is not installed, which skips straight
	        // to the toast.
	        pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
	        // setPackage limits the chooser to that one app.
	        waIntent.setPackage("com.whatsapp");

	        waIntent.setType("text/plain");
	        
	        waIntent.putExtra(Intent.EXTRA_TEXT, message);
	        context.startActivity(Intent.createChooser(waIntent, title));
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        Toast.makeText(context, context.getText(R.string.social_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
	    } 
	}
	
	/**
	 * Sends text and url joined by a space. When no activity accepts the send intent, it opens url
	 * for viewing instead.
	 */
	public static void launchGenericShareIntentForUri(Context context, String text, String url, String title) {
		PackageManager packageManager = context.getPackageManager();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text +" "+url);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.setType("text/plain");
		
		List<ResolveInfo> list = packageManager.queryIntentActivities(
				shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

		boolean isAvailable = list.size() > 0;

		// Share if any activity can handle it, otherwise just open the URL
		if (isAvailable) {
			context.startActivity(shareIntent);
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	
	/**
	 * Divides by the largest divider first and uses the first quotient of at least 1. For example,
	 * 1,500,000 gives "1.5M", 2,500 gives "2.5K" and 999 gives "999". String.format uses the
	 * default locale, so the decimal mark can differ by device.
	 */
	public static String formatNumber(double number) {
        StringBuilder result = new StringBuilder();
        
        String[] qualifiers = { "M", "K" };
        int[] dividers = { 1000000, 1000 };
        
        int usedIndex = -1;
        
        for(int index = 0; index < qualifiers.length; index++) {
                double quotient = number / dividers[index];
                
                if (quotient >= 1) {
                        usedIndex = index;
                        result.append(String.format("%.1f%s", quotient, qualifiers[index]));
                        break;
                }
        }
        
        if (usedIndex < 0) {
                result.append(String.format("%d", (int) number));
        }
        
        return result.toString();
	}
	
	public static HashMap<String, String> parseMenuOption(String uri) {
		HashMap<String, String> parsed = new HashMap<String, String>();
		
		try {
			Uri uriToParse = Uri.parse(uri);
			List<String> paths = uriToParse.getPathSegments();
		} catch (Exception e) {
		}
		
		
		return parsed;
	}
}
