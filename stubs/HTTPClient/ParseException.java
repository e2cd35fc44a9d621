/*
 * Stand-in for the HTTPClient library (package HTTPClient): thrown when a URI or a proxy
 * exclusion entry cannot be parsed.
 */
package HTTPClient;

public class ParseException extends Exception {
    public ParseException() {
        super();
    }

    public ParseException(String msg) {
        super(msg);
    }
}
