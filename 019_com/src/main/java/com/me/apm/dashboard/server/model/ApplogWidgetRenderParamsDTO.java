/*
 * Binds the timestamp and queryfilter query parameters onto fields through JAX-RS injection. There
 * are no setters, and a parameter missing from the request leaves its field null.
 */
package com.me.apm.dashboard.server.model;

import javax.ws.rs.QueryParam;

public class ApplogWidgetRenderParamsDTO {

    @QueryParam("timestamp")
    private String timestamp;

    @QueryParam("queryfilter")
    private String queryfilter;

    public ApplogWidgetRenderParamsDTO() {}

    public String getTimestamp() {
        return timestamp;
    }

    public String getQueryfilter() {
        return queryfilter;
    }
}
