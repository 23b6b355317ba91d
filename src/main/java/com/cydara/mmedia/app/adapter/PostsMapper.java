/*
 * Holds four lists of post ids (bottom-page, trending, sticky and app-only) and hands them out as
 * copies, stacks or a merged set for loading and laying out a post list. Each add method replaces
 * its list, except that bottom-page ids can also be appended, and drops the cached merged set.
 * getPostIds rebuilds that set on demand and returns a copy.
 */
package com.cydara.mmedia.app.adapter;

import com.cydara.mmedia.client.ApiClient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Stack;

public class PostsMapper {
    private ArrayList<Integer> mTrendingPosts;
    private ArrayList<Integer> mBottomPagePosts;
    private ArrayList<Integer> mStickyPosts;
    private ArrayList<Integer> mOnlyAppPosts;
    /**
     * Cached union of the four lists; null means it must be rebuilt, and every add method sets it
     * to null.
     */
    private LinkedHashSet<Integer> mSet;
    /**
     * Number of full pages of bottom-page ids, as worked out in addBottomPagePosts.
     */
    private int mBottomPostsPage;


    public PostsMapper(){
        mTrendingPosts = new ArrayList<Integer>();
        mBottomPagePosts = new ArrayList<Integer>();
        mStickyPosts = new ArrayList<Integer>();
        mOnlyAppPosts = new ArrayList<Integer>();
        mSet = null;
        mBottomPostsPage = 0;
    }

    /**
     * Same as the three-argument form starting at index 0, so a list with one element also comes
     * back empty.
     */
    private static List<Integer> subList(ArrayList<Integer> aList, int max){
        return subList(aList,0,max);
    }

    private static List<Integer> subList(ArrayList<Integer> aList, int index, int max){
        List<Integer> list;
        // Empty when at most one element remains from index on; otherwise a view backed by aList
        // (size 5, index 2, max 10 gives elements 2 to 4), so changing aList invalidates it.
        if((index + 1) >= aList.size()){
            list = new ArrayList<Integer>();
        }
        else{
            int maxIndex = Math.min(index+max, aList.size());
            list = aList.subList(index, maxIndex);
        }
        return list;
    }

    public void addOnlyAppPosts(int[] posts){
        invalidateSet();
        mOnlyAppPosts.clear();

        for(int i = 0;i < posts.length; i++)
            mOnlyAppPosts.add(posts[i]);
    }

    public void addTrendingPosts(int[] posts){
        invalidateSet();
        mTrendingPosts.clear();

        for(int i = 0;i< posts.length; i++)
            mTrendingPosts.add(posts[i]);
    }

    public void hackTrendingPosts(int[] posts){
    }

    public int addBottomPagePosts(int[] posts, boolean clear){
        invalidateSet();

        if(clear)
            mBottomPagePosts.clear();

        for(int i = 0;i< posts.length; i++)
            mBottomPagePosts.add(posts[i]);
        // Integer division counts only full pages; e.g. with a page size of 20, 45 ids give page
        // 2.
        mBottomPostsPage = mBottomPagePosts.size()/ApiClient.REQUEST_PAGE_SIZE;
        return mBottomPostsPage;
    }

    /**
     * Returns the live list, not a copy; callers that change it bypass invalidateSet.
     */
    public ArrayList<Integer> getBottomPagePosts(){
        return mBottomPagePosts;
    }


    public int getCurrentPageForBottomPosts(){
        return mBottomPostsPage;
    }

    public int getPostsCount(){
        LinkedHashSet<Integer> posts = getPostIds();
        return posts.size();
    }

    private void invalidateSet(){
        mSet = null;
    }

    public LinkedHashSet<Integer> getPostIds(){
        if(mSet == null){
            mSet = getFullSet();
        }
        // The copy keeps callers from changing the cached set.
        LinkedHashSet<Integer> setCopy = new LinkedHashSet<Integer>(mSet);
        return setCopy;
    }

    /**
     * A new set on each call, so the mSet cache of getPostIds is left alone. The only-app posts
     * come last: the home list places them from the cursor that this set loads.
     */
    public LinkedHashSet<Integer> getPostIdsHomePage(){
        LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
        if(mBottomPagePosts != null){
            set.addAll(mBottomPagePosts);
        }
        if(mTrendingPosts != null){
            set.addAll(mTrendingPosts);
        }
        if(mStickyPosts != null){
            set.addAll(mStickyPosts);
        }
        set.addAll(mOnlyAppPosts);
        return set;
    }

    private LinkedHashSet<Integer> getFullSet(){
        LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
        // A duplicate keeps its first place in the order bottom-page, sticky, trending, app-only;
        // e.g. an id in both the trending and bottom-page lists sits among the bottom-page ids.
        set.addAll(mBottomPagePosts);
        set.addAll(mStickyPosts);
        set.addAll(mTrendingPosts);
        set.addAll(mOnlyAppPosts);
        mSet = set;
        return mSet;
    }

    public Stack<Integer> getTrending() {
        Stack<Integer> trending = new Stack<Integer>();
        if(mTrendingPosts != null) {
            // Pushed from last to first so pop returns ids in list order; e.g. [7, 8, 9] pops 7
            // first. The app-only and sticky stacks are filled in order, so they pop from the end.
            for(int i = (mTrendingPosts.size()-1);i >= 0; i--)
                trending.push(mTrendingPosts.get(i));
        }
        return trending;
    }

    public Stack<Integer> getOnlyAppPosts() {
        Stack<Integer> onlyApp = new Stack<Integer>();
        onlyApp.addAll(mOnlyAppPosts);
        return onlyApp;
    }


   public Stack<Integer> getStickyPosts() {
        Stack<Integer> sticky = new Stack<Integer>();
        sticky.addAll(mStickyPosts);
        return sticky;
    }

    public void addStickies(int[] stickies) {
        invalidateSet();

        mStickyPosts.clear();
        for(int t: stickies)
            mStickyPosts.add(t);
    }
}
