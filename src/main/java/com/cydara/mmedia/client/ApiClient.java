/*
 * Builds HTTP requests for a content API's posts, pages, trending tags and oEmbed data, and
 * submits them to a TaskQueue. Each public request method fills an HttpTask.Builder through small
 * helpers that add page, limit, include and visibility query parameters, picks a JSON data handler
 * and passes the built task to addTask. addTask merges identical requests, matched by the task's
 * cache id, into one ObserverWrapper that relays queue callbacks to every observer. When a request
 * asks for it, addTask also keeps the finished result in an expiring map, which later identical
 * requests read. The client and its wrappers share mObserversCollection, and each wrapper removes
 * its own entry once its task ends.
 */
package com.cydara.mmedia.client;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cydara.mmedia.client.data.ProcessOembedJsonDataHandler;
import com.cydara.mmedia.client.data.ProcessPagesJsonDataHandler;
import com.cydara.mmedia.client.data.ProcessPostsJsonDataHandler;
import com.cydara.mmedia.client.data.ProcessTagsJsonDataHandler;
import com.cydara.mmedia.core.async.Task;
import com.cydara.mmedia.core.async.TaskQueue;
import com.cydara.mmedia.core.http.HttpTask;

import ie.her.app.R;

import io.square1.richtextlib.EmbedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.jodah.expiringmap.ExpiringMap;

public class ApiClient {

    /**
     * Default limit for paged requests; setPageCount also uses it as the upper bound for a
     * caller-supplied count.
     */
    public static final int REQUEST_PAGE_SIZE = 20;
    public static final int REQUEST_FIRST_PAGE = 1;
    /**
     * Request types are passed to TaskQueue.addTask, but the int that every request method returns
     * is whatever the queue or cache gives back, not necessarily this constant.
     */
    public static final int REQUEST_TYPE_GET_LATEST_POSTS = 3;
    public static final int REQUEST_TYPE_GET_COMPETITIONS = 4;
    public static final int REQUEST_TYPE_GET_TRENDING = 5;
    public static final int REQUEST_TYPE_GET_GALLERIES = 6;
    public static final int REQUEST_TYPE_GET_VIDEOS = 14;
    public static final int REQUEST_TYPE_GET_POSTS_BY_CATEGORY = 7;
    public static final int REQUEST_TYPE_GET_POSTS_BY_TAG = 8;
    public static final int REQUEST_TYPE_GET_SEARCH = 9;
    public static final int REQUEST_TYPE_GET_STICKY = 17;
    public static final int REQUEST_TYPE_GET_FEATURED_POSTS = 10;
    public static final int REQUEST_TYPE_GET_TRENDING_TAGS = 11;
    public static final int REQUEST_TYPE_GET_BY_SLUG = 12;
    public static final int REQUEST_TYPE_GET_PAGE_BY_SLUG = 13;
    public static final int REQUEST_TYPE_GET_OEMBEDS = 16;
    public static final int REQUEST_TYPE_GET_ONLY_APP_POSTS = 19;
    public static final int REQUEST_TYPE_GET_ONLY_APP_POST = 18;

    /**
     * Joined with commas into the single "include" query parameter by addIncludesToRequest.
     */
    static final String[] POST_INCLUDES = {
        "author",
        "categories",
        "tags",
        "content",
        "seo",
        "embeds",
        "attachments",
        "meta"
    };

    /**
     * Used only by requestPageForSlug; it has no "embeds" or "attachments" entries, unlike
     * POST_INCLUDES.
     */
    static final String[] PAGES_INCLUDES = {
        "author",
        "meta",
        "categories",
        "tags",
        "content",
        "seo"
    };

    private TaskQueue mTaskQueue;
    private Settings mSettings;
    private Handler mHandler;
    /**
     * Maps a task cache id to the finished result Bundle, and is filled only by wrappers created
     * with shouldCache set.
     */
    private Map<String, Bundle> mRequestCache;

