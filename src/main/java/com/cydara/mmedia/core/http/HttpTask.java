/*
 * Builds a GET request URI step by step, then runs it as a Task. The task opens an
 * HttpURLConnection and rejects statuses outside 200 to 299. It parses the body as a JSON object
 * or array and passes the parsed value to the handler, whose result becomes the task data. The URI
 * string serves as the cache id, and its query parameters become the task parameters that
 * Task.taskParam reads back.
 */
package com.cydara.mmedia.core.http;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.cydara.mmedia.core.async.ProcessTaskDataHandler;
import com.cydara.mmedia.core.async.Task;
import com.cydara.mmedia.core.http.data.DataReader;
import com.cydara.mmedia.core.utils.CleanupStack;
import com.cydara.mmedia.core.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An HTTP GET whose body is read by a DataReader and handed to a ProcessTaskDataHandler. A non-2xx
 * answer, an I/O error or a handler exception fails the task.
 */
public class HttpTask<T> extends Task
{
    private final Uri mUri;
    private final DataReader<T> mReader;
    private final ProcessTaskDataHandler<T> mHandler;

    /**
     * Package-private, so tasks are created through Builder, which picks the matching reader for
     * the document type.
     */
    HttpTask(Uri uri, DataReader<T> reader, ProcessTaskDataHandler<T> handler)
    {
        mUri = uri;
        mReader = reader;
        mHandler = handler;
    }

    @Override
    public String getCacheId()
    {
        // Identical URI strings, including query order, give one cache id. "?a=1&b=2" and
        // "?b=2&a=1" are different ids.
        return mUri.toString();
    }

    @Override
    protected Bundle getParams()
    {
        Bundle params = new Bundle();
        // For "?page=2&limit=10" the params hold page "2" and limit "10", so taskParam(task,
        // "page") returns 2. A repeated name keeps only its first value, because getQueryParameter
        // returns the first.
        for (String name : mUri.getQueryParameterNames())
        {
            params.putString(name, mUri.getQueryParameter(name));
        }
        return params;
    }

    @Override
    protected Parcelable execute(Context context, AtomicBoolean cancel) throws Exception
    {
        CleanupStack cleanup = new CleanupStack();
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
            int code = connection.getResponseCode();
            // A status such as 404 or 500 throws here, and TaskQueue reports the task as failed.
            if (code < 200 || code > 299)
            {
                throw new IOException("HTTP " + code + " for " + mUri);
            }
            // The stream goes onto the cleanup stack before it is read, so the finally block still
            // reaches it when readData or the handler throws.
            T document = mReader.readData(cleanup.add(connection.getInputStream()));
            // The handler gets the same cancel flag the task was given.
            return mHandler.processReceivedData(context, document, cancel);
        }
        finally
        {
            cleanup.close();
        }
    }

    private static final DataReader<JSONObject> JSON_OBJECT_READER = new DataReader<JSONObject>()
    {
        @Override
        public JSONObject readData(InputStream is) throws Exception
        {
            // The whole body is buffered and decoded as UTF-8 before parsing. A malformed body
            // throws JSONException, which fails the task.
            return new JSONObject(new String(IOUtils.getAsByteArray(is), "UTF-8"));
        }
    };

    private static final DataReader<JSONArray> JSON_ARRAY_READER = new DataReader<JSONArray>()
    {
        @Override
        public JSONArray readData(InputStream is) throws Exception
        {
            return new JSONArray(new String(IOUtils.getAsByteArray(is), "UTF-8"));
        }
    };

    public static class Builder
    {
        private final Uri.Builder mBuilder;
        /**
         * Stored as a raw type, so any handler fits either build method; this is why those methods
         * suppress unchecked warnings.
         */
        private ProcessTaskDataHandler mHandler;

        public Builder()
        {
            mBuilder = new Uri.Builder();
        }

        public Builder(String baseUrl)
        {
            // The base URL's path and query are kept; later appendPath and addParam calls add to
            // them.
            mBuilder = Uri.parse(baseUrl).buildUpon();
        }

        public Builder setScheme(String scheme)
        {
            mBuilder.scheme(scheme);
            return this;
        }

        public Builder setAuthority(String authority)
        {
            // The authority is taken as already encoded, so a value with a port such as
            // "host:8080" is used unchanged.
            mBuilder.encodedAuthority(authority);
            return this;
        }

        /**
         * Uri.Builder encodes the segment, so "a/b" stays one segment with its slash escaped.
         */
        public Builder appendPath(String path)
        {
            mBuilder.appendPath(path);
            return this;
        }

        /**
         * A null value leaves the parameter out.
         */
        public Builder addParam(String name, String value)
        {
            if (value != null)
            {
                mBuilder.appendQueryParameter(name, value);
            }
            return this;
        }

        /**
         * Numbers become their decimal text; 5 adds "name=5".
         */
        public Builder addParam(String name, int value)
        {
            return addParam(name, String.valueOf(value));
        }

        public Builder addParam(String name, long value)
        {
            return addParam(name, String.valueOf(value));
        }

        public Builder setProcessTaskDataHandler(ProcessTaskDataHandler handler)
        {
            mHandler = handler;
            return this;
        }

        @SuppressWarnings("unchecked")
        public HttpTask<JSONObject> buildAsJSON()
        {
            // Each call builds from the builder's current state, so parameters added afterwards
            // affect only later builds.
            return new HttpTask<JSONObject>(mBuilder.build(), JSON_OBJECT_READER, mHandler);
        }

        @SuppressWarnings("unchecked")
        public HttpTask<JSONArray> buildAsJSONArray()
        {
            return new HttpTask<JSONArray>(mBuilder.build(), JSON_ARRAY_READER, mHandler);
        }
    }
}
