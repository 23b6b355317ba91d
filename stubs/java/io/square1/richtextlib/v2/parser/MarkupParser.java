/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.parser;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import io.square1.richtextlib.v2.content.DocumentElement;
import io.square1.richtextlib.v2.content.RichDocument;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;
import io.square1.richtextlib.v2.parser.handlers.IgnoreContentHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

/** The SAX side of RichTextV2: runs the handlers and collects the elements. */
public class MarkupParser extends DefaultHandler {
    private final MarkupContext mContext;
    private final RichDocument mDocument = new RichDocument();
    private RichTextDocumentElement mCurrent = new RichTextDocumentElement();
    private final ArrayList<MarkupTag> mOpenTags = new ArrayList<MarkupTag>();
    private final ArrayList<TagHandler> mOpenHandlers = new ArrayList<TagHandler>();
    private int mIgnoring;

    public MarkupParser(MarkupContext context) {
        mContext = context;
    }

    public RichDocument parse(String html) {
        try {
            Parser parser = new Parser();
            parser.setContentHandler(this);
            parser.parse(new InputSource(new StringReader(html == null ? "" : html)));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot parse the content", e);
        }
        flush();
        return mDocument;
    }

    public void splitDocument(DocumentElement element) {
        flush();
        mDocument.getElements().add(element);
        mCurrent = new RichTextDocumentElement();
        for (TagHandler handler : mOpenHandlers) {
            if (handler == null) continue;
            if (handler.openWhenSplitting()) handler.mStart = 0;
            else handler.mDropped = true;
        }
    }

    private void flush() {
        int end = mCurrent.length();
        while (end > 0 && Character.isWhitespace(mCurrent.charAt(end - 1))) end--;
        mCurrent.delete(end, mCurrent.length());
        if (end > 0) mDocument.getElements().add(mCurrent);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        MarkupTag tag = new MarkupTag(localName.toLowerCase(Locale.US), new AttributesImpl(attributes));
        TagHandler handler = mIgnoring > 0 ? null : mContext.getTagHandler(tag);
        mOpenTags.add(tag);
        mOpenHandlers.add(handler);
        if (handler != null) {
            handler.mStart = mCurrent.length();
            handler.onTagOpen(mContext, tag, mCurrent);
            if (handler instanceof IgnoreContentHandler) mIgnoring++;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        int last = mOpenTags.size() - 1;
        MarkupTag tag = mOpenTags.remove(last);
        TagHandler handler = mOpenHandlers.remove(last);
        if (handler == null) return;
        if (handler instanceof IgnoreContentHandler) mIgnoring--;
        if (!handler.mDropped) handler.onTagClose(mContext, tag, mCurrent);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mIgnoring > 0) return;
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (Character.isWhitespace(c)) {
                int len = mCurrent.length();
                if (len == 0 || Character.isWhitespace(mCurrent.charAt(len - 1))) continue;
                c = ' ';
            }
            mCurrent.append(c);
        }
    }
}
