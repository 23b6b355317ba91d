/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.ui.web;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.square1.richtextlib.v2.content.WebDocumentElement;

/** Holds the WebView of a web embed row (the view tagged "web"). */
public class WebContentHolder {
    private final WebView mWebView;

    public WebContentHolder(View webContentLayout) {
        mWebView = (WebView) webContentLayout.findViewWithTag("web");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebContent(WebDocumentElement item) {
        if (item.getType() == WebDocumentElement.ContentType.EHtml) {
            mWebView.loadDataWithBaseURL(null, item.getContent(), "text/html", "utf-8", null);
        } else {
            mWebView.loadUrl(item.getContent());
        }
    }

    public void clearContent() {
        mWebView.loadUrl("about:blank");
    }
}
