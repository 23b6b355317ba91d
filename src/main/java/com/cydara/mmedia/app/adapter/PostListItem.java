/*
 * Generic row wrapper holding a data payload, the view type that BaseListItemAdapter returns from
 * getItemViewType, an id defaulting to -1, and a Bundle of per-row int and boolean flags.
 */
package com.cydara.mmedia.app.adapter;

import android.os.Bundle;

public class PostListItem<T> {
    private int mType;
    private int mItemId;
    private T mData;
    private Bundle mStatus;

    public PostListItem(T data, int type){
        this(data, type, -1);
    }

    public PostListItem(T data, int type, int id) {
        mData = data;
        mType = type;
        mItemId = id;
        mStatus = new Bundle();
    }

    public int getType() {
        return mType;
    }

    public int getId() {
        return mItemId;
    }

    public T getData() {
        return mData;
    }

    public int getStatus(String key) {
        // A missing key reads as -1 here and as false in getBooleanStatus.
        return mStatus.getInt(key, -1);
    }

    public void setStatus(String key, int status) {
        mStatus.putInt(key, status);
    }

    public boolean getBooleanStatus(String key) {
        return mStatus.getBoolean(key, false);
    }

    public void setBooleanStatus(String key, boolean status) {
        mStatus.putBoolean(key, status);
    }
}
