/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.spans;

public interface Style {
    int backgroundColor();
    /** True to take images out of the text as their own elements. */
    boolean extractImages();
}
