/* Stand-in for the rich-text library (io.square1.richtextlib), which no registry serves: written from the app's calls. */
package io.square1.richtextlib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web address split into scheme, host, port and path; the scheme may be empty.
 */
public class WebAddress {
    private static final Pattern ADDRESS = Pattern.compile("^(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?([^/:?#\\s]+)(?::(\\d+))?([/?#].*)?$");

    private String mScheme;
    private String mHost;
    private String mPort;
    private String mPath;

    /** Returns null when the text has no host. */
    public static WebAddress parseWebAddress(String address) {
        if (address == null) return null;
        Matcher m = ADDRESS.matcher(address.trim());
        if (!m.matches()) return null;
        WebAddress result = new WebAddress();
        result.mScheme = m.group(1) == null ? "" : m.group(1);
        result.mHost = m.group(2);
        result.mPort = m.group(3);
        result.mPath = m.group(4) == null ? "" : m.group(4);
        return result;
    }

    public String getScheme() {
        return mScheme;
    }

    public void setScheme(String scheme) {
        mScheme = scheme;
    }

    @Override
    public String toString() {
        String port = mPort == null ? "" : ":" + mPort;
        String scheme = mScheme.isEmpty() ? "" : mScheme + "://";
        return scheme + mHost + port + mPath;
    }
}
