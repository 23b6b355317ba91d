/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib;

import android.net.Uri;

/**
 * Recognises embed URLs and says where their oEmbed answers come from.
 */
public class EmbedUtils {

    public enum TEmbedType { ETwitter, ESoundCloud, EYoutube, EInstagram, EUnsupported }

    /** Setting: the oEmbed server, the stand-in API server on this machine. */
    public static final String OEMBED_ENDPOINT = System.getProperty("oembed.endpoint", "http://localhost:18080/oembed");

    public static TEmbedType getOembedType(String url) {
        if (url == null) return TEmbedType.EUnsupported;
        String host = Uri.parse(url).getHost();
        if (host == null) return TEmbedType.EUnsupported;
        if (host.endsWith("twitter.com") && url.contains("/status/")) return TEmbedType.ETwitter;
        if (host.endsWith("soundcloud.com")) return TEmbedType.ESoundCloud;
        if (host.endsWith("youtube.com") || host.equals("youtu.be")) return TEmbedType.EYoutube;
        if (host.endsWith("instagram.com")) return TEmbedType.EInstagram;
        return TEmbedType.EUnsupported;
    }

    public static String oembedRequestUrl(TEmbedType type) {
        return OEMBED_ENDPOINT;
    }

    /**
     * The content an embed element carries: the tweet id, the SoundCloud track URL, or the URL.
     */
    public static String getEmbedContent(TEmbedType type, String url) {
        if (type == TEmbedType.ETwitter) {
            return Uri.parse(url).getLastPathSegment();
        }
        if (type == TEmbedType.ESoundCloud) {
            String track = Uri.parse(url).getQueryParameter("url");
            return track != null ? track : url;
        }
        return url;
    }
}
