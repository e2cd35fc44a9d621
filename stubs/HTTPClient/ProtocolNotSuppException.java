/*
 * Stand-in for the HTTPClient library (package HTTPClient): thrown when a connection is asked
 * for a protocol other than http or https.
 */
package HTTPClient;

import java.io.IOException;

public class ProtocolNotSuppException extends IOException {
    public ProtocolNotSuppException() {
        super();
    }

    public ProtocolNotSuppException(String msg) {
        super(msg);
    }
}
