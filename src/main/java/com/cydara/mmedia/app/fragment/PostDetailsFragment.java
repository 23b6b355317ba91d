/*
 * Shows one article as a scrolling list with a banner ad above it, built from a parcelled
 * PostDetails snapshot that is stored in the fragment arguments. onAttach builds the adapter and
 * registers with the host activity, which must implement PostDetailsObserver. onCreateView
 * inflates the list and loads the ad. onActivityCreated wires the list, logs the view and starts
 * parsing the body in the background. When the parsed document arrives, a loader keyed by the post
 * id supplies the tags, starts the API request for related posts and, for galleries, starts an
 * image loader keyed by hashCode(). A finished API task restarts a third loader, keyed by
 * hashCode()+1, for the "you may also like" cards.
 */
package com.cydara.mmedia.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.cydara.mmedia.app.GeneralWebView;
import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.app.PhotoGalleryActivity;
import com.cydara.mmedia.app.R;
import com.cydara.mmedia.app.adapter.BaseListItemAdapter;
import com.cydara.mmedia.app.adapter.EndlessScrollListener;
import com.cydara.mmedia.app.adapter.PostDetailsAdapter;
import com.cydara.mmedia.app.adapter.PostListItem;
import com.cydara.mmedia.client.ApiClient;
import com.cydara.mmedia.client.data.ProcessPostsJsonDataHandler;
import com.cydara.mmedia.content.JoeProvider;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.content.ParseContentTask;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.async.Task;
import com.cydara.mmedia.core.async.TaskQueue;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.core.utils.StringUtils;
import com.cydara.mmedia.utils.OembedCache;
import com.cydara.mmedia.utils.Utils;
import com.cydara.mmedia.utils.tracker.TrackerHelper;
import com.cydara.mmedia.widgets.holders.DFPViewHolder;
import com.cydara.mmedia.widgets.holders.OnPostCellItemSelectedInterface;
import com.cydara.mmedia.widgets.holders.OnSocialSelectedInterface;

import io.square1.oembed.Oembed;
import io.square1.richtextlib.ui.FallbackWebDialog;
import io.square1.richtextlib.ui.audio.AudioPlayerHolder;
import io.square1.richtextlib.v2.content.RichDocument;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A post page/article
 */
