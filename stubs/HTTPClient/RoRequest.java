/*
 * Stand-in for the HTTPClient library (package HTTPClient): read-only view of a request, as
 * handed to a CookiePolicyHandler.
 */
package HTTPClient;

public interface RoRequest {
    HTTPConnection getConnection();

    String getMethod();

    String getRequestURI();
}
