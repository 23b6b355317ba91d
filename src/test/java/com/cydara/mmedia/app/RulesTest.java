/*
 * Checks, under Robolectric, the rules that the home list, scroll paging, ads and formatting
 * helpers keep. Most tests build a PostsMapper and a MatrixCursor whose only column is the aliased
 * "tpost._id", hand both to a PostsListAdapter, and read back each row's type and data. Data for a
 * post row is its cursor position, not its id. Other tests drive EndlessScrollListener with fake
 * scroll numbers and InterstitialLoader with clicks. The last test rebinds recycled view holders
 * to show that stale category, tweet and ad state does not leak from one row to the next.
 */
package com.cydara.mmedia.app;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cydara.mmedia.app.adapter.EndlessScrollListener;
import com.cydara.mmedia.app.adapter.PostListItem;
import com.cydara.mmedia.app.adapter.PostsListAdapter;
import com.cydara.mmedia.app.adapter.PostsMapper;
import com.cydara.mmedia.app.ads.InterstitialLoader;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.core.image.ImageLoader;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.utils.Utils;
import com.cydara.mmedia.widgets.holders.DFPEmptyViewHolder;
import com.cydara.mmedia.widgets.holders.TrendingPostViewHolder;
import com.cydara.mmedia.widgets.holders.TweetViewHolder;
import com.google.android.gms.ads.AdRequest;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

