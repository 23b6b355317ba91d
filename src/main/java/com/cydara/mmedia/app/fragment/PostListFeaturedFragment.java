/*
 * Shows the home feed of posts in a swipe-to-refresh list, with a banner ad, an optional
 * trending-tags bar and a load-more footer for endless scrolling. Loading the first page sends
 * trending-tags, app-only-post and latest-posts requests through the application's API client.
 * When the latest posts finish, a trending-posts request follows, and after it a stickies request;
 * each result is added to the posts mapper. Several of these results restart a cursor loader whose
 * query is built from the mapper's home-page ids, and the loaded cursor and the mapper are then
 * handed to the adapter. mLastRequestId tracks the one chained request in flight, and refresh and
 * next-page loading wait while it is positive.
 */
package com.cydara.mmedia.app.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.app.R;
import com.cydara.mmedia.app.adapter.BaseListItemAdapter;
import com.cydara.mmedia.app.adapter.EndlessScrollListener;
import com.cydara.mmedia.app.adapter.PostListItem;
import com.cydara.mmedia.app.adapter.PostsListAdapter;
import com.cydara.mmedia.app.adapter.PostsMapper;
import com.cydara.mmedia.client.ApiClient;
import com.cydara.mmedia.client.data.ProcessPostsJsonDataHandler;
import com.cydara.mmedia.client.data.ProcessTagsJsonDataHandler;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.async.Task;
import com.cydara.mmedia.core.async.TaskQueue;
import com.cydara.mmedia.widgets.holders.DFPViewHolder;
import com.cydara.mmedia.widgets.holders.OnPostCellItemSelectedInterface;
import com.cydara.mmedia.widgets.holders.TagSpanTextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Acts as its own task observer, loader callbacks, item click listener, refresh listener,
 * scroll-state source for the adapter and delegate for the endless-scroll listener, so every
 * callback works on the same mapper and views.
 */
public class PostListFeaturedFragment extends Fragment implements TaskQueue.TaskObserver, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, BaseListItemAdapter.IScrollStateObserver, EndlessScrollListener.EndlessScrollListenerDelegate {
    public static final String TAG = "PostListFeaturedFragment";
    private PostsMapper mPostsMapper;
    private PostsListAdapter mAdapter;

    private OnPostCellItemSelectedInterface mListener;

    private ListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    private EndlessScrollListener mEndlessScrollListener;
    private View mLoadMoreView;
    /**
     * Id of the latest-posts, trending-posts or stickies request in flight, or -1 when none;
     * trending-tags and app-only requests are never stored here, so they do not block refresh or
     * paging.
     */
    private int mLastRequestId;
    private ViewFlipper mViewSwitcher;
    private PublisherAdView mAdView;

    private TagSpanTextView mTrendingString;
    private TextView mTrendingLabel;
    private LinearLayout mTrendingContainer;

    /**
     * Emptied before every adapter update in onLoadFinished and passed to the adapter along with
     * the mapper and cursor.
     */
    private ArrayList<String> mHeaders;

    private ApiClient mApi;
    /**
     * Built only once while this instance lives, so a recreated view reuses the same ad request.
     */
    private PublisherAdRequest mRequest = null;

    @Override
    public int getScrollState() {
        // Delegates to the scroll listener created in onCreateView, so the adapter must not ask
        // before the view exists.
        return mEndlessScrollListener.getScrollState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting at -1 lets the first refresh or next-page call go ahead, since both treat
        // values of 0 or below as "nothing pending".
        mLastRequestId = -1;
        mHeaders = new ArrayList<String>(10);
        mPostsMapper = new PostsMapper();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View main = inflater.inflate(R.layout.fragment_post_list_featured, container, false);

        mRefreshLayout = (SwipeRefreshLayout)main.findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.main_tint_color, R.color.navbar_background_color, R.color.light_gray);
        mRefreshLayout.setOnRefreshListener(this);

        mListView = (ListView) main.findViewById(R.id.listView_posts);
        mListView.setOnItemClickListener(this);
        mEndlessScrollListener = new EndlessScrollListener(mListView, this);
        mListView.setOnScrollListener(mEndlessScrollListener);
        mLoadMoreView = inflater.inflate(R.layout.list_footer_load_more, mListView, false);
        // Added as a non-selectable footer; setInfiniteScrollEnabled shows or hides it together
        // with the scroll listener's paging.
        mListView.addFooterView(mLoadMoreView, null, false);

