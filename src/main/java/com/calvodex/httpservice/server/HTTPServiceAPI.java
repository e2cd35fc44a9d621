package com.calvodex.httpservice.server;

import com.adventnet.appmanager.util.ConcurrentHttpClient;

/**
 * The server's HTTP client service: the shared pooled HTTP client (ConcurrentHttpClient) of the
 * requests between servers, set up when the service is first asked for.
 */
public class HTTPServiceAPI {

    private static HTTPServiceAPI instance = null;

    private HTTPServiceAPI() {
        ConcurrentHttpClient.getHttpClient();
    }

    public static synchronized HTTPServiceAPI getServiceAPI() {
        if (instance == null) {
            instance = new HTTPServiceAPI();
        }
        return instance;
    }
}
