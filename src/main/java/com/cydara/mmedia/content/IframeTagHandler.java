/*
 * Turns each iframe met while parsing markup into a separate document element that is split out of
 * the running rich text. The src is first made absolute. If EmbedUtils knows the provider, it
 * becomes an oEmbed element; otherwise it becomes a web element sized from the tag's width and
 * height. All the work happens when the tag opens, and the tag's inner content is ignored.
 */
package com.cydara.mmedia.content;

import android.text.TextUtils;

import io.square1.richtextlib.EmbedUtils;
import io.square1.richtextlib.v2.content.OembedDocumentElement;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;
import io.square1.richtextlib.v2.content.WebDocumentElement;
import io.square1.richtextlib.v2.parser.MarkupContext;
import io.square1.richtextlib.v2.parser.MarkupTag;
import io.square1.richtextlib.v2.parser.handlers.IgnoreContentHandler;

/**
 * This class inserts iframe embeds into the documents: a supported embed becomes its oEmbed
 * element, any other iframe a web element that loads its page.
 */
public class IframeTagHandler extends IgnoreContentHandler {

    @Override
    public boolean openWhenSplitting() {
        return false;
    }

    @Override
    public void onTagOpen(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
        String src = tag.attributes.getValue("", "src");
        // An iframe with no src, or an empty one, adds nothing to the document.
        if (TextUtils.isEmpty(src)) {
            return;
        }
        if (src.startsWith("//")) {
            src = "https:" + src;
        }
        if (EmbedUtils.getOembedType(src) != EmbedUtils.TEmbedType.EUnsupported) {
            context.getRichText().splitDocument(new OembedDocumentElement(src));
        } else {
            // The fallbacks 16 and 9 give a 16:9 box. For example, width="100%" fails to parse and
            // becomes 16, and a missing height becomes 9.
            int width = parseSize(tag.attributes.getValue("", "width"), 16);
            int height = parseSize(tag.attributes.getValue("", "height"), 9);
            context.getRichText().splitDocument(new WebDocumentElement(src, WebDocumentElement.ContentType.EUrl, width, height));
        }
    }

    /**
     * Nothing is needed at close, because the element was already inserted when the tag opened.
     */
    @Override
    public void onTagClose(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
    }

    /**
     * Integer.parseInt throws NumberFormatException on null as well as on text, so a missing
     * attribute also returns the fallback.
     */
    private static int parseSize(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
