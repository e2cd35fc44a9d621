/*
 * Stand-in for the HTTPClient library (package HTTPClient): the response to a request made
 * through HTTPConnection. The status, headers and whole body are read when the request is made.
 */
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HTTPResponse implements RoResponse {
    private final int statusCode;
    private final String reasonLine;
    /** header name in lower case -> values in the order received */
    private final Map<String, List<String>> headers;
    private final byte[] data;
    private final URL effectiveURL;

    HTTPResponse(int statusCode, String reasonLine, Map<String, List<String>> rawHeaders, byte[] data, URL effectiveURL) {
        this.statusCode = statusCode;
        this.reasonLine = reasonLine;
        this.headers = new LinkedHashMap<String, List<String>>();
        if (rawHeaders != null) {
            for (Map.Entry<String, List<String>> e : rawHeaders.entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                String key = e.getKey().toLowerCase();
                List<String> values = this.headers.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    this.headers.put(key, values);
                }
                values.addAll(e.getValue());
            }
        }
        this.data = data == null ? new byte[0] : data;
        this.effectiveURL = effectiveURL;
    }

    public final int getStatusCode() throws IOException, ModuleException {
        return statusCode;
    }

    public final String getReasonLine() throws IOException, ModuleException {
        return reasonLine;
    }

    /**
     * The URL the response finally came from, after redirections.
     */
    public final URL getEffectiveURL() throws IOException, ModuleException {
        return effectiveURL;
    }

    /**
     * The URI the response finally came from, after redirections (null when unknown).
     */
    public final URI getEffectiveURI() throws IOException, ModuleException, ParseException {
        return effectiveURL == null ? null : new URI(effectiveURL);
    }

    /**
     * The value of the header (name in any case); the values of a repeated header are joined
     * with ", ". Null when the header is absent.
     */
    public String getHeader(String name) throws IOException, ModuleException {
        List<String> values = headers.get(name.toLowerCase());
        if (values == null || values.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(v);
        }
        return sb.toString();
    }

    public Enumeration listHeaders() throws IOException, ModuleException {
        return Collections.enumeration(new ArrayList<String>(headers.keySet()));
    }

    /**
     * The whole body (an empty array when there is none).
     */
    public synchronized byte[] getData() throws IOException, ModuleException {
        return data;
    }

    /**
     * The body decoded with the charset of the Content-Type header (ISO-8859-1 when it names
     * none).
     */
    public synchronized String getText() throws IOException, ModuleException, ParseException {
        String charset = "ISO-8859-1";
        String ct = getHeader("Content-Type");
        if (ct != null) {
            for (String part : ct.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    charset = p.substring("charset=".length()).trim();
                    if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1) {
                        charset = charset.substring(1, charset.length() - 1);
                    }
                }
            }
        }
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            throw new ParseException("Unsupported charset in Content-Type: " + charset);
        }
    }

    public synchronized InputStream getInputStream() throws IOException, ModuleException {
        return new ByteArrayInputStream(data);
    }

    public String toString() {
        return "HTTPResponse[" + statusCode + " " + reasonLine + ", " + effectiveURL + "]";
    }
}
