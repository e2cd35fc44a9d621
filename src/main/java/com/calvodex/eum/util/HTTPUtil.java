package com.calvodex.eum.util;

import com.calvodex.eum.url.httpclient.NVPair;

/**
 * Requests of the HTTP client (com.calvodex.eum.url.httpclient).
 */
public class HTTPUtil {

    /** The headers of a plain page request: any content, the connection kept open. */
    public static final NVPair[] HEADERS = {new NVPair("Accept", "*/*"), new NVPair("Connection", "Keep-Alive")}; // No I18N

    private HTTPUtil() {
    }
}