    /**
     * Holds one wrapper for each cache id still in flight. The same map instance is passed to
     * every ObserverWrapper, which removes its own key on finish, failure or cancel.
     */
    HashMap<String, ObserverWrapper> mObserversCollection = new HashMap<String, ObserverWrapper> ();


    public ApiClient(Context ctx) {

        // The main looper is used so that results served from mRequestCache reach observers on the
        // UI thread, asynchronously to the addTask call.
        mHandler = new Handler(Looper.getMainLooper());
        mSettings = new Settings(ctx);
        mTaskQueue = new TaskQueue(ctx);
        // cached results expire after one minute
        mRequestCache = ExpiringMap.<String, Bundle>builder()
            .expiration(60L, TimeUnit.SECONDS)
            .build();
    }

    /**
     * Delegates only to the queue for the given task id and leaves the ObserverWrapper observer
     * lists untouched.
     */
    public boolean clearObserver(TaskQueue.TaskObserver observer, int taskId) {

        return mTaskQueue.clearObserver(observer, taskId);
    }

    /**
     * The queue sees each wrapper, not the caller, as the observer of shared tasks, so the caller
     * must be taken out of every wrapper's own list.
     */
    public boolean clearObserver(TaskQueue.TaskObserver observer) {
        // Queued tasks report to their ObserverWrapper, so the observer is dropped from those too.
        boolean cleared = false;
        for (ObserverWrapper wrapper : mObserversCollection.values()) {
            // The |= operator makes every wrapper get checked, even after a match.
            // ArrayList.remove drops only the first occurrence, so an observer added twice to one
            // wrapper stays once.
            cleared |= wrapper.mObservers.remove(observer);
        }
        // The queue call is on the left of the ||, so it always runs; the result is true if either
        // the queue or any wrapper dropped the observer.
        return mTaskQueue.clearObserver(observer) || cleared;
    }


    /**
     * Fetches a single post restricted to the app by asking for page 1 with a limit of 1.
     */
    public int requestOnlyAppPost(TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        setPage(builder, REQUEST_FIRST_PAGE, 1);

        addRequestOfPostData(builder);
        addOnlyAppInclude(builder);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        // Passes false explicitly, so this result is never cached, the same as the three-argument
        // addTask.
        return addTask(task, REQUEST_TYPE_GET_ONLY_APP_POST, observer, false);
    }

    public int requestOnlyAppPosts(int page, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        setPage(builder, page);

        addRequestOfPostData(builder);
        addOnlyAppInclude(builder);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();


        return addTask(task, REQUEST_TYPE_GET_ONLY_APP_POSTS, observer);
    }

    /**
     * Paged list of posts visible on all platforms, 20 per page through setPage.
     */
    public int requestLatestPosts(int page, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        setPage(builder, page);

        addRequestOfPostData(builder);
        addAllPlatformsInclude(builder);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();


        return addTask(task, REQUEST_TYPE_GET_LATEST_POSTS, observer);
    }

