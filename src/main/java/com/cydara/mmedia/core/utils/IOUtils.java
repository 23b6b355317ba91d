/*
 * Stream helpers. copyStream moves bytes through an 8 KiB buffer until the end of the stream, and
 * getAsByteArray uses it to gather a whole stream into one array. Neither method closes the
 * streams it is given.
 */
package com.cydara.mmedia.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils
{
    public static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream. A read of 0 bytes just loops again.
        while ((read = is.read(buffer)) != -1)
        {
            os.write(buffer, 0, read);
        }
    }

    public static byte[] getAsByteArray(InputStream is) throws IOException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        copyStream(is, os);
        return os.toByteArray();
    }
}
