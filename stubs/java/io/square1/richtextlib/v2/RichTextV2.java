/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2;

import android.content.Context;
import android.graphics.Color;

import io.square1.richtextlib.spans.Style;
import io.square1.richtextlib.v2.content.DocumentElement;
import io.square1.richtextlib.v2.content.RichDocument;
import io.square1.richtextlib.v2.parser.MarkupContext;
import io.square1.richtextlib.v2.parser.MarkupParser;

/**
 * Parses HTML (through TagSoup) into a RichDocument, asking the MarkupContext for each tag's
 * handler.
 */
public class RichTextV2 {

    public static class DefaultStyle implements Style {
        public DefaultStyle(Context context) {
        }

        @Override
        public int backgroundColor() {
            return Color.WHITE;
        }

        @Override
        public boolean extractImages() {
            return false;
        }
    }

    private final Style mStyle;
    private final MarkupParser mParser;

    private RichTextV2(MarkupContext context, Style style) {
        mStyle = style;
        mParser = new MarkupParser(context);
    }

    public static RichDocument fromHtml(Context context, String html, MarkupContext markupContext, Style style) {
        RichTextV2 richText = new RichTextV2(markupContext, style);
        markupContext.setRichText(richText);
        return richText.mParser.parse(html);
    }

    public Style getStyle() {
        return mStyle;
    }

    /** Ends the current text element, adds this element, and goes on in a new text element. */
    public void splitDocument(DocumentElement element) {
        mParser.splitDocument(element);
    }
}
