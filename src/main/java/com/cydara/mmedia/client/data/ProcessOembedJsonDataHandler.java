/*
 * Wraps a JSON oEmbed response, together with the URL it was requested for, in an Oembed object
 * and stores it in a Bundle under "embed". The static getter reads that object back from the
 * Parcelable a task hands over.
 */
package com.cydara.mmedia.client.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.cydara.mmedia.core.async.ProcessTaskDataHandler;

import io.square1.oembed.Oembed;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ProcessOembedJsonDataHandler implements ProcessTaskDataHandler<JSONObject> {

    private String mEmbedUrl;

    public ProcessOembedJsonDataHandler(String embedUrl) {
        mEmbedUrl = embedUrl;
    }

    /**
     * Expects the Bundle built by processReceivedData, because the cast fails for any other
     * Parcelable type.
     */
    public static Oembed getOembed(Parcelable parcelable) {
        return ((Bundle) parcelable).getParcelable("embed");
    }

    @Override
    public Bundle processReceivedData(Context context, JSONObject data, AtomicBoolean operationCanceled) throws Exception {
        Bundle bundle = new Bundle();
        try {
            // Any exception from building the Oembed reaches the caller, and then no Bundle is
            // returned.
            Oembed oembed = new Oembed(mEmbedUrl, data);
            bundle.putParcelable("embed", oembed);

        } catch (Exception exc) {
            throw exc;
        }
        return bundle;
    }
}
