/*
 * Stand-in for the HTTPClient library (package HTTPClient): one cookie as received in a
 * Set-Cookie header or added through CookieModule.addCookie.
 */
package HTTPClient;

import java.io.Serializable;
import java.util.Date;

public class Cookie implements Serializable {
    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final Date expires;
    private final boolean secure;

    /**
     * @param domain the host or ".domain" the cookie belongs to (lower case is used)
     * @param path the path prefix the cookie is sent for ("/" when null)
     * @param expires null for a cookie that lasts as long as the process
     */
    public Cookie(String name, String value, String domain, String path, Date expires, boolean secure) {
        if (name == null || domain == null) {
            throw new NullPointerException("cookie name and domain are required");
        }
        this.name = name;
        this.value = value == null ? "" : value;
        this.domain = domain.toLowerCase();
        this.path = (path == null || path.length() == 0) ? "/" : path;
        this.expires = expires;
        this.secure = secure;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Date expires() {
        return expires;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean hasExpired() {
        return expires != null && expires.getTime() <= System.currentTimeMillis();
    }

    /**
     * Whether the cookie goes with a request to this host and path.
     */
    boolean matches(String host, String reqPath, boolean https) {
        if (secure && !https) {
            return false;
        }
        String h = host.toLowerCase();
        boolean domainOk;
        if (domain.startsWith(".")) {
            domainOk = h.endsWith(domain) || h.equals(domain.substring(1));
        } else {
            domainOk = h.equals(domain);
        }
        if (!domainOk) {
            return false;
        }
        String p = (reqPath == null || reqPath.length() == 0) ? "/" : reqPath;
        return p.startsWith(path);
    }

    /**
     * Two cookies are the same cookie when name, domain and path agree; the later one replaces
     * the earlier.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Cookie)) {
            return false;
        }
        Cookie o = (Cookie) obj;
        return name.equals(o.name) && domain.equals(o.domain) && path.equals(o.path);
    }

    public int hashCode() {
        return name.hashCode() + domain.hashCode() + path.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('=').append(value);
        sb.append("; domain=").append(domain).append("; path=").append(path);
        if (expires != null) {
            sb.append("; expires=").append(expires);
        }
        if (secure) {
            sb.append("; secure");
        }
        return sb.toString();
    }
}
