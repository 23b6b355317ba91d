/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.v2.content;

import java.util.ArrayList;

public class RichDocument {
    private final ArrayList<DocumentElement> mElements = new ArrayList<DocumentElement>();

    public ArrayList<DocumentElement> getElements() {
        return mElements;
    }
}
