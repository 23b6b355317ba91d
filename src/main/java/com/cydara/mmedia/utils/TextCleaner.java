/*
 * Rewrites bracketed caption shortcodes into HTML divs. Each closing tag becomes </div>, and each
 * opening tag, with everything up to its first ']', becomes a div of class caption.
 */
package com.cydara.mmedia.utils;

public class TextCleaner
{
    public static String clean(String in)
    {
        int startIndex = in.indexOf("[/caption]");
        // String.replace rewrites every occurrence at once, so this loop finishes after one pass.
        while (startIndex >=0)
        {
            in = in.replace("[/caption]", "</div>");
            startIndex = in.indexOf("[/caption]");
        }
        startIndex = in.indexOf("[caption");
        while (startIndex >= 0)
        {
            int endIndex = in.indexOf(']', startIndex);
            // an unterminated tag cannot be replaced
            if (endIndex < 0)
            {
                break;
            }
            // For "[caption id=1]Hi", tagVal is "[caption id=1]", and every identical copy of it
            // is replaced at once.
            String tagVal = in.substring(startIndex, endIndex + 1);
            in = in.replace(tagVal, "<div class=\"caption\">");
            startIndex = in.indexOf("[caption");
        }
        return in;
    }
}
