/*
 * Gives each task an id and packs the id, the request type and the task's parameters into one
 * Bundle. The task then runs on a pool of four threads. Start, finish and failure are posted to
 * the main looper, where the observer map is read and written. Observers are looked up by id at
 * each callback, so clearing one before its task ends silences it. Nothing here calls
 * onTaskCancel.
 */
package com.cydara.mmedia.core.async;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on background threads and reports to each task's observer on the main thread.
 */
public class TaskQueue
{
    private static final String TAG = "TaskQueue";

    public interface TaskObserver
    {
        void onTaskStart(Bundle task);
        void onTaskCancel(Bundle task);
        void onTaskFinish(Bundle task);
        void onTaskFailed(Bundle task);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * At most four tasks run at once; any others wait in the executor's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    /**
     * Because incrementAndGet runs first, ids start at 1, and the -1 that Task's readers return
     * can never be a real id.
     */
    private final AtomicInteger mLastId = new AtomicInteger();
    /** Observers by task id, touched on the main thread only. */
    private final HashMap<Integer, TaskObserver> mObservers = new HashMap<Integer, TaskObserver>();

    public TaskQueue(Context context)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the new task's id, always above 0.
     */
    public int addTask(final Task task, int requestType, TaskObserver observer)
    {
        final int id = mLastId.incrementAndGet();
        final Bundle bundle = new Bundle();
        bundle.putInt(Task.KEY_ID, id);
        bundle.putInt(Task.KEY_TYPE, requestType);
        bundle.putBundle(Task.KEY_PARAMS, task.getParams());
        // Must be called on the main thread: mObservers is a plain HashMap, and the posted
        // callbacks touch it there.
        mObservers.put(id, observer);

        // Posted before the work is submitted, on the same handler as the later end message, so
        // onTaskStart always reaches the observer before finish or failure, and only after addTask
        // has returned the id.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                TaskObserver o = mObservers.get(id);
                if (o != null) o.onTaskStart(bundle);
            }
        });
        mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                boolean failed = false;
                try
                {
                    Parcelable data = task.execute(mContext, new AtomicBoolean());
                    bundle.putParcelable(Task.KEY_DATA, data);
                }
                catch (Exception e)
                {
                    // Any Exception becomes onTaskFailed, and the data key stays unset in the
                    // Bundle.
                    Log.w(TAG, "task " + id + " failed: " + e);
                    failed = true;
                }
                // The flag is copied into a final local so the inner Runnable can read it.
                final boolean hasFailed = failed;
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Removing the entry rather than just reading it means each task ends with
                        // at most one callback. If clearObserver ran in the meantime, the result
                        // is dropped.
                        TaskObserver o = mObservers.remove(id);
                        if (o == null) return;
                        if (hasFailed) o.onTaskFailed(bundle);
                        else o.onTaskFinish(bundle);
                    }
                });
            }
        });
        return id;
    }

    /**
     * Compares by identity and removes every task entry held by this observer, so one observer
     * watching several tasks is silenced for all of them. Returns true if any entry was removed.
     */
    public boolean clearObserver(TaskObserver observer)
    {
        boolean cleared = false;
        Iterator<Map.Entry<Integer, TaskObserver>> it = mObservers.entrySet().iterator();
        while (it.hasNext())
        {
            if (it.next().getValue() == observer)
            {
                it.remove();
                cleared = true;
            }
        }
        return cleared;
    }

    /**
     * Removes only when the task's current observer is this exact instance. Since get returns null
     * for an unknown id, clearObserver(null, 99) on a queue without task 99 returns true.
     */
    public boolean clearObserver(TaskObserver observer, int taskId)
    {
        if (mObservers.get(taskId) != observer) return false;
        mObservers.remove(taskId);
        return true;
    }
}
