/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.parser.advanced;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import io.square1.richtextlib.EmbedUtils;
import io.square1.richtextlib.spans.RemoteBitmapSpan;
import io.square1.richtextlib.v2.content.ImageDocumentElement;
import io.square1.richtextlib.v2.content.OembedDocumentElement;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;
import io.square1.richtextlib.v2.parser.MarkupContext;
import io.square1.richtextlib.v2.parser.MarkupTag;
import io.square1.richtextlib.v2.parser.TagHandler;
import io.square1.richtextlib.v2.parser.handlers.IgnoreContentHandler;

/**
 * The default handlers: paragraphs, breaks, bold, italic, underline, headings, lists, links,
 * images and tweet blockquotes; scripts, styles and iframes are dropped.
 */
public class AdvancedMarkupContext extends MarkupContext {

    @Override
    public TagHandler getTagHandler(MarkupTag markupTag) {
        String tag = markupTag.tag;
        if ("b".equals(tag) || "strong".equals(tag)) return new BlockHandler(false, new StyleSpan(Typeface.BOLD));
        if ("i".equals(tag) || "em".equals(tag)) return new BlockHandler(false, new StyleSpan(Typeface.ITALIC));
        if ("u".equals(tag)) return new BlockHandler(false, new UnderlineSpan());
        if ("a".equals(tag)) {
            String href = markupTag.attributes.getValue("href");
            return TextUtils.isEmpty(href) ? null : new BlockHandler(false, new URLSpan(href));
        }
        if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            return new BlockHandler(true, new StyleSpan(Typeface.BOLD), new RelativeSizeSpan(1.3f));
        }
        if ("blockquote".equals(tag) && "twitter-tweet".equals(markupTag.getElementClass())) return new TweetHandler();
        if ("p".equals(tag) || "div".equals(tag) || "ul".equals(tag) || "ol".equals(tag) || "blockquote".equals(tag)) {
            return new BlockHandler(true);
        }
        if ("li".equals(tag)) return new ListItemHandler();
        if ("br".equals(tag)) return new BreakHandler();
        if ("img".equals(tag)) return new ImageHandler();
        if ("script".equals(tag) || "style".equals(tag) || "iframe".equals(tag)) return new IgnoreContentHandler();
        return null;
    }

    static void ensureNewLine(RichTextDocumentElement content) {
        int len = content.length();
        if (len > 0 && content.charAt(len - 1) != '\n') content.append('\n');
    }

    /** Spans its content; a block also starts and ends on its own line. */
    private static class BlockHandler extends TagHandler {
        private final boolean mBlock;
        private final Object[] mSpans;

        BlockHandler(boolean block, Object... spans) {
            mBlock = block;
            mSpans = spans;
        }

        @Override
        public void onTagOpen(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
            if (mBlock) ensureNewLine(content);
        }

        @Override
        public void onTagClose(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
            int start = Math.min(start(), content.length());
            for (Object span : mSpans) {
                if (content.length() > start) content.setSpan(span, start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mBlock) ensureNewLine(content);
        }
    }

    private static class ListItemHandler extends BlockHandler {
        ListItemHandler() {
            super(true);
        }

        @Override
        public void onTagOpen(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
            super.onTagOpen(context, tag, content);
            content.append("\u2022 ");
        }
    }

    private static class BreakHandler extends TagHandler {
        @Override
        public void onTagOpen(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
            content.append('\n');
        }

        @Override
        public void onTagClose(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
        }
    }

    /** An image inline as a RemoteBitmapSpan, or as its own element when the style extracts images. */
    private static class ImageHandler extends TagHandler {
        @Override
        public void onTagOpen(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
            String src = tag.attributes.getValue("src");
            if (TextUtils.isEmpty(src)) return;
            if (context.getRichText().getStyle().extractImages()) {
                context.getRichText().splitDocument(new ImageDocumentElement(src));
            } else {
                content.append('\uFFFC');
                RemoteBitmapSpan span = new RemoteBitmapSpan(Uri.parse(src), size(tag, "width"), size(tag, "height"));
                content.setSpan(span, content.length() - 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        @Override
        public void onTagClose(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
        }

        private static int size(MarkupTag tag, String name) {
            try {
                return Integer.parseInt(tag.attributes.getValue(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A tweet blockquote becomes a Twitter embed element, found from its status link. */
    private static class TweetHandler extends TagHandler {
        @Override
        public void onTagOpen(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
            ensureNewLine(content);
        }

        @Override
        public void onTagClose(MarkupContext context, MarkupTag tag, RichTextDocumentElement content) {
            int start = Math.min(start(), content.length());
            for (URLSpan link : content.getSpans(start, content.length(), URLSpan.class)) {
                if (EmbedUtils.getOembedType(link.getURL()) == EmbedUtils.TEmbedType.ETwitter) {
                    content.delete(start, content.length());
                    context.getRichText().splitDocument(new OembedDocumentElement(link.getURL()));
                    return;
                }
            }
        }
    }
}
