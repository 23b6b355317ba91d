package com.cydara.mmedia.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class ContentProviderUtils
{
    /**
     * Updates the row whose keyColumn equals the values' key, or inserts the values when there is
     * none. Synchronized, so tasks that store the same row at once (two answers naming one author)
     * cannot both find it missing and both insert it.
     */
    public static synchronized void insertOrUpdate(ContentResolver resolver, Uri uri, ContentValues values, String keyColumn)
    {
        String[] key = { values.getAsString(keyColumn) };
        if (resolver.update(uri, values, keyColumn + " = ?", key) == 0)
        {
            resolver.insert(uri, values);
        }
    }
}
