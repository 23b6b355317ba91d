/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.spans;

import android.net.Uri;

public interface UrlBitmapDownloader {
    void downloadImage(RemoteBitmapSpan urlBitmapSpan, Uri uri);
}
