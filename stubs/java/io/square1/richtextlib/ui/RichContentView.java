/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.ui;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import io.square1.richtextlib.spans.RemoteBitmapSpan;
import io.square1.richtextlib.spans.UrlBitmapDownloader;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;

/** Shows a text element with clickable links; its inline images are fetched by the downloader. */
public class RichContentView extends TextView {
    private UrlBitmapDownloader mDownloader;

    public RichContentView(Context context) {
        this(context, null);
    }

    public RichContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setUrlBitmapDownloader(UrlBitmapDownloader downloader) {
        mDownloader = downloader;
    }

    public void setText(RichTextDocumentElement element) {
        super.setText(element);
        for (RemoteBitmapSpan span : element.getSpans(0, element.length(), RemoteBitmapSpan.class)) {
            span.load(mDownloader, this);
        }
    }
}
