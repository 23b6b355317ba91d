/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.content;

import android.text.SpannableStringBuilder;

/** Styled text with its spans (bold, italic, links, inline images). */
public class RichTextDocumentElement extends SpannableStringBuilder implements DocumentElement {
}
