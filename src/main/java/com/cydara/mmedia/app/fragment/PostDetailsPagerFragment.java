/*
 * Shows a swipeable list of posts in a ViewPager whose adapter is fed by a cursor loader built
 * from the selection, sort order and loader id stored in the arguments. Each time that loader
 * delivers, the fragment asks the API for another page of latest posts. The returned ids are
 * gathered in mIds, and a second loader with id hashCode() + 1 loads related posts for those ids.
 * The resulting cursor is handed to every attached child PostDetailsFragment, which also reports
 * visibility changes, share taps and tag or category taps back here. Page selections are counted
 * so the host activity can decide when to show an interstitial.
 */
package com.cydara.mmedia.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.app.R;
import com.cydara.mmedia.app.adapter.PostListItem;
import com.cydara.mmedia.app.adapter.PostsPagerAdapter;
import com.cydara.mmedia.client.ApiClient;
import com.cydara.mmedia.client.data.ProcessPostsJsonDataHandler;
import com.cydara.mmedia.content.JoeProvider;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.async.Task;
import com.cydara.mmedia.core.async.TaskQueue;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.utils.Utils;
import com.cydara.mmedia.utils.tracker.TrackerHelper;
import com.cydara.mmedia.widgets.holders.OnSocialSelectedInterface;

import io.square1.richtextlib.ui.audio.AudioPlayerHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * Fragment that uses a viewpager to swipe between posts.
 */
