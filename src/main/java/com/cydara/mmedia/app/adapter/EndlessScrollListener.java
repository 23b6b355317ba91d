/*
 * Scroll listener that asks its delegate for the next page near the end of a list and reports rows
 * that come into view. onScroll calls loadNextPage when infinite scroll is on, getLastRequestId is
 * negative and the end is within the threshold. When scrolling settles, onScrollStateChanged
 * rebinds each visible row through the adapter and passes it to onViewVisible, and
 * notifyVisibleItems and getVisibleViews do the same on demand.
 */
package com.cydara.mmedia.app.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

public class EndlessScrollListener implements AbsListView.OnScrollListener {
    private ListView mListView;
    private int mScrollState;
    private int mVisibleThreshold;
    private boolean mEnableInfiniteScroll;
    private EndlessScrollListenerDelegate mDelegate;

    public EndlessScrollListener(ListView listView, EndlessScrollListenerDelegate delegate) {
        mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        mEnableInfiniteScroll = true;
        mVisibleThreshold = 3;
        mDelegate = delegate;
        mListView = listView;
    }

    public void setInfinitScroll(boolean enable) {
        mEnableInfiniteScroll = enable;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // onScroll fires many times, so the delegate must return a non-negative id while a load is
        // pending, or each event requests again. With 20 items, 5 visible and the threshold of 3,
        // a first visible item of 12 triggers (15 <= 15) and 11 does not (15 <= 14).
        if(mEnableInfiniteScroll &&
                mDelegate.getLastRequestId() < 0 &&
                totalItemCount > 0 &&
                (totalItemCount - visibleItemCount) <= (mVisibleThreshold + firstVisibleItem) ) {
            mDelegate.loadNextPage();
        }
    }
    public int getScrollState() {
        return mScrollState;
    }

    public void notifyVisibleItems() {
        // Positions are adapter indices, while getChildAt counts from the first visible child,
        // hence the subtraction: positions 7 to 10 map to children 0 to 3.
        int firstVisible = mListView.getFirstVisiblePosition();
        int lastVisible = mListView.getLastVisiblePosition();
        View view;

        try{
            for (int visible = firstVisible; visible <=lastVisible; visible++) {
                view = mListView.getChildAt(visible - firstVisible);
                if(mDelegate != null){
                    mDelegate.onViewVisible(view);
                }
            }
        } catch(Exception ex) {
            // stop notifying on the first failure
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        mScrollState = scrollState;

        if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            View view;
            for (int visible = firstVisible; visible <=lastVisible; visible++) {
                try{
                    view = listView.getChildAt(visible - firstVisible);
                    // The current child is passed as convertView so the adapter rebinds it in
                    // place, and the returned view is not used. The first failure ends the loop.
                    listView.getAdapter().getView(visible, view, listView);
                    if(mDelegate != null){
                        mDelegate.onViewVisible(view);
                    }
                } catch(Exception ex) {
                    break;
                }
            }
        }
    }

    public interface EndlessScrollListenerDelegate {
        public void loadNextPage();
        public int getLastRequestId();
        public void onViewVisible(View view);
    }

    /**
     * Returns the rows gathered before any failure and notifies the delegate for each of them.
     */
    public ArrayList<View> getVisibleViews() {
        ArrayList<View> views = new ArrayList<View>();

        try{
            int firstVisibleItem = mListView.getFirstVisiblePosition();
            int lastVisibleItem = mListView.getLastVisiblePosition();
            View view;

            for (int visible = firstVisibleItem; visible <=lastVisibleItem; visible++) {
                view = mListView.getChildAt(visible - firstVisibleItem);
                mListView.getAdapter().getView(visible, view, mListView);
                views.add(view);
                if(mDelegate != null){
                    mDelegate.onViewVisible(view);
                }
            }

        } catch(Exception ex){
            // ignore exception
        }

        return views;
    }
}
