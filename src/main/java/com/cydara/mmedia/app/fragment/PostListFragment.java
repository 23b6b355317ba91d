/*
 * Shows a swipe-to-refresh, endlessly scrolling list of posts for one PostType, with a banner ad
 * on top and a trending bar. onActivityCreated attaches the adapter and asks ApiClient for page
 * one. Results come back through the TaskQueue observer callbacks, which feed post ids into
 * PostsMapper, chain trending and sticky requests after a first page, and restart a cursor loader
 * whose cursor goes to the adapter. mLastRequestId is the shared gate: while it is positive,
 * refresh and loadNextPage do nothing. onAttach must run before onActivityCreated, because it
 * creates the adapter and API client that loadPage uses.
 */
package com.cydara.mmedia.app.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class PostListFragment extends Fragment
		implements TaskQueue.TaskObserver, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener,
		BaseListItemAdapter.IScrollStateObserver, EndlessScrollListener.EndlessScrollListenerDelegate {
	/**
	 * Keys of the arguments bundle; newInstance writes them, and onCreate and getLoaderId read
	 * them back.
	 */
	private static final String EXTRA_LOADER_ID = "EXTRA_LOADER_ID";
	private static final String EXTRA_TYPE = "EXTRA_TYPE";
	private static final String EXTRA_COLOR = "EXTRA_COLOR";
	private static final String EXTRA_LABEL = "EXTRA_LABEL";
	private static final String EXTRA_PATH_URI = "EXTRA_PATH_URI";
	/**
	 * Set in onAttach and cleared in onDetach; task callbacks check it, together with
	 * getActivity(), before touching any views.
	 */
	private boolean mAttached = false;
	private SwipeRefreshLayout mRefreshLayout;
	private ListView mListView;
	private TextView mTvNoResults;
	private PostsListAdapter mAdapter;
	private ApiClient mApi;
	private PostsMapper mPostsMapper;
	private OnPostCellItemSelectedInterface mListener;
	private View mLoadMoreView;
	private PostType mType;
	/**
	 * Id of the request whose result is awaited, or -1 when none is. A positive value blocks both
	 * refresh and loadNextPage.
	 */
	private int mLastRequestId;
	private ViewFlipper mViewSwitcher;
	private TagSpanTextView mTrendingString;
	private TextView mTrendingLabel;
	private String mPathUri;
	private EndlessScrollListener mScrollListener;
	private String mLabel;
	private PublisherAdView mAdView;
	/**
	 * Section headers handed to the adapter; each first page resets them to the single entry
	 * mLabel.
	 */
	private ArrayList<String> mHeaders = new ArrayList<String>();
	/**
	 * Built once and kept in the field, so a recreated view reuses the same ad request.
	 */
	private PublisherAdRequest mRequest = null;

	@Override
	public int getScrollState() {
		// Depends on mScrollListener, which exists only after onCreateView.
		return mScrollListener.getScrollState();
	}

	/**
	 * The loader id is this instance's hashCode, stored so that getLoaderId returns the same value
	 * later.
	 */
	public static PostListFragment newInstance(PostType type, String label, String pathUri, int color) {
		PostListFragment fragment = new PostListFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_LOADER_ID, fragment.hashCode());
		args.putParcelable(EXTRA_TYPE, type);
		args.putString(EXTRA_LABEL, label);
		args.putString(EXTRA_PATH_URI, pathUri);
		args.putInt(EXTRA_COLOR, color);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Appends a type-specific suffix to the class name. For example, HOME gives
	 * "com.cydara.mmedia.app.fragment.PostListFragmenthome", and SEARCH with "cats" gives
	 * "...PostListFragmentsearchcats". CATEGORY, SLUG and TAG all append only the slug, so the
	 * same slug under these types yields the same tag, and a null slug appends "null".
	 */
	public static String getFragmentTag(PostType type, String slug, String searchString) {
		String tag = PostListFragment.class.getName();
		switch (type) {
			case CATEGORY:
				tag += slug;
				break;
			case SEARCH:
				tag += "search" + searchString;
				break;
			case SLUG:
				tag += slug;
				break;
			case HOME:
				tag += "home";
				break;
			case TAG:
				tag += slug;
				break;
			default:
				break;
		}
		return tag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with no pending request, so the first loadPage and later paging are not blocked.
		mLastRequestId = -1;
		mPostsMapper = new PostsMapper();
		Bundle args = getArguments();
		// The PostType is rebuilt through its Parcelable CREATOR, which reads an ordinal.
		mType = args.getParcelable(EXTRA_TYPE);
		mLabel = args.getString(EXTRA_LABEL);
		mPathUri = args.getString(EXTRA_PATH_URI);
	}

	public void onRefresh() {
		refresh();
	}

	private int getLoaderId() {
		Bundle args = getArguments();
		// Returns 0 when the fragment was created without arguments.
		return args != null ? args.getInt(EXTRA_LOADER_ID) : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View main = inflater.inflate(R.layout.fragment_post_list_featured, container, false);
		mRefreshLayout = (SwipeRefreshLayout) main.findViewById(R.id.refreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.main_tint_color, R.color.navbar_background_color, R.color.light_gray);
		mRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView) main.findViewById(R.id.listView_posts);
		mListView.setOnItemClickListener(this);
		mTvNoResults = (TextView) main.findViewById(R.id.tv_list_featured_search_try_again);
		mTvNoResults.setVisibility(View.GONE);
		mAdView = (PublisherAdView) main.findViewById(R.id.adView);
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
				// A loaded ad whose size has zero height is hidden rather than left as an empty
				// strip.
				if (mAdView.getAdSize().getHeight() == 0) {
					mAdView.setVisibility(View.GONE);
					Log.i("ADS: ", "loaded, but empty");
				} else {
					mAdView.setVisibility(View.VISIBLE);
				}
				Log.i("ADS: ", "loaded");
			}
		});
		// Built only on the first call; later view creations reuse the stored request.
		if (mRequest == null) {
			mRequest = new PublisherAdRequest.Builder().build();
		}
		mAdView.loadAd(mRequest);
		mLoadMoreView = inflater.inflate(R.layout.list_footer_load_more, mListView, false);
		// The footer is added as non-selectable, and setInfiniteScrollEnabled shows or hides it.
		mListView.addFooterView(mLoadMoreView, null, false);
		// This fragment is the scroll listener's delegate; getScrollState reads the state back
		// from it.
		mScrollListener = new EndlessScrollListener(mListView, this);
		mListView.setOnScrollListener(mScrollListener);
		mViewSwitcher = (ViewFlipper) main.findViewById(R.id.viewSwitcher);
		mTrendingString = (TagSpanTextView) main.findViewById(R.id.trendingString);
		mTrendingLabel = (TextView) main.findViewById(R.id.trendingLabel);
		// loadPage checks the same flag to decide whether to request trending tags.
		boolean showTrending = getResources().getBoolean(R.bool.show_trending_bar);
		main.findViewById(R.id.trendingContainer).setVisibility(showTrending ? View.VISIBLE : View.GONE);
		return main;
	}

	@Override
	public void onAttach(Activity activity) {
		// Marked as attached before the superclass call, so callbacks see the fragment as attached
		// from here on.
		mAttached = true;
		super.onAttach(activity);
		// The host activity must implement OnPostCellItemSelectedInterface, or this cast throws
		// ClassCastException.
		mListener = (OnPostCellItemSelectedInterface) activity;
		mAdapter = new PostsListAdapter(activity, mListener);
		mAdapter.getTargeting().page("river");
		// onDetach later removes this fragment as an observer of the same client.
		mApi = ((JoeApplication) getActivity().getApplication()).getApiClient();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setAdapter(mAdapter);
		// At this point onAttach and onCreateView have both run, so the adapter, list, views and
		// API client exist for the first request.
		loadPage(ApiClient.REQUEST_FIRST_PAGE);
	}

	private void refresh() {
		// A swipe while a request is pending only stops the spinner, so the indicator never stays
		// stuck.
		if (mLastRequestId > 0) {
			mRefreshLayout.setRefreshing(false);
			return;
		}
		// Taken together, the two calls leave infinite scroll on and the footer visible before
		// page one is requested again.
		setInfiniteScrollEnabled(false);
		mRefreshLayout.setRefreshing(true);
		setInfiniteScrollEnabled(true);
		loadPage(ApiClient.REQUEST_FIRST_PAGE);
	}

	/**
	 * Each PostType maps to one ApiClient request, and the returned id is stored as the pending
	 * request. The load flag picks between fetching trending tags and showing mLabel in the
	 * trending bar. For example, TAG with "videos" calls requestVideoPosts and leaves load false,
	 * so a non-empty label is shown instead of tags.
	 */
	private void loadPage(int page) {
		boolean load = false;
		String slug = null;
		switch (mType) {
			case CATEGORY:
				load = getResources().getBoolean(R.bool.show_trending_bar);
				slug = mPathUri;
				// Sets the ad-targeting section to the category path.
				mAdapter.getTargeting().section(mPathUri);
				mLastRequestId = mApi.requestPostsForCategory(page, mPathUri, this);
				break;
			case SEARCH:
				mLastRequestId = mApi.requestPostsForSearchTerm(page, mPathUri, this);
				break;
			case SLUG:
				mLastRequestId = mApi.requestPostsForSlug(page, mPathUri, this);
				break;
			case HOME:
				load = getResources().getBoolean(R.bool.show_trending_bar);
				mLastRequestId = mApi.requestLatestPosts(page, this);
				break;
			case TAG:
				mAdapter.getTargeting().section(mPathUri);
				// The matches ignore case, so "Galleries" also goes to requestGalleryPosts.
				if ("galleries".equalsIgnoreCase(mPathUri)) {
					mLastRequestId = mApi.requestGalleryPosts(page, this);
				} else if ("videos".equalsIgnoreCase(mPathUri)) {
					mLastRequestId = mApi.requestVideoPosts(page, this);
				} else {
					load = getResources().getBoolean(R.bool.show_trending_bar);
					slug = mPathUri;
					mLastRequestId = mApi.requestPostsForTag(page, mPathUri, this);
				}
				break;
			default:
				break;
		}
		if (load) {
			// The returned id is not kept, so this request never blocks paging. HOME passes a null
			// slug.
			mApi.requestTrendingTags(slug, this);
		} else {
			if (!TextUtils.isEmpty(mLabel)) {
				mTrendingString.setVisibility(View.VISIBLE);
				mTrendingString.setText(mLabel);
			} else {
				mTrendingString.setVisibility(View.GONE);
			}
		}
	}

	public int getLastRequestId() {
		return mLastRequestId;
	}

	/**
	 * Requests the page after the mapper's current bottom page; if that page is 2, page 3 is
	 * requested. The call is ignored while a request is pending.
	 */
	public void loadNextPage() {
		if (mLastRequestId > 0) {
			return;
		}
		loadPage(mPostsMapper.getCurrentPageForBottomPosts() + 1);
	}

	private void setInfiniteScrollEnabled(boolean status) {
		mScrollListener.setInfinitScroll(status);
		if (status) {
			mLoadMoreView.setVisibility(View.VISIBLE);
		} else {
			mLoadMoreView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDetach() {
		mAttached = false;
		super.onDetach();
		// After this, the client should stop delivering task callbacks to this fragment.
		mApi.clearObserver(this);
		mListener = null;
	}

	public void onTaskStart(Bundle taskData) {
	}

	public void onTaskFailed(Bundle taskData) {
		// A failed request no longer blocks refresh and paging.
		if (mLastRequestId == Task.taskId(taskData)) {
			mLastRequestId = -1;
		}
		// The UI is changed only while attached, but the pending id above is cleared in either
		// case.
		if (getActivity() != null && mAttached) {
			mRefreshLayout.setRefreshing(false);
			// Switches the flipper to child 1, the same one onLoadFinished shows.
			mViewSwitcher.setDisplayedChild(1);
			Toast.makeText(getActivity(), R.string.request_result_error, Toast.LENGTH_LONG).show();
		}
	}

	public void onTaskCancel(Bundle taskData) {
		// A cancelled request only releases the gate and leaves the UI unchanged.
		if (mLastRequestId == Task.taskId(taskData)) {
			mLastRequestId = -1;
		}
	}

	public void onTaskFinish(Bundle taskData) {
		// All result handling, including clearing mLastRequestId, happens only while the fragment
		// is attached.
		if (getActivity() != null && mAttached) {
			final int reqId = Task.taskId(taskData);
			int type = Task.taskType(taskData);
			Parcelable data = Task.taskData(taskData);
			// Only the tracked request clears the pending id, as on failure and cancel; other tasks
			// finishing in between leave paging blocked.
			if (mLastRequestId == reqId) {
				mLastRequestId = -1;
			}
			boolean noPosts = true;
			int[] postIds;
			switch (type) {
				case ApiClient.REQUEST_TYPE_GET_COMPETITIONS:
					// Competition results only restart the loader.
					getLoaderManager().restartLoader(getLoaderId(), taskData, this);
					break;
				case ApiClient.REQUEST_TYPE_GET_LATEST_POSTS:
				case ApiClient.REQUEST_TYPE_GET_GALLERIES:
				case ApiClient.REQUEST_TYPE_GET_POSTS_BY_CATEGORY:
				case ApiClient.REQUEST_TYPE_GET_POSTS_BY_TAG:
				case ApiClient.REQUEST_TYPE_GET_SEARCH:
				case ApiClient.REQUEST_TYPE_GET_BY_SLUG:
				case ApiClient.REQUEST_TYPE_GET_VIDEOS:
					postIds = ProcessPostsJsonDataHandler.getPostIds(data);
					// An empty result shows the no-results text and hides the flipper; it does not
					// change the infinite-scroll state.
					if (postIds.length <= 0) {
						mTvNoResults.setVisibility(View.VISIBLE);
						mRefreshLayout.setRefreshing(false);
						mViewSwitcher.setVisibility(View.GONE);
					} else {
						mTvNoResults.setVisibility(View.GONE);
						mViewSwitcher.setVisibility(View.VISIBLE);
						int currentPage;
						// A first page resets the headers and chains a trending-posts request
						// (200), whose completion then requests stickies. Each step replaces
						// mLastRequestId, so paging stays blocked until the chain ends.
						boolean isFirstPage = Task.taskParam(taskData, "page") == ApiClient.REQUEST_FIRST_PAGE;
						if (isFirstPage) {
							mHeaders.clear();
							mHeaders.add(mLabel);
							mLastRequestId = mApi.requestTrendingPosts(null, 200, this);
						}
						// Paging stays on only if adding the ids advanced the mapper's page
						// counter. If the counter goes from 1 to 2, the footer stays visible; if
						// it stays at 1, infinite scroll is turned off.
						currentPage = mPostsMapper.getCurrentPageForBottomPosts();
						mPostsMapper.addBottomPagePosts(postIds, false);
						if (mPostsMapper.getCurrentPageForBottomPosts() > currentPage) {
							noPosts = false;
						}
						setInfiniteScrollEnabled(!noPosts);
						// The loader is restarted only when the mapper holds at least one post id.
						if (mPostsMapper.getPostIds().size() > 0) {
							getLoaderManager().restartLoader(getLoaderId(), taskData, this);
						}
					}
					break;
				case ApiClient.REQUEST_TYPE_GET_TRENDING:
					postIds = ProcessPostsJsonDataHandler.getPostIds(data);
					mPostsMapper.addTrendingPosts(postIds);
					// Requesting stickies replaces the pending id, and the loader restart shows
					// the trending posts right away.
					mLastRequestId = mApi.requestStickies(this);
					getLoaderManager().restartLoader(getLoaderId(), taskData, this);
					break;
				case ApiClient.REQUEST_TYPE_GET_STICKY:
					postIds = ProcessPostsJsonDataHandler.getPostIds(data);
					mPostsMapper.addStickies(postIds);
					getLoaderManager().restartLoader(getLoaderId(), taskData, this);
					break;
				case ApiClient.REQUEST_TYPE_GET_TRENDING_TAGS:
					Tag[] tags = ProcessTagsJsonDataHandler.getTagsArray(data);
					// With no tags, the trending bar falls back to the label text.
					if ((tags == null) || (tags.length == 0)) {
						mTrendingString.setText(mLabel);
						break;
					}
					ArrayList<Spannable> trendingSpannable = new ArrayList<Spannable>();
					for (final Tag t : tags) {
						mTrendingLabel.setVisibility(View.VISIBLE);
						// Each tag becomes a clickable span that passes the trending view and the
						// tag to the host listener.
						ProcessTagsJsonDataHandler.TagClickableSpannable spannable = new ProcessTagsJsonDataHandler.TagClickableSpannable(t, new ProcessTagsJsonDataHandler.TagClickableSpannable.TagClicked() {
							@Override
							public void onTagClicked(Tag tag) {
								mListener.onTagSelected(mTrendingString, tag);
							}
						});
						trendingSpannable.add(spannable);
					}
					// LinkMovementMethod is what lets the clickable spans receive taps.
					mTrendingString.setMovementMethod(LinkMovementMethod.getInstance());
					mTrendingString.setSpannables(trendingSpannable);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
		// The loader queries posts in the mapper's home-page id order; the bundle argument is not
		// used.
		Iterable<Integer> postIds = mPostsMapper.getPostIdsHomePage();
		return Loaders.getPostLoaderWithAuthor(getActivity(), loaderId, postIds);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		mRefreshLayout.setRefreshing(false);
		mViewSwitcher.setDisplayedChild(1);
		// Passes the mapper, the headers and the new cursor to the adapter in one call.
		mAdapter.setPostsMapperHome(mPostsMapper, true, mHeaders, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
		// Only post cell types open the details pager; any other item type is ignored.
		final PostListItem item = mAdapter.getItem(i);
		switch (item.getType()) {
			case PostsListAdapter.TYPE_POST_CARD:
			case PostsListAdapter.TYPE_POST_FEATURED:
			case PostsListAdapter.TYPE_POST_SMALL_TRENDING:
			case PostsListAdapter.TYPE_POST_SMALL_STICKY:
			case PostsListAdapter.TYPE_POST_SMALL:
			case PostsListAdapter.TYPE_POST_WITH_HEADER:
			case PostsListAdapter.TYPE_POST_WITH_HEADER_AND_MORE_ICON:
				final LinkedHashSet<Integer> postIds = mPostsMapper.getPostIds();
				final int postsCount = postIds.size();
				// The adapter converts the item's data into the post id to open.
				final Integer postId = mAdapter.getSelectedPostId((Integer) item.getData());
				PostDetailsPagerFragment postDetailsPagerFragment = PostDetailsPagerFragment.getInstance(getActivity(), postIds, postId, postsCount);
				FragmentManager fManager = getFragmentManager();
				FragmentTransaction transaction = fManager.beginTransaction();
				transaction.add(R.id.container, postDetailsPagerFragment, "PostDetailsPagerFragment");
				transaction.addToBackStack(null);
				// Commits even if the activity state has already been saved; the price is that the
				// transaction can be lost on restore.
				transaction.commitAllowingStateLoss();
				break;
			default:
				break;
		}
	}

	/**
	 * Parceled as its ordinal, so reordering the constants changes what previously parceled values
	 * decode to.
	 */
	public enum PostType implements Parcelable {
		CATEGORY, HOME, SEARCH, SLUG, TAG;

		public static final Parcelable.Creator<PostType>
				CREATOR = new Parcelable.Creator<PostType>() {
			public PostType createFromParcel(Parcel in) {
				// Indexes values() by the stored ordinal; an int outside the range throws.
				return PostType.values()[in.readInt()];
			}

			public PostType[] newArray(int size) {
				return new PostType[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
		}
	}

	@Override
	public void onViewVisible(View view) {
		//DFP load preview content when visible in list view.
		Object holder = view.getTag();
		// Holders that are not DFPViewHolder are left untouched.
		if (holder instanceof DFPViewHolder) {
			((DFPViewHolder) holder).loadAd();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ad view lifecycle calls follow the fragment's resume, pause and destroy.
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
