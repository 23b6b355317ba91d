/*
 * Process-wide file cache keyed by string. Each key is hashed with StringUtils.MD5 into a file
 * name inside one directory: external storage when mounted, otherwise the app's cache directory.
 * Readers get a FileInputStream, or null when nothing is stored. Writers delete any old file,
 * write the new content, and remove the file again if opening or writing fails. The same directory
 * holds image bytes and other data, such as the serialized tweets from TweetCache.
 */
package com.cydara.mmedia.utils;

import android.content.Context;
import android.os.Environment;

import com.cydara.mmedia.core.utils.IOUtils;
import com.cydara.mmedia.core.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageDiskCache
{

    private static ImageDiskCache sImageDiskCache;
    /**
     * Synchronized lazy creation builds one instance; the context passed on later calls is
     * ignored.
     */
    public synchronized static ImageDiskCache getInstance(Context context)
    {
        if (sImageDiskCache == null)
        {
            sImageDiskCache = new ImageDiskCache(context);
        }
        return sImageDiskCache;
    }

	private File mCacheDir;
	ImageDiskCache(Context context)
	{
		// The directory is chosen once at construction, so a storage change afterwards is not
		// picked up until the process restarts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			mCacheDir = new File(Environment.getExternalStorageDirectory(), "imageCache");
		}
		else
		{
			mCacheDir = context.getCacheDir();
		}
		if (!mCacheDir.exists())
		{
			mCacheDir.mkdirs();
		}
	}

	/**
	 * Deletes only direct children. When the cache fell back to the app cache directory, this
	 * removes every file there, not only cached entries. listFiles returns null if the directory
	 * is missing.
	 */
	public void clear()
	{
		File[] files = mCacheDir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				f.delete();
			}
		}
	}

	/**
	 * Returns null if hashing the key throws.
	 */
	private File getFileFromURL(String url)
	{
		File f = null;
		try
		{
			String filename = StringUtils.MD5(url);
			f = new File(mCacheDir, filename);
		}
		catch (Exception e)
		{}
		return f;
	}

	/**
	 * Turns a missing entry and any read failure alike into null.
	 */
	public InputStream optInputStream(String url)
	{
		InputStream is = null;
		try
		{
			is = getInputStream(url);
		}
		catch (Exception e) {}
		return is;
	}

    public InputStream getInputStream(String url) throws IOException
    {
        File f = getFileFromURL(url);
        return !f.exists() ? null : new FileInputStream(f);
    }

    /**
     * Any old file is deleted first so that new content fully replaces it. If opening or copying
     * fails, the partial file is removed and the exception rethrown, while finally still flushes
     * and closes the output. The returned stream reads the saved copy, and the caller must close
     * it.
     */
    public InputStream saveInputStream(String url, InputStream is) throws IOException
    {
        File f = getFileFromURL(url);
        if (f.exists())
        {
            f.delete();
        }
        FileOutputStream fos = null;
        try
        {
            try
            {
                fos = new FileOutputStream(f);
            }
            catch (IOException e)
            {
                f.delete();
                throw e;
            }
            try
            {

                IOUtils.copyStream(is, fos);
            }
            catch (IOException e)
            {
                f.delete();
                throw e;
            }
        }
        finally
        {
            if (fos != null)
            {
                fos.flush();
                fos.close();
            }
        }
        return new FileInputStream(f);
    }

    /**
     * Same replace-then-write pattern as saveInputStream, for a byte array already in memory;
     * nothing is returned.
     */
    public void saveData(String url, byte[] data) throws IOException
    {
        File f = getFileFromURL(url);
        if (f.exists())
        {
            f.delete();
        }
        FileOutputStream fos = null;
        try
        {
            try
            {
                fos = new FileOutputStream(f);
            }
            catch (IOException e)
            {
                f.delete();
                throw e;
            }
            try
            {
                fos.write(data);
            }
            catch (IOException e)
            {
                f.delete();
                throw e;
            }
        }
        finally
        {
            if (fos != null)
            {
                fos.flush();
                fos.close();
            }
        }
    }
}
