/*
 * Collects Closeable resources as they are opened and closes them all in one call, in insertion
 * order, ignoring any close failure.
 */
package com.cydara.mmedia.core.utils;

import java.io.Closeable;
import java.util.ArrayList;

public class CleanupStack
{
    private ArrayList<Closeable> mCloseables = new ArrayList<Closeable>();

    /**
     * Returns its argument so it can wrap an opening expression; null is passed back but not
     * recorded.
     */
    public <T extends Closeable> T add(T closeable)
    {
        if (closeable != null)
        {
            mCloseables.add(closeable);
        }
        return closeable;
    }

    public void close()
    {
        for (Closeable c : mCloseables)
        {
            try
            {
                c.close();
            }
            catch (Exception e)
            {

            }
        }
        // Clearing lets the stack be reused without closing the same objects a second time.
        mCloseables.clear();
    }
}
