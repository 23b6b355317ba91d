/*
 * Helpers for image URLs: an ImageLoader URL transformer that sends an image URL through a Resized
 * client sized to the target ImageView, and a builder for Gravatar avatar URLs.
 */
package com.cydara.mmedia.client;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydara.mmedia.core.image.ImageLoader;
import com.cydara.mmedia.core.utils.StringUtils;

import io.square1.resized.Resized;

public class MaximumMediaUtils {

    /**
     * Uses the view's layout parameters as the resize dimensions.
     */
    public static final ImageLoader.UrlTransformer URL_TRANSFORMER = new ImageLoader.UrlTransformer() {
        @Override
        public String transformUrl(Context ctx, ImageView imageView, String url) {


            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            // For example, width 300 with WRAP_CONTENT (-2) height is resized to 300 by -2. When
            // both values are zero or negative, as with MATCH_PARENT, the original url is
            // returned.
            if (0 < params.width || 0 < params.height) {
                return uriForImage(ctx, url, params.width, params.height);
            }

            return url;
        }
    };

    private static Resized sResized = Resized.init("YOUR_RESIZED_APP_ID",
                                                    "YOUR_RESIZED_SECRET");

    public static String uriForImage(Context ctx, String imageURL, int width, int height) {
        return sResized.process(imageURL, width, height);
    }

    /**
     * Formats a Gravatar avatar URL from the MD5 hash of the email, with size as the s parameter.
     */
    public static String getAvatarURL(String email, int size) {

        return String.format("http://www.gravatar.com/avatar/%s?s=%d&d=mm",
                StringUtils.MD5(email), size);
    }
}
