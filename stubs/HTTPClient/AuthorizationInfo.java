/*
 * Stand-in for the HTTPClient library (package HTTPClient): one authentication challenge
 * (host, port, scheme and realm), and the holder of the process-wide AuthorizationHandler.
 */
package HTTPClient;

public class AuthorizationInfo {
    private static AuthorizationHandler authHandler = new DefaultAuthHandler();

    private final String host;
    private final int port;
    private final String scheme;
    private final String realm;

    AuthorizationInfo(String host, int port, String scheme, String realm) {
        this.host = host;
        this.port = port;
        this.scheme = scheme;
        this.realm = realm;
    }

    /**
     * Sets the handler asked for credentials by every connection.
     *
     * @return the handler that was set before
     */
    public static synchronized AuthorizationHandler setAuthHandler(AuthorizationHandler handler) {
        AuthorizationHandler old = authHandler;
        authHandler = handler;
        return old;
    }

    public static synchronized AuthorizationHandler getAuthHandler() {
        return authHandler;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final String getScheme() {
        return scheme;
    }

    public final String getRealm() {
        return realm;
    }

    public String toString() {
        return scheme + " realm=\"" + realm + "\" at " + host + ":" + port;
    }
}
