package com.cydara.mmedia.core.async;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A unit of work queued on a TaskQueue. Observers receive a task Bundle; the static readers below
 * take back what was queued and what the task produced.
 */
public abstract class Task
{
    static final String KEY_ID = "task_id";
    static final String KEY_TYPE = "task_type";
    static final String KEY_DATA = "task_data";
    static final String KEY_PARAMS = "task_params";

    /**
     * Equal for identical requests, so they can be merged and cached.
     */
    public abstract String getCacheId();

    /**
     * Runs off the main thread; the result becomes the task data.
     */
    protected abstract Parcelable execute(Context context, AtomicBoolean cancel) throws Exception;

    /**
     * The request parameters, readable later through taskParam.
     */
    protected Bundle getParams()
    {
        return new Bundle();
    }

    public static int taskId(Bundle task)
    {
        return task.getInt(KEY_ID, -1);
    }

    public static int taskType(Bundle task)
    {
        return task.getInt(KEY_TYPE, -1);
    }

    public static Parcelable taskData(Bundle task)
    {
        return task.getParcelable(KEY_DATA);
    }

    /**
     * Returns -1 when the parameter is missing or not a number.
     */
    public static int taskParam(Bundle task, String name)
    {
        Bundle params = task.getBundle(KEY_PARAMS);
        String value = params == null ? null : params.getString(name);
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
}
