/*
 * Parses one post's HTML into a RichDocument on a background thread, using MaximumMarkupContext
 * and the application style. It then hands the result to the observer on the main thread. Set the
 * observer before parse(), since onPostExecute reads it then, and call parse() once only, because
 * an AsyncTask can execute only once.
 */
package com.cydara.mmedia.content;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.cydara.mmedia.app.JoeApplication;

import io.square1.richtextlib.v2.RichTextV2;
import io.square1.richtextlib.v2.content.RichDocument;

public class ParseContentTask extends AsyncTask<Void, Void, RichDocument> {

    private int mPostId;
    private String mContent;
    private ParseContentObserver mParseContentObserver;
    private Context mApplicationContenxt;

    public void setParseContentObserver(ParseContentObserver observer){
        mParseContentObserver = observer;
    }

    public ParseContentTask(Context applicationContext, int postId, final String content){
        // Keeps only the application context, so the task holds no reference to an Activity while
        // it runs.
        mApplicationContenxt = applicationContext.getApplicationContext();
        mContent = content;
        mPostId = postId;
    }

    public void parse(){
        execute();
    }

    @Override
    protected RichDocument doInBackground(Void... input) {
        if (isCancelled()) return null;
        // Tags crash reports with the post id, so a crash during parsing can be traced to its
        // content.
        Crashlytics.setInt("parsing_post_id", mPostId);
        return RichTextV2.fromHtml(mApplicationContenxt, mContent, new MaximumMarkupContext(), JoeApplication.getStyle(mApplicationContenxt));
    }

    @Override
    protected void onPostExecute(RichDocument result) {
        if (isCancelled()) result = null;
        if (mParseContentObserver != null){
            mParseContentObserver.onContentAvailable(result);
        }
    }

    public interface ParseContentObserver {

        void onContentAvailable(RichDocument content);
    }
}
