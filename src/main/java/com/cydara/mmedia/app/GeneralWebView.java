/*
 * Shows one web address full screen. startActivity stores the URI as the intent's data, and
 * onCreate reads it back and loads it in a WebView with JavaScript on. The action bar's home
 * button closes the screen.
 */
package com.cydara.mmedia.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydara.mmedia.utils.ActivityUtils;

/**
 * Shows one URI, such as a post's video embed, in a WebView.
 */
public class GeneralWebView extends AppCompatActivity {

    /**
     * Callers open this screen only through this method, so the intent always carries the URI that
     * onCreate needs.
     */
    public static void startActivity(Context ctx, Uri uri) {
        Intent intent = new Intent(ctx, GeneralWebView.class);
        intent.setData(uri);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web_view);
        ActivityUtils.setupActionBar(this);
        getSupportActionBar().setLogo(R.drawable.action_bar_back_button);

        WebView webView = (WebView) findViewById(R.id.wv_general);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        // The intent data must not be null; startActivity always sets it.
        webView.loadUrl(getIntent().getData().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button has no parent to go up to, so it simply finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
