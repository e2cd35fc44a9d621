/*
 * Stand-in for the NTLM extension of the HTTPClient library (package HTTPClient): answers NTLM
 * (and Negotiate) challenges through its own AuthorizationPrompter and leaves every other
 * scheme to DefaultAuthHandler. The NTLM exchange itself is done by the JDK's HTTP client with
 * the credentials given here.
 */
package HTTPClient;

public class NTLMAuthorizationHandler extends DefaultAuthHandler {
    private static AuthorizationPrompter ntlmPrompter = null;

    /**
     * @return the prompter that was set before
     */
    public static synchronized AuthorizationPrompter setAuthorizationPrompter(AuthorizationPrompter p) {
        AuthorizationPrompter old = ntlmPrompter;
        ntlmPrompter = p;
        return old;
    }

    private static synchronized AuthorizationPrompter getNtlmPrompter() {
        return ntlmPrompter;
    }

    public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy) {
        String scheme = challenge.getScheme();
        if (scheme != null && (scheme.equalsIgnoreCase("NTLM") || scheme.equalsIgnoreCase("Negotiate"))) {
            AuthorizationPrompter p = getNtlmPrompter();
            if (p != null) {
                return p.getUsernamePassword(challenge, forProxy);
            }
        }
        return super.getUsernamePassword(challenge, forProxy);
    }
}
