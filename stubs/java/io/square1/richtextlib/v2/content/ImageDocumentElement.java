/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.content;

public class ImageDocumentElement implements DocumentElement {
    private final String mImageURL;

    public ImageDocumentElement(String imageURL) {
        mImageURL = imageURL;
    }

    public String getImageURL() {
        return mImageURL;
    }
}
