package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ie.her.app.R;

import io.square1.richtextlib.v2.content.ImageDocumentElement;

/**
 * Shows one rich-text image element with Glide and loads only when the bound element changes.
 */
public class ImageViewHolder {

    private ImageDocumentElement mElement;

    private ImageView mImageView;

    public ImageViewHolder(View view) {
        mImageView = (ImageView) view.findViewById(R.id.imageView);
    }

    public void setImageDocumentElement(Context context, ImageDocumentElement element) {
        // Identity comparison: rebinding the same element object skips a new Glide request, but an
        // equal yet distinct element reloads.
        if (mElement != element) {
            mElement = element;
            Glide.with(context).load(element.getImageURL()).into(mImageView);
        }
    }
}
