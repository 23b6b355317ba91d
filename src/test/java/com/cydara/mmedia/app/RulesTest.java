package com.cydara.mmedia.app;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.cydara.mmedia.app.adapter.EndlessScrollListener;
import com.cydara.mmedia.app.adapter.PostsListAdapter;
import com.cydara.mmedia.app.adapter.PostsMapper;
import com.cydara.mmedia.app.ads.InterstitialLoader;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.utils.Utils;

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

    @Test
    public void homeListPlacesAppOnlyTrendingStickyAndAdRowsBetweenLatestPosts() {
        PostsMapper mapper = new PostsMapper();
        mapper.addBottomPagePosts(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, true);
        mapper.addTrendingPosts(new int[] { 20, 21 });
        mapper.addStickies(new int[] { 30 });
        mapper.addOnlyAppPosts(new int[] { 40 });
        MatrixCursor cursor = new MatrixCursor(new String[] { Loaders.getAlias("tpost._id") });
        for (int id : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 20, 21, 30, 40 }) cursor.addRow(new Object[] { id });

        PostsListAdapter adapter = new PostsListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setAppOnlyDisabled(false);
        adapter.setPostsMapperHome(mapper, false, new ArrayList<String>(), cursor);

        int small = PostsListAdapter.TYPE_POST_SMALL, mpu = PostsListAdapter.TYPE_MPU;
        int[] types = { small, small, small, small, mpu, PostsListAdapter.TYPE_POST_SMALL_TRENDING, small, small, small, small,
                mpu, PostsListAdapter.TYPE_POST_SMALL_STICKY };
        Object[] rows = { 0, 1, 2, 15, "ad_tag", 12, 3, 4, 5, 6, "ad_tag", 14 };
        for (int i = 0; i < types.length; i++) {
            assertEquals("row " + i, types[i], adapter.getItem(i).getType());
            assertEquals("row " + i, rows[i], adapter.getItem(i).getData());
        }
        assertEquals(Integer.valueOf(40), adapter.getSelectedPostId(15));
    }

    @Test
    public void mapperCountsFullPagesAndListsEachIdOnce() {
        PostsMapper mapper = new PostsMapper();
        int[] page = new int[45];
        for (int i = 0; i < page.length; i++) page[i] = i + 1;
        assertEquals(2, mapper.addBottomPagePosts(page, true));
        assertEquals(0, mapper.addBottomPagePosts(new int[] { 1, 2 }, true));
        mapper.addStickies(new int[] { 2, 50 });
        mapper.addTrendingPosts(new int[] { 60, 1 });
        mapper.addOnlyAppPosts(new int[] { 70 });
        assertEquals(Arrays.asList(1, 2, 60, 50), new ArrayList<>(mapper.getPostIdsHomePage()));
        mapper.addOnlyAppPosts(new int[] { 70 });
        assertEquals(Arrays.asList(1, 2, 50, 60, 70), new ArrayList<>(mapper.getPostIds()));
        assertEquals(Integer.valueOf(60), mapper.getTrending().pop());
    }

    @Test
    public void timeAgoNumbersAndCategoryColours() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("1 hour ago", Utils.parseTimeAgo(context, new Date(now - 90 * 60 * 1000L)));
        assertEquals("3 days ago", Utils.parseTimeAgo(context, new Date(now - 3 * 24 * 3600 * 1000L - 5000)));
        assertEquals("2 months ago", Utils.parseTimeAgo(context, new Date(now - 61 * 24 * 3600 * 1000L)));
        assertEquals("1.5M", Utils.formatNumber(1500000));
        assertEquals("2.3K", Utils.formatNumber(2300));
        assertEquals("999", Utils.formatNumber(999));
        assertEquals(Color.parseColor("#D32F2F"), Utils.getCategoryColor(context, "nEWS"));
        assertEquals(context.getResources().getColor(R.color.main_tint_color), Utils.getCategoryColor(context, "Unknown"));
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
        listener.onScroll(null, 11, 5, 20);
        assertEquals(0, asked[0]);
        listener.onScroll(null, 12, 5, 20);
        assertEquals(1, asked[0]);
        lastRequest[0] = 7;
        listener.onScroll(null, 15, 5, 20);
        listener.setInfinitScroll(false);
        lastRequest[0] = -1;
        listener.onScroll(null, 15, 5, 20);
        assertEquals(1, asked[0]);
    }

    @Test
    public void interstitialShowsOnTheThirdPostAndAtMostOnceAMinute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialLoader loader = new InterstitialLoader(activity);
        shadowOf(Looper.getMainLooper()).idle();
        loader.onClick();
        loader.onClick();
        assertNull(ShadowDialog.getLatestDialog());
        loader.onClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        InterstitialLoader next = new InterstitialLoader(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.show());
        // a minute later, as the loader keeps the last show time in the default preferences
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("KEY_LAST", System.currentTimeMillis() - 61000).commit();
        assertTrue(next.show());
    }
}
