/*
 * Shows one page, fetched by slug, inside a WebView. startActivity puts the title and slug into
 * the intent. onCreate sets up the WebView and header, then asks the shared ApiClient for the
 * page, with this activity as the TaskObserver. The observer callbacks toggle the progress bar.
 * onTaskFinish turns the task's payload into HTML, loads it and records a view for the slug, while
 * Flurry sessions open in onStart and close in onStop.
 */
package com.cydara.mmedia.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.cydara.mmedia.client.ApiClient;
import com.cydara.mmedia.client.data.ProcessPagesJsonDataHandler;
import com.cydara.mmedia.core.async.Task;
import com.cydara.mmedia.core.async.TaskQueue;
import com.cydara.mmedia.utils.ActivityUtils;
import com.cydara.mmedia.utils.tracker.TrackerHelper;

public class PageSlugActivity extends AppCompatActivity implements TaskQueue.TaskObserver {
    private static final String EXTRA_SLUG = "EXTRA_SLUG";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final int LOADER_ID = 12345;
    private WebView mWvContent;
    private TextView mTvTitle;
    private ProgressBar mPbProgress;
    private int mPostId;
    private ApiClient mApi;

    /**
     * Title and slug travel as extras: the title is shown at once in onCreate, and the slug is
     * read both for the request and again for tracking in onTaskFinish.
     */
    public static void startActivity(Context ctx, String title, String slug) {
        Intent intent = new Intent();
        intent.setClass(ctx, PageSlugActivity.class);
        intent.putExtra(EXTRA_SLUG, slug);
        intent.putExtra(EXTRA_TITLE, title);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_slug);
        mWvContent = (WebView)findViewById(R.id.wv_slug_webview);
        // Overview mode with a wide viewport scales the page to the screen width, and JavaScript
        // is enabled so scripts in the loaded content run.
        mWvContent.getSettings().setLoadWithOverviewMode(true);
        mWvContent.getSettings().setUseWideViewPort(true);
        mWvContent.getSettings().setJavaScriptEnabled(true);

        mTvTitle = (TextView)findViewById(R.id.tv_slug_header);
        mTvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));

        mPbProgress = (ProgressBar)findViewById(R.id.pb_slug);
        // Stays hidden until onTaskStart reports that the request is running.
        mPbProgress.setVisibility(View.GONE);

        // action bar setup
        ActivityUtils.setupActionBar(this);
        ActionBar ab = getSupportActionBar();
        // The logo doubles as a back arrow, and taps on it arrive as android.R.id.home in
        // onOptionsItemSelected.
        ab.setDisplayShowCustomEnabled(true);
        ab.setLogo(R.drawable.action_bar_back_button);

        // request the page content
        JoeApplication app = (JoeApplication) getApplication();
        mApi = app.getApiClient();
        // The page does not come back from this call; it arrives later through onTaskFinish, or
        // the request ends in onTaskCancel or onTaskFailed.
        mApi.requestPageForSlug(getIntent().getStringExtra(EXTRA_SLUG), this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;

        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void showPageContent(String content) {
        // Wraps the body fragment in a minimal document: the viewport disables zooming, text is
        // justified on a grey background, and every img is stretched to full width with auto
        // height so it keeps its aspect ratio.
        String data = "<html>" +
               "<head>" +
                "<meta http-equiv='Content-Type' content='text/html' charset='utf-8' />" +
                "<meta name='viewport' content='width=device-width, user-scalable=no'/>" +
                "<style>body{margin:auto auto;padding:8px;text-align:justify;background-color:#ebebeb;} img{display:inline;height:auto;width:100%;}</style></head>" +
                "<body>";

        // Content is inserted as raw HTML without escaping, and a null content becomes the text
        // "null" through string concatenation.
        data += content + "</body></html>";

        // loadData would read the "#" in the style as the start of a URL fragment and cut the page there.
        mWvContent.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", "utf-8", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onTaskStart(Bundle task) {
        mPbProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskCancel(Bundle task) {
        mPbProgress.setVisibility(View.GONE);
    }

    @Override
    public void onTaskFinish(Bundle task) {
        mPbProgress.setVisibility(View.GONE);
        // Task.taskData pulls the Parcelable payload out of the task bundle, and
        // ProcessPagesJsonDataHandler extracts the page body from it.
        Parcelable data = Task.taskData(task);
        String pageContent = ProcessPagesJsonDataHandler.getPageContent(data);
        showPageContent(pageContent);
        // Tracking runs only after a successful load and is keyed by slug, not by title.
        TrackerHelper.trackPostView(getIntent().getStringExtra(EXTRA_SLUG));
    }

    @Override
    public void onTaskFailed(Bundle task) {
        mPbProgress.setVisibility(View.GONE);
    }
}
