/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.content;

import io.square1.richtextlib.EmbedUtils;

/** A supported embed; its content is what EmbedUtils.getEmbedContent gives for its URL. */
public class OembedDocumentElement implements DocumentElement {
    private final EmbedUtils.TEmbedType mType;
    private final String mContent;

    public OembedDocumentElement(String url) {
        mType = EmbedUtils.getOembedType(url);
        mContent = EmbedUtils.getEmbedContent(mType, url);
    }

    public EmbedUtils.TEmbedType getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }
}
