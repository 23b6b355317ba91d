/*
 * Contract for a keyed stream cache: look up a stored stream, or store one and read it back.
 */
package com.cydara.mmedia.core.http;

import java.io.IOException;
import java.io.InputStream;

public interface HttpRequestCacheProvider
{
    public InputStream getInputStream(String key) throws IOException;
    public InputStream saveInputStream(String key, InputStream is) throws IOException;
}
