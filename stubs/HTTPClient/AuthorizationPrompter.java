/*
 * Stand-in for the HTTPClient library (package HTTPClient): asked for a user name and password
 * when a server or proxy sends an authentication challenge.
 */
package HTTPClient;

public interface AuthorizationPrompter {
    /**
     * @return the user name (name) and password (value), or null when there are none
     */
    NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy);
}
