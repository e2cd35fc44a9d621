package com.calvodex.apminsight.server;

import java.text.SimpleDateFormat;

/**
 * Formats shared by the APM Insight views.
 */
public class I18NHandlerApi {

    private I18NHandlerApi() {
    }

    /**
     * A new ISO 8601 formatter in the server's time zone, e.g. "2024-05-01T13:45:00+02:00". A new
     * one is returned each time because SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getISOFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    }
}
