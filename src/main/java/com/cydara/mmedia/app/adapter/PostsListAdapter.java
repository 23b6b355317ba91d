/*
 * Turns a cursor of posts and the id lists of a PostsMapper into the typed rows of a home list,
 * then builds a view for each row. setPostsMapperHome must run first: it keeps the cursor and
 * walks the bottom-page ids in order. As it goes it mixes in app-only posts or ads, stickies,
 * trending posts and MPU ads, and stores for each post row the cursor position it reads from.
 * getView and the private builders move that shared cursor to the stored position before a holder
 * reads it. Taps inside holders come back to this adapter and go on to the listener, and ad
 * holders call back so the list redraws.
 */
package com.cydara.mmedia.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydara.mmedia.app.R;
import com.cydara.mmedia.app.ads.TargetingBuilder;
import com.cydara.mmedia.content.JoeProvider;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.widgets.holders.AppOnlyDfpViewHolder;
import com.cydara.mmedia.widgets.holders.BasicPostHeaderViewHolder;
import com.cydara.mmedia.widgets.holders.BasicPostViewHolder;
import com.cydara.mmedia.widgets.holders.DFPViewHolder;
import com.cydara.mmedia.widgets.holders.FeaturedPostViewHolder;
import com.cydara.mmedia.widgets.holders.HeaderViewHolder;
import com.cydara.mmedia.widgets.holders.OnPostCellItemSelectedInterface;
import com.cydara.mmedia.widgets.holders.TrendingPostViewHolder;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Adapter for displaying listview content
 */