import ie.her.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the lists, ads and helpers rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Expected home layout: three latest posts, then the app-only post, an MPU ad, one trending
     * post, four more latest posts, a second MPU and a sticky. Posts 21 and 8 to 12 are in the
     * cursor but get no row in the first twelve.
     */
    @Test
    public void homeListPlacesAppOnlyTrendingStickyAndAdRowsBetweenLatestPosts() {
        PostsMapper mapper = new PostsMapper();
        mapper.addBottomPagePosts(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, true);
        mapper.addTrendingPosts(new int[] { 20, 21 });
        mapper.addStickies(new int[] { 30 });
        mapper.addOnlyAppPosts(new int[] { 40 });
        // The adapter finds ids through the Loaders alias of "tpost._id", so the cursor row index
        // of each id is what a post row holds as data.
        MatrixCursor cursor = new MatrixCursor(new String[] { Loaders.getAlias("tpost._id") });
        // Ids go in at positions 0 to 15, so post 20 is at position 12, post 30 at position 14 and
        // post 40 at position 15.
        for (int id : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 20, 21, 30, 40 }) cursor.addRow(new Object[] { id });

        PostsListAdapter adapter = new PostsListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setAppOnlyDisabled(false);
        adapter.setPostsMapperHome(mapper, false, new ArrayList<String>(), cursor);

        int small = PostsListAdapter.TYPE_POST_SMALL, mpu = PostsListAdapter.TYPE_MPU;
        int[] types = { small, small, small, small, mpu, PostsListAdapter.TYPE_POST_SMALL_TRENDING, small, small, small, small,
                mpu, PostsListAdapter.TYPE_POST_SMALL_STICKY };
        // Positions map back to ids: 15 is app-only post 40 in the fourth slot, 12 is trending
        // post 20 and 14 is sticky post 30.
        Object[] rows = { 0, 1, 2, 15, "ad_tag", 12, 3, 4, 5, 6, "ad_tag", 14 };
        for (int i = 0; i < types.length; i++) {
            assertEquals("row " + i, types[i], adapter.getItem(i).getType());
            assertEquals("row " + i, rows[i], adapter.getItem(i).getData());
        }
        // getSelectedPostId turns cursor position 15 back into post id 40.
        assertEquals(Integer.valueOf(40), adapter.getSelectedPostId(15));
    }

    /**
     * Builds a home adapter from latest and app-only ids and a cursor holding only the ids in
     * inCursor. This lets a test leave a post out of the cursor and see how the list closes the
     * gap.
     */
    private static PostsListAdapter build(int[] latest, int[] onlyApp, boolean appOnlyDisabled, int... inCursor) {
        PostsMapper mapper = new PostsMapper();
        mapper.addBottomPagePosts(latest, true);
        mapper.addOnlyAppPosts(onlyApp);
        MatrixCursor cursor = new MatrixCursor(new String[] { Loaders.getAlias("tpost._id") });
        for (int id : inCursor) cursor.addRow(new Object[] { id });
        PostsListAdapter adapter = new PostsListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setAppOnlyDisabled(appOnlyDisabled);
        adapter.setPostsMapperHome(mapper, false, new ArrayList<String>(), cursor);
        return adapter;
    }

    @Test
    public void homeListLeavesOutPostsMissingFromTheCursor() {
        int[] latest = { 1, 2, 3, 4, 5, 6, 7, 8 };
        // the app-only post is not in the cursor
        PostsListAdapter adapter = build(latest, new int[] { 40 }, false, 1, 2, 3, 4, 5, 6, 7, 8);
        // Post 40 has no cursor row, so its slot is dropped and the MPU moves up from index 4 to
        // index 3.
        assertEquals(PostsListAdapter.TYPE_MPU, adapter.getItem(3).getType());
        // app-only slots off, and a latest post of the first four is not in the cursor
        adapter = build(latest, new int[0], true, 1, 3, 4, 5, 6, 7, 8);
        // The cursor holds 1,3,4,…, so position 1 is post 3. The row for missing post 2 is skipped
        // rather than left empty.
        assertEquals(1, adapter.getItem(1).getData()); // post 3 follows post 1
        // the latest post that follows the app-only ad is not in the cursor
        adapter = build(latest, new int[0], false, 1, 2, 3, 5, 6, 7, 8);
        // With no app-only posts, index 3 becomes an app-only MPU slot. The regular MPU still
        // comes next at index 4, even though post 4, which would follow it, is missing.
        assertEquals(PostsListAdapter.TYPE_MPU_ONLY_APP, adapter.getItem(3).getType());
        assertEquals(PostsListAdapter.TYPE_MPU, adapter.getItem(4).getType());
        // No row may carry -1 as data, whichever posts are missing.
        for (int i = 0; i < adapter.getCount(); i++) assertTrue(!Integer.valueOf(-1).equals(adapter.getItem(i).getData()));
    }

    @Test
    public void mapperCountsFullPagesAndListsEachIdOnce() {
        PostsMapper mapper = new PostsMapper();
        int[] page = new int[45];
        for (int i = 0; i < page.length; i++) page[i] = i + 1;
        // Forty-five new ids count as two full pages.
        assertEquals(2, mapper.addBottomPagePosts(page, true));
        // Ids 1 and 2 are already held, so nothing new is added and no page is counted.
        assertEquals(0, mapper.addBottomPagePosts(new int[] { 1, 2 }, true));
        // Sticky 2 duplicates a latest post, just as trending 1 does on the next line. Each is
        // listed once, under its first kind.
        mapper.addStickies(new int[] { 2, 50 });
        mapper.addTrendingPosts(new int[] { 60, 1 });
        mapper.addOnlyAppPosts(new int[] { 70 });
        // Home order: latest, trending, sticky, then app-only.
        assertEquals(Arrays.asList(1, 2, 60, 50, 70), new ArrayList<>(mapper.getPostIdsHomePage()));
        // The plain id list instead puts stickies before trending.
        assertEquals(Arrays.asList(1, 2, 50, 60, 70), new ArrayList<>(mapper.getPostIds()));
        assertEquals(5, mapper.getPostsCount());
        // The trending queue starts with 60.
        assertEquals(Integer.valueOf(60), mapper.getTrending().pop());
    }

    @Test
    public void timeAgoNumbersAndCategoryColours() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Ninety minutes reads as "1 hour ago", so partial hours are dropped.
        assertEquals("1 hour ago", Utils.parseTimeAgo(context, new Date(now - 90 * 60 * 1000L)));
        // The extra five seconds keep the age just past three days.
        assertEquals("3 days ago", Utils.parseTimeAgo(context, new Date(now - 3 * 24 * 3600 * 1000L - 5000)));
        // Sixty-one days reads as two months.
        assertEquals("2 months ago", Utils.parseTimeAgo(context, new Date(now - 61 * 24 * 3600 * 1000L)));
        // Values of a thousand or more are scaled to one decimal with a K or M suffix. Values
        // below that, such as 999, stay as they are.
        assertEquals("1.5M", Utils.formatNumber(1500000));
        assertEquals("2.3K", Utils.formatNumber(2300));
        assertEquals("999", Utils.formatNumber(999));
        // Category names match regardless of case. An unknown name falls back to main_tint_color.
        assertEquals(Color.parseColor("#D32F2F"), Utils.getCategoryColor(context, "nEWS"));
        assertEquals(context.getResources().getColor(R.color.main_tint_color), Utils.getCategoryColor(context, "Unknown"));
        // The category URI is the lowercased name after "category/".
        assertEquals("category/fashion", Utils.getCategoryUri(context, "FASHION"));
    }

    @Test
    public void endlessScrollAsksForTheNextPageWithinThreeRowsOfTheEnd() {
        final int[] asked = { 0 };
        final int[] lastRequest = { -1 };
        EndlessScrollListener listener = new EndlessScrollListener(null, new EndlessScrollListener.EndlessScrollListenerDelegate() {
            public void loadNextPage() { asked[0]++; }
            public int getLastRequestId() { return lastRequest[0]; }
            public void onViewVisible(View view) { }
        });
        // Arguments are first visible row, visible count and total. Here 11+5=16 leaves 4 rows
        // below, so no page is asked for.
        listener.onScroll(null, 11, 5, 20);
        assertEquals(0, asked[0]);
        // 12+5=17 leaves 3 rows, which is within reach of the end, so one page is requested.
        listener.onScroll(null, 12, 5, 20);
        assertEquals(1, asked[0]);
        lastRequest[0] = 7;
        // A last request id other than -1 means a load is still pending, so this scroll asks for
        // nothing.
        listener.onScroll(null, 15, 5, 20);
        listener.setInfinitScroll(false);
        lastRequest[0] = -1;
        // With infinite scroll turned off, no page is asked for even when nothing is pending. The
        // count stays at one.
        listener.onScroll(null, 15, 5, 20);
        assertEquals(1, asked[0]);
    }

    @Test
    public void interstitialShowsOnTheThirdPostAndAtMostOnceAMinute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialLoader loader = new InterstitialLoader(activity);
        // Idling the main looper lets work that the loader queued at construction run before any
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
        loader.onClick();
        loader.onClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Only the third click shows the interstitial dialog.
        loader.onClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        InterstitialLoader next = new InterstitialLoader(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh loader still refuses to show, because less than a minute has passed since the
        // last show.
        assertFalse(next.show());
        // a minute later, as the loader keeps the last show time in the default preferences
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("KEY_LAST", System.currentTimeMillis() - 61000).commit();
        // With "KEY_LAST" set 61 seconds back, the one-minute gap has passed and show succeeds.
        assertTrue(next.show());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnCategoryTweetAndAd() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String[] columns = { "tpost._id", "tpost.uri", "tpost.title", "tpost.image", "tcategory.name", "tcategory._id",
                "tpost.created", "tpost.facebookCount" };
        // Column names are turned into the same aliases that the holders look up.
        for (int i = 0; i < columns.length; i++) columns[i] = Loaders.getAlias(columns[i]);
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[] { 1, "news/one", "One", null, "News", 3, "2026-12-01 10:00:00", 12 });
        // The second row has no category, so a holder reused from row one must clear its label.
        cursor.addRow(new Object[] { 2, "two", "Two", null, null, null, "2026-12-01 10:00:00", 12 });
        View row = LayoutInflater.from(context).inflate(R.layout.list_item_view_latest_post, null);
        TrendingPostViewHolder trending = new TrendingPostViewHolder(row);
        CursorWrapper rows = new CursorWrapper(cursor, true);
        trending.setData(context, rows, new ImageLoader(context), AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        TextView category = (TextView) row.findViewById(R.id.tv_basic_post_category);
        assertEquals("News", category.getText().toString());
        rows.moveToPosition(1);
        trending.setData(context, rows, new ImageLoader(context), AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // A row without a category leaves the label empty and clears its tag, so nothing from the
        // first row's category is kept.
        assertEquals("", category.getText().toString());
        assertNull(category.getTag());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View tweetRow = LayoutInflater.from(activity).inflate(R.layout.list_item_post_details_tweet, null);
        TweetViewHolder tweets = new TweetViewHolder(tweetRow);
        tweets.setData(null, activity, "", new PostListItem<String>("1", 11));
        // The same holder is rebound from tweet "1" to tweet "2" before either load ends.
        tweets.setData(null, activity, "", new PostListItem<String>("2", 11));
        Tweet late = new Tweet();
        late.id = 1;
        // A result for tweet 1 arrives after the rebind and must add no view to the container.
        tweets.success(new Result<Tweet>(late)); // the load for the row's previous tweet ends late
        assertEquals(0, ((ViewGroup) tweetRow.findViewById(R.id.tweetContainer)).getChildCount());

        View cell = LayoutInflater.from(activity).inflate(R.layout.list_item_dfp_mpu, null);
        DFPEmptyViewHolder ad = new DFPEmptyViewHolder(cell, new DFPEmptyViewHolder.DFPViewHolderObserver() {
            public void onAdChanged(DFPEmptyViewHolder holder) { }
            public void onAdFailed(DFPEmptyViewHolder holder) { }
        });
        try {
            // sFailLoads is a static switch that makes every ad load fail. The finally block
            // resets it so later tests get normal loads.
            AdRequest.sFailLoads = true;
            ad.prepareAd(new PostListItem<String>("ad_tag", PostsListAdapter.TYPE_MPU), new Bundle());
            ad.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            // A failed load hides the whole cell.
            assertEquals(View.GONE, cell.getVisibility());
            AdRequest.sFailLoads = false;
            // The cell is prepared again so that a successful load can make it visible once more.
            ad.prepareAd(new PostListItem<String>("ad_tag", PostsListAdapter.TYPE_MPU), new Bundle());
            ad.loadAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, cell.getVisibility());
            assertEquals(View.VISIBLE, cell.findViewById(R.id.adView).getVisibility());
        } finally {
            AdRequest.sFailLoads = false;
        }
    }
}
