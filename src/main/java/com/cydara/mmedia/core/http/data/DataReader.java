/*
 * Generic contract that turns an input stream into a typed value and may throw any exception.
 */
package com.cydara.mmedia.core.http.data;

import java.io.InputStream;

public interface DataReader<T>
{
    public T readData(InputStream is) throws Exception;
}