public class PostDetailsPagerFragment extends Fragment
        implements PostDetailsFragment.PostDetailsObserver,
        LoaderManager.LoaderCallbacks<Cursor>,
        ViewPager.OnPageChangeListener,
        TaskQueue.TaskObserver {


    public static final String TAG = "PostDetailsPagerFragment";
    private static final String EXTRA_SELECTED_INDEX = "EXTRA_SELECTED_INDEX";
    private static final String EXTRA_SELECTED_ID = "EXTRA_SELECTED_ID";
    private static final String EXTRA_QUERY = "EXTRA_QUERY";
    private static final String EXTRA_SORT = "EXTRA_SORT";
    private static final String EXTRA_LOADER_ID = "EXTRA_LOADER_ID";
    private static final String EXTRA_COUNT = "EXTRA_COUNT";
    /**
     * Child detail fragments currently attached. It is created lazily in onCreate or
     * fragmentAttached and is used to push related-post updates, stop audio playback and toggle
     * infinite scroll.
     */
    private HashSet<PostDetailsFragment> mAttachedFragments;
    private PostsPagerAdapter mPostsPagerAdapter;
    private ViewPager mPostsViewPager;
    private View mNextPostContainer;
    private TextView mPostsCount;
    private TextView mNextPostTitle;
    private ShareDialog shareDialog;
    private CursorWrapper mRelatedWrapper;
    private ApiClient mApi;
    /**
     * True between onAttach and onDetach. onTaskFinish checks it so a late network reply is
     * ignored once the fragment is gone.
     */
    boolean mAttached = false;
    /**
     * Id of the API request in flight, or -1 when none is running. loadNextPage starts a request
     * only while this is negative, and every task callback resets it.
     */
    int mCurrentRequestId = -1;
    /**
     * Pager position read back from saved state in onCreate. onLoadFinished applies it once and
     * then sets it back to -1.
     */
    private int mPositionToRestore = -1;
    private int mCurrentPosition = 0;
    /**
     * Post ids gathered from API pages. As a sorted set it ignores duplicates, so ids repeated
     * across overlapping pages do not inflate the size used for paging.
     */
    private TreeSet<Integer> mIds = new TreeSet<>();

    /**
     * @return instance of pager using <b>id</b> to select query. Used to show posts to the user
     */
    public static PostDetailsPagerFragment getInstance(Context ctx, Iterable<Integer> postIds, Integer selectPostId, int postsCount) {
        // Loaders.getOrderAndSelection fills the selection and order builders from postIds and
        // returns the index of selectPostId in that ordering. That index later picks the first
        // page shown.
        PostDetailsPagerFragment frg = new PostDetailsPagerFragment();
        Bundle bundle = new Bundle();
        StringBuilder order = new StringBuilder();
        StringBuilder selection = new StringBuilder();
        int selectedIndex = Loaders.getOrderAndSelection(JoeProvider.Post.addPrefix(BaseColumns._ID), postIds, selectPostId, selection, order);
        bundle.putInt(EXTRA_COUNT, postsCount);
        bundle.putString(EXTRA_QUERY, selection.toString());
        bundle.putString(EXTRA_SORT, order.toString());
        // The loader id is this new instance's hash code. onCreateLoader and onLoadFinished
        // compare incoming loader ids with it to tell the posts loader from the related loader.
        bundle.putInt(EXTRA_LOADER_ID, frg.hashCode());
        bundle.putInt(EXTRA_SELECTED_INDEX, selectedIndex);
        frg.setArguments(bundle);
        return frg;
    }

    /**
     * @return instance of pager using <b>infinite scroll in latest posts</b> without set selection. Used to show posts to the user
     */
    public static PostDetailsPagerFragment getAllInstance(Context ctx, Integer selectPostId) {
        // There is no selection, so every post is loaded newest first. The selected index is -1
        // and the post id is stored instead, so onLoadFinished finds the position by looking the
        // id up in the adapter.
        PostDetailsPagerFragment frg = new PostDetailsPagerFragment();
        Bundle bundle = new Bundle();
        // A count of 2 is above 1, so onViewCreated always shows the next-post bar for this
        // variant.
        bundle.putInt(EXTRA_COUNT, 2);
        bundle.putString(EXTRA_QUERY, "");
        bundle.putString(EXTRA_SORT, JoeProvider.Post.addPrefix("created") + " DESC ");
        bundle.putInt(EXTRA_LOADER_ID, frg.hashCode());
        bundle.putInt(EXTRA_SELECTED_INDEX, -1);
        bundle.putInt(EXTRA_SELECTED_ID, selectPostId);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public void onAttach(Activity act) {
        // Set before the rest of attach work so any task reply arriving during setup is accepted.
        mAttached = true;
        super.onAttach(act);
        // The API client, share dialog and pager adapter are created here because each needs the
        // activity or this fragment. The adapter uses the child fragment manager so the page
        // fragments are owned by this fragment.
        mApi = ((JoeApplication) getActivity().getApplication()).getApiClient();
        shareDialog = new ShareDialog(this);
        mPostsPagerAdapter = new PostsPagerAdapter(getActivity(), getChildFragmentManager());
    }

    @Override
    public void onDetach() {
        mAttached = false;
        super.onDetach();
        // Audio is stopped in every child page before the set is emptied, since later callbacks
        // will no longer reach them.
        shouldStopPlayBack();
        mAttachedFragments.clear();
    }

    public void shouldStopPlayBack() {
        for (final PostDetailsFragment f : mAttachedFragments) {
            f.shouldStopPlayBack();
        }
    }

    /**
     * Requests the next page of latest posts, based on the number of ids in {@link #mIds}.
     * Only one request runs at a time.
     *
     * @see #onTaskFinish(Bundle)
     */
    private void loadNextPage() {
        // A non-negative id means a request is still running, so nothing is sent. This keeps
        // repeated calls from onLoadFinished and loadMoreRelatedPosts down to one request at a
        // time.
        if (mCurrentRequestId < 0) {
            // Integer division gives the number of full pages already held. For example, if the
            // page size were 20, 45 stored ids give 2, and page 3 is requested.
            int currentPage = mIds.size() / ApiClient.REQUEST_PAGE_SIZE;
            mCurrentRequestId = mApi.requestLatestPosts(currentPage + 1, this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int postCount = getArguments().getInt(EXTRA_COUNT, -1);
        // The next-post bar only makes sense when more than one post can be swiped to. A missing
        // count reads as -1 and also hides it.
        mNextPostContainer.setVisibility(postCount > 1 ? View.VISIBLE : View.GONE);
        mPostsViewPager.setAdapter(mPostsPagerAdapter);
        int loaderID = getArguments().getInt(EXTRA_LOADER_ID, -1);
        // A missing loader id means the fragment was not built through one of the factory methods.
        if (loaderID == -1) {
            throw new IllegalArgumentException("no post id set");
        }
        getLoaderManager().initLoader(loaderID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.fragment_posts_details_pager, container, false);
        mPostsViewPager = (ViewPager) main.findViewById(R.id.pager);
        mNextPostContainer = main.findViewById(R.id.next_post_container);
        // The pager reports page changes to onPageSelected, which updates the counter and the next
        // title.
        mPostsViewPager.setOnPageChangeListener(this);
        mPostsCount = (TextView) main.findViewById(R.id.textViewLeft);
        mNextPostTitle = (TextView) main.findViewById(R.id.textViewRight);
        // Tapping the next-post title moves the pager forward by one page, as showNext does.
        mNextPostTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNext();
            }
        });
        return main;
    }

    private void showNext() {
        // Nothing happens on the last page, so the pager is never asked for an index past the
        // adapter's count.
        if (mCurrentPosition >= 0) {
            int next = mCurrentPosition + 1;
            if (next < mPostsPagerAdapter.getCount()) {
                mPostsViewPager.setCurrentItem(next);
            }
        }
    }


    /**
     * Returns the loader for the posts to swipe between, or for the related posts
     * fetched by {@link #loadNextPage()}.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader postsLoader = null;
        // Returns null for any id that is neither the argument loader id nor hashCode() + 1. The
        // args bundle is not read: the related loader always uses the current contents of mIds.
        if (getArguments().getInt(EXTRA_LOADER_ID, -1) == id) {
            String order = getArguments().getString(EXTRA_SORT);
            String query = getArguments().getString(EXTRA_QUERY);
            postsLoader = Loaders.getPostsLoader(getActivity(), query, order, 0);
        } else if (id == hashCode() + 1) {
            postsLoader = Loaders.getPostLoaderWithAuthorOrderByTime(getActivity(), id, mIds);
        }
        return postsLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (getArguments().getInt(EXTRA_LOADER_ID, -1) == loader.getId()) {
            // Each delivery replaces the adapter's cursor. The starting page is then chosen in
            // this order: a restored position, the index from the arguments, then a lookup of the
            // selected post id.
            mPostsPagerAdapter.setCursor(cursor);
            Crashlytics.setInt("postCount", mPostsPagerAdapter.getCount());
            int selectedIndex = getArguments().getInt(EXTRA_SELECTED_INDEX, -1);
            if (mPositionToRestore >= 0) {
                selectedIndex = mPositionToRestore;
                mPositionToRestore = -1;
            } else if (selectedIndex < 0) {
                int selectedId = getArguments().getInt(EXTRA_SELECTED_ID, -1);
                // Only used by getAllInstance, whose argument index is -1. A lookup that finds
                // nothing is assumed to return a negative index, which leaves the pager where it
                // is.
                if (selectedId > 0) {
                    selectedIndex = mPostsPagerAdapter.getCurrentItemById(selectedId);
                }
            }
            if (selectedIndex >= 0) {
                mPostsPagerAdapter.setSelectedItem(selectedIndex);
                mPostsViewPager.setCurrentItem(selectedIndex);
            }
            // A ViewPager already on item 0 reports no page change when set to 0, so
            // onPageSelected is called directly to fill the counter and title for the first post.
            if (selectedIndex == 0) {
                onPageSelected(0);
            }
            // Every delivery of the main cursor asks for the next page. The in-flight guard in
            // loadNextPage drops calls made while a request is still running.
            loadNextPage();
        } else if (loader.getId() == hashCode() + 1 &&
                cursor != null && cursor.getCount() > 0) {
            // An empty or null related cursor is ignored, so the children keep the previous
            // related posts rather than being cleared.
            mRelatedWrapper = new CursorWrapper(cursor, true);
            for (final PostDetailsFragment frm : mAttachedFragments) {
                frm.updateRelatedPosts();
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset, the adapter gives up the main cursor. The related wrapper is dropped and each
        // child is told to clear its related posts, so no one keeps reading the closed cursor.
        if (getArguments().getInt(EXTRA_LOADER_ID, -1) == loader.getId()) {
            mPostsPagerAdapter.setCursor(null);
        } else if (loader.getId() == hashCode() + 1) {
            mRelatedWrapper = null;
            for (final PostDetailsFragment frm : mAttachedFragments) {
                frm.clearRelatedPost();
            }
        }
    }

    @Override
    public AudioPlayerHolder.AudioPlayerProvider getAudioPlayer() {
        // The audio player is taken from the activity when it implements the same observer
        // interface. Otherwise children get null.
        final Activity activity = getActivity();
        if (activity != null &&
                activity instanceof PostDetailsFragment.PostDetailsObserver) {
            PostDetailsFragment.PostDetailsObserver observer =
                    (PostDetailsFragment.PostDetailsObserver) activity;
            return observer.getAudioPlayer();
        }
        return null;
    }

    @Override
    public CursorWrapper getRelatedCursor() {
        return mRelatedWrapper;
    }

    @Override
    public void fragmentAttached(PostDetailsFragment frgm) {
        // The set may not exist yet when the first child reports in, so it is created here as well
        // as in onCreate.
        if (mAttachedFragments == null) {
            mAttachedFragments = new HashSet<>();
        }
        mAttachedFragments.add(frgm);
        // A new child gets the current related cursor at once instead of waiting for the next
        // load.
        frgm.updateRelatedPosts();
    }

    @Override
    public void fragmentDetatched(PostDetailsFragment frgm) {
        // Playback is stopped and related posts are cleared before removal, because the child will
        // not receive further updates once it leaves the set.
        frgm.shouldStopPlayBack();
        frgm.clearRelatedPost();
        mAttachedFragments.remove(frgm);
    }

    @Override
    public void loadMoreRelatedPosts(int currentPageIndex) {
        if (mPostsViewPager != null) {
            // Child pages report a 1-based index, so the pager's 0-based item is shifted by one.
            // For example, on item 2 only a call with index 3 triggers loading, which ignores
            // requests from off-screen neighbours.
            int current = mPostsViewPager.getCurrentItem() + 1;
            if (current == currentPageIndex) {
                loadNextPage();
            }
        }

    }

    @Override
    public void onTagSelected(View v, Tag tag) {
        final String fragmentTag = PostListFragment.getFragmentTag(PostListFragment.PostType.TAG, tag.name, tag.uri);
        // If a list for this tag already exists, it is shown and every other fragment in the
        // manager is hidden, including this pager. Otherwise a new list is added to the container
        // under the tag.
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null) {
            List<Fragment> fragments = getFragmentManager().getFragments();
            FragmentTransaction tran = getFragmentManager().beginTransaction();
            for (Fragment frg : fragments) {
                if (fragment.equals(frg)) {
                    tran.show(frg);
                } else {
                    tran.hide(frg);
                }
            }
            // Allowing state loss lets the tap work even after the activity has saved its state.
            // The transaction may then be lost on restore.
            tran.commitAllowingStateLoss();
        } else {
            final PostListFragment postList = PostListFragment.newInstance(PostListFragment.PostType.TAG, tag.name, tag.uri, R.color.main_tint_color);
            getFragmentManager().beginTransaction().add(R.id.container, postList, fragmentTag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCategorySelected(View v, String category) {
        String info = Utils.getCategoryUri(getActivity(), category);
        // Everything up to and including the first slash is dropped from the category uri. For
        // example, "news/world" becomes "world"; a uri with no slash is used unchanged.
        int pos = info.indexOf('/');
        if (pos >= 0) {
            info = info.substring(pos + 1);
        }
        final String tag = PostListFragment.getFragmentTag(PostListFragment.PostType.CATEGORY, category, info);
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            List<Fragment> fragments = getFragmentManager().getFragments();
            FragmentTransaction tran = getFragmentManager().beginTransaction();
            for (Fragment frg : fragments) {
                if (fragment.equals(frg)) {
                    tran.show(frg);
                } else {
                    tran.hide(frg);
                }
            }
            tran.commitAllowingStateLoss();
        } else {
            final int color = Utils.getCategoryColor(getActivity(), category);
            final PostListFragment postList = PostListFragment.newInstance(PostListFragment.PostType.CATEGORY, category, info, color);
            getFragmentManager().beginTransaction().add(R.id.container, postList, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onAuthorSelected(View v, String author) {

    }

    @Override
    public void onSocialSelected(final View v, String title, String url, @StringRes final int location) {
        // A null url shares the bare base web address, and the share is tracked as an unspecified
        // network.
        String baseUrl = getString(R.string.base_web_url);
        if (url != null) {
            baseUrl += url;
        }
        Utils.launchGenericShareIntentForUri(getActivity(), title, baseUrl, getString(R.string.app_name));
        TrackerHelper.trackSharePost(baseUrl, getString(R.string.social_unspecified), getString(location));
    }

    @Override
    public void onSocialSelected(final View v, final int social, final String title, final String path, final int location) {
        String baseUrl = getString(R.string.base_web_url);
        String uri = baseUrl;
        // A null or empty path leaves the link as the base web address.
        if (path != null && path.length() > 0) {
            uri += path;
        }
        // An unrecognised social value matches no case, so nothing is launched and nothing is
        // tracked.
        switch (social) {
            case OnSocialSelectedInterface.SOCIAL_FACEBOOK:
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(getString(R.string.app_name))
                        .setContentUrl(Uri.parse(uri))
                        .build();
                shareDialog.show(content);
                TrackerHelper.trackSharePost(uri, getString(R.string.social_facebook), getString(location));
                break;
            case OnSocialSelectedInterface.SOCIAL_TWITTER:
                Utils.launchTwitterIntentForUri(getActivity(), title, uri);
                TrackerHelper.trackSharePost(uri, getString(R.string.social_twitter), getString(location));
                break;
            case OnSocialSelectedInterface.SOCIAL_WHATSAPP:
                Utils.launchWhatsAppIntent(getActivity(), getString(R.string.social_whatsapp_chooser), title + " - " + uri);
                TrackerHelper.trackSharePost(uri, getString(R.string.social_whatsapp), getString(location));
                break;
            case OnSocialSelectedInterface.SOCIAL_EMAIL:
                Utils.launchEmailIntent(getActivity(), getString(R.string.social_email_chooser), "",
                        getString(R.string.social_email_subject, getString(R.string.app_name)),
                        String.format(getString(R.string.social_email_body_main), uri, title), true);
                TrackerHelper.trackSharePost(uri, getString(R.string.social_email), getString(location));
                break;
        }
    }

    @Override
    public void onShowRelated(PostListItem<Integer> related, ArrayList<Integer> ids) {
        // Opens a new pager limited to the related ids, starting on the tapped post. It goes on
        // the back stack so Back returns to this pager.
        final PostDetailsPagerFragment details = PostDetailsPagerFragment.getInstance(getActivity(), ids, related.getId(), ids.size());
        getFragmentManager().beginTransaction().add(R.id.container, details, "related").addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Positions selected since the last interstitial was shown. It is only cleared when the
     * activity reports that it showed one.
     */
    private ArrayList<Integer> mSwipeCount = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mAttachedFragments == null) {
            mAttachedFragments = new HashSet<>();
        }
        if (savedInstanceState != null) {
            // The key matches the one written in onSaveInstanceState. It defaults to -1 when
            // absent, which onLoadFinished treats as nothing to restore.
            mPositionToRestore = savedInstanceState.getInt("mCurrentPosition", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentPosition", mCurrentPosition);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The post-click callback fires only on first creation, so restoring after rotation does
        // not count as another click.
        if (savedInstanceState == null &&
                getActivity() instanceof TriggerInterstitial) {
            ((TriggerInterstitial) getActivity()).onPostClicked();
        }
    }

    @Override
    public void onPageSelected(int position) {
        PostDetailsFragment.PostDetails details = mPostsPagerAdapter.getPostDetails(position);
        mPostsCount.setVisibility(View.VISIBLE);
        mNextPostTitle.setVisibility(View.VISIBLE);
        // details.index and details.total fill the "x of y" counter.
        mPostsCount.setText(getString(R.string.postCount, details.index, details.total));
        if (TextUtils.isEmpty(details.nextTitle)) {
            mNextPostTitle.setText("");
        } else {
            mNextPostTitle.setText(getString(R.string.next_post_title, details.nextTitle));
        }
        // Switching page stops audio in every attached child so the previous post does not keep
        // playing.
        if (mAttachedFragments != null) {
            for (PostDetailsFragment frg : mAttachedFragments) {
                frg.shouldStopPlayBack();
            }
        }
        mCurrentPosition = position;
        mSwipeCount.add(mCurrentPosition);
        // From the fourth recorded selection onward, each new selection asks the activity. If it
        // declines, the list keeps growing and the next selection asks again.
        if (mSwipeCount.size() >= 4 &&
                getActivity() instanceof TriggerInterstitial) {
            if (((TriggerInterstitial) getActivity()).onShowInterstitial()) {
                mSwipeCount.clear();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTaskStart(Bundle task) {

    }

    @Override
    public void onTaskCancel(Bundle task) {
        // Clearing the id lets the next loadNextPage call send a fresh request.
        mCurrentRequestId = -1;
    }

    @Override
    public void onTaskFinish(Bundle task) {
        // Reset before the attachment check so even an ignored reply does not block later
        // requests.
        mCurrentRequestId = -1;
        if (!mAttached || getActivity() == null)
            return;
        final Parcelable data = Task.taskData(task);
        final int[] ids = ProcessPostsJsonDataHandler.getPostIds(data);
        final int currentCount = mIds.size();
        for (int id : ids) {
            mIds.add(id);
        }
        // The related loader restarts even when no new ids arrived. The task bundle is passed as
        // args, but onCreateLoader does not read it.
        getLoaderManager().restartLoader(hashCode() + 1, task, this);
        final int newSize = mIds.size();
        for (PostDetailsFragment frm : mAttachedFragments) {
            // Infinite scroll stays on only if this page added at least one unseen id. A page made
            // only of duplicates switches it off in every child.
            frm.setInfiniteScrollEnabled(newSize > currentCount);
        }
    }

    @Override
    public void onTaskFailed(Bundle task) {
        mCurrentRequestId = -1;
    }

    /**
     * Implemented by the host activity to decide whether an interstitial is shown.
     */
    public interface TriggerInterstitial {
        void onPostClicked();

        /**
         * Returns true when an interstitial was shown, which resets the swipe count.
         */
        boolean onShowInterstitial();
    }
}
