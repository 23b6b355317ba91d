/*
 * Binds one oEmbed row. setOembed asks the shared OembedCache for the URL. On a miss it shows the
 * URL with no image, and that first miss also starts the download. On a hit it shows the title and
 * loads the thumbnail. The holder does not observe the cache, so the row changes only when
 * setOembed runs again.
 */
package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.core.image.ImageLoader;
import com.cydara.mmedia.utils.OembedCache;

import ie.her.app.R;

import io.square1.oembed.Oembed;

/**
 * Row for an oEmbed: its title and thumbnail once OembedCache has it, the URL until then.
 */
public class OembedViewHolder {
    private TextView mTitle;
    private ImageView mThumbnail;

    public OembedViewHolder(View view) {
        mTitle = (TextView) view.findViewById(R.id.oembedTitle);
        mThumbnail = (ImageView) view.findViewById(R.id.oembedThumbnail);
    }

    public void setOembed(Context context, String url) {
        Oembed oembed = OembedCache.getInstance(context).getOembed(url);
        if (oembed == null) {
            mTitle.setText(url);
            // Clears the image so a reused row does not keep a thumbnail from its previous URL.
            mThumbnail.setImageDrawable(null);
        } else {
            mTitle.setText(oembed.getTitle());
            // No extra options and no URL transformer: the thumbnail URL is loaded as given.
            JoeApplication.getInstance(context).getImageLoader()
                    .loadImage(oembed.getThumbnailUrl(), mThumbnail, null, null, (ImageLoader.UrlTransformer) null);
        }
    }
}
