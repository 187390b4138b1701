/*
 * Builds URL pieces: percent-encodes values more strictly than form encoding, and joins a query
 * string onto a URL.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {
    // URL-encodes as UTF-8, then writes '*' as %2A, '+' as %20 and %7E back as '~'.
    public static String encodeForUrl(String str) {
        String encoded = "";

        try {
            encoded = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        StringBuffer encedBuf = new StringBuffer(encoded.length());
        for (int i = 0; i < encoded.length(); i++) {
            char ch = encoded.charAt(i);
            if (ch == '*') {
                encedBuf.append("%2A");
                continue;
            }
            // A '+' here can only come from a space, since URLEncoder writes a literal plus as
            // %2B; e.g. "a b*~" encodes to "a+b*%7E" and leaves this loop as "a%20b%2A~".
            if (ch == '+') {
                encedBuf.append("%20");
                continue;
            }
            // URLEncoder emits uppercase hex, so matching only %7E is enough to restore '~'.
            if (ch == '%') {
                int next = i + 1;
                if (next < encoded.length() && encoded.charAt(next) == '7') {
                    next = i + 2;
                    if (encoded.charAt(next) == 'E') {
                        encedBuf.append('~');
                        i = next;
                        continue;
                    }
                }
            }
            encedBuf.append(ch);
        }
        return encedBuf.toString();
    }

    public static String appendParams(String url, String params) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        final String urlSuffix;
        // The separator is added even when params is empty, e.g. "page" gives "page?", while
        // "page?b=2" with "a=1" gives "page?b=2&a=1".
        if (url.contains("?")) {
            urlSuffix = "&";
        } else {
            urlSuffix = "?";
        }
        url += urlSuffix;
        if (!StringUtils.isEmpty(params)) {
            url += params;
        }
        return url;
    }

    public static String encodeOrEmpty(String value) {
        if (value == null) value = "";
        return UrlUtils.encodeForUrl(value);
    }
}
