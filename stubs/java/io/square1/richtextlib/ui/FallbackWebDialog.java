/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.ui;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A dialog showing one URL in a WebView. */
public class FallbackWebDialog extends Dialog {
    public FallbackWebDialog(Context context, String url) {
        super(context);
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
