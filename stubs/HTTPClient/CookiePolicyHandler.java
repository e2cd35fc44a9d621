/*
 * Stand-in for the HTTPClient library (package HTTPClient): decides which cookies are kept and
 * which are sent (see CookieModule.setCookiePolicyHandler).
 */
package HTTPClient;

public interface CookiePolicyHandler {
    boolean acceptCookie(Cookie cookie, RoRequest req, RoResponse resp);

    boolean sendCookie(Cookie cookie, RoRequest req);
}
