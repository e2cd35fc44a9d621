/*
 * Stand-in for the HTTPClient library (package HTTPClient): thrown when the handling of a
 * request or response (redirects, cookies, authorization) fails.
 */
package HTTPClient;

public class ModuleException extends Exception {
    public ModuleException() {
        super();
    }

    public ModuleException(String msg) {
        super(msg);
    }
}
