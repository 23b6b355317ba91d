/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.parser;

import io.square1.richtextlib.v2.RichTextV2;

/** Chooses the handler for each tag; gives handlers the document being built. */
public abstract class MarkupContext {
    private RichTextV2 mRichText;

    public abstract TagHandler getTagHandler(MarkupTag tag);

    public RichTextV2 getRichText() {
        return mRichText;
    }

    public void setRichText(RichTextV2 richText) {
        mRichText = richText;
    }
}
