/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.content;

/** A web page: HTML to load as data (EHtml) or a URL to load (EUrl), with its aspect. */
public class WebDocumentElement implements DocumentElement {
    public enum ContentType { EHtml, EUrl }

    private final String mContent;
    private final ContentType mType;
    private final int mWidth;
    private final int mHeight;

    public WebDocumentElement(String content, ContentType type, int width, int height) {
        mContent = content;
        mType = type;
        mWidth = width;
        mHeight = height;
    }

    public ContentType getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }
}
