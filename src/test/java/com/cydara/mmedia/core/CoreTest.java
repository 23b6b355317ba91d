/*
 * Robolectric tests for the core layer. They check how HttpTask.Builder forms request URLs and how
 * TaskQueue and ApiClient run tasks against a local ApiServer and report to observers. They also
 * check CursorWrapper, ContentProviderUtils.insertOrUpdate and StringUtils.MD5. A new ApiServer
 * serving stubs/data starts before each test and stops after it. The shared observer records
 * finished and failed task bundles in two lists, which tests poll through AppRunner.idleUntil
 * because the queue answers asynchronously.
 */
package com.cydara.mmedia.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcelable;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.client.ApiClient;
import com.cydara.mmedia.content.JoeProvider;
import com.cydara.mmedia.core.async.ProcessTaskDataHandler;
import com.cydara.mmedia.core.async.Task;
import com.cydara.mmedia.core.async.TaskQueue;
import com.cydara.mmedia.core.http.HttpTask;
import com.cydara.mmedia.core.utils.ContentProviderUtils;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.core.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private ApiServer server;
    /**
     * JUnit makes a new instance for each test, so these lists start empty every time; tests wait
     * on their sizes rather than on the queue.
     */
    private final List<Bundle> finished = new ArrayList<>();
    private final List<Bundle> failed = new ArrayList<>();
    /**
     * Start and cancel callbacks are ignored; only outcomes are counted.
     */
    private final TaskQueue.TaskObserver observer = new TaskQueue.TaskObserver() {
        public void onTaskStart(Bundle task) { }
        public void onTaskCancel(Bundle task) { }
        public void onTaskFinish(Bundle task) { finished.add(task); }
        public void onTaskFailed(Bundle task) { failed.add(task); }
    };

    /** Hands back the number of posts the server sent. */
    private static final ProcessTaskDataHandler<JSONObject> COUNT = new ProcessTaskDataHandler<JSONObject>() {
        // Ignores the cancel flag and returns the number of entries in the response's data array,
        // so a page asked with limit 5 yields count 5 as asserted below.
        public Parcelable processReceivedData(android.content.Context c, JSONObject d, AtomicBoolean cancel) throws Exception {
            Bundle result = new Bundle();
            result.putInt("count", d.getJSONArray("data").length());
            return result;
        }
    };

    @Before
    public void start() throws Exception {
        server = new ApiServer(new File("stubs/data")).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static HttpTask.Builder posts() {
        return new HttpTask.Builder().setScheme("http").setAuthority("localhost:" + ApiServer.PORT)
                .appendPath("api").appendPath("posts");
    }

    @Test
    public void builderMakesTheUrlInCallOrderLeavingOutNullValues() {
        // Traced: page 2 gives page=2, the null tag is left out, 1L gives sticky=1, and the
        // brackets are percent-encoded, all in call order.
        HttpTask task = posts().addParam("page", 2).addParam("tag", (String) null).addParam("sticky", 1L)
                .addParam("meta[post_visibility]", "only_app").buildAsJSON();
        assertEquals("http://localhost:18080/api/posts?page=2&sticky=1&meta%5Bpost_visibility%5D=only_app", task.getCacheId());
        // A builder started from a full URL keeps its path, and the value's colon and slashes are
        // encoded as %3A and %2F.
        assertEquals("http://localhost:18080/oembed?url=https%3A%2F%2Fyoutu.be%2Fx",
                new HttpTask.Builder("http://localhost:18080/oembed").addParam("url", "https://youtu.be/x").buildAsJSON().getCacheId());
    }

    @Test
    public void queuedTasksReportTheirIdTypeParamsAndData() throws Exception {
        TaskQueue queue = new TaskQueue(RuntimeEnvironment.getApplication());
        // The second argument is the task type that Task.taskType later returns; ids must be
        // positive and distinct.
        int first = queue.addTask(posts().addParam("page", 2).addParam("limit", 5).setProcessTaskDataHandler(COUNT).buildAsJSON(), 3, observer);
        int second = queue.addTask(posts().addParam("page", 1).setProcessTaskDataHandler(COUNT).buildAsJSON(), 7, observer);
        assertTrue(first > 0);
        assertNotEquals(first, second);
        AppRunner.idleUntil(() -> finished.size() == 2, 5000);
        // The two tasks may finish in either order, so the bundle is picked by id.
        Bundle task = Task.taskId(finished.get(0)) == first ? finished.get(0) : finished.get(1);
        assertEquals(3, Task.taskType(task));
        assertEquals(2, Task.taskParam(task, "page"));
        assertEquals(5, ((Bundle) Task.taskData(task)).getInt("count"));
    }

    @Test
    public void failedRequestsReachOnTaskFailedAndClearedObserversHearNothing() throws Exception {
        TaskQueue queue = new TaskQueue(RuntimeEnvironment.getApplication());
        // A path the test expects the server to reject, so the task ends in onTaskFailed and never
        // in onTaskFinish.
        HttpTask missing = new HttpTask.Builder("http://localhost:18080/nothing").setProcessTaskDataHandler(COUNT).buildAsJSON();
        int id = queue.addTask(missing, 4, observer);
        AppRunner.idleUntil(() -> failed.size() == 1, 5000);
        assertEquals(id, Task.taskId(failed.get(0)));
        assertEquals(0, finished.size());

        queue.addTask(posts().setProcessTaskDataHandler(COUNT).buildAsJSON(), 3, observer);
        // Both clears must return true, and once all work has settled no finish may have been
        // recorded, so a cleared observer gets no callbacks even for work it queued.
        assertTrue(queue.clearObserver(observer));
        ApiClient api = JoeApplication.getInstance(RuntimeEnvironment.getApplication()).getApiClient();
        api.requestLatestPosts(9, observer);
        assertTrue(api.clearObserver(observer));
        // settle(null) returns true once all pending work has ended, so the count below is final.
        assertTrue(AppRunner.settle(null));
        assertEquals(0, finished.size());
    }

    @Test
    public void observersMayAskAgainFromTheirCallbacksAndNeedNotBeGiven() throws Exception {
        final ApiClient api = JoeApplication.getInstance(RuntimeEnvironment.getApplication()).getApiClient();
        final String missing = "http://localhost:18080/nothing";
        // Each callback reissues one request from inside itself, guarded by size 1: the first
        // finish asks for posts again and the first failure queues another missing URL, so exactly
        // two of each are expected.
        TaskQueue.TaskObserver again = new TaskQueue.TaskObserver() {
            public void onTaskStart(Bundle task) { }
            public void onTaskCancel(Bundle task) { }
            public void onTaskFinish(Bundle task) {
                if (finished.add(task) && finished.size() == 1) api.requestLatestPosts(8, this);
            }
            public void onTaskFailed(Bundle task) {
                if (failed.add(task) && failed.size() == 1) api.addTask(new HttpTask.Builder(missing).buildAsJSON(), 4, this);
            }
        };
        // A request with no observer must still run without error and adds nothing to the lists.
        api.requestLatestPosts(8, null);
        api.requestLatestPosts(8, again);
        api.addTask(new HttpTask.Builder(missing).buildAsJSON(), 4, again);
        assertTrue(AppRunner.idleUntil(() -> finished.size() == 2 && failed.size() == 2, 10000));
        assertTrue(AppRunner.settle(null));
    }

    @Test
    public void cursorWrapperReadsANullCursorAsEmptyAndMovesOnlyWhenAsked() {
        // A null cursor reads as closed and empty, so any move fails.
        CursorWrapper none = new CursorWrapper(null, true);
        assertEquals(0, none.getCount());
        assertTrue(none.isClosed());
        assertFalse(none.moveToPosition(0));

        MatrixCursor cursor = new MatrixCursor(new String[] { "name" });
        cursor.addRow(new Object[] { "first" });
        // With false the wrapper leaves the cursor before its first row; with true it moves to the
        // first row so columns can be read by name.
        assertEquals(-1, new CursorWrapper(cursor, false).getCurrentPosition());
        CursorWrapper moved = new CursorWrapper(cursor, true);
        assertEquals("first", moved.getString("name"));
        // Swapping in the cursor already held returns false; a different one, even null, returns
        // true.
        assertFalse(moved.swapCursor(cursor));
        assertTrue(moved.swapCursor(null));
    }

    @Test
    public void insertOrUpdateUpdatesTheRowWithTheSameKey() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_id", 5);
        values.put("name", "News");
        // The second call carries the same _id, so it updates that row instead of adding one.
        ContentProviderUtils.insertOrUpdate(resolver, JoeProvider.CATEGORY_URI, values, "_id");
        values.put("name", "World News");
        ContentProviderUtils.insertOrUpdate(resolver, JoeProvider.CATEGORY_URI, values, "_id");
        // A count of one across the whole table relies on each test starting with an empty
        // provider.
        Cursor cursor = resolver.query(JoeProvider.CATEGORY_URI, new String[] { "name" }, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("World News", cursor.getString(0));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The MD5 digest of "hello" as 32 lowercase hex digits.
        assertEquals("5d41402abc4b2a76b9719d911017c592", StringUtils.MD5("hello"));
    }
}
