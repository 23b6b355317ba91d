/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.content;

/** One piece of a parsed document: text, an image, an embed or a web page. */
public interface DocumentElement {
}
