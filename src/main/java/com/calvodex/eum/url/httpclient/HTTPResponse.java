package com.calvodex.eum.url.httpclient;

import java.util.Properties;

/** The answer to an HTTPRequest: status code, body bytes and (when asked for) the headers. */
public class HTTPResponse {

    private final int responseCode;
    private final byte[] data;
    private final Properties headerList;

    public HTTPResponse(int responseCode, byte[] data, Properties headerList) {
        this.responseCode = responseCode;
        this.data = data != null ? data : new byte[0];
        this.headerList = headerList != null ? headerList : new Properties();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public byte[] getData() {
        return data;
    }

    public Properties getHeaderList() {
        return headerList;
    }
}
