package com.cydara.mmedia.content;

import android.text.TextUtils;

import io.square1.richtextlib.util.WebAddress;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;
import io.square1.richtextlib.v2.content.WebDocumentElement;
import io.square1.richtextlib.v2.parser.MarkupContext;
import io.square1.richtextlib.v2.parser.MarkupTag;
import io.square1.richtextlib.v2.parser.handlers.IgnoreContentHandler;

/**
 * This class inserts JWPlayer embeds into the documents.
 */
public class JWPlayerTagHandler extends IgnoreContentHandler {

    private boolean mJWplayerTag;

    public JWPlayerTagHandler() {
        super();
    }

    @Override
    public boolean openWhenSplitting() {
        return false;
    }

    /**
     * Parses a script tag src attribute and, if it points to the JW platform, splits the document
     * inserting an html element that loads the script.
     *
     * @param context The current parsing context.
     * @param tag     The current tag.
     * @param content The current content.
     */
    @Override
    public void onTagOpen(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {

        // A script tag without src gives null here, and parseJWPlayerUrl returns null for that.
        String src = tag.attributes.getValue("", "src");
        WebAddress jwplayerUrl = parseJWPlayerUrl(src);
        if (jwplayerUrl != null) {
            mJWplayerTag = true;
            String template = "<html><head><script src=\"%1s\"></script></head><body></body></html>";
            String html = String.format(template, jwplayerUrl.toString());
            WebDocumentElement el = new WebDocumentElement(html, WebDocumentElement.ContentType.EHtml, 16, 9);
            // The player page is inserted as its own element at the position of the script tag.
            context.getRichText().splitDocument(el);
        } else {
            mJWplayerTag = false;
        }
    }


    /**
     * Nothing to do when the tag closes.
     *
     * @param context The current parsing context.
     * @param tag     The current tag.
     * @param content The current content.
     */
    @Override
    public void onTagClose(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
    }

    /**
     * Parses a URL looking for JW platform script sources.
     * If it is found, we ensure the return URL has a protocol.
     *
     * @param urlString Url of the JW platform video.
     * @return The JWPlayer URL or null if not found.
     */
    private WebAddress parseJWPlayerUrl(String urlString) {
        // Test if there is a URL indicating a JW player script.
        String jwplayerHost = "jwplatform";
        WebAddress result = null;

        if (!TextUtils.isEmpty(urlString)) {
            // The match is a plain substring test anywhere in the src, not a check of the host
            // alone.
            int index = urlString.indexOf(jwplayerHost);
            if (index >= 0) {
                // Strip a leading "//" so protocol-relative URLs parse
                urlString = urlString.replaceFirst("^//", "");
                result = WebAddress.parseWebAddress(urlString);
                // A source without a scheme is loaded over https.
                if (result != null && TextUtils.isEmpty(result.getScheme())) {
                    result.setScheme("https");
                }
            }
        }
        return result;
    }
}
