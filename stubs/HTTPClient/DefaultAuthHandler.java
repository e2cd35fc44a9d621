/*
 * Stand-in for the HTTPClient library (package HTTPClient): the default AuthorizationHandler.
 * It hands every challenge to the AuthorizationPrompter set here; without one there are no
 * credentials.
 */
package HTTPClient;

public class DefaultAuthHandler implements AuthorizationHandler {
    private static AuthorizationPrompter prompter = null;

    /**
     * @return the prompter that was set before
     */
    public static synchronized AuthorizationPrompter setAuthorizationPrompter(AuthorizationPrompter p) {
        AuthorizationPrompter old = prompter;
        prompter = p;
        return old;
    }

    static synchronized AuthorizationPrompter getDefaultPrompter() {
        return prompter;
    }

    public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy) {
        AuthorizationPrompter p = getDefaultPrompter();
        return p == null ? null : p.getUsernamePassword(challenge, forProxy);
    }
}
