package com.calvodex.eum.url.httpclient;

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

    public String getResponseHeaders() {
        return responseHeaders;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
