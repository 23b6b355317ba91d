/*
 * Abstract list adapter over PostListItem rows that also gives subclasses the inflater, the
 * resources and the application's shared ImageLoader. Subclasses draw a row from the item itself
 * through the four-argument getView, and the final framework getView only resolves the position to
 * that item. The add, insert, remove, truncate and clear methods change the list without notifying
 * the view, so callers must call notifyDataSetChanged afterwards.
 */
package com.cydara.mmedia.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.core.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BaseListItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private ArrayList<PostListItem> mItems;
    private Resources mResources;
    /**
     * Held weakly so the adapter does not keep the observer alive; once it is collected,
     * getScrollingState reports idle.
     */
    private WeakReference<IScrollStateObserver> mScrollStateObserver;

    public BaseListItemAdapter(Context ctx) {
        mResources = ctx.getResources();
        mImageLoader = ((JoeApplication)ctx.getApplicationContext()).getImageLoader();
        mInflater = LayoutInflater.from(ctx);
        mItems = new ArrayList<PostListItem>();
    }

    public void setOnScrollStateObserver(IScrollStateObserver observer) {
        mScrollStateObserver = new WeakReference<IScrollStateObserver>(observer);
    }

    protected int getScrollingState() {
        IScrollStateObserver observer = null;

        if(mScrollStateObserver != null){
            observer = mScrollStateObserver.get();
        }

        return observer != null ? observer.getScrollState() : AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    public Resources getResources() {
        return  mResources;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PostListItem getItem(int i) {
        return mItems.get(i);
    }

    public PostListItem removeItem(int i){
        return mItems.remove(i);
    }

    /**
     * Keeps the first count items in a fresh copy, so the list is not a view of the old one: with
     * size 10 and count 4, items 0 to 3 remain. A count above the size leaves the list unchanged,
     * and a negative count fails in subList and is swallowed with the same result.
     */
    public void truncateListAt(int count){
        if(count <= mItems.size()){
            try{
                mItems = new ArrayList<PostListItem> (mItems.subList(0, count) );
            } catch(Exception ex){
                // exception ignored
            }
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
     return mItems.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Values returned by getItemViewType must lie between 0 and this count minus 1.
        return super.getViewTypeCount();
    }

    public int addItem(PostListItem item) {
        mItems.add(item);
        return item.getType();
    }

    public boolean insertItem(PostListItem item, int pos) {
        boolean result = false;

        // A pos equal to the size appends. Any pos outside 0 to size returns false and changes
        // nothing.
        if(!(pos < 0 || pos > mItems.size())) {
            mItems.add(pos, item);
            result = true;
        }

        return result;
    }

    public void clear() {
        mItems.clear();
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    final public View getView(int position, View convertView, ViewGroup parent) {
        PostListItem item = mItems.get(position);
        return getView(item, convertView, parent, mInflater);
    }

    abstract public View getView(PostListItem item, View convertView, ViewGroup parent, LayoutInflater inflater);

    public interface IScrollStateObserver {
        public int getScrollState();
    }
}
