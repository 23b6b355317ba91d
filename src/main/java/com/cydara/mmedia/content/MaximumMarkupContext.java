/*
 * Picks the rich-text parser's handler per HTML tag. Content of divs whose class contains
 * "data-embed" is ignored, script and iframe tags get the JW Player and iframe handlers, and every
 * other tag gets the parent context's default.
 */
package com.cydara.mmedia.content;

import android.text.TextUtils;

import io.square1.richtextlib.v2.parser.MarkupTag;
import io.square1.richtextlib.v2.parser.TagHandler;
import io.square1.richtextlib.v2.parser.advanced.AdvancedMarkupContext;
import io.square1.richtextlib.v2.parser.handlers.IgnoreContentHandler;

public class MaximumMarkupContext extends AdvancedMarkupContext {

    @Override
    public TagHandler getTagHandler(MarkupTag markupTag) {
        String className = markupTag.getElementClass();
        // TextUtils.isEmpty also covers a null class. contains is a substring test, so
        // "data-embed-x" matches too.
        if ("div".equalsIgnoreCase(markupTag.tag) && !TextUtils.isEmpty(className)){
            if (className.contains("data-embed")){
                return new IgnoreContentHandler();
            }
        }
        if ("script".equalsIgnoreCase(markupTag.tag)) {
            return new JWPlayerTagHandler();
        } else if ("iframe".equalsIgnoreCase(markupTag.tag)) {
            return new IframeTagHandler();
        }
        return super.getTagHandler(markupTag);
    }
}