    /**
     * Sends no page or limit parameters, so the server's own defaults apply to how many sticky
     * posts come back.
     */
    public int requestStickies(TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);
        addAllPlatformsInclude(builder);


        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("sticky", 1L)
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_STICKY, observer);
    }

    /**
     * categoryName goes only to ProcessPostsJsonDataHandler and is not sent as a query parameter.
     * The request asks for "realtime" posts from page 1.
     */
    public int requestTrendingPosts(String categoryName, int count, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        setPage(builder, REQUEST_FIRST_PAGE);
        // Runs after setPage has already added a limit of 20. This call adds the caller's count,
        // capped at 20.
        setPageCount(builder, count);
        addAllPlatformsInclude(builder);


        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("realtime", 1L)
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler(categoryName))
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_TRENDING, observer);
    }

    public int requestGalleryPosts(int page, TaskQueue.TaskObserver observer) {

        // Gallery posts take the shared format helper, while requestVideoPosts builds the same
        // shape of request inline with its own request type.
        return requesPostsForFormat(page, "post-format-gallery",
                REQUEST_TYPE_GET_GALLERIES, observer);
    }


    public int requestVideoPosts(int page, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        setPage(builder, page);
        addAllPlatformsInclude(builder);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("format", "post-format-video")
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_VIDEOS, observer);
    }

    /**
     * Differs from requestPostsForCategory in two ways: it asks for 10 results per page, and it is
     * the only request method that passes shouldCache = true. An identical call within the cache's
     * lifetime is therefore answered from mRequestCache without a new HTTP task.
     */
    public int requestRelatedAndYouMayLike(int page, String categoryURI, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        setPage(builder, page, 10);
        addAllPlatformsInclude(builder);


        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("category", categoryURI)
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_POSTS_BY_CATEGORY, observer, true);
    }

    public int requestPostsForCategory(int page, String categoryURI, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        setPage(builder, page);
        addAllPlatformsInclude(builder);


        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("category", categoryURI)
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_POSTS_BY_CATEGORY, observer);
    }


    public int requestPostsForTag(int page, String tag, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        setPage(builder, page);
        addAllPlatformsInclude(builder);


        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("tag", tag)
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_POSTS_BY_TAG, observer);
    }

    /**
     * Shared builder for format-filtered post lists. overrideType is the request type that is
     * reported to the queue.
     */
    private int requesPostsForFormat(int page, String format, int overrideType,
                                     TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        setPage(builder, page);
        addAllPlatformsInclude(builder);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("format", format)
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        return addTask(task, overrideType, observer);
    }


    /**
     * Unlike most post requests, this one adds no meta[post_visibility] filter, so a slug lookup
     * is not limited to either visibility value.
     */
    public int requestPostsForSlug(int page, String slug, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        setPage(builder, page);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("slug", slug)
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_BY_SLUG, observer);
    }

    /**
     * The search term is sent as the "title" parameter.
     */
    public int requestPostsForSearchTerm(int page, String searchTerm, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        setPage(builder, page);
        addAllPlatformsInclude(builder);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("posts")
                .addParam("title", searchTerm)
                .setProcessTaskDataHandler(new ProcessPostsJsonDataHandler())
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_SEARCH, observer);
    }

    /**
     * Sends the post include list to the analytics/tags path and parses the reply with
     * buildAsJSONArray rather than buildAsJSON.
     */
    public int requestTrendingTags(String categoryName, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addRequestOfPostData(builder);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("analytics")
                .appendPath("tags")
                .addParam("category", categoryName)
                .setProcessTaskDataHandler(new ProcessTagsJsonDataHandler())
                .buildAsJSONArray();

        return addTask(task, REQUEST_TYPE_GET_TRENDING_TAGS, observer);
    }


    /**
     * The request goes to the oEmbed endpoint that EmbedUtils picks for the URL's provider, not to
     * the configured API host.
     */
    public int requestOembed(String url, TaskQueue.TaskObserver observer) {

        EmbedUtils.TEmbedType type = EmbedUtils.getOembedType(url);
        // Stays -1 when the URL type is EUnsupported. In that case no task is queued and the
        // observer receives no callback at all.
        int taskId = -1;

        if (EmbedUtils.TEmbedType.EUnsupported != type) {

            String baseUrl = EmbedUtils.oembedRequestUrl(type);
            HttpTask.Builder builder = new HttpTask.Builder(baseUrl);
            builder.addParam("url", url);
            builder.setProcessTaskDataHandler(new ProcessOembedJsonDataHandler(url));

            taskId = addTask(builder.buildAsJSON(), REQUEST_TYPE_GET_OEMBEDS, observer);

        }

        return taskId;
    }

    /**
     * Page lookups use PAGES_INCLUDES and send no page, limit or visibility parameters.
     */
    public int requestPageForSlug(String slug, TaskQueue.TaskObserver observer) {

        HttpTask.Builder builder = new HttpTask.Builder();

        addIncludesToRequest(builder, PAGES_INCLUDES);

        HttpTask task = builder
                .setScheme(mSettings.mScheme)
                .setAuthority(mSettings.mBaseURL)
                .appendPath(mSettings.mAppRoot)
                .appendPath("pages")
                .addParam("slug", slug)
                .setProcessTaskDataHandler(new ProcessPagesJsonDataHandler())
                .buildAsJSON();

        return addTask(task, REQUEST_TYPE_GET_PAGE_BY_SLUG, observer);
    }


    /**
     * Page numbers below 1 are raised to 1; for example, page 0 or -3 is sent as page=1, while
     * page 4 stays 4. resultsPerPage is sent as given.
     */
    private HttpTask.Builder setPage(HttpTask.Builder builder, int page, int resultsPerPage) {

        builder.addParam("page", page < REQUEST_FIRST_PAGE ? REQUEST_FIRST_PAGE : page);
        builder.addParam("limit", resultsPerPage);

        return builder;
    }

    private HttpTask.Builder setPage(HttpTask.Builder builder, int page) {

        return setPage(builder, page, REQUEST_PAGE_SIZE);
    }

    /**
     * Caps the limit at REQUEST_PAGE_SIZE: a count of 50 is sent as limit=20, and a count of 5
     * stays 5. Zero or negative counts are passed through unchanged.
     */
    private HttpTask.Builder setPageCount(HttpTask.Builder builder, int pageCount) {

        builder.addParam("limit",
                pageCount > REQUEST_PAGE_SIZE ? REQUEST_PAGE_SIZE : pageCount);
        return builder;
    }

    private HttpTask.Builder addRequestOfPostData(HttpTask.Builder builder) {

        return addIncludesToRequest(builder, POST_INCLUDES);
    }

    /**
     * Asks for posts that have the meta value post_visibility=only_app. addAllPlatformsInclude
     * asks for show_on_all instead.
     */
    private HttpTask.Builder addOnlyAppInclude(HttpTask.Builder builder) {

        builder.addParam("meta[post_visibility]", "only_app");

        return builder;
    }

    private HttpTask.Builder addAllPlatformsInclude(HttpTask.Builder builder) {
        builder.addParam("meta[post_visibility]", "show_on_all");

        return builder;
    }

    /**
     * Comma-joins the array into one "include" value. PAGES_INCLUDES becomes
     * "author,meta,categories,tags,content,seo", and an empty array sends include as an empty
     * string.
     */
    private HttpTask.Builder addIncludesToRequest(HttpTask.Builder builder, String includes[]) {
        StringBuilder include = new StringBuilder();


        for (String inc : includes) {
            // The separator goes before each item except the first, so the result has no leading
            // or trailing comma.
            if (include.length() > 0) {
                include.append(",");
            }
            include.append(inc);
        }

        builder.addParam("include", include.toString());

        return builder;
    }


    /**
     * Never reads from or writes to the result cache.
     */
    public int addTask(Task task, int requestType, TaskQueue.TaskObserver observer) {

        return addTask(task, requestType, observer, false);
    }


    /**
     * Returns a task id: from the cached Bundle, from the wrapper already in flight, or from
     * mTaskQueue.addTask for a new task.
     */
    public int addTask(final Task task, int requestType, final TaskQueue.TaskObserver observer,
                       boolean shouldCache) {

        if (shouldCache) {
            // Checked before the in-flight lookup, so a cached result wins even while an identical
            // request is still running.
            final Bundle result = mRequestCache.get(task.getCacheId());
            if (result != null) {
                // The id is read from the stored Bundle, so a cache hit returns the id of the task
                // that produced the result.
                requestType = Task.taskId(result);
                if (null != observer) {
                    // Delivery is posted to the main looper rather than called directly, so
                    // onTaskFinish runs after addTask has returned.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.onTaskFinish(result);
                        }
                    });
                }

                return requestType;
            }
        }

        // identical requests in flight share one task
        String cacheId = task.getCacheId();
        ObserverWrapper observerWrapper = mObserversCollection.get(cacheId);

        if (null == observerWrapper) {
            // The wrapper constructor registers itself in mObserversCollection under cacheId
            // before the task is queued.
            observerWrapper = new ObserverWrapper(cacheId, mObserversCollection, mRequestCache,
                    shouldCache);
            observerWrapper.addObserver(observer);
            requestType = mTaskQueue.addTask(task, requestType, observerWrapper);

            // Stored so that later identical requests can return the same id from the else branch.
            observerWrapper.setTaskId(requestType);
        }
        else {
            // A joining request gets no cache check of its own. Whether the result is cached is
            // fixed by the shouldCache value of the request that created the wrapper.
            observerWrapper.addObserver(observer);
            requestType = observerWrapper.getTaskId();
        }

        return requestType;
    }


    /**
     * Reads the scheme, host and root path from string resources once, when the client is built;
     * every API request method uses these three values.
     */
    private static class Settings {

        String mScheme;
        String mBaseURL;
        String mAppRoot;

        public Settings(Context ctx) {

            Resources res = ctx.getResources();

            mScheme = res.getString(R.string.api_scheme);
            mBaseURL = res.getString(R.string.api_base_url);
            mAppRoot = res.getString(R.string.api_url_root);
        }
    }

    /**
     * Stands in as the single queue observer for one cache id and relays each callback to every
     * observer added so far. On finish, failure or cancel it removes itself from the shared map
     * and empties its list.
     */
    private static class ObserverWrapper implements TaskQueue.TaskObserver {

        HashMap<String, ObserverWrapper> mObserversCollection;
        private String mCacheId;
        private ArrayList<TaskQueue.TaskObserver> mObservers;
        private Map<String, Bundle> mRequestCache;
        private boolean mCacheResult;
        private int mTaskId;

        public ObserverWrapper(String cacheId, HashMap<String, ObserverWrapper> observersCollection,
                               Map<String, Bundle> cache, boolean shouldCache) {

            mRequestCache = cache;
            mObserversCollection = observersCollection;
            mObserversCollection.put(cacheId, this);
            mObservers = new ArrayList<TaskQueue.TaskObserver>();
            mCacheId = cacheId;
            mCacheResult = shouldCache;
        }

        /**
         * Null observers are skipped; duplicates are not checked, so an observer added twice is
         * notified twice.
         */
        public void addObserver(TaskQueue.TaskObserver observer) {
            // A request may be made without an observer; there is then no one to tell.
            if (observer != null) {
                mObservers.add(observer);
            }
        }

        @Override
        public void onTaskStart(Bundle task) {

            // Start does not remove the map entry, so requests made after the start still join
            // this task.
            for (TaskQueue.TaskObserver observer : mObservers) {
                observer.onTaskStart(task);
            }
        }

        @Override
        public void onTaskCancel(Bundle task) {
            // The entry is removed before observers are notified, so an identical request made
            // from a callback starts a new task instead of joining this one.
            mObserversCollection.remove(mCacheId);

            for (TaskQueue.TaskObserver observer : mObservers) {
                observer.onTaskCancel(task);
            }

            mObservers.clear();
        }

        /**
         * The result is put into the cache before observers are notified. An identical cached
         * request made from inside a callback therefore finds the stored Bundle, and the map entry
         * is already gone.
         */
        @Override
        public void onTaskFinish(Bundle task) {
            mObserversCollection.remove(mCacheId);

            // Null results are never cached, and a wrapper created without shouldCache stores
            // nothing.
            if (mCacheResult && null != task) {
                mRequestCache.put(mCacheId, task);
            }

            for (TaskQueue.TaskObserver observer : mObservers) {
                observer.onTaskFinish(task);
            }

            mObservers.clear();
        }

        /**
         * Failure behaves like cancel: the entry is removed first, nothing is cached and the
         * observer list is emptied after notifying.
         */
        @Override
        public void onTaskFailed(Bundle task) {
            mObserversCollection.remove(mCacheId);
            for (TaskQueue.TaskObserver observer : mObservers) {
                observer.onTaskFailed(task);
            }

            mObservers.clear();
        }


        /**
         * Set by ApiClient.addTask after the queue accepts the task; until then getTaskId returns
         * 0.
         */
        public void setTaskId(int taskId) {
            mTaskId = taskId;
        }

        public int getTaskId() {
            return mTaskId;
        }
    }

}
