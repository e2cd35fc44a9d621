package com.me.apm.core.prometheus.model;

import com.google.gson.JsonObject;

/**
 * The answer of a Prometheus server to one query: the HTTP status, the JSON body and, when it
 * failed, the message key of the error and its text.
 */
public class PrometheusQueryResult {

    private int responseCode = -1;
    private JsonObject jsonResponse;
    private String response;
    private boolean dcsuccess = true;
    private String errorMsg;
    private String i18nErrorMsg;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public JsonObject getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(JsonObject jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    /** The body as text (for answers that are not JSON, such as the readiness check). */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isDcsuccess() {
        return dcsuccess;
    }

    public void setDcsuccess(boolean dcsuccess) {
        this.dcsuccess = dcsuccess;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getI18nErrorMsg() {
        return i18nErrorMsg;
    }

    public void setI18nErrorMsg(String i18nErrorMsg) {
        this.i18nErrorMsg = i18nErrorMsg;
    }
}
