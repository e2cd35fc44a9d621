/*
 * Stand-in for the HTTPClient library (package HTTPClient): the cookie store. Cookies are kept
 * per context (see HTTPConnection.setContext); connections sharing a context share cookies.
 * Received cookies are stored when the CookiePolicyHandler accepts them (all are accepted when
 * no handler is set), and stored cookies go out with matching requests when the handler lets
 * them.
 */
package HTTPClient;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CookieModule {
    private static final Map<Object, List<Cookie>> cookieStore = new HashMap<Object, List<Cookie>>();
    private static CookiePolicyHandler policyHandler = null;

    private CookieModule() {
    }

    /**
     * @return the handler that was set before
     */
    public static synchronized CookiePolicyHandler setCookiePolicyHandler(CookiePolicyHandler handler) {
        CookiePolicyHandler old = policyHandler;
        policyHandler = handler;
        return old;
    }

    private static synchronized CookiePolicyHandler getPolicyHandler() {
        return policyHandler;
    }

    /**
     * Adds the cookie to the default context, replacing a cookie with the same name, domain and
     * path.
     */
    public static void addCookie(Cookie cookie) {
        addCookie(cookie, HTTPConnection.getDefaultContext());
    }

    public static void addCookie(Cookie cookie, Object context) {
        if (cookie == null) {
            return;
        }
        if (context == null) {
            context = HTTPConnection.getDefaultContext();
        }
        synchronized (cookieStore) {
            List<Cookie> list = cookieStore.get(context);
            if (list == null) {
                list = new ArrayList<Cookie>();
                cookieStore.put(context, list);
            }
            list.remove(cookie);
            if (!cookie.hasExpired()) {
                list.add(cookie);
            }
        }
    }

    public static void discardAllCookies() {
        synchronized (cookieStore) {
            cookieStore.clear();
        }
    }

    public static void discardAllCookies(Object context) {
        if (context == null) {
            context = HTTPConnection.getDefaultContext();
        }
        synchronized (cookieStore) {
            cookieStore.remove(context);
        }
    }

    /**
     * The Cookie header value for a request, or null when no cookie goes with it.
     */
    static String cookieHeaderFor(RoRequest req, String host, String path, boolean https) {
        Object context = req.getConnection().getContext();
        List<Cookie> candidates = new ArrayList<Cookie>();
        synchronized (cookieStore) {
            List<Cookie> list = cookieStore.get(context);
            if (list == null) {
                return null;
            }
            for (Iterator<Cookie> it = list.iterator(); it.hasNext();) {
                Cookie c = it.next();
                if (c.hasExpired()) {
                    it.remove();
                } else if (c.matches(host, path, https)) {
                    candidates.add(c);
                }
            }
        }
        CookiePolicyHandler handler = getPolicyHandler();
        StringBuilder sb = new StringBuilder();
        for (Cookie c : candidates) {
            if (handler != null && !handler.sendCookie(c, req)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(c.getName()).append('=').append(c.getValue());
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Stores the cookies of Set-Cookie / Set-Cookie2 header values that the policy handler
     * accepts.
     */
    static void handleSetCookies(List<String> headerValues, RoRequest req, RoResponse resp, String host, String path) {
        if (headerValues == null) {
            return;
        }
        Object context = req.getConnection().getContext();
        CookiePolicyHandler handler = getPolicyHandler();
        for (String value : headerValues) {
            List<HttpCookie> parsed;
            try {
                parsed = HttpCookie.parse(value);
            } catch (IllegalArgumentException e) {
                continue;
            }
            for (HttpCookie hc : parsed) {
                String domain = hc.getDomain();
                if (domain == null || domain.length() == 0) {
                    domain = host;
                } else if (!domain.startsWith(".") && !domain.equalsIgnoreCase(host)) {
                    domain = "." + domain;
                }
                String cpath = hc.getPath();
                if (cpath == null || cpath.length() == 0) {
                    int slash = path == null ? -1 : path.lastIndexOf('/');
                    cpath = slash > 0 ? path.substring(0, slash) : "/";
                }
                Date expires = null;
                if (hc.getMaxAge() >= 0) {
                    expires = new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L);
                }
                Cookie cookie = new Cookie(hc.getName(), hc.getValue(), domain, cpath, expires, hc.getSecure());
                if (handler == null || handler.acceptCookie(cookie, req, resp)) {
                    addCookie(cookie, context);
                }
            }
        }
    }
}
