/*
 * Base type for list cell holders; setData does nothing here, so subclasses that bind cursor rows
 * override it.
 */
package com.cydara.mmedia.widgets.holders;

import android.content.Context;

import com.cydara.mmedia.core.image.ImageLoader;
import com.cydara.mmedia.core.utils.CursorWrapper;

public abstract class PostViewHolder {
	
	public void setData(Context context, CursorWrapper cursor, ImageLoader imageLoader, int listscrollingitemstate) {
		
	}
}
