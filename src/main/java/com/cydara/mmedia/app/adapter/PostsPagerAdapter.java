package com.cydara.mmedia.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.cydara.mmedia.app.fragment.PostDetailsFragment;
import com.cydara.mmedia.app.fragment.PostDetailsFragment.PostDetails;
import com.cydara.mmedia.content.Loaders;
import com.cydara.mmedia.core.utils.CursorWrapper;

/**
 * Adapter for displaying post content via pager
 */
public class PostsPagerAdapter extends FragmentPagerAdapter {

    private CursorWrapper mCursor;
    private Context mContext;

    private int mSelectedItem;
    private SparseArray<PostDetails> mPostsDetails;

    /**
     * Creates new instance
     * 
     * @param fm
     */
    public PostsPagerAdapter(final Context ctx, FragmentManager fm) {
        super(fm);
        // Application context, so the details objects do not hold on to an activity.
        mContext=ctx.getApplicationContext();
        mPostsDetails = new SparseArray<PostDetails>();
    }

    /**
     * Binds the adapter to this cursor
     * 
     * @param data
     */
    public void setCursor(final Cursor data) {
        // Details are cached by position, so they are read again from the new rows.
        mPostsDetails.clear();
        if (mCursor == null) {
            mCursor = new CursorWrapper(data, false);
            notifyDataSetChanged();
        } else if (mCursor.swapCursor(data)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Get the cursor position of the post with this id
     * 
     * @return the position if found, otherwise -1
     */
    public int getCurrentItemById(final int id) {
        int ret = -1;
        int pos = mCursor.getCurrentPosition();

        // Starts before the first row and keeps the last matching row, then restores the previous
        // position. Requires a cursor to be set.
        mCursor.moveToPosition(-1);
        while (mCursor.move2Next()) {
            int postID = mCursor.getInt(Loaders.getPostAlias("_id"));
                  
            if (postID == id) {
                ret = mCursor.getCurrentPosition();
            }
        }
        mCursor.moveToPosition(pos);
        return ret;
    }

    @Override
    public int getCount() {
        return mCursor != null ? mCursor.getCount() : 0;
    }
    
    @Override
    public String getPageTitle(int position) {
        String ret = "";
        if (mCursor != null) {
            if (mCursor.moveToPosition(position)) {
                ret = mCursor.getString(Loaders.getPostAlias("title"));
            }
        }

        return ret;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment ret = null;
        if (mCursor != null) {
            // The selected flag is fixed when the fragment is created; later setSelectedItem calls
            // do not update it.
            PostDetails details = PostDetails.getInstance(mContext, mCursor, position, mSelectedItem == position);
            ret = PostDetailsFragment.getInstance(details);
        }
        return ret;
    }
    
    public PostDetails getPostDetails(int position){
        // Cached by position until setCursor, so data and selected flag stay as of the first call
        // on this cursor.
        PostDetails details = mPostsDetails.get(position);
        if(details == null){
            details = PostDetails.getInstance(mContext, mCursor, position, mSelectedItem == position);
            mPostsDetails.put(position, details);
        }
        return details;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names its fragments from this id, so a stored fragment follows its
        // post rather than its position. Returns 0 without a cursor or for a row outside the
        // cursor.
        long itemId = 0;
        if (mCursor != null && mCursor.moveToPosition(position)) 
             itemId = mCursor.getInt(Loaders.getPostAlias("_id"));
        return itemId;
    }
    
    /**
     * Locate the position with this post id
     *
     * @param postId
     * @return the position, the item count if not found, or 0 without a cursor
     */
    public int getArticleIndex(final Long postId) {
        int index = 0;
        if (mCursor != null) {            
            // Leaves the cursor on the last row examined.
            while (index < mCursor.getCount()) {
                mCursor.moveToPosition(index);
                long curId = getItemId(index);
                
                if (curId == postId) {                   
                    return index;
                }
                index++;
            }            
        }
        return index;
    }
    
    public void setSelectedItem(int position) {
        mSelectedItem = position;
    }
}
