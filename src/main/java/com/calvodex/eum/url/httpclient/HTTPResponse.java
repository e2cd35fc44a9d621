package com.calvodex.eum.url.httpclient;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The answer to an HTTPRequest: the status code (0 when no answer came), the body, the response
 * headers ("Name : value" per line, when asked for) and the error of a failed request.
 */
public class HTTPResponse {
    private final int responseCode;
    private final String response;
    private final String responseHeaders;
    private final String errorMessage;

    public HTTPResponse(int responseCode, String response, String responseHeaders, String errorMessage) {
        this.responseCode = responseCode;
        this.response = response;
        this.responseHeaders = responseHeaders;
        this.errorMessage = errorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    /** The body as bytes (UTF-8). */
    public byte[] getData() {
        return response != null ? response.getBytes(StandardCharsets.UTF_8) : new byte[0];
    }

    public String getResponseHeaders() {
        return responseHeaders;
    }

    /** The response headers by name. */
    public Properties getHeaderList() {
        Properties headers = new Properties();
        if (responseHeaders != null) {
            for (String line : responseHeaders.split("\\r?\\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        return headers;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
