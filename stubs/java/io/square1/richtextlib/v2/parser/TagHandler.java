/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.parser;

import io.square1.richtextlib.v2.content.RichTextDocumentElement;

/**
 * Handles one tag. The parser calls onTagOpen, then the content, then onTagClose; start() is where
 * the tag's content begins in the current text element.
 */
public abstract class TagHandler {
    int mStart;
    boolean mDropped;

    /** Whether the tag goes on in the new text element after a split; otherwise it is not closed. */
    public boolean openWhenSplitting() {
        return true;
    }

    public abstract void onTagOpen(MarkupContext context, MarkupTag tag, RichTextDocumentElement content);

    public abstract void onTagClose(MarkupContext context, MarkupTag tag, RichTextDocumentElement content);

    protected int start() {
        return mStart;
    }
}
