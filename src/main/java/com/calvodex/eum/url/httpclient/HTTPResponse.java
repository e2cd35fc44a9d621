package com.calvodex.eum.url.httpclient;

/** The answer to an HTTP request: its status code (-1 when none came) and body. */
public class HTTPResponse {

    private final int responseCode;
    private final String response;

    public HTTPResponse(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
