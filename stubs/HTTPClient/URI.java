/*
 * Stand-in for the HTTPClient library (package HTTPClient): an absolute URI of the form
 * scheme://[userinfo@]host[:port][/path][?query][#fragment], parsed leniently (the parts are
 * kept as given, escapes included).
 */
package HTTPClient;

import java.net.MalformedURLException;
import java.net.URL;

public class URI {
    private final String scheme;
    private final String userinfo;
    private final String host;
    private final int port;
    private final String path;
    private final String query;
    private final String fragment;

    public URI(String uri) throws ParseException {
        if (uri == null) {
            throw new ParseException("null URI");
        }
        String s = uri.trim();
        int colon = s.indexOf(':');
        if (colon <= 0) {
            throw new ParseException("No scheme in URI: " + uri);
        }
        scheme = s.substring(0, colon).toLowerCase();
        for (int i = 0; i < scheme.length(); i++) {
            char c = scheme.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
                throw new ParseException("Invalid scheme in URI: " + uri);
            }
        }
        String rest = s.substring(colon + 1);
        int hash = rest.indexOf('#');
        fragment = hash >= 0 ? rest.substring(hash + 1) : null;
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        int qm = rest.indexOf('?');
        query = qm >= 0 ? rest.substring(qm + 1) : null;
        if (qm >= 0) {
            rest = rest.substring(0, qm);
        }
        if (!rest.startsWith("//")) {
            throw new ParseException("No host in URI: " + uri);
        }
        rest = rest.substring(2);
        int slash = rest.indexOf('/');
        String authority = slash >= 0 ? rest.substring(0, slash) : rest;
        path = slash >= 0 ? rest.substring(slash) : "";
        int at = authority.lastIndexOf('@');
        userinfo = at >= 0 ? authority.substring(0, at) : null;
        String hostport = at >= 0 ? authority.substring(at + 1) : authority;
        String h;
        String p = null;
        if (hostport.startsWith("[")) {
            int end = hostport.indexOf(']');
            if (end < 0) {
                throw new ParseException("Unterminated IPv6 address in URI: " + uri);
            }
            h = hostport.substring(1, end);
            if (end + 1 < hostport.length()) {
                if (hostport.charAt(end + 1) != ':') {
                    throw new ParseException("Invalid authority in URI: " + uri);
                }
                p = hostport.substring(end + 2);
            }
        } else {
            int pc = hostport.lastIndexOf(':');
            h = pc >= 0 ? hostport.substring(0, pc) : hostport;
            p = pc >= 0 ? hostport.substring(pc + 1) : null;
        }
        if (h.length() == 0) {
            throw new ParseException("No host in URI: " + uri);
        }
        host = h;
        if (p == null || p.length() == 0) {
            port = defaultPort(scheme);
        } else {
            try {
                port = Integer.parseInt(p);
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid port in URI: " + uri);
            }
            if (port < 0 || port > 65535) {
                throw new ParseException("Invalid port in URI: " + uri);
            }
        }
    }

    public URI(URL url) throws ParseException {
        this(url.toExternalForm());
    }

    /**
     * The well-known port of a scheme, or 0 when it has none.
     */
    public static final int defaultPort(String protocol) {
        // Only http, https and ftp get a port in this stub, and every other scheme gives 0. So a
        // URI of another scheme that names no port gets port 0, and toExternalForm leaves its port
        // out. The HTTPClient library's own table also knows further schemes, such as telnet,
        // nntp, smtp and ldap.
        String p = protocol == null ? "" : protocol.toLowerCase();
        if (p.equals("http")) {
            return 80;
        } else if (p.equals("https")) {
            return 443;
        } else if (p.equals("ftp")) {
            return 21;
        }
        return 0;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserinfo() {
        return userinfo;
    }

    public String getPath() {
        return path;
    }

    public String getQueryString() {
        return query;
    }

    public String getFragment() {
        return fragment;
    }

    /**
     * The path ("/" when empty) followed by "?query" when there is a query.
     */
    public String getPathAndQuery() {
        String p = path.length() == 0 ? "/" : path;
        return query == null ? p : p + "?" + query;
    }

    public URL toURL() throws MalformedURLException {
        return new URL(toExternalForm());
    }

    public String toExternalForm() {
        StringBuilder sb = new StringBuilder(scheme).append("://");
        if (userinfo != null) {
            sb.append(userinfo).append('@');
        }
        sb.append(host.indexOf(':') >= 0 ? "[" + host + "]" : host);
        if (port != defaultPort(scheme)) {
            sb.append(':').append(port);
        }
        sb.append(path);
        if (query != null) {
            sb.append('?').append(query);
        }
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }

    public String toString() {
        return toExternalForm();
    }

    public boolean equals(Object obj) {
        return obj instanceof URI && toExternalForm().equals(((URI) obj).toExternalForm());
    }

    public int hashCode() {
        return toExternalForm().hashCode();
    }
}
