package app.web;

import java.net.URL;

/**
 * Link checks for URLs that come from the server (cover-ad links, notice links).
 */
public class UrlChecker {

    /**
     * True for an absolute http or https URL with a host, e.g. "https://a.example/x?y=1".
     * Null, empty, relative, other schemes and unparsable text give false.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            URL parsed = new URL(url.trim());
            String protocol = parsed.getProtocol();
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                return false;
            }
            String host = parsed.getHost();
            return host != null && host.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