        mAdView = (PublisherAdView)main.findViewById(R.id.adView);
        mAdView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);

        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("ADS: ", "closed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed ad hides the banner, so no empty slot is left on screen.
                mAdView.setVisibility(View.GONE);
                Log.i("ADS: ", "failed");

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("ADS: ", "openend");

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A loaded ad whose size has zero height is treated like a failure and hidden; any
                // other height makes the banner visible.
                if (mAdView.getAdSize().getHeight() == 0 ) {
                    mAdView.setVisibility(View.GONE);
                    Log.i("ADS: ", "loaded, but empty");
                } else {
                    mAdView.setVisibility(View.VISIBLE);
                }
                Log.i("ADS: ", "loaded");
            }
        });

        if (mRequest == null) {
            mRequest = new PublisherAdRequest.Builder().build();
        }

        mAdView.loadAd(mRequest);

        mViewSwitcher = (ViewFlipper) main.findViewById(R.id.viewSwitcher);

        mTrendingString = (TagSpanTextView) main.findViewById(R.id.trendingString);
        mTrendingLabel = (TextView) main.findViewById(R.id.trendingLabel);
        mTrendingContainer = (LinearLayout) main.findViewById(R.id.trendingContainer);

        // The same boolean resource also decides in loadPage whether trending tags are requested
        // at all.
        boolean showTrendingBar = getResources().getBoolean(R.bool.show_trending_bar);
        if (!showTrendingBar) {
            mTrendingContainer.setVisibility(View.GONE);
        }

        return main;
    }
    /**
     * Checked by the task callbacks, which can arrive after detach, before they touch views or the
     * activity.
     */
    boolean mAttached = false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttached = true;
        if (activity instanceof OnPostCellItemSelectedInterface) {
            mListener = (OnPostCellItemSelectedInterface) activity;
        } else {
            // The host activity must implement the listener interface, because clicks on posts and
            // tags are forwarded to it.
            throw new ClassCastException(activity.toString()
                    + " must implement OnPostCellItemSelectedInterface");
        }
        // The adapter is built here because it needs the activity and listener; onActivityCreated
        // relies on it already existing.
        mAdapter = new PostsListAdapter(activity, mListener);
        mAdapter.setAppOnlyDisabled(false);
        mAdapter.getTargeting().page("homepage");
        mApi = ((JoeApplication) getActivity().getApplication()).getApiClient();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter.setOnScrollStateObserver(this);
        mListView.setAdapter(mAdapter);
        // Starts the first load once both the adapter and the list view are in place.
        loadPage(ApiClient.REQUEST_FIRST_PAGE);
    }

    private void refresh() {
        // A positive id means a chained request is still running, so a swipe just stops the
        // spinner rather than starting a second overlapping load.
        if (mLastRequestId > 0) {
            //had a pending request, just don't do anything
            mRefreshLayout.setRefreshing(false);
        } else {
            // Turning paging off and straight back on leaves infinite scroll enabled and the
            // footer visible, even if an earlier short page had disabled them.
            setInfiniteScrollEnabled(false);
            mRefreshLayout.setRefreshing(true);
            setInfiniteScrollEnabled(true);
            loadPage(ApiClient.REQUEST_FIRST_PAGE);
        }

    }
    /**
     * For the first page (or any lower value), also requests trending tags (if the bar is shown)
     * and app-only posts before latest posts; only the latest-posts id is stored, so e.g.
     * loadPage(REQUEST_FIRST_PAGE) sends up to three requests but tracks one.
     */
    private void loadPage(int page){
        if (page <= ApiClient.REQUEST_FIRST_PAGE){
            boolean showTrendingBar = getResources().getBoolean(R.bool.show_trending_bar);
            if (showTrendingBar) {
                mApi.requestTrendingTags(null, this);
            }
            mApi.requestOnlyAppPost(this);
            mLastRequestId = mApi.requestLatestPosts(page, this);
        }else{
            mLastRequestId = mApi.requestLatestPosts(page, this);
        }
    }
    @Override
    public int getLastRequestId() {
        return mLastRequestId;
    }
    @Override
    public void loadNextPage() {
        // Paging waits while any tracked request is pending; otherwise it asks for the page after
        // the mapper's current bottom page, e.g. current page 2 requests page 3.
        if (mLastRequestId <=0) {
            int nextPage = mPostsMapper.getCurrentPageForBottomPosts() + 1 ;
            loadPage(nextPage);
        }
    }
    private void setInfiniteScrollEnabled(boolean enabled)
    {
        mEndlessScrollListener.setInfinitScroll(enabled);
        if (enabled)
            mLoadMoreView.setVisibility(View.VISIBLE);
        else
            mLoadMoreView.setVisibility(View.GONE);

    }
    @Override
    public void onDetach() {
        mAttached = false;
        super.onDetach();

        // Stops the API client calling back into this fragment after it leaves the activity.
        mApi.clearObserver(this);

        mListener = null;
    }

    @Override
    public void onTaskStart(Bundle task) {
    }

    @Override
    public void onTaskFailed(Bundle task) {
        int taskId = Task.taskId(task);

        // Clearing the id only when it matches keeps a newer tracked request from being forgotten
        // when an older one fails.
        if (mLastRequestId == taskId)
        {
            mLastRequestId = -1;
        }
        if (getActivity() == null || !mAttached)
            return;

        int taskType = Task.taskType(task);
        // A failed latest-posts, trending-posts, stickies or app-only request still restarts the
        // loader, so posts already in the mapper are shown; a failed tag request leaves the list
        // alone.
        if (taskType != ApiClient.REQUEST_TYPE_GET_TRENDING_TAGS)
        {
            safeRestartLoader();
        }

        mRefreshLayout.setRefreshing(false);
        // Switches the flipper to child 1, just as onLoadFinished does, so the screen leaves its
        // starting state even when loading fails.
        mViewSwitcher.setDisplayedChild(1);
        Toast.makeText(getActivity(), R.string.request_result_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTaskCancel(Bundle task) {
        int taskId = Task.taskId(task);
        // A cancel only releases the pending-request marker; it changes no views and shows no
        // error.
        if (mLastRequestId == taskId)
        {
            mLastRequestId = -1;
        }
    }

    @Override
    public void onTaskFinish(Bundle task) {
        int taskId = Task.taskId(task);
        if (mLastRequestId == taskId)
        {
            mLastRequestId = -1;
        }
        if (getActivity() == null || !mAttached)
            return;

        int taskType = Task.taskType(task);
        Parcelable data = Task.taskData(task);

        int[] ids;

        switch(taskType){
            case ApiClient.REQUEST_TYPE_GET_LATEST_POSTS:
                ids = ProcessPostsJsonDataHandler.getPostIds(data);
                // The "page" parameter stored with the task tells a first-page result from a later
                // page.
                boolean isFirstPage = (Task.taskParam(task, "page") == ApiClient.REQUEST_FIRST_PAGE);
                if(isFirstPage){
                    // On the first page the ids go to the mapper first, then a trending-posts
                    // request for 50 posts is chained. Its id replaces the finished one, so
                    // refresh and paging stay blocked until the trending and sticky steps are
                    // done.
                    mPostsMapper.hackTrendingPosts(ids);
                    mLastRequestId = mApi.requestTrendingPosts(null, 50, this);
                }
                int previousPage = mPostsMapper.getCurrentPageForBottomPosts();
                mPostsMapper.addBottomPagePosts(ids, isFirstPage);
                // If a later page leaves the mapper's bottom page number unchanged, e.g. 3 before
                // and 3 after, no new page was added, so infinite scroll and the footer are turned
                // off.
                if (!isFirstPage && mPostsMapper.getCurrentPageForBottomPosts() <= previousPage) //if this is not the first page and the page doesn't increase -> no more page has been loaded.
                    setInfiniteScrollEnabled(false);
                else
                    setInfiniteScrollEnabled(true);

                safeRestartLoader();
                break;
            case ApiClient.REQUEST_TYPE_GET_TRENDING_TAGS:
                Tag[] tags = ProcessTagsJsonDataHandler.getTagsArray(data);
                // Clears the old tag text before the new tags are set, or before the text is left
                // empty when no tags come back.
                mTrendingString.setText(null);
                if (tags == null || tags.length == 0){
                    mTrendingString.setText("");
                }else{
                    ArrayList<Spannable> trendingSpannable = new ArrayList<Spannable>();
                    // Each tag becomes a clickable span that reports the tag to the host listener,
                    // with the trending text view as the source.
                    for(Tag t : tags){
                        mTrendingLabel.setVisibility(View.VISIBLE);
                        ProcessTagsJsonDataHandler.TagClickableSpannable spannable = new ProcessTagsJsonDataHandler.TagClickableSpannable(t, new ProcessTagsJsonDataHandler.TagClickableSpannable.TagClicked() {
                            @Override
                            public void onTagClicked(Tag tag) {
                                mListener.onTagSelected(mTrendingString, tag);
                            }
                        });
                        trendingSpannable.add(spannable);
                    }

                    // Spans only receive clicks when the text view has a link movement method.
                    mTrendingString.setMovementMethod(LinkMovementMethod.getInstance());
                    mTrendingString.setSpannables(trendingSpannable);
                }
                break;
            case ApiClient.REQUEST_TYPE_GET_TRENDING:
                ids = ProcessPostsJsonDataHandler.getPostIds(data);
                mPostsMapper.addTrendingPosts(ids);

                // Stickies are requested only after trending posts arrive; their id keeps paging
                // blocked until this last step of the chain finishes.
                mLastRequestId = mApi.requestStickies(this);
                break;

            case ApiClient.REQUEST_TYPE_GET_STICKY:
                ids = ProcessPostsJsonDataHandler.getPostIds(data);
                mPostsMapper.addStickies(ids);

                safeRestartLoader();
                break;
            case ApiClient.REQUEST_TYPE_GET_ONLY_APP_POST:
                ids = ProcessPostsJsonDataHandler.getPostIds(data);
                mPostsMapper.addOnlyAppPosts(ids);

                safeRestartLoader();
                break;
            default:
                break;
        }
    }
    /**
     * Skips the restart while the mapper holds no posts. The loader id is this fragment's hash
     * code, so each restart replaces the same loader instead of adding a new one.
     */
    private void safeRestartLoader(){
        int toLoadPostsCount = mPostsMapper.getPostsCount();
        if (toLoadPostsCount > 0)
            getLoaderManager().restartLoader(this.hashCode(), null, this);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The post ids are read when the loader is created, which is why new mapper contents need
        // a restart before they appear.
        final Iterable<Integer> posts = mPostsMapper.getPostIdsHomePage();
        return Loaders.getPostLoaderWithAuthor(getActivity(), i, posts);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        mRefreshLayout.setRefreshing(false);
        mViewSwitcher.setDisplayedChild(1);

        // Headers are rebuilt on every load, so stale ones must not carry over into the adapter.
        mHeaders.clear();

        mAdapter.setPostsMapperHome(mPostsMapper, false, mHeaders, cursor);

        mEndlessScrollListener.getVisibleViews();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only post item types open the details pager; every other item type ignores the click.
        final PostListItem item = mAdapter.getItem(i);
        // only post item types open the details pager
        if (item.getType() == PostsListAdapter.TYPE_POST_CARD || item.getType() == PostsListAdapter.TYPE_POST_FEATURED
                || item.getType() == PostsListAdapter.TYPE_POST_SMALL || item.getType() == PostsListAdapter.TYPE_POST_SMALL_TRENDING
                || item.getType() == PostsListAdapter.TYPE_POST_SMALL_STICKY
                || item.getType() == PostsListAdapter.TYPE_POST_WITH_HEADER || item.getType() == PostsListAdapter.TYPE_POST_WITH_HEADER_AND_MORE_ICON) {
            // The adapter maps the item's data to the post id to open.
            Integer selectedPostId = mAdapter.getSelectedPostId((Integer) item.getData());

            final LinkedHashSet<Integer> postsIds = mPostsMapper.getPostIds();
            // The pager gets every post id in the mapper, in its set order, plus the count, so it
            // can page through the whole feed from the chosen post.
            PostDetailsPagerFragment fragment = PostDetailsPagerFragment.getInstance(getActivity(), postsIds, selectedPostId, postsIds.size());
            // Commits even after the activity's state has been saved, accepting that the pager may
            // be lost if the activity is restored.
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "PostDetailsPagerFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }

    }


    @Override
    public void onViewVisible(View loadingView) {
        // Rows whose tag holds an ad view holder load their ad only once the row becomes visible.
        Object tagView = loadingView.getTag();
        if (tagView instanceof DFPViewHolder){
            DFPViewHolder dfpViewHolder = (DFPViewHolder) tagView;
            dfpViewHolder.loadAd();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Banner ad pause, resume and destroy follow the fragment's lifecycle so the ad view does
        // not keep running in the background.
        mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
    }
}
