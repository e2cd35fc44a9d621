/*
 * Stand-in for the HTTPClient library (package HTTPClient): read-only view of a response, as
 * handed to a CookiePolicyHandler.
 */
package HTTPClient;

import java.io.IOException;

public interface RoResponse {
    int getStatusCode() throws IOException, ModuleException;

    String getHeader(String name) throws IOException, ModuleException;
}
