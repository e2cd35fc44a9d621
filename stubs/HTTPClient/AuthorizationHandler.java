/*
 * Stand-in for the HTTPClient library (package HTTPClient): the process-wide answerer of
 * authentication challenges (see AuthorizationInfo.setAuthHandler).
 */
package HTTPClient;

public interface AuthorizationHandler {
    /**
     * @return the user name (name) and password (value) for the challenge, or null when there
     *         are none
     */
    NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy);
}
