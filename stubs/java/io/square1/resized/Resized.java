/* Stand-in for the Resized image-resizing service client (io.square1.resized): the service can't be had, so images keep their source URL. */
package io.square1.resized;

public class Resized {
    public static Resized init(String appId, String secret) {
        return new Resized();
    }

    /** The resizing service would return a sized copy's URL; here the source URL is used. */
    public String process(String url, int width, int height) {
        return url;
    }
}
