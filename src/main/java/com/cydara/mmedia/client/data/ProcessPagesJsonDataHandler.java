/*
 * Turns a JSON page response into a Bundle holding page content. Each element of the "data" array
 * is parsed by ContentHelper.parsePostObject against the app's base web URL, and its "content"
 * value is stored under "content". Nothing is written to a content provider here.
 */
package com.cydara.mmedia.client.data;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.cydara.mmedia.content.ContentHelper;
import com.cydara.mmedia.core.async.ProcessTaskDataHandler;

import ie.her.app.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessPagesJsonDataHandler implements ProcessTaskDataHandler<JSONObject> {

    public static String getPageContent(Parcelable parcelable) {
        return ((Bundle) parcelable).getString("content");
    }

    @Override
    public Bundle processReceivedData(Context context, JSONObject data, AtomicBoolean operationCanceled) throws Exception {
        Bundle bundle = new Bundle();
        // The base URL comes from a string resource and is passed to the parser for each element.
        String baseURL = context.getString(R.string.base_web_url);
        try {
            JSONArray jsonArray = data.getJSONArray("data");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ContentValues currentPostValues = new ContentValues();
                ContentHelper.parsePostObject(obj, currentPostValues, baseURL);
                String content = currentPostValues.getAsString("content");
                // Each pass overwrites the same key, so only the last element's content is kept.
                // An empty array leaves the key unset, and getPageContent then returns null.
                bundle.putString("content", content);

            }
        } catch (Exception exc) {
            throw exc;
        }
        return bundle;
    }
}
