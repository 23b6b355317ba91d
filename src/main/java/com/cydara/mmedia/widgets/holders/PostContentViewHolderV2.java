/*
 * Renders a post's rich-text body in a RichContentView. The constructor tags the root view with
 * this holder and finds the content view. setData makes that view visible, gives it the
 * application as its URL bitmap downloader, applies the app Style's background colour and sets the
 * item's RichTextDocumentElement as its text.
 */
package com.cydara.mmedia.widgets.holders;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.app.adapter.PostListItem;

import ie.her.app.R;

import io.square1.richtextlib.spans.Style;
import io.square1.richtextlib.ui.RichContentView;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;

public class PostContentViewHolderV2 {

    private View mMain;

    private RichContentView mContentViewText;

    public PostContentViewHolderV2(FragmentActivity activity, PostListItem item, View view, ListView listView, boolean forceHight) {
        view.setTag(this);

        mMain = view;
        mContentViewText = (RichContentView) view.findViewById(R.id.contentText);
    }

    public void setData(BaseAdapter baseAdapter, FragmentActivity activity, String domainUrl, PostListItem<RichTextDocumentElement> content) {
        mContentViewText.setVisibility(View.VISIBLE);
        // The downloader and the Style both come from the application reached through the root
        // view's context.
        mContentViewText.setUrlBitmapDownloader(JoeApplication.getApp(getView().getContext()));

        Style style = JoeApplication.getStyle(getView().getContext());
        mContentViewText.setBackgroundColor(style.backgroundColor());
        mContentViewText.setText(content.getData());
    }

    public View getView() {
        return mMain;
    }
}