public class PostDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
AdapterView.OnItemClickListener, View.OnClickListener,PostDetailsAdapter.OnPostDetailsAdapterSocialListener,
OembedCache.OembedCacheObserver, TaskQueue.TaskObserver, BaseListItemAdapter.IScrollStateObserver,
        EndlessScrollListener.EndlessScrollListenerDelegate, ParseContentTask.ParseContentObserver
{
    /**
     * Key under which both getInstance factories store the PostDetails parcelable; getPostDetails
     * reads it back from the same key.
     */
    public static final String ARG_DETAILS = "ARG_DETAILS";

    private ListView mListView;
    private PostDetailsAdapter mAdapter;
    /**
     * The host activity, set in onAttach and cleared at the end of onDetach; some callbacks
     * null-check it, while loadNextPage, onItemClick and updateRelatedPosts call it directly.
     */
    PostDetailsObserver mObserver;
    /**
     * Footer at the end of the list; setInfiniteScrollEnabled shows or hides it together with the
     * scroll listener's paging.
     */
    private View mLoadMoreView;

    /**
     * The parsed article body is kept on the fragment, so when the view is recreated
     * onActivityCreated reuses it instead of parsing the content again.
     */
    private RichDocument mRichDocument;
    private PublisherAdView mAdView;
    /**
     * Built on the first onCreateView and reused by later view recreations, so the content URL is
     * read from the adapter only once.
     */
    private PublisherAdRequest mRequest = null;
    /**
     * Non-null only while a parse is running: from onActivityCreated until onContentAvailable, or
     * until onDetach cancels it.
     */
    private ParseContentTask mParseTask;

    private PostDetails mPostDetails;
    /**
     * Parallel lists filled by the gallery loader: entry i of mTitles is the caption for image i
     * of mImages, and both are handed together to the gallery screen.
     */
    private ArrayList<String> mImages, mTitles;
    private EndlessScrollListener mScrollListener;
    /**
     * Set once the post-details loader has delivered, so a redelivery does not add the tags again
     * or repeat the related-posts request; onDetach resets it.
     */
    private boolean mLoaded = false;
    private ApiClient mApi;
    @Override
    public void onSocialSelected(View view, int id, String title, String url, int position) {
        if(mObserver != null){
            mObserver.onSocialSelected(view, id, mPostDetails.title, mPostDetails.uri, position);
        }
    }

    @Override
    public int getScrollState() {
        // Returns zero until onActivityCreated has created the scroll listener.
        return mScrollListener != null ? mScrollListener.getScrollState() : 0;
    }


    @Override
    public int getLastRequestId() {
        // Returns the constant -1 for every call.
        return -1;
    }

    @Override
    public void loadNextPage() {
        // Passes the one-based index of this post, so for the post taken from cursor row 4 the
        // host receives 5.
        mObserver.loadMoreRelatedPosts(getPostDetails().index);
    }

    @Override
    public void OnOembedDownloaded(Oembed oembed) {
        // Any downloaded oembed, whichever post it belongs to, redraws the whole list so that rows
        // waiting for an embed can show it.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Flat, parcelable snapshot of one post row. Carried in the fragment arguments so that it
     * survives fragment recreation.
     */
    public static class PostDetails implements Parcelable {
        public static final Creator<PostDetails> CREATOR = new Creator<PostDetails>() {
            @Override
            public PostDetails createFromParcel(Parcel in) {
                return new PostDetails(in);
            }

            @Override
            public PostDetails[] newArray(int size) {
                return new PostDetails[size];
            }
        };

        public int postId;
        public String title, excerpt, imageURL, authorName, authorImage;
        public int index, total;
        public String nextTitle, category, time;
        public int shares;
        public String uri, format, embed, content, authorTwitter, categoryURI;
        public boolean initialItem;

        /**
         * Returns null for a null cursor. Otherwise it reads the row at position, then moves one
         * row further to read the next title, so the cursor is left on the following row or past
         * the end. For position 0 of 3 rows the result is index 1, total 3 and nextTitle from row
         * 1; for position 2 the move to row 3 fails and nextTitle stays null.
         */
        public static PostDetails getInstance(Context context, CursorWrapper cursor, int position, boolean initialItem){
            PostDetails data = null;
            if(cursor != null){
                //only reposition the cursor if it's not already at the right position
                int currPos = cursor.getCurrentPosition();
                if(currPos != position){
                    cursor.moveToPosition(position);
                }

                int id = cursor.getInt(Loaders.getPostAlias("_id"));
                String title = cursor.getString(Loaders.getPostAlias("title"));
                String link = cursor.getString(Loaders.getPostAlias("uri"));
                String excerpt = cursor.getString(Loaders.getPostAlias("excerpt"));
                String image = cursor.getString(Loaders.getPostAlias("image"));
                String author = "@"+cursor.getString(Loaders.getAuthorAlias("name"));
                String authorImage = cursor.getString(Loaders.getAuthorAlias("email"));
                String twitter = cursor.getString(Loaders.getAuthorAlias("twitter"));
                String content = cursor.getString(Loaders.getPostAlias("content"));

                // The share count comes from the post's facebookCount column.
                int shares = cursor.getInt(Loaders.getAlias(JoeProvider.Post.addPrefix("facebookCount")));

                String category = cursor.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("name")));
                //category names may contain &amp; instead of '&'
                if(!TextUtils.isEmpty(category)) category = category.replace("&amp;", "&");
                String categoryURI = cursor.getString(Loaders.getAlias(JoeProvider.Category.addPrefix("uri")));
                String created = cursor.getString(Loaders.getAlias(JoeProvider.Post.addPrefix("created")));
                // If the timestamp parses with the year-month-day hour:minute:second format, it is
                // replaced by relative "time ago" text; otherwise the raw string is kept.
                Date date = Utils.parseStringToDate(created, Utils.FORMAT_STRING_YYYY_MM_DD_HH_MM_SS);
                if(date != null){
                    created = Utils.parseTimeAgo(context, date);
                }

                String format = cursor.getString(Loaders.getPostAlias("format"));
                String embed = cursor.getString(Loaders.getPostAlias("embed"));

                // The incremented position serves twice: as the row to read nextTitle from and as
                // the one-based index.
                position++;
                String nextTitle = null;
                if(cursor.moveToPosition(position)){
                    nextTitle = cursor.getString(Loaders.getPostAlias("title"));
                }

                data = new PostDetails();
                data.postId = id;
                data.title = title;
                data.excerpt = excerpt;
                data.imageURL = image;
                data.authorName = author;
                data.authorTwitter = twitter;
                data.authorImage = authorImage;
                data.index = position;
                data.total = cursor.getCount();
                data.nextTitle = nextTitle;
                // A null category becomes an empty string before upper-casing.
                data.category = StringUtils.safeNonNullString(category).toUpperCase(); //strictly upper case
                data.time = created.toUpperCase(); //strictly upper case
                data.shares = shares;
                data.uri = link;
                data.format = format;
                data.embed = embed;
                data.content = content;
                data.categoryURI = categoryURI;
                data.initialItem = initialItem;
            }
            return data;
        }

        public boolean isGallery(){
            // Calling equalsIgnoreCase on the literal makes a null format give false rather than
            // throwing; isVideo works the same way.
            return "post-format-gallery".equalsIgnoreCase(format);
        }

        public boolean isVideo(){
            return "post-format-video".equalsIgnoreCase(format);
        }

        public PostDetails() {
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; a new field must be
         * added at the same place in both methods.
         */
        private PostDetails(Parcel in) {
            postId = in.readInt();
            title = in.readString();
            excerpt = in.readString();
            imageURL = in.readString();
            authorName = in.readString();
            authorImage = in.readString();
            index = in.readInt();
            total = in.readInt();
            nextTitle = in.readString();
            category = in.readString();
            time = in.readString();
            shares = in.readInt();
            uri = in.readString();
            format = in.readString();
            embed = in.readString();
            content = in.readString();
            authorTwitter = in.readString();
            categoryURI = in.readString();
            // The boolean travels as the int 1 or 0.
            initialItem = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(postId);
            parcel.writeString(title);
            parcel.writeString(excerpt);
            parcel.writeString(imageURL);
            parcel.writeString(authorName);
            parcel.writeString(authorImage);
            parcel.writeInt(index);
            parcel.writeInt(total);
            parcel.writeString(nextTitle);
            parcel.writeString(category);
            parcel.writeString(time);
            parcel.writeInt(shares);
            parcel.writeString(uri);
            // A null format, embed or content is written as "", so after a round trip these three
            // are non-null; the other strings keep their nulls.
            parcel.writeString(format != null ? format : "");
            parcel.writeString(embed != null ? embed : "");
            parcel.writeString(content != null ? content : "");
            parcel.writeString(authorTwitter);
            parcel.writeString(categoryURI);
            parcel.writeInt(initialItem ? 1 : 0);
        }
    }

    /**
     * Wraps the given details unchanged; the index is taken as already one-based.
     */
    public static PostDetailsFragment getInstance(PostDetails details){
        PostDetailsFragment fragment = new PostDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DETAILS, details);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Builds the snapshot from separate values, leaving authorTwitter and categoryURI null and
     * initialItem false.
     */
    public static PostDetailsFragment getInstance(
    		int id,
    		String title,
    		String excerpt,
    		String imageURL,
    		String authorName,
    		String authorImage,
    		int pos,
    		int count,
    		String nextTitle,
    		String category,
    		String time,
    		int shares,
    		String uri,
    		String format,
    		String embedUrl,
    		String content){
        PostDetailsFragment fragment = new PostDetailsFragment();
        PostDetails details = new PostDetails();
        details.postId = id;
        details.title = title;
        details.excerpt = excerpt;
        details.imageURL = imageURL;
        details.authorName = authorName;
        details.authorImage = authorImage;
        details.index = pos+1; //index is one-based, pos is zero-based
        details.total = count;
        details.nextTitle = nextTitle;
        details.category = category;
        details.time = time;
        details.shares = shares;
        details.uri = uri;
        details.format = format;
        details.embed = embedUrl;
        details.content = content;

        Bundle args = new Bundle();
        args.putParcelable(ARG_DETAILS, details);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout =  inflater.inflate(R.layout.fragment_post_details, container, false);
        mListView = (ListView)layout.findViewById(R.id.listView);

        //add the load more footer as soon as the view is inflated
        mLoadMoreView = inflater.inflate(R.layout.list_footer_load_more, mListView, false);
        // Passing false for isSelectable keeps taps on the footer from reaching onItemClick.
        mListView.addFooterView(mLoadMoreView, null, false);


        //the ad is loaded when the view is inflated
        mAdView = (PublisherAdView)layout.findViewById(R.id.adView);
        // Either the banner or the large banner size may be served.
        mAdView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("ADS: ", "closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed ad is removed from the layout so it leaves no empty gap.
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
                // An ad that loads with a reported height of zero is hidden, the same as a
                // failure.
                if(mAdView.getAdSize().getHeight() == 0){
                    mAdView.setVisibility(View.GONE);
                    Log.i("ADS: ", "loaded, but empty");
                }else{
                    mAdView.setVisibility(View.VISIBLE);
                }
                Log.i("ADS: ", "loaded");
            }
        });
        if(mRequest == null){
            // Depends on mAdapter, which onAttach creates before onCreateView runs; the article's
            // full URL becomes the ad's content URL.
            mRequest = new PublisherAdRequest.Builder().setContentUrl(mAdapter.getFullURL()).build();
        }
        mAdView.loadAd(mRequest);
        return layout;
    }



    @Override
    public void onStop() {
        super.onStop();
        // Stops any playback the adapter started once the fragment is no longer visible.
        shouldStopPlayBack();
    }

    /**
     * Reads the arguments lazily once and caches the result; later calls return that same object.
     */
    public PostDetails getPostDetails(){
        if(mPostDetails == null)
            mPostDetails = (PostDetails)getArguments().getParcelable(ARG_DETAILS);
        return mPostDetails;
    }

    /**
     * True only while the fragment is attached to a PostDetailsObserver host; onTaskFinish checks
     * it because API callbacks can arrive after detach.
     */
    boolean mAttached = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            if(activity instanceof PostDetailsObserver){
                mAttached = true;
                mApi = ((JoeApplication)getActivity().getApplication()).getApiClient();
                mPostDetails = getPostDetails();
                mAdapter = new PostDetailsAdapter(activity);
                mAdapter.getTargeting().page("article").section(mPostDetails.categoryURI);
                mAdapter.setOnScrollStateObserver(this);
                mAdapter.setOnClickListener(this);
                mAdapter.setOnPostDetailsAdapterSocialListener(this);
                mAdapter.setArticleHeader(mPostDetails);
                mAdapter.onAttach(activity);
                mObserver = (PostDetailsObserver)activity;
                mObserver.fragmentAttached(this);
                OembedCache.getInstance(activity).addObserver(this);
            }else{
                throw new IllegalArgumentException("activity must implement PostDetailsObserver");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // The host's audio player is handed to the adapter once the view exists.
        if(activity != null)  mAdapter.setAudioPlayer(mObserver.getAudioPlayer());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view follows the fragment lifecycle: it resumes here, pauses in onPause and is
        // destroyed with the view.
        mAdView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView inflates a new ad view but reuses the stored request.
        mAdView.destroy();
    }

    @Override
    public void onDetach() {
        // The parse observer is cleared before the task is cancelled, so a late result cannot
        // reach the detaching fragment. mObserver is nulled only after fragmentDetatched has used
        // it.
        if(mAdapter != null) mAdapter.onDetach();
        if(mParseTask != null){
            mParseTask.setParseContentObserver(null);
            mParseTask.cancel(true);
            mParseTask = null;
        }
        // getActivity still returns the activity here, because super.onDetach has not yet run.
        OembedCache.getInstance(getActivity()).removeObserver(this);

        mAttached = false;
        mObserver.fragmentDetatched(this);
        mAdapter = null;
        mLoaded = false;

        LoaderManager loadMngr = getLoaderManager();
        // The loaders are destroyed using the same ids onCreateLoader matches: the post id and
        // hashCode().
        loadMngr.destroyLoader(mPostDetails.postId);
        loadMngr.destroyLoader(hashCode());

        mObserver = null;
        super.onDetach();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs again after each view recreation, so the tracking events below fire each time.
        super.onActivityCreated(savedInstanceState);

        mAdapter.setListView(mListView);
        mListView.setAdapter(mAdapter);

        // Adds the article id to the page and section targeting set in onAttach.
        mAdapter.getTargeting().article(mPostDetails.postId);

        mListView.setOnItemClickListener(this);

        // The endless scroll listener calls loadNextPage near the end of the list and
        // onViewVisible for rows that come into view.
        mScrollListener = new EndlessScrollListener(mListView, this);
        mListView.setOnScrollListener(mScrollListener);

        //track post view
        TrackerHelper.trackPostView(mPostDetails.uri);
        //track flurry view
        FlurryAgent.logEvent(mPostDetails.uri);
        // A second event under the shared "pageView" name carries the uri as a parameter.
        Map<String, String> data = new HashMap<String, String>();
        data.put("uri", mPostDetails.uri);
        FlurryAgent.logEvent("pageView", data);
        //track author view
        TrackerHelper.trackAuthorEvent(mPostDetails.authorName);

        // The first time, the body is parsed in the background and onContentAvailable continues
        // the work. If the document is already cached, it is added directly and the post loader
        // starts only if it has not delivered yet.
        if (mRichDocument == null){
            String source = getPostDetails().content;
            mParseTask = new ParseContentTask(getContext(), mPostDetails.postId, source);
            mParseTask.setParseContentObserver(this);
            mParseTask.parse();
        }else{

            mAdapter.addContent(getActivity(), mRichDocument);
            if (!mLoaded) {
                //record the post id for crash reports
                Crashlytics.setInt("postId", mPostDetails.postId);
                getLoaderManager().initLoader(mPostDetails.postId, null, this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches three ids: the post id (the post row), hashCode() (gallery images) and
        // hashCode()+1 (you may also like). Any other id returns null.
        Loader loader = null;
        if(id == mPostDetails.postId){
            loader = Loaders.getPostDetailsLoader(getActivity(), mPostDetails.postId);
        }else if(id == hashCode()){
            loader = Loaders.getImageLoaderWithPostId(getActivity(), mPostDetails.postId);
        }else if(id == hashCode()+1){
            // args is the bundle of a finished API task from onTaskFinish; the post ids are
            // extracted from the task's parcelable data.
            Parcelable data = Task.taskData(args);
            int[] postIds = ProcessPostsJsonDataHandler.getPostIds(data);
            loader = Loaders.getPostLoaderWithAuthor(getActivity(), id, postIds);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        CursorWrapper cursor = new CursorWrapper(data, true);
        if(cursorLoader.getId() == mPostDetails.postId){
            // Only the first delivery on an open cursor adds the tags and requests related posts;
            // mLoaded is set in either case.
            if(!cursor.isClosed() && !mLoaded){
                String tagsResult = cursor.getString(Loaders.getPostAlias("tags"));
                Tag[] tags = Tag.getTags(tagsResult);
                mAdapter.addTags(tags, mPostDetails.shares);

                // Asks for the first page of related and you-may-like posts in this category;
                // since this fragment is the task observer, the result arrives through
                // onTaskFinish.
                mApi.requestRelatedAndYouMayLike(ApiClient.REQUEST_FIRST_PAGE, mPostDetails.categoryURI, this);
                if(mPostDetails.isGallery()){
                    // The gallery loader is started only for posts in the gallery format.
                    getLoaderManager().initLoader(hashCode(), null, this);
                }
            }
            mLoaded = true;
        }else if(cursorLoader.getId() == hashCode()){ //for post galleries
            int count = cursor.getCount();
            // Only a non-empty result replaces the lists; with no rows they keep their earlier
            // value, which is null before any gallery result.
            if(count > 0){
                mImages = new ArrayList<String>();
                mTitles = new ArrayList<String>();
                mAdapter.updateGalleryCount(mListView, count);

                // Starts from before the first row; each row is then read by column name through
                // the wrapper.
                cursor.moveToPosition(-1);
                for(int index = 0;index < count; index++){
                    cursor.moveToPosition(index);
                    String url = cursor.getString("image");
                    String title = cursor.getString("caption");
                    // A null caption becomes "", so mTitles stays the same length as mImages.
                    title = StringUtils.safeNonNullString(title);

                    mImages.add(url);
                    mTitles.add(title);
                }
            }

        }else if(cursorLoader.getId() == hashCode()+1){ //you may also like
            int count = cursor.getCount();
            if(count > 0){
                mAdapter.addYouMayAlsoLikeSection(cursor);
            }
        }

        //let the visible items reload their resources now that the data is available
        if(mScrollListener != null){
            // Runs after every loader result, whichever id it came from.
            mScrollListener.notifyVisibleItems();
        }
    }

    /**
     * The host calls this when its related cursor changes; nothing happens while detached, because
     * mAdapter is null then.
     */
    public void updateRelatedPosts(){
        if(mAdapter != null){
            mAdapter.setRelatedPosts(mObserver.getRelatedCursor());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Only the you-may-also-like loader clears its section on reset; a reset of the other
        // loaders is ignored.
        if(cursorLoader.getId() == hashCode() + 1){ //you may also like reset
            mAdapter.clearYourMayALsoLike();
        }
    }


    @Override
    public void onClick(View view) {
        if(R.id.textViewAuthorName == view.getId()){
            String twitter = (String)view.getTag();
            if(!TextUtils.isEmpty(twitter)){
                Uri uri = Uri.parse("https://twitter.com/");
                uri = uri.buildUpon().appendPath(twitter).build();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                String title = getString(R.string.open_twitter_account, "@"+twitter);
                startActivity(Intent.createChooser(intent, title));
            }
        }else if(R.id.galleryContainer == view.getId()){
            // Opens the gallery screen with the lists filled by the gallery loader.
            PhotoGalleryActivity.startActivity(getActivity(), mImages, mTitles);
        }else if(R.id.postButtonVideo == view.getId()){
            Uri uri = Uri.parse(mPostDetails.embed);
            if(TextUtils.isEmpty(uri.getScheme())){
                uri = uri.buildUpon().scheme("http").build();
            }
            GeneralWebView.startActivity(getActivity(), uri);
        }
    }

    @Override
    public void onTagSelected(View view, Tag tag) {
        if(mObserver != null){
            mObserver.onTagSelected(view, tag);
        }
    }

    @Override
    public void onCategorySelected(View view, String category) {
        if(mObserver != null){
            mObserver.onCategorySelected(view, category);
        }
    }

    @Override
    public void onAuthorSelected(View view, String author) {

    }

    @Override
    public void onSocialSelected(View view, String title, String url, int position) {
        if(mObserver != null){
            if(url != null && url.length() != 0){
                mObserver.onSocialSelected(view, title, url, position);
            }else{
                mObserver.onSocialSelected(view, mPostDetails.title, mPostDetails.uri, position);
            }
        }
    }

    public void shouldStopPlayBack(){
        // Does nothing after detach, because mAdapter is null then.
        if(mAdapter != null) mAdapter.shouldStopPlayBack();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // Branches on the adapter row type. Related and may-also-like cards send the clicked item
        // together with every id in their section, so the host can page through them. Oembed rows
        // open their data string in a cancelable web dialog, and all other types are ignored.
        PostListItem item = (PostListItem)mAdapter.getItem(pos);
        if(item.getType() == PostDetailsAdapter.TYPE_POST_CARD_MAY_ALSO_LIKE){
            PostListItem<Integer> postItem = (PostListItem<Integer>)item;
            ArrayList<Integer> ids = mAdapter.getMayAlsoLikeIds();
            mObserver.onShowRelated(postItem, ids);
        }else if(item.getType() == PostDetailsAdapter.TYPE_POST_CARD){
                ArrayList<Integer> ids = mAdapter.getRelatedIds();
                PostListItem<Integer> postItem = (PostListItem<Integer>)item;
                mObserver.onShowRelated(postItem, ids);
        }else if(item.getType() == PostDetailsAdapter.TYPE_ARTICLE_CONTENT_OEMBED){
            //show the link in a popup web dialog
            FallbackWebDialog dialog = new FallbackWebDialog(getActivity(), (String)item.getData());
            dialog.setCancelable(true);
            dialog.show();
        }

    }

    public void clearRelatedPost(){
        if(mAdapter != null) mAdapter.clearRelatedPost();
    }

    @Override
    public void onTaskStart(Bundle bundle) {

    }

    @Override
    public void onTaskCancel(Bundle bundle) {

    }

    @Override
    public void onTaskFinish(Bundle bundle) {
        if (mAttached) {
            // restartLoader rather than initLoader, so each finished request replaces the earlier
            // you-may-also-like results, with the task bundle as the loader arguments.
            getLoaderManager().restartLoader(hashCode() + 1, bundle, this);
        }
    }

    @Override
    public void onTaskFailed(Bundle bundle) {
        
    }

    public void setInfiniteScrollEnabled(boolean val){
        // Before the view exists, either target may be null and is then skipped.
        if(mScrollListener != null) mScrollListener.setInfinitScroll(val);
        if(mLoadMoreView != null) mLoadMoreView.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewVisible(View view) {
        Object tag   = view.getTag();
        // Ad rows request their ad only when the scroll listener reports them as visible.
        if(tag instanceof DFPViewHolder){
            DFPViewHolder holder = (DFPViewHolder)tag;
            holder.loadAd();
        }
    }

    @Override
    public void onContentAvailable(RichDocument document) {
        // The task has finished, so the reference is dropped. A null document or a missing context
        // adds nothing and does not start the post loader.
        mParseTask = null;
        if(!isDetached()){
            if(getContext() != null && document != null){
                mRichDocument = document;

                mAdapter.addContent(getActivity(), mRichDocument);
                if (!mLoaded) {
                    //record the post id for crash reports
                    Crashlytics.setInt("postId", mPostDetails.postId);
                    getLoaderManager().initLoader(mPostDetails.postId, null, this);
                }

            }
        }

    }

    /**
     * Contract for the host activity. fragmentAttached and fragmentDetatched bracket each
     * attachment, getRelatedCursor feeds updateRelatedPosts, and loadMoreRelatedPosts receives the
     * post's one-based index.
     */
    public static interface PostDetailsObserver extends
            OnSocialSelectedInterface,
            OnPostCellItemSelectedInterface{
        void loadMoreRelatedPosts(int pos);
        void onShowRelated(PostListItem<Integer> item, ArrayList<Integer> postIds);
        CursorWrapper getRelatedCursor();
        void fragmentAttached(PostDetailsFragment fragment);
        void fragmentDetatched(PostDetailsFragment fragment);
        AudioPlayerHolder.AudioPlayerProvider getAudioPlayer();
    }
}
