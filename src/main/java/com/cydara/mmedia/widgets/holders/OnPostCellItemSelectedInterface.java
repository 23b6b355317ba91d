package com.cydara.mmedia.widgets.holders;

import android.view.View;

import com.cydara.mmedia.content.model.Tag;

/**
 * Callbacks from post cells for a tapped category name, the author value stored on the view, a
 * Tag, or a share with title, URI and location string id.
 */
public interface OnPostCellItemSelectedInterface {
	public void onCategorySelected(View view, String categoryName);
	public void onAuthorSelected(View view, String author);
	public void onTagSelected(View view, Tag tag);
	public void onSocialSelected(View view, String title, String uri, int location);
}
