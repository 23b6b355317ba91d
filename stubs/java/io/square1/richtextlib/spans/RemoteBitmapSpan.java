/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * An inline image: a grey box until its image is handed in, then the image.
 */
public class RemoteBitmapSpan extends android.text.style.ReplacementSpan {
    private final Uri mUri;
    private Drawable mDrawable;
    private boolean mRequested;
    private WeakReference<TextView> mView = new WeakReference<TextView>(null);

    public RemoteBitmapSpan(Uri uri, int width, int height) {
        mUri = uri;
        mDrawable = new ColorDrawable(0xFFDDDDDD);
        mDrawable.setBounds(0, 0, width > 0 ? width : 300, height > 0 ? height : 200);
    }

    /** Asks the downloader for the image once; the view is redrawn when it arrives. */
    public void load(UrlBitmapDownloader downloader, TextView view) {
        mView = new WeakReference<TextView>(view);
        if (!mRequested && downloader != null) {
            mRequested = true;
            downloader.downloadImage(this, mUri);
        }
    }

    public void updateBitmap(Context context, Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        TextView view = mView.get();
        int available = view == null ? 0 : view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (available > 0 && width > available) {
            height = height * available / width;
            width = available;
        }
        drawable.setBounds(0, 0, width, height);
        mDrawable = drawable;
        if (view != null) {
            view.setText(view.getText());
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = fm.top = -mDrawable.getBounds().height();
            fm.descent = fm.bottom = 0;
        }
        return mDrawable.getBounds().width();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        canvas.translate(x, bottom - mDrawable.getBounds().height());
        mDrawable.draw(canvas);
        canvas.restore();
    }
}
