/*
 * Builds CursorLoaders over the provider's post and image URIs. Each column in the projection
 * arrays is written as "prefix.column AS prefix_as_column" by makeAlias. getAlias, getPostAlias
 * and getAuthorAlias produce the same aliases, so cursor readers must look columns up by alias
 * rather than by dotted name. Loaders for a given list of post ids turn the list into an IN
 * selection, and stringFromIntArray or stringFromIntArrayList also build a CASE expression that
 * ranks each id by its position. getIdsFromCursor reads the ids back out of a loaded cursor in row
 * order.
 */
package com.cydara.mmedia.content;

import android.content.ContentUris;
import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cydara.mmedia.core.utils.CursorWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class Loaders {

    //region Constants
    public static final int LOADER_ID_LOAD_FEATURED_POSTS = 1;
    public static final int LOADER_ID_LOAD_LATEST_POSTS = 2;
    public static final int LOADER_ID_LOAD_GALLERY_POSTS = 3;
    public static final int LOADER_ID_LOAD_TRENDING_POSTS = 4;
    public static final int LOADER_ID_LOAD_WITH_TAG_POSTS = 5;
    public static final int LOADER_ID_LOAD_SEARCH_POSTS = 6;
    //endregion

    //region Helpers
    private static String makeAlias(String str) {
        // Produces "<str> AS <alias>" for a projection entry, so "a.b" becomes "a.b AS a_as_b"; 64
        // is only the starting capacity, and longer names still fit.
        final StringBuilder sb = new StringBuilder(64);
        sb.append(str);
        sb.append(" AS ");
        sb.append(getAlias(str));
        return sb.toString();
    }

    public static String getAlias(String str) {
        // Replaces every dot, so "a.b" gives "a_as_b", the column name the cursor exposes for an
        // entry made by makeAlias; a string with no dot comes back unchanged.
        return str.replace(".", "_as_");
    }

    public static String getPostAlias(String str) {
        // Gives the alias the projections assign to a post column, so callers can pass a bare name
        // such as "title" and read it from the cursor.
        return getAlias(JoeProvider.Post.addPrefix(str));
    }

    public static String getAuthorAlias(String str) {
        // Author counterpart of getPostAlias, matching the Author entries in the projections.
        return getAlias(JoeProvider.Author.addPrefix(str));
    }
    //endregion

    //region Column Projections

    // the columns we are interested in the Post's table
    static final String[] POST_LIST_PROJECTION = {
            makeAlias(JoeProvider.Post.addPrefix("_id")),
            makeAlias(JoeProvider.Post.addPrefix("title")),
            makeAlias(JoeProvider.Post.addPrefix("excerpt")),
            makeAlias(JoeProvider.Post.addPrefix("uri")),
            makeAlias(JoeProvider.Post.addPrefix("image")),
            makeAlias(JoeProvider.Post.addPrefix("facebookCount")),
            makeAlias(JoeProvider.Post.addPrefix("format")),
            makeAlias(JoeProvider.Post.addPrefix("created")),
            makeAlias(JoeProvider.Post.addPrefix("tags")),
            makeAlias(JoeProvider.Post.addPrefix("embed")),

            makeAlias(JoeProvider.Author.addPrefix("_id")),
            makeAlias(JoeProvider.Author.addPrefix("url")),
            makeAlias(JoeProvider.Author.addPrefix("email")),
            makeAlias(JoeProvider.Author.addPrefix("twitter")),
            makeAlias(JoeProvider.Author.addPrefix("name")),

            makeAlias(JoeProvider.Category.addPrefix("_id")),
            makeAlias(JoeProvider.Category.addPrefix("uri")),
            makeAlias(JoeProvider.Category.addPrefix("name")),
    };

    // the columns we are interested in the Post's table
    static final String[] POST_LIST_AND_CONTENT_PROJECTION = {
            makeAlias(JoeProvider.Post.addPrefix("_id")),
            makeAlias(JoeProvider.Post.addPrefix("title")),
            makeAlias(JoeProvider.Post.addPrefix("excerpt")),
            makeAlias(JoeProvider.Post.addPrefix("uri")),
            makeAlias(JoeProvider.Post.addPrefix("image")),
            makeAlias(JoeProvider.Post.addPrefix("facebookCount")),
            makeAlias(JoeProvider.Post.addPrefix("format")),
            makeAlias(JoeProvider.Post.addPrefix("created")),
            makeAlias(JoeProvider.Post.addPrefix("content")),
            makeAlias(JoeProvider.Post.addPrefix("tags")),
            makeAlias(JoeProvider.Post.addPrefix("embed")),

            makeAlias(JoeProvider.Author.addPrefix("_id")),
            makeAlias(JoeProvider.Author.addPrefix("url")),
            makeAlias(JoeProvider.Author.addPrefix("email")),
            makeAlias(JoeProvider.Author.addPrefix("twitter")),
            makeAlias(JoeProvider.Author.addPrefix("name")),

            makeAlias(JoeProvider.Category.addPrefix("_id")),
            makeAlias(JoeProvider.Category.addPrefix("uri")),
            makeAlias(JoeProvider.Category.addPrefix("name")),
    };


    //endregion

    //region Post Loaders
    public static CursorLoader getPostsLoader(Context context, String selection, String orderBy, int limit) {
        // A positive limit is appended to the sort order, so "x DESC" with limit 10 becomes "x
        // DESC LIMIT 10"; this relies on the provider placing the sort order last in its SQL. Zero
        // or a negative limit adds nothing, and a null orderBy makes the StringBuilder constructor
        // throw NullPointerException.
        final StringBuilder sb = new StringBuilder(orderBy);
        if (limit > 0) {
            sb.append(" LIMIT ");
            sb.append(limit);
        }

        final CursorLoader loader = new CursorLoader(context, JoeProvider.POST_URI,
                POST_LIST_AND_CONTENT_PROJECTION, selection, null, sb.toString());
        return loader;
    }

    public static CursorLoader getPostLoaderWithAuthor(Context context,
                                                       int id) {
        // There is no selection, so every post qualifies; rows sort by created in SQL's default
        // ascending order and are capped at 20 by the text appended to the sort order.
        final CursorLoader loader = new CursorLoader(context, JoeProvider.POST_URI,
                POST_LIST_PROJECTION, null, null, JoeProvider.Post.addPrefix("created") + " Limit 20"
        );
        return loader;
    }

    public static CursorLoader getImageLoaderWithPostId(Context context,
                                                        int postId) {
        // A null projection requests all image columns; the int postId goes straight into the
        // selection, so no selection arguments are needed.
        final CursorLoader loader = new CursorLoader(context, JoeProvider.IMAGE_URI,
                null, "post = " + postId, null, null

        );
        return loader;
    }

    /**
     * @param column                     the column aliases (which includes the prefix already)
     * @param ids                        the ids to select, in the order they should be returned
     * @param idOfItemToReturnPositionOf the id whose position among the ids is returned
     * @param selection                  the buffer that will hold the updated selection.
     * @param order                      the buffer that will hold the updated order by clause
     * @return the position of idOfItemToReturnPositionOf among the ids, or 0 if it is not there.
     */
    public static int getOrderAndSelection(final String column, final Iterable<Integer> ids,
                                           Integer idOfItemToReturnPositionOf,
                                           final StringBuilder selection, final StringBuilder order) {
        // Serves as a mutable out-parameter and stays 0 when the target id is absent. With column
        // "c", ids [7, 3] and target 3, this appends " CASE c WHEN 7 THEN 1 WHEN 3 THEN 2 END" to
        // order and "c IN ( 7,3 )" to selection, and returns 1. That return value is a zero-based
        // index, while the CASE ranks start at 1.
        final AtomicInteger id = new AtomicInteger();
        order.append(" CASE ");
        order.append(column);
        final String inIDS = stringFromIntArrayList(ids, order, idOfItemToReturnPositionOf, id);
        order.append(" END");

        // Both builders are appended to, not cleared; empty ids give "c IN (  )".
        selection.append(column);
        selection.append(" IN ( ");
        selection.append(inIDS);
        selection.append(" )");

        return id.get();
    }

    /**
     * @param context used to create the loader
     * @param id      a random id that will be used to create a loader
     * @param postIds the order will be the same as the array
     * @return a cursor loader
     */
    public static CursorLoader getPostLoaderWithAuthor(Context context, int id, int[] postIds) {

        final StringBuilder order = new StringBuilder();
        order.append(" CASE ");
        order.append(JoeProvider.Post.addPrefix("_id"));
        // The CASE ranks each id by its array index, so rows come back in array order; the same
        // string feeds the IN list. With no ids there is no CASE to sort by.
        final String postsIDS = stringFromIntArray(postIds, order);
        order.append(" END");

        // A null or empty array yields the selection "… IN (  )" and a null sort order, which
        // leaves row order to the provider.
        final CursorLoader loader = new CursorLoader(context, JoeProvider.POST_URI,
                POST_LIST_PROJECTION, JoeProvider.Post.addPrefix("_id") + " IN ( " + postsIDS + " )",
                null, postsIDS.isEmpty() ? null : order.toString()
        );
        return loader;
    }

    public static ArrayList<Integer> getIdsFromCursor(CursorWrapper cursor) {
        final ArrayList<Integer> integers = new ArrayList<>();

        // Rewinds before the first row so the loop covers the whole cursor, wherever earlier
        // readers left it. An empty cursor gives an empty list.
        cursor.moveToPosition(-1);
        final String idStr = getAlias(JoeProvider.Post.addPrefix("_id"));
        while (cursor.move2Next()) {
            integers.add(cursor.getInt(idStr));
        }

        return integers;
    }

    public static CursorLoader getPostLoaderWithAuthorOrderByTime(Context context, int id, Iterable<Integer> postIds) {
        final StringBuilder order = new StringBuilder();
        order.append(" CASE ");
        order.append(JoeProvider.Post.addPrefix("_id"));
        // A null outId skips position tracking, so the -1 target is never compared. The returned
        // comma list feeds the IN selection, and rows come back newest first by created.
        final String postsIDS = stringFromIntArrayList(postIds, order, -1, null);
        order.append(" END");

        final CursorLoader loader = new CursorLoader(context, JoeProvider.POST_URI,
                POST_LIST_PROJECTION, JoeProvider.Post.addPrefix("_id") + " IN ( " + postsIDS + " )",
                null, JoeProvider.Post.addPrefix("created") + " DESC"
        );
        return loader;
    }

    /**
     * @param context used to create the loader
     * @param id      a random id that will be used to create a loader
     * @param postIds the posts to load, ordered by creation time, newest first
     * @return a cursor loader
     */
    public static CursorLoader getPostLoaderWithAuthor(Context context, int id, Iterable<Integer> postIds) {
        // Delegates, so this overload sorts by creation time, not by the order of postIds as the
        // int[] overload does.
        return getPostLoaderWithAuthorOrderByTime(context, id, postIds);
    }

    /**
     * Used by getPostDetailsLoader. It adds content, keeps four author columns and has no category
     * columns.
     */
    static final String[] POST_DETAILS_PROJECTION = {
            makeAlias(JoeProvider.Post.addPrefix("_id")),
            makeAlias(JoeProvider.Post.addPrefix("title")),
            makeAlias(JoeProvider.Post.addPrefix("uri")),
            makeAlias(JoeProvider.Post.addPrefix("image")),
            makeAlias(JoeProvider.Post.addPrefix("facebookCount")),
            makeAlias(JoeProvider.Post.addPrefix("tags")),
            makeAlias(JoeProvider.Post.addPrefix("embed")),
            makeAlias(JoeProvider.Post.addPrefix("content")),
            makeAlias(JoeProvider.Post.addPrefix("format")),
            makeAlias(JoeProvider.Post.addPrefix("created")),

            makeAlias(JoeProvider.Author.addPrefix("_id")),
            makeAlias(JoeProvider.Author.addPrefix("name")),

            makeAlias(JoeProvider.Author.addPrefix("twitter")),
            makeAlias(JoeProvider.Author.addPrefix("email"))
    };

    public static CursorLoader getPostDetailsLoader(Context context, int postId) {
        // withAppendedId adds postId as the last path segment, so the URI itself picks the post
        // and no selection is passed.
        final CursorLoader loader = new CursorLoader(context, ContentUris.withAppendedId(JoeProvider.POST_URI, postId), POST_DETAILS_PROJECTION, null, null, null);
        return loader;
    }

    /**
     * Returns the ids as a comma list and appends " WHEN id THEN rank" for each to strBuilder,
     * with ranks starting at 1. A null iterable returns "" and leaves strBuilder untouched. With a
     * non-null outId, idOfItemToReturnPositionOf is unboxed and must be non-null, and outId gets
     * the zero-based index of the match; for duplicate ids the last match wins.
     */
    public static String stringFromIntArrayList(final Iterable<Integer> integers, final StringBuilder strBuilder, final Integer idOfItemToReturnPositionOf, final AtomicInteger outId) {
        final StringBuilder sb = new StringBuilder();
        int count = 0;
        if (integers == null) return "";
        Iterator<Integer> iterator = integers.iterator();
        while (iterator.hasNext()) {
            Integer i = iterator.next();
            if (count > 0) sb.append(",");
            sb.append(i);
            strBuilder.append(" WHEN ");
            strBuilder.append(i);
            strBuilder.append(" THEN ");
            strBuilder.append(count + 1);
            if (outId != null && idOfItemToReturnPositionOf.intValue() == i.intValue())
                outId.set(count);
            count++;
        }
        return sb.toString();
    }

    /**
     * The int[] form with no position tracking. A null or empty array returns "" and appends
     * nothing to strBuilder.
     */
    private static String stringFromIntArray(int[] ints, StringBuilder strBuilder) {
        final StringBuilder sb = new StringBuilder();
        if (ints == null || ints.length == 0) return "";

        // The first id is written outside the loop so each later one can take a leading comma; [4,
        // 9] gives "4,9" and " WHEN 4 THEN 1 WHEN 9 THEN 2".
        sb.append(ints[0]);

        strBuilder.append(" WHEN ");
        strBuilder.append(ints[0]);
        strBuilder.append(" THEN ");
        strBuilder.append(1);
        for (int i = 1; i < ints.length; i++) {

            sb.append(",");
            sb.append(ints[i]);

            strBuilder.append(" WHEN ");
            strBuilder.append(ints[i]);
            strBuilder.append(" THEN ");
            strBuilder.append(i + 1);
        }
        return sb.toString();
    }
    //endregion
}
