/*
 * Stand-in for the HTTPClient library (package HTTPClient): thrown when a server asks for an
 * authorization scheme that no handler implements.
 */
package HTTPClient;

public class AuthSchemeNotImplException extends ModuleException {
    public AuthSchemeNotImplException() {
        super();
    }

    public AuthSchemeNotImplException(String msg) {
        super(msg);
    }
}
