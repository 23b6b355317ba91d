/*
 * Scans the rows of a JSON "data" array for those named mfp_featured_posts, matched
 * case-insensitively. The value of such a row is itself a JSON array of post ids, and those ids
 * are flattened into a comma-separated string stored in a Bundle under "ids". The static getter
 * reads that string back and gives an empty string when the key is absent.
 */
package com.cydara.mmedia.client.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydara.mmedia.core.async.ProcessTaskDataHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessOptionsJsonDataHandler implements ProcessTaskDataHandler<JSONObject> {

    public static String getPostIds(Parcelable parcelable) {
        return ((Bundle) parcelable).getString("ids", "");
    }

    @Override
    public Bundle processReceivedData(Context context, JSONObject data, AtomicBoolean operationCanceled) throws Exception {
        Bundle bundle = new Bundle();
        try {
            JSONArray jsonArray = data.getJSONArray("data");
            StringBuilder ids = new StringBuilder();
            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                String name = row.optString("name");
                if("mfp_featured_posts".equalsIgnoreCase(name)) {
                    String value = row.optString("value");
                    // An empty value is skipped, and a value that does not parse as a JSON array
                    // is ignored by the inner catch without failing the whole response.
                    if(!TextUtils.isEmpty(value)) {
                        try {
                            JSONArray postIds = new JSONArray(value);
                            for(int k=0; k < postIds.length(); k++) {
                                // A comma goes before every id except the first, so the value
                                // [12,7] gives "12,7".
                                if(k > 0) {
                                    ids.append(",");
                                }
                                // optInt yields 0 for an entry that cannot be read as a number.
                                ids.append(postIds.optInt(k));
                            }
                        } catch (Exception ignore) { }
                    }
                }
            }

            bundle.putString("ids", ids.toString());

        } catch (Exception exc) {
            throw exc;
        }
        return bundle;
    }
}
