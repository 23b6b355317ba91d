/*
 * Robolectric tests that drive the launched app the way a user would. Each test checks both what
 * the views show and which HTTP requests the server received, counted by substring through
 * requestsWith. Helpers read list rows by adapter item type, search view trees, find the newest
 * post-list fragment, run a drawer slide to its end, and tap drawer entries. Tests that stop the
 * server start it again before they end.
 */
package com.cydara.mmedia.app;

import android.app.Dialog;
import android.app.SearchManager;
import android.graphics.Color;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydara.mmedia.app.adapter.PostListItem;
import com.cydara.mmedia.app.adapter.PostsListAdapter;
import com.cydara.mmedia.app.fragment.PostDetailsPagerFragment;
import com.cydara.mmedia.app.fragment.PostListFragment;
import com.cydara.mmedia.client.ApiClient;
import com.cydara.mmedia.core.async.TaskQueue;
import com.cydara.mmedia.utils.TweetCache;
import com.cydara.mmedia.widgets.holders.TagSpanTextView;
import com.google.android.gms.ads.AdRequest;

import ie.her.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRunner;
import standin.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job, through the app as a user runs it against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends AppTestBase {

    /**
     * Returns the row's PostListItem type, or -1 for any other adapter item, so non-post rows
     * never match a type constant.
     */
    private static int type(ListView list, int i) {
        Object item = list.getAdapter().getItem(i);
        return item instanceof PostListItem ? ((PostListItem) item).getType() : -1;
    }

    /**
     * Collects the distinct types across the whole adapter, not just the rows on screen; order and
     * counts are lost.
     */
    private static Set<Integer> rowTypes(ListView list) {
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) types.add(type(list, i));
        return types;
    }

    /**
     * Depth-first search that checks the root first, then children in order, returning the first
     * match or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** How many requests the server answered whose path and query hold every part. */
    private int requestsWith(String... parts) {
        int count = 0;
        synchronized (server.requests) {
            for (String request : server.requests) {
                boolean all = true;
                for (String part : parts) all &= request.contains(part);
                if (all) count++;
            }
        }
        return count;
    }

    /**
     * Returns the last PostListFragment in the fragment manager's order; the search tests read
     * their results from it.
     */
    private PostListFragment lastListFragment() {
        PostListFragment last = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PostListFragment) last = (PostListFragment) f;
        }
        return last;
    }

    /** Runs the drawer's slide to its end, as frames would. */
    private static void settle(DrawerLayout layout) {
        // Fifty steps of 20 ms of main-looper time, about one second, each followed by
        // computeScroll so the drawer's scroller advances as it would frame by frame.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            layout.computeScroll();
        }
    }

    /**
     * Each call takes one intent off the shadow's list of started activities, so two calls return
     * two different starts, or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private ListView drawer() {
        return (ListView) activity.findViewById(R.id.right_drawer);
    }

    /**
     * Builds the entry's view and clicks it, passing the position as both position and id.
     */
    private void tapDrawer(int position) throws InterruptedException {
        ListView drawer = drawer();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle();
    }

    @Test
    public void homeFeedShowsLatestTrendingStickyAndAdRows() throws Exception {
        ListView list = home();
        assertEquals("Winter coats we love #1", rowText(list, 0, R.id.tv_basic_post_summary).toString());
        assertEquals("Winter coats we love #7", rowText(list, 3, R.id.tv_basic_post_summary).toString()); // app-only
        Set<Integer> types = rowTypes(list);
        assertTrue(types.contains(PostsListAdapter.TYPE_POST_SMALL));
        assertTrue(types.contains(PostsListAdapter.TYPE_POST_SMALL_TRENDING));
        assertTrue(types.contains(PostsListAdapter.TYPE_POST_SMALL_STICKY));
        assertTrue(types.contains(PostsListAdapter.TYPE_MPU));
        // On the first load each feed part is fetched exactly once: the realtime, sticky and
        // app-only post requests.
        assertEquals(1, requestsWith("realtime=1"));
        assertEquals(1, requestsWith("sticky=1"));
        assertEquals(1, requestsWith("meta[post_visibility]=only_app"));

        ((SwipeRefreshLayout.OnRefreshListener) fragment("PostListFeaturedFragment")).onRefresh();
        // The pull-to-refresh sends the realtime request again, giving a count of 2.
        settle();
        assertEquals(2, requestsWith("realtime=1"));

        int total = list.getAdapter().getCount();
        // Reports the last five rows as visible, for example first visible 25 of 30, which must
        // trigger loading page 2.
        shadowOf(list).getOnScrollListener().onScroll(list, total - 5, 5, total);
        settle();
        assertEquals(1, requestsWith("page=2"));
    }

    @Test
    public void failedHomeRequestShowsTheErrorToast() throws Exception {
        home();
        // The server is stopped after the first load succeeds, so only the refresh fails.
        server.stop();
        ((SwipeRefreshLayout.OnRefreshListener) fragment("PostListFeaturedFragment")).onRefresh();
        // Waits up to 10 s for any toast, then checks that it is the request-error text.
        AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(activity.getString(R.string.request_result_error), ShadowToast.getTextOfLatestToast());
        server.start();
    }

    @Test
    public void sideMenuTogglesAndOpensFeedsPagesAndHome() throws Exception {
        home();
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.main_drawerLayout);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_menu));
        // The drawer opens through the overflow action; settle(layout) plays the slide so
        // isDrawerOpen turns true.
        settle(layout);
        assertTrue(layout.isDrawerOpen(Gravity.RIGHT));

        tapDrawer(5); // Galleries
        ListView galleries = feed(PostListFragment.getFragmentTag(PostListFragment.PostType.TAG, "Galleries", "galleries"));
        assertEquals(1, requestsWith("format=post-format-gallery"));
        assertEquals("Dublin's best brunch #4", rowText(galleries, 1, R.id.tv_basic_post_summary).toString());

        tapDrawer(7); // About
        Intent page = nextStarted();
        // A page entry opens the page activity with the entry's slug as an extra.
        assertEquals(PageSlugActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("about", page.getStringExtra("EXTRA_SLUG"));

        // Tapping the logo in the custom action bar returns to the home feed and leaves the back
        // stack empty.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_av_bar_logo).performClick();
        settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void drawerEntriesRouteByTheirPrefix() throws Exception {
        home();
        // Each drawer entry is routed by the prefix of its path. "category/" opens a category feed
        // fragment.
        activity.onDrawerMenuItemSelected(2, "Fashion", "category/fashion", Color.RED);
        settle();
        String fashion = PostListFragment.getFragmentTag(PostListFragment.PostType.CATEGORY, "Fashion", "fashion");
        assertNotNull(fragment(fashion));
        // "slug/" fetches the post by slug and pushes one back-stack entry.
        activity.onDrawerMenuItemSelected(0, "A post", "slug/post-105", Color.RED);
        settle();
        assertTrue(requestsWith("slug=post-105") > 0);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Choosing the same tag twice leaves the back stack at one entry and sends a single tag
        // request.
        activity.onDrawerMenuItemSelected(0, "Red Carpet", "tag/red-carpet", Color.RED);
        settle();
        activity.onDrawerMenuItemSelected(0, "Red Carpet", "tag/red-carpet", Color.RED);
        settle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, requestsWith("tag=red-carpet"));
        // A path with no known prefix opens the page activity with the path as the slug.
        activity.onDrawerMenuItemSelected(0, "Terms", "terms-and-conditions", Color.RED);
        assertEquals("terms-and-conditions", nextStarted().getStringExtra("EXTRA_SLUG"));
        // "menu/home" pops everything back to the home feed.
        activity.onDrawerMenuItemSelected(0, "Home", "menu/home", Color.RED);
        settle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void sectionFeedShowsItsPostsAndTrendingTagsOpenTagFeeds() throws Exception {
        home();
        tapDrawer(1); // News
        ListView news = feed(PostListFragment.getFragmentTag(PostListFragment.PostType.CATEGORY, "News", "news"));
        // Every small post row in the News feed must show "News" as its category.
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            if (type(news, i) == PostsListAdapter.TYPE_POST_SMALL) {
                assertEquals("News", rowText(news, i, R.id.tv_basic_post_category).toString());
            }
        }
        // The section asks analytics for trending tags filtered to its own category.
        assertTrue(requestsWith("analytics/tags?", "category=news") > 0);

        View feedView = fragment(PostListFragment.getFragmentTag(PostListFragment.PostType.CATEGORY, "News", "news")).getView();
        TextView trending = (TextView) feedView.findViewById(R.id.trendingString);
        // The trending tags arrive asynchronously, so the test waits up to 5 s before reading the
        // spans.
        AppRunner.idleUntil(() -> trending.getText().length() > 0, 5000);
        Spanned tags = (Spanned) trending.getText();
        // The spans are captured before the text is replaced, so an old tag can still be clicked
        // afterwards.
        ClickableSpan[] spans = tags.getSpans(0, tags.length(), ClickableSpan.class);
        ((TagSpanTextView) trending).setSpannables(new ArrayList<Spannable>(Arrays.asList(new SpannableString("NEW TAG"))));
        // The replaced text ends with three spaces after "NEW TAG", as the view lays it out.
        assertTrue(AppRunner.idleUntil(() -> trending.getText().toString().equals("NEW TAG   "), 5000));
        spans[0].onClick(trending);
        // The tag name is read from the old text under the clicked span; it must appear in a
        // request and in the new feed's fragment tag, which is the class name followed by the tag.
        String tag = tags.subSequence(tags.getSpanStart(spans[0]), tags.getSpanEnd(spans[0])).toString();
        assertTrue(tag, AppRunner.idleUntil(() -> requestsWith("tag=") > 0, 5000));
        assertNotNull(fragment(PostListFragment.class.getName() + tag));
    }

    @Test
    public void aSectionFeedRefreshesAgainAfterAFailedRequest() throws Exception {
        home();
        tapDrawer(1); // News
        String news = PostListFragment.getFragmentTag(PostListFragment.PostType.CATEGORY, "News", "news");
        feed(news);
        // Stopping the server makes this refresh fail; the test waits for the error toast before
        // starting it again.
        server.stop();
        ((SwipeRefreshLayout.OnRefreshListener) fragment(news)).onRefresh();
        AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        settle();
        server.start();
        // Counted after the restart, so exactly one new posts request shows that the failure did
        // not block later refreshes.
        int before = requestsWith("/api/posts", "category=news");
        ((SwipeRefreshLayout.OnRefreshListener) fragment(news)).onRefresh();
        settle();
        assertEquals(before + 1, requestsWith("/api/posts", "category=news"));
    }

    @Test
    public void aHomeTypeFeedLoadsAndRefreshes() throws Exception {
        home();
        String tag = PostListFragment.getFragmentTag(PostListFragment.PostType.HOME, "Home", "home");
        // Adds a HOME-type list directly with commitNow, so its views exist as soon as the call
        // returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, PostListFragment.newInstance(PostListFragment.PostType.HOME, "Home", "home", Color.RED), tag)
                .commitNow();
        // The first post is expected in row 1, not row 0.
        assertEquals("Winter coats we love #1", rowText(feed(tag), 1, R.id.tv_basic_post_summary).toString());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment(tag).getView().findViewById(R.id.refreshLayout);
        // The spinner is switched on by hand, so the assertion below shows that finishing the
        // refresh switches it off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) fragment(tag)).onRefresh();
        settle();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void searchDeliversItsQueryAndListsMatchingPosts() throws Exception {
        home();
        // The home button in the action bar shows the search view.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        assertTrue(search.isShown());
        // Robolectric's SearchManager has no searchable info, so the SearchView cannot launch the
        // search itself: the test delivers what Android delivers to the singleTop activity.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "brunch"));
        settle();
        final ListView results = (ListView) lastListFragment().getView().findViewById(R.id.listView_posts);
        // The query is sent as the title parameter.
        assertTrue(requestsWith("title=brunch") > 0);
        int found = 0;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (type(results, i) == PostsListAdapter.TYPE_POST_SMALL) {
                assertTrue(rowText(results, i, R.id.tv_basic_post_summary).toString().contains("brunch"));
                found++;
            }
        }
        // Exactly four small post rows come back, and each summary contains the query.
        assertEquals(4, found);
    }

    @Test
    public void searchWithoutResultsShowsTryAgain() throws Exception {
        home();
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "no such post"));
        settle();
        PostListFragment results = lastListFragment();
        // A query with no matches shows the try-again view in the results list.
        assertEquals(View.VISIBLE, results.getView().findViewById(R.id.tv_list_featured_search_try_again).getVisibility());
    }

    @Test
    public void readingAPostShowsItsPagesContentAndRelatedPosts() throws Exception {
        PostDetailsPagerFragment reader = openPost("Ten minute make-up #2");
        View root = reader.getView();
        // The left label shows the page as one-based: the opened post at pager index 1 reads
        // "2/26".
        assertEquals("2/26", ((TextView) root.findViewById(R.id.textViewLeft)).getText().toString());
        assertEquals("Next: The awards night #3", ((TextView) root.findViewById(R.id.textViewRight)).getText().toString());
        ListView rows = currentPostRows();
        assertEquals("Ten minute make-up #2", rowText(rows, 0, R.id.textViewTitle).toString());
        Set<Integer> types = rowTypes(rows);
        assertTrue(types.contains(2));  // text
        assertTrue(types.contains(11)); // tweet
        assertTrue(types.contains(7));  // read more about tags
        assertTrue(types.contains(9));  // you may also like
        current().clearRelatedPost();   // as when the related posts' loader resets
        // The you-may-also-like row stays in the list after the related posts are cleared.
        assertTrue(rowTypes(rows).contains(9));

        root.findViewById(R.id.textViewRight).performClick();
        settle();
        // Tapping "Next" moves the pager to index 2, labelled "3/26".
        assertEquals(2, ((ViewPager) root.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("3/26", ((TextView) root.findViewById(R.id.textViewLeft)).getText().toString());

        ListView next = currentPostRows();
        // Clicks the first you-may-also-like row, which must open the fragment tagged "related".
        for (int i = 0; i < next.getAdapter().getCount(); i++) {
            if (type(next, i) == 9) {
                next.performItemClick(row(next, i), i, i);
                break;
            }
        }
        settle();
        assertNotNull(fragment("related"));
    }

    @Test
    public void everyFourthSwipeShowsAnInterstitial() throws Exception {
        PostDetailsPagerFragment reader = openPost("Winter coats we love #1");
        ViewPager pager = (ViewPager) reader.getView().findViewById(R.id.pager);
        // Opens at index 0 and moves to pages 1, 2 and 3; after these three page changes an
        // interstitial dialog must be showing.
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page);
            settle();
        }
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad);
        assertTrue(ad.isShowing());
    }

    @Test
    public void galleryButtonOpensThePhotoGallery() throws Exception {
        openPost("Dublin's best brunch #4");
        View header = row(currentPostRows(), 0);
        // The header counts the post's photos, and the gallery intent carries the same four image
        // URLs.
        assertEquals("4 photos", ((TextView) header.findViewById(R.id.galleryButtonLabel)).getText().toString());
        header.findViewById(R.id.galleryContainer).performClick();
        Intent intent = nextStarted();
        assertEquals(4, intent.getStringArrayListExtra(PhotoGalleryActivity.EXTRA_IMAGES).size());

        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        TextView title = (TextView) gallery.findViewById(R.id.tv_photo_gallery_title);
        // The gallery title is one-based: next moves to "2 of 4", previous returns to "1 of 4",
        // and close finishes the activity.
        assertEquals("1 of 4", title.getText().toString());
        gallery.findViewById(R.id.ib_photo_gallery_next).performClick();
        assertEquals("2 of 4", title.getText().toString());
        gallery.findViewById(R.id.ib_photo_gallery_previous).performClick();
        assertEquals("1 of 4", title.getText().toString());
        gallery.findViewById(R.id.ib_photo_gallery_close).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void videoButtonOpensTheEmbedInAWebView() throws Exception {
        openPost("New TV this week #6");
        View video = row(currentPostRows(), 0).findViewById(R.id.postButtonVideo);
        assertEquals(View.VISIBLE, video.getVisibility());
        video.performClick();
        Intent intent = nextStarted();
        // The video button starts GeneralWebView with the embed URL as the intent data, and that
        // screen then loads exactly this URL.
        assertEquals("http://www.youtube.com/embed/vid106", intent.getData().toString());
        GeneralWebView web = Robolectric.buildActivity(GeneralWebView.class, intent).setup().get();
        assertEquals("http://www.youtube.com/embed/vid106", shadowOf((WebView) web.findViewById(R.id.wv_general)).getLastLoadedUrl());
    }

    @Test
    public void pageScreenFetchesThePageBySlug() throws Exception {
        Intent intent = new Intent(activity, PageSlugActivity.class).putExtra("EXTRA_SLUG", "about").putExtra("EXTRA_TITLE", "About");
        PageSlugActivity page = Robolectric.buildActivity(PageSlugActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wv_slug_webview);
        // loaded with a base URL, as loadData would cut the page at the "#" of its style
        assertTrue(AppRunner.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("#ebebeb;} img{"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("This is the about page"));
        // Once the page has loaded, the progress bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.pb_slug).getVisibility());
    }

    @Test
    public void failedPageLeavesTheProgressBarHidden() throws Exception {
        settle();
        server.stop();
        Intent intent = new Intent(activity, PageSlugActivity.class).putExtra("EXTRA_SLUG", "about");
        PageSlugActivity page = Robolectric.buildActivity(PageSlugActivity.class, intent).setup().get();
        settle();
        // Even when the fetch fails, the progress bar ends up hidden.
        assertEquals(View.GONE, page.findViewById(R.id.pb_slug).getVisibility());
        server.start();
    }

    @Test
    public void sharesOpenTheirAppsAndAreTracked() throws Exception {
        home();
        // Drawer row 11 holds the share buttons; its view is built without being attached to the
        // list.
        View social = drawer().getAdapter().getView(11, null, drawer());
        social.findViewById(R.id.social_twitter).performClick();
        // The first share button starts a view intent whose share text begins with the section
        // name.
        assertTrue(nextStarted().getData().toString().startsWith("https://twitter.com/intent/tweet?text=News"));
        social.findViewById(R.id.social_whatsapp).performClick();
        // When the target app is not installed, a toast is shown instead of starting anything.
        assertEquals(activity.getString(R.string.social_whatsapp_not_installed), ShadowToast.getTextOfLatestToast());
        social.findViewById(R.id.social_email).performClick();
        // Email sharing goes through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        openPost("Winter coats we love #1");
        row(currentPostRows(), 0).findViewById(R.id.social_facebook).performClick();
        Intent facebook = nextStarted();
        // The post header's share passes the post's path in the u parameter.
        assertTrue(facebook.getData().getQueryParameter("u").endsWith("news/post-101"));
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) hits.add(item.msg);
        // The tracking hits logged under the analytics tag carry the share action and the post
        // path.
        assertTrue(hits.toString().contains("&ea=FACEBOOK"));
        assertTrue(hits.toString().contains("&cd=news/post-101"));
    }

    @Test
    public void tappingTheAuthorOffersTheirTwitterPage() throws Exception {
        openPost("Winter coats we love #1");
        row(currentPostRows(), 0).findViewById(R.id.textViewAuthorName).performClick();
        Intent chooser = nextStarted();
        // The chooser wraps a view intent for the author's profile page; the inner intent is read
        // from EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://twitter.com/aoifebyrne", view.getData().toString());
    }

    @Test
    public void bannersLoadAndHideWhenTheAdFails() throws Exception {
        home();
        View banner = fragment("PostListFeaturedFragment").getView().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // With sFailLoads set, ad loads fail; the activity is relaunched so its banner is created
        // under that setting.
        AdRequest.sFailLoads = true;
        activity = AppRunner.launch();
        ListView list = home();
        assertEquals(View.GONE, fragment("PostListFeaturedFragment").getView().findViewById(R.id.adView).getVisibility());
        list.setSelection(4);
        settle();
        // Scrolling to row 4 and reporting the list idle binds the ad rows that are in view.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        int adRows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof com.cydara.mmedia.widgets.holders.DFPViewHolder) {
                assertEquals(View.GONE, list.getChildAt(i).getVisibility());
                adRows++;
            }
        }
        // Every bound ad row is hidden, and at least one must exist so the check is not vacuous.
        assertTrue(adRows > 0);
    }

    @Test
    public void identicalRequestsShareOneTaskAndRelatedPostsAreCached() throws Exception {
        home();
        ApiClient api = JoeApplication.getInstance(activity).getApiClient();
        final List<String> done = new ArrayList<>();
        TaskQueue.TaskObserver observer = new TaskQueue.TaskObserver() {
            public void onTaskStart(android.os.Bundle task) { }
            public void onTaskCancel(android.os.Bundle task) { }
            public void onTaskFinish(android.os.Bundle task) { done.add("finish"); }
            public void onTaskFailed(android.os.Bundle task) { done.add("failed"); }
        };
        int before = requestsWith("page=5");
        // Two identical latest-posts requests get the same task id, and the second adds no HTTP
        // request; the observer still hears "finish" twice.
        assertEquals(api.requestLatestPosts(5, observer), api.requestLatestPosts(5, observer));
        AppRunner.idleUntil(() -> done.size() == 2, 5000);
        assertEquals(before + 1, requestsWith("page=5"));

        api.requestRelatedAndYouMayLike(3, "beauty", observer);
        AppRunner.idleUntil(() -> done.size() == 3, 5000);
        // The repeated related-posts request is answered from the cache: only one request for that
        // page is ever sent.
        api.requestRelatedAndYouMayLike(3, "beauty", observer);
        AppRunner.idleUntil(() -> done.size() == 4, 5000);
        assertEquals(1, requestsWith("page=3&limit=10"));
    }

    @Test
    public void tweetsAreCachedOnDisk() throws Exception {
        // A fresh cache for this test's files; the disk cache is kept for the whole process.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.cydara.mmedia.utils.ImageDiskCache.class, "sImageDiskCache", null);
        // Clearing the instance forces a fresh TweetCache.
        TweetCache.sInstance = null;
        openPost("Ten minute make-up #2");
        ListView rows = currentPostRows();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Building the tweet rows starts loading their tweets.
            if (type(rows, i) == 11) row(rows, i);
        }
        long id = 9000000000000001L;
        assertTrue(AppRunner.idleUntil(() -> TweetCache.getInstance(activity).get(id) != null, 10000));
        // Dropping the instance again makes the next getInstance start empty, so the text can only
        // come from the disk cache.
        TweetCache.sInstance = null;
        assertEquals("What a night! Tweet 1", TweetCache.getInstance(activity).get(id).text);
    }
}
