/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.parser;

import org.xml.sax.Attributes;

public class MarkupTag {
    /** The lower-case tag name. */
    public final String tag;
    public final Attributes attributes;

    public MarkupTag(String tag, Attributes attributes) {
        this.tag = tag;
        this.attributes = attributes;
    }

    public String getElementClass() {
        return attributes.getValue("class");
    }
}