public class PostsListAdapter extends BaseListItemAdapter implements
        OnPostCellItemSelectedInterface, DFPViewHolder.DFPViewHolderObserver {
    /**
     * Row types; each PostListItem carries one of these, and the eleven values 0 to 10 match
     * getViewTypeCount.
     */
    public static final int TYPE_POST_FEATURED = 0;
    public static final int TYPE_MPU = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_HEADER = 3;
    public static final int TYPE_POST_SMALL = 4;
    public static final int TYPE_POST_WITH_HEADER = 5;
    public static final int TYPE_POST_WITH_HEADER_AND_MORE_ICON = 6;
    public static final int TYPE_POST_CARD = 7;
    public static final int TYPE_POST_SMALL_TRENDING = 8;
    public static final int TYPE_POST_SMALL_STICKY = 9;
    public static final int TYPE_MPU_ONLY_APP = 10;

    /**
     * Gets the tag, category, author and social taps that holders report to this adapter; when
     * null they are dropped.
     */
    private OnPostCellItemSelectedInterface mListener;
    /**
     * Post rows store positions in this cursor, and the view builders and getSelectedPostId all
     * move its position.
     */
    private CursorWrapper mCursor = null;
    /**
     * One builder for the adapter's lifetime; every ad row gets a freshly built value from it when
     * its view is bound.
     */
    private TargetingBuilder mTargeting;
    /**
     * Set by onAdFailed from any ad holder and never cleared in this class; once true, app-only ad
     * rows show the empty layout.
     */
    private boolean adLoadingFailed;
    private PostsMapper mPostsMapper;
    /**
     * Starts true, so the index 3 slot for app-only posts and ads is skipped unless
     * setAppOnlyDisabled(false) is called before setPostsMapperHome.
     */
    private boolean mAppOnlyDisabled;

    public PostsListAdapter(final Context context, OnPostCellItemSelectedInterface listener) {
        super(context);
        mListener = listener;
        mTargeting = new TargetingBuilder();
        adLoadingFailed = false;
        mAppOnlyDisabled = true;
    }

    public boolean getAppOnlyDisabled() {
        return mAppOnlyDisabled;
    }

    public void setAppOnlyDisabled(boolean isDisabled) {
        mAppOnlyDisabled = isDisabled;
    }

    public TargetingBuilder getTargeting() {
        return mTargeting;
    }

    @Override
    public int getViewTypeCount() {
        return 11;
    }

    /**
     * Rebuilds every row for a new cursor; headers is copied so taking the first title leaves the
     * caller's list unchanged. Example with app-only off, no trending or sticky ids and every
     * latest id a0 to a9 in the cursor: rows are a0 to a3, an MPU, nothing for index 4, then a4 to
     * a7 one slot late, a second MPU after the eighth post, and a8; a9 is still queued when the
     * loop ends and is not shown.
     */
    public void setPostsMapperHome(PostsMapper mapper, boolean isFirstPage,
            ArrayList<String> headers, Cursor cursor) {
        ArrayList<String> headerList = new ArrayList<String>(headers);
        // The wrapper of the previous cursor is closed before it is replaced.
        if (mCursor != null)
            mCursor.close();

        mCursor = new CursorWrapper(cursor, false);
        clear();

        mPostsMapper = mapper;

        // Only the first header becomes a row, and only on the first page; e.g. headers [news,
        // sport] give the row "#news".
        if (isFirstPage && headerList.size() > 0) {
            String title = "#" + headerList.remove(0);
            addItem(new PostListItem<String>(title, TYPE_HEADER));
        }

        // An id's index here is used as its cursor position in every row, and placed ids are
        // overwritten with Integer.MAX_VALUE so indexOf no longer finds them.
        ArrayList<Integer> allposts = Loaders.getIdsFromCursor(mCursor);
        // Each stack is a new copy, so popping leaves the mapper's lists as they were; trending
        // pops in list order, app-only and sticky pop from the end of their lists.
        Stack<Integer> onlyAppPosts = mPostsMapper.getOnlyAppPosts();

        ArrayList<Integer> latestPostIds = mPostsMapper.getBottomPagePosts();
        Stack<Integer> trending = mPostsMapper.getTrending();
        Stack<Integer> sticky = mPostsMapper.getStickyPosts();

        // Placed posts are marked in allposts to avoid duplicates
        int addedPosts = 0;
        int addedMPU = 0;
        boolean postAdded = false;
        boolean trendingAdded = false;
        boolean onlyAppPostAdded = false;
        int index = 0;
        // Used as a queue through get(0) and remove(0): each pass pushes one latest id and usually
        // takes the oldest, so skipping index 4 (and index 3 when app-only is on) places later
        // posts one slot late each.
        Stack<Integer> nextArticle = new Stack<Integer>();
        Log.i("STARTS ", " HERE:");
        while (index < latestPostIds.size()) {
            Integer id;
            nextArticle.push(latestPostIds.get(index));
            // Add Post
            if (index == 3 && !mAppOnlyDisabled) {
                // Index 3 is the app-only slot: an app-only post if any remain, otherwise the
                // app-only ad row, which also counts toward addedPosts for the every-fourth
                // checks.
                if (onlyAppPosts.size() > 0) {
                    Integer number = onlyAppPosts.pop();
                    // Find its position in the cursor
                    int pos = allposts.indexOf(number);
                    if (pos >= 0) {// might be missing from the cursor
                        PostListItem<Integer> postOnlyApp = new PostListItem<Integer>(pos,
                                TYPE_POST_SMALL);
                        addItem(postOnlyApp);

                        // Marking the position used stops a later sticky or trending pass with the
                        // same id from placing it again.
                        allposts.set(pos, Integer.MAX_VALUE);
                        postAdded = true;
                        addedPosts++;
                        Log.i("ADDED: ", "POST ONLY_APP");
                    }
                } else {
                    // Lets the last else branch place one trending post right after this ad.
                    onlyAppPostAdded = true;
                    // Add dfp
                    postAdded = false;
                    PostListItem<String> adItem = new PostListItem<String>("ad_tag", TYPE_MPU_ONLY_APP);
                    addItem(adItem);
                    addedPosts++;
                    Log.i("ADDED: ", "DFP ONLY_APP");
                }
            } else if (index != 4) {// here we add the post relative to the latestids stack
                id = nextArticle.get(0);
                nextArticle.remove(0);
                trending.remove(id);
                int pos = allposts.indexOf(id);
                if (pos >= 0) {// might be missing from the cursor
                    addedPosts++;
                    postAdded = true;
                    // A normal post clears the app-only flag, so the trending-after-ad rule only
                    // applies right after index 3.
                    onlyAppPostAdded = false;
                    PostListItem<Integer> item = new PostListItem<Integer>(pos, TYPE_POST_SMALL);
                    addItem(item);
                    allposts.set(pos, Integer.MAX_VALUE);
                    Log.i("ADDED: ", "POST NORMAL");
                }
            }

            // Add a sticky after every 4th post, once a trending post was added or none are left
            if ((trendingAdded && postAdded) || trending.size() == 0) {
                // Only counts 4, 8, 12 and so on qualify, and only normal posts and the app-only
                // row raise addedPosts. While trending ids remain, a sticky needs an earlier
                // trending row and a post since; with app-only off and both lists filled, the 4th
                // post gets a trending row, the 8th a sticky, the 12th trending again.
                if (addedPosts > 0 && addedPosts % 4 == 0) {
                    // Pop sticky posts until one is in the cursor
                    if (sticky.size() > 0) {
                        int pos = -1;
                        // Stickies missing from the cursor or already placed are popped and
                        // discarded; the loop stops after the first one placed.
                        while (pos < 0 && sticky.size() > 0) {
                            id = sticky.pop();
                            pos = allposts.indexOf(id);
                            if (pos >= 0) {
                                postAdded = false;
                                trendingAdded = false;
                                // The MPU goes directly above the sticky, and only while fewer
                                // than two MPUs have been counted.
                                if (addedMPU < 2) {
                                    addedMPU++;
                                    PostListItem<String> adItem = new PostListItem<String>(
                                            "ad_tag", TYPE_MPU);
                                    addItem(adItem);
                                    Log.i("ADDED: ", "MPU");
                                }
                                PostListItem<Integer> item = new PostListItem<Integer>(pos,
                                        TYPE_POST_SMALL_STICKY);
                                addItem(item);
                                Log.i("ADDED: ", "POST STICKY");
                                allposts.set(pos, Integer.MAX_VALUE);
                            }
                        }
                    }
                }
            }

            // If no sticky was placed, postAdded is still true here, so the trending row takes
            // that fourth post instead.
            if (postAdded && addedPosts > 0 && addedPosts % 4 == 0 && trending.size() > 0) {
                // POP Trending Article
                int pos = -1;
                // Trending ids missing from the cursor or already placed are popped until one
                // fits; if none does, the stack ends empty and no row is added.
                while (pos < 0 && trending.size() > 0) {
                    id = trending.pop();
                    pos = allposts.indexOf(id);
                    if (pos >= 0) {
                        postAdded = false;
                        trendingAdded = true;
                        Log.i("ADDED: ", "POST SMALL TRENDING");
                        if (addedMPU < 2) {
                            addedMPU++;
                            PostListItem<String> adItem = new PostListItem<String>("ad_tag",
                                    TYPE_MPU);
                            addItem(adItem);
                            Log.i("ADDED: ", "MPU");
                        }
                        PostListItem<Integer> item = new PostListItem<Integer>(pos,
                                TYPE_POST_SMALL_TRENDING);
                        addItem(item);
                        allposts.set(pos, Integer.MAX_VALUE);
                    }
                }
            } else {
                // Reached with postAdded only when no trending ids are left, so this MPU stands
                // alone after every fourth post until two MPUs are counted.
                if (addedMPU < 2 && postAdded && addedPosts > 0 && addedPosts % 4 == 0) {
                    postAdded = false;
                    addedMPU++;
                    PostListItem<String> adItem = new PostListItem<String>("ad_tag", TYPE_MPU);
                    addItem(adItem);
                    Log.i("ADDED: ", "MPU");
                } else if (trending.size() == 0 && index == 3 && onlyAppPosts.size() == 0 && nextArticle.size() > 0) {
                    // no more only-app posts nor trending posts,
                    // so we add the latest post still waiting (none when index 3 already took it)
                    id = nextArticle.get(0);
                    // Example with app-only on and no app-only or trending ids: index 3 adds the
                    // app-only ad, leaving a3 queued, so this branch adds an MPU and then a3.
                    nextArticle.remove(0);
                    trending.remove(id);
                    int pos = allposts.indexOf(id);
                    postAdded = false;
                    // This MPU is added whatever addedMPU holds, then counted, so later MPU checks
                    // see it.
                    PostListItem<String> adItem = new PostListItem<String>("ad_tag", TYPE_MPU);
                    addItem(adItem);
                    Log.i("ADDED: ", "MPU");
                    if (pos >= 0) {// might be missing from the cursor
                        PostListItem<Integer> item = new PostListItem<Integer>(pos, TYPE_POST_SMALL);
                        addItem(item);
                        allposts.set(pos, Integer.MAX_VALUE);
                    }
                    Log.i("ADDED: ", "POST NORMAL IN TRENDING");
                    addedMPU++;
                } else if (trending.size() > 0 && onlyAppPostAdded) {
                    // POP Trending Article when prev item index = 3 was with
                    // OnlyApp advert
                    id = trending.pop();
                    // Only one trending id is tried per pass; if it is not in the cursor it is
                    // dropped and onlyAppPostAdded stays set, so the next pass tries another.
                    int pos = allposts.indexOf(id);
                    if (pos >= 0) {
                        trendingAdded = true;
                        postAdded = false;
                        onlyAppPostAdded = false;
                        if (addedMPU < 2) {
                            addedMPU++;
                            PostListItem<String> adItem = new PostListItem<String>("ad_tag", TYPE_MPU);
                            addItem(adItem);
                            Log.i("ADDED: ", "MPU");
                        }
                        PostListItem<Integer> item = new PostListItem<Integer>(pos,
                                TYPE_POST_SMALL_TRENDING);
                        addItem(item);
                        Log.i("ADDED: ", "POST SMALL TRENDING");
                        allposts.set(pos, Integer.MAX_VALUE);
                    }
                }
            }
            index++;
        }
        // One notification after all rows have been appended.
        notifyDataSetChanged();
    }

    @Override
    public View getView(PostListItem item, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Row data is the header string for TYPE_HEADER, the tag string for ad rows, and a cursor
        // position for post rows.
        if (item.getType() == TYPE_HEADER) {
            convertView = getHeaderView(item, convertView, parent);
        } else if (item.getType() == TYPE_BANNER) {
            DFPViewHolder holder;
            // A recycled view brings its holder back through its tag; a new holder gets this
            // adapter as the observer for ad changes and failures.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_dfp_banner, parent, false);
                holder = new DFPViewHolder(convertView, this);
            } else {
                holder = (DFPViewHolder) convertView.getTag();
            }
            holder.prepareAd(item, mTargeting.build());
        } else if (item.getType() == TYPE_MPU) {
            DFPViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_dfp_mpu, parent, false);
                holder = new DFPViewHolder(convertView, this);
            } else {
                holder = (DFPViewHolder) convertView.getTag();
            }
            holder.prepareAd(item, mTargeting.build());
        } else if (item.getType() == TYPE_MPU_ONLY_APP) {
            // After any ad failure, app-only ad rows inflate the empty layout on every call
            // instead of reusing convertView.
            if(!adLoadingFailed) {
                DFPViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_dpf_only_app, parent, false);
                    holder = new AppOnlyDfpViewHolder(convertView, this);
                } else {
                    holder = (DFPViewHolder) convertView.getTag();
                }
                holder.prepareAd(item, mTargeting.build());
            } else {
                convertView = inflater.inflate(R.layout.list_item_dfp_empty, parent, false);
            }
        } else if (item.getType() == TYPE_POST_FEATURED) {
            convertView = getFeaturedView(item, convertView, parent);
        } else if (item.getType() == TYPE_POST_WITH_HEADER) {
            convertView = getCompetitionView(item, convertView, parent);
        } else if (item.getType() == TYPE_POST_SMALL) {
            // Plain small posts share the trending builder but get the plain layout.
            convertView = getTrendingView(item, convertView, parent, false);
        } else if (item.getType() == TYPE_POST_SMALL_STICKY) {
            convertView = getStickyView(item, convertView, parent);
        } else if (item.getType() == TYPE_POST_SMALL_TRENDING) {
            convertView = getTrendingView(item, convertView, parent, true);
        } else if (item.getType() == TYPE_POST_CARD) {
            convertView = getLatestView(item, convertView, parent);
        }

        return convertView;
    }

    private View getHeaderView(PostListItem<String> item, View itemView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (itemView == null) {
            itemView = getInflater().inflate(R.layout.view_header, parent, false);
            holder = new HeaderViewHolder(itemView);
        } else {
            holder = (HeaderViewHolder) itemView.getTag();
        }

        /*
         * Set category name
         */
        holder.setTitle(itemView.getContext(), item.getData());
        return itemView;
    }

    /**
     * position is a cursor row, as stored in post rows, not a list row. The previous cursor
     * position is put back because the view builders rely on moving the same cursor. Returns null
     * before setPostsMapperHome has supplied a cursor.
     */
    public Integer getSelectedPostId(int position) {
        Integer selectedPostID = null;
        if (mCursor != null) {
            int cur = mCursor.getCurrentPosition();
            mCursor.moveToPosition(position);
            selectedPostID = mCursor.getInt(Loaders.getAlias(JoeProvider.Post.addPrefix("_id")));
            mCursor.moveToPosition(cur);
        }
        return selectedPostID;
    }

    private View getFeaturedView(PostListItem<Integer> item, View itemView, ViewGroup parent) {
        // The move must come before setData, which reads whatever row the shared cursor is on.
        mCursor.moveToPosition(item.getData());

        FeaturedPostViewHolder holder;
        if (itemView == null) {
            itemView = getInflater().inflate(R.layout.list_item_featured_post, parent, false);
            holder = new FeaturedPostViewHolder(itemView);
        } else {
            holder = (FeaturedPostViewHolder) itemView.getTag();
        }

        holder.setData(getInflater().getContext(), mCursor, getImageLoader(), getScrollingState());
        holder.setOnPostCellItemSelectedInterface(this);
        return itemView;
    }

    /**
     * Same steps as the featured builder, with the competition string set as the title.
     */
    private View getCompetitionView(PostListItem<Integer> item, View itemView, ViewGroup parent) {
        mCursor.moveToPosition(item.getData());

        BasicPostHeaderViewHolder holder;
        if (itemView == null) {
            itemView = getInflater().inflate(R.layout.view_basic_post_header, parent, false);
            holder = new BasicPostHeaderViewHolder(itemView);
        } else {
            holder = (BasicPostHeaderViewHolder) itemView.getTag();
        }

        /*
         * Set competition header
         */
        holder.setTitle(getInflater().getContext().getString(R.string.text_competition));
        holder.setData(getInflater().getContext(), mCursor, getImageLoader(), getScrollingState());
        holder.setOnPostCellItemSelectedInterface(this);
        return itemView;
    }

    /**
     * showTrending picks the layout only when a new view is inflated; a recycled view keeps the
     * layout it was made with.
     */
    private View getTrendingView(PostListItem<Integer> item, View itemView, ViewGroup parent,
            boolean showTrending) {
        mCursor.moveToPosition(item.getData());

        BasicPostViewHolder holder;
        if (itemView == null) {
            itemView = getInflater().inflate(
                    showTrending ? R.layout.view_basic_post_trending : R.layout.view_basic_post,
                    parent, false);
            holder = new BasicPostViewHolder(itemView);
        } else {
            holder = (BasicPostViewHolder) itemView.getTag();
        }

        holder.setData(getInflater().getContext(), mCursor, getImageLoader(), getScrollingState());
        holder.setOnPostCellItemSelectedInterface(this);
        return itemView;
    }

    /**
     * The background colour is set when the holder is made; the title is turned white after
     * setData on every bind, so it overrides any colour setData sets.
     */
    private View getStickyView(PostListItem<Integer> item, View itemView, ViewGroup parent) {
        mCursor.moveToPosition(item.getData());

        BasicPostViewHolder holder;
        if (itemView == null) {
            itemView = getInflater().inflate(R.layout.view_basic_post, parent, false);
            holder = new BasicPostViewHolder(itemView, R.color.maximummedia_sticky_background);
        } else {
            holder = (BasicPostViewHolder) itemView.getTag();
        }

        holder.setData(getInflater().getContext(), mCursor, getImageLoader(), getScrollingState());
        holder.getTitleView().setTextColor(Color.WHITE);
        holder.setOnPostCellItemSelectedInterface(this);
        return itemView;
    }

    /**
     * Card rows use TrendingPostViewHolder with the latest-post layout.
     */
    private View getLatestView(PostListItem<Integer> item, View itemView, ViewGroup parent) {
        mCursor.moveToPosition(item.getData());

        TrendingPostViewHolder holder;
        if (itemView == null) {
            itemView = getInflater().inflate(R.layout.list_item_view_latest_post, parent, false);
            holder = new TrendingPostViewHolder(itemView);
        } else {
            holder = (TrendingPostViewHolder) itemView.getTag();
        }

        holder.setData(getInflater().getContext(), mCursor, getImageLoader(), getScrollingState());
        holder.setOnPostCellItemSelectedInterface(this);
        return itemView;
    }

    /**
     * Passthrough
     */

    @Override
    public void onTagSelected(View view, Tag tag) {
        // Holders report taps to this adapter, which forwards each one to mListener only when a
        // listener was given.
        if (mListener != null) {
            mListener.onTagSelected(view, tag);
        }
    }

    @Override
    public void onCategorySelected(View view, String categoryName) {
        if (mListener != null) {
            mListener.onCategorySelected(view, categoryName);
        }
    }

    @Override
    public void onAuthorSelected(View view, String authorName) {
        if (mListener != null) {
            mListener.onAuthorSelected(view, authorName);
        }
    }

    @Override
    public void onSocialSelected(View source, String action, String uri, int social) {
        if (mListener != null) {
            mListener.onSocialSelected(source, action, uri, social);
        }
    }

    @Override
    public void onAdChanged(DFPViewHolder holder) {
        // Redraws the rows after an ad holder reports a change.
        notifyDataSetChanged();
    }

    @Override
    public void onAdFailed(DFPViewHolder holder) {
        // getView checks this flag, so the redraw swaps every app-only ad row for the empty
        // layout.
        adLoadingFailed = true;
        notifyDataSetChanged();
    }
}
