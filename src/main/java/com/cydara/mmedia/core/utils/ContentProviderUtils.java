package com.cydara.mmedia.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class ContentProviderUtils
{
    /**
     * Updates the row whose keyColumn equals the values' key, or inserts the values when there is
     * none.
     */
    public static void insertOrUpdate(ContentResolver resolver, Uri uri, ContentValues values, String keyColumn)
    {
        String[] key = { values.getAsString(keyColumn) };
        if (resolver.update(uri, values, keyColumn + " = ?", key) == 0)
        {
            resolver.insert(uri, values);
        }
    }
}
