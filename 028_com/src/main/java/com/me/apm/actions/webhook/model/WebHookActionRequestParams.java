/*
 * Carries the fields of a webhook request as Jackson-bound properties, with defaults that apply
 * when the JSON omits a value. WebHookActionDTO's request constructor reads these values and
 * relies on the upper-cased method and payload type getters. The DTO-based constructor here goes
 * the other way, rebuilding a request from a stored action so it can be sent to another server.
 * Two static tables name the fields every request must carry and the fields that become required
 * for a given auth type.
 */
package com.me.apm.actions.webhook.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebHookActionRequestParams
{
    /**
     * Field names every request is expected to supply, written as the JSON property names below.
     */
    public static final List<String> MANDATORY_FIELDS = Arrays.asList("displayName","url","method","payLoadType","timeout");
    /**
     * Each key has the form property:value, and its value lists, comma-separated, the properties
     * required when that property has that value, e.g. authType:basic requires userName and
     * password.
     */
    public static final Map<String, String> CONDITIONAL_MANDATORY_FIELDS = new HashMap<String, String>();

    static{
        CONDITIONAL_MANDATORY_FIELDS.put("authType:basic","userName,password");
        CONDITIONAL_MANDATORY_FIELDS.put("authType:oauth","oauthProviderId");
    }

    /**
     * A primitive long, so an absent value binds as 0.
     */
    @JsonProperty(value = "adminActionId")
    private long adminActionId;

    /**
     * Neither read from nor written to JSON; it changes only through setViaSyncKey.
     */
    @JsonIgnore
    private boolean viaSyncKey = false;

    @JsonProperty(value = "displayName")
    private String displayName;

    @JsonProperty(value = "url")
    private String url;

    @JsonProperty(value = "method")
    private String method = "POST";

    @JsonProperty(value = "payLoadType")
    private String payLoadType = "FORM";

    @JsonProperty(value = "userAgent")
    private String userAgent;

    @JsonProperty(value = "authType")
    private String authType = "None";

    @JsonProperty(value = "userName")
    private String userName;

    @JsonProperty(value = "password")
    private String password;

    @JsonProperty(value = "oauthProviderId")
    private Long oauthProviderId;

    @JsonProperty(value = "successNotificationId")
    private Long successNotificationId;

    /**
     * Defaults to link when the request omits it; the DTO keeps it only when a success
     * notification id is set.
     */
    @JsonProperty(value = "successResponseType")
    private String successResponseType = "link";

    @JsonProperty(value = "failureNotificationId")
    private Long failureNotificationId;

    /**
     * The default of 30 applies when the JSON has no timeout.
     */
    @JsonProperty(value = "timeout")
    private int timeout = 30;

    @JsonProperty(value = "params")
    private String params;

    @JsonProperty(value = "headers")
    private String headers;

    public WebHookActionRequestParams(){
    }

    /**
     * Rebuilds the request fields from a stored action, including the password that the DTO keeps
     * out of its own JSON. Params and headers are parsed back from their stored JSON text, and
     * readTree throws for text that is not JSON.
     */
    public WebHookActionRequestParams(WebHookActionDTO amActionsDTO) throws Exception
    {
        this.adminActionId = amActionsDTO.getActionId();
        this.displayName = amActionsDTO.getDisplayName();
        this.url = amActionsDTO.getUrl();
        this.method = amActionsDTO.getMethod();
        this.payLoadType = amActionsDTO.getPayLoadType();
        this.userAgent = amActionsDTO.getUserAgent();
        this.authType = amActionsDTO.getAuthType();
        this.userName = amActionsDTO.getUserName();
        this.password = amActionsDTO.getPassword();
        this.oauthProviderId = amActionsDTO.getOauthProviderId();
        this.successNotificationId = amActionsDTO.getSuccessNotificationId();
        this.successResponseType = amActionsDTO.getSuccessResponseType();
        this.failureNotificationId = amActionsDTO.getFailureNotificationId();
        this.timeout = amActionsDTO.getTimeout();
        ObjectMapper objectMapper = new ObjectMapper();
        // asText returns the inner text of a JSON string node, so a JSON payload stored as
        // "{\"a\":1}" comes back as {"a":1}.
        this.params = objectMapper.readTree(amActionsDTO.getParams()).asText();
        this.headers = objectMapper.readTree(amActionsDTO.getHeaders()).asText();
    }

    public long getAdminActionId()
    {
        return this.adminActionId;
    }

    public void setAdminActionId(long adminActionId)
    {
        this.adminActionId = adminActionId;
    }

    public boolean isViaSyncKey()
    {
        return viaSyncKey;
    }

    public void setViaSyncKey(boolean viaSyncKey)
    {
        this.viaSyncKey = viaSyncKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Upper-cased so the DTO's GET comparison sees a single casing; null stays null.
     */
    public String getMethod() {
        return method != null ? method.toUpperCase() : null;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Upper-cased to match the FORM, JSON, XML and TEXT cases in WebHookActionDTO.getParamString;
     * null stays null.
     */
    public String getPayLoadType() {
        return payLoadType != null ? payLoadType.toUpperCase() : null;
    }

    public void setPayLoadType(String payLoadType) {
        this.payLoadType = payLoadType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public Long getSuccessNotificationId() {
        return successNotificationId;
    }

    /**
     * Takes a primitive long and boxes it, so this setter cannot reset the id to null.
     */
    public void setSuccessNotificationId(long successNotificationId) {
        this.successNotificationId = successNotificationId;
    }

    public Long getFailureNotificationId() {
        return failureNotificationId;
    }

    public void setFailureNotificationId(Long failureNotificationId) {
        this.failureNotificationId = failureNotificationId;
    }

    public String getSuccessResponseType() {
        return successResponseType;
    }

    public void setSuccessResponseType(String successResponseType) {
        this.successResponseType = successResponseType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getParams() {
        return this.params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getHeaders() {
        return this.headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getOauthProviderId() {
        return oauthProviderId;
    }

    public void setOauthProviderId(Long oauthProviderId) {
        this.oauthProviderId = oauthProviderId;
    }
}
