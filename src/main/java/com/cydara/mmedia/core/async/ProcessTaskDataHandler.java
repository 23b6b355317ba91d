/*
 * Converts received data of type T into a Parcelable, given a context and a shared cancel flag.
 */
package com.cydara.mmedia.core.async;

import android.content.Context;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicBoolean;

public interface ProcessTaskDataHandler<T> {
	public Parcelable processReceivedData(Context context, T document, AtomicBoolean cancel) throws Exception;
}
