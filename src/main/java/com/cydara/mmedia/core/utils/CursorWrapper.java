/*
 * Wraps a Cursor that may be absent or may be swapped later. Count, position and movement work
 * without null checks and read a missing cursor as empty. The value getters look up the column by
 * name on every call and need a real cursor on a valid row.
 */
package com.cydara.mmedia.core.utils;

import android.database.Cursor;

/**
 * Reads a cursor by column name. The cursor may be null, which reads as an empty, closed cursor.
 */
public class CursorWrapper
{
    private Cursor mCursor;

    /**
     * moveToFirst moves a non-null cursor to its first row.
     */
    public CursorWrapper(Cursor cursor, boolean moveToFirst)
    {
        mCursor = cursor;
        // A closed cursor is left where it is rather than moved.
        if (moveToFirst && cursor != null && !cursor.isClosed())
        {
            cursor.moveToFirst();
        }
    }

    /**
     * Returns whether the cursor changed.
     */
    public boolean swapCursor(Cursor cursor)
    {
        // Swapping in the same instance reports no change. The old cursor is never closed here, so
        // closing it stays with the caller.
        if (cursor == mCursor)
        {
            return false;
        }
        // Unlike the constructor, a swapped-in cursor is not moved to its first row.
        mCursor = cursor;
        return true;
    }

    public int getCurrentPosition()
    {
        // -1 when there is no cursor, the same value a Cursor reports before its first row.
        return mCursor == null ? -1 : mCursor.getPosition();
    }

    public boolean moveToPosition(int position)
    {
        // False both with no cursor and for a position outside 0 to count-1.
        return mCursor != null && mCursor.moveToPosition(position);
    }

    public boolean move2Next()
    {
        return mCursor != null && mCursor.moveToNext();
    }

    public int getCount()
    {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public boolean isClosed()
    {
        return mCursor == null || mCursor.isClosed();
    }

    public void close()
    {
        if (mCursor != null)
        {
            mCursor.close();
        }
    }

    public int getInt(String columnName)
    {
        // getColumnIndexOrThrow throws IllegalArgumentException for an unknown column name.
        return mCursor.getInt(mCursor.getColumnIndexOrThrow(columnName));
    }

    public long getLong(String columnName)
    {
        return mCursor.getLong(mCursor.getColumnIndexOrThrow(columnName));
    }

    public String getString(String columnName)
    {
        return mCursor.getString(mCursor.getColumnIndexOrThrow(columnName));
    }
}
