package com.calvodex.appmanager.comm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

/**
 * The answer to a request sent through {@link HttpConnection}: status, headers and body. The body
 * stream belongs to the connection until {@link #releaseConnection()} is called.
 */
public class HTTPResponse {

    private int statusCode = -1;
    private String statusText;
    private Header[] responseHeaders;
    private InputStream inputStream;
    private HttpMethod httpMethod;
    private byte[] data;

    public HTTPResponse() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusText() {
        if (statusText == null && httpMethod != null) {
            return httpMethod.getStatusText();
        }
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public Header[] getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Header[] responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    /**
     * The value of the first response header of that name (ignoring case), or null.
     */
    public String getResponseHeaderValue(String name) {
        if (responseHeaders == null || name == null) {
            return null;
        }
        for (Header header : responseHeaders) {
            if (name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    public InputStream getInputStream() {
        if (data != null) {
            return new ByteArrayInputStream(data);
        }
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        this.data = null;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * The whole body. It is read once and kept, so it can be asked for again.
     */
    public byte[] getData() throws IOException {
        if (data == null) {
            if (inputStream == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = inputStream.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                inputStream.close();
            }
            data = out.toByteArray();
        }
        return data;
    }

    /**
     * The body as text, in the charset the Content-Type header names (UTF-8 otherwise); an empty
     * string when there is no body.
     */
    public String getText() throws IOException {
        byte[] body = getData();
        if (body == null) {
            return "";
        }
        return new String(body, getCharset());
    }

    private Charset getCharset() {
        String contentType = getResponseHeaderValue("Content-Type"); // No I18N
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * Gives the connection back to the pool.
     */
    public void releaseConnection() {
        if (httpMethod != null) {
            httpMethod.releaseConnection();
        }
    }
}
