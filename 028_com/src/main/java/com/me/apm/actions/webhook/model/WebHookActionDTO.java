/*
 * Holds one webhook action's settings and builds them from request parameters, normalising the
 * params and headers text along the way. The request-based constructor copies fields in a fixed
 * order, because getParamString reads the already-set method and payLoadType fields to decide how
 * to check and re-encode the params. convertJsonNodeToString turns headers, and FORM or GET
 * params, into a JSON array of one-entry key/value maps. JSON and XML payloads are validated, and
 * XML and TEXT payloads are decoded. Parse failures surface as ActionException carrying a webhook
 * params or headers error code.
 */
package com.me.apm.actions.webhook.model;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.model.AMActionDTO;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.xml.sax.InputSource;

/**
 * Null fields are left out of the JSON output, so a GET action, whose payload type is cleared,
 * serialises without payLoadType.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WebHookActionDTO extends AMActionDTO
{
    private String url;
    private String method = "POST";
    private String payLoadType = "FORM"; // NO I18N
    private String userAgent;
    private String authType = "None"; // NO I18N
    private String userName;
    /**
     * Ignored by Jackson, so the stored password never appears in this object's JSON form.
     */
    @JsonIgnore
    private String password;
    private Long oauthProviderId = null;

    private Long successNotificationId = null;

    private String successResponseType;
    private Long failureNotificationId = null;
    private int timeout;

    private String params;
    private String headers;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPayLoadType() {
        return payLoadType;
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

    public Long getSuccessNotificationId() {
        return successNotificationId;
    }

    public void setSuccessNotificationId(Long successNotificationId) {
        this.successNotificationId = successNotificationId;
    }

    public String getSuccessResponseType() {
        return successResponseType;
    }

    public void setSuccessResponseType(String successResponseType) {
        this.successResponseType = successResponseType;
    }

    public Long getFailureNotificationId() {
        return failureNotificationId;
    }

    public void setFailureNotificationId(Long failureNotificationId) {
        this.failureNotificationId = failureNotificationId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    /**
     * Both constructors set the same action type code 501; this no-argument form leaves every
     * other field at its declared default.
     */
    public WebHookActionDTO(){
        setType(501);
    }

    /**
     * Throws ActionException when params or headers cannot be parsed; credentials and notification
     * fields that do not apply to the request stay at their defaults.
     */
    public WebHookActionDTO(WebHookActionRequestParams requestParams) throws ActionException {
        setDisplayName(requestParams.getDisplayName());
        setType(501);
        setUrl(requestParams.getUrl());
        // Method must be set before the payload type and params, since both the GET check below
        // and getParamString read this field.
        setMethod(requestParams.getMethod());
        if ("GET".equalsIgnoreCase(method)) {// no i18n
            // For GET the payload type is cleared, and getParamString later encodes the params as
            // key/value pairs regardless of payload type.
            setPayLoadType(null);
        } else {
            setPayLoadType(requestParams.getPayLoadType());
        }
        setUserAgent(requestParams.getUserAgent());
        setAuthType(requestParams.getAuthType());
        // Only basic auth keeps user name and password, and only oauth keeps a provider id; any
        // other auth type, such as the default None, leaves all three null.
        if ("basic".equalsIgnoreCase(authType)) {// no i18n
            setUserName(requestParams.getUserName());
            setPassword(requestParams.getPassword());
        } else if("oauth".equalsIgnoreCase(authType)) {// no i18n
            setOauthProviderId(requestParams.getOauthProviderId());
        }
        // The success response type is copied only when a success notification id is present;
        // otherwise it stays null.
        if (requestParams.getSuccessNotificationId() != null) {
            setSuccessNotificationId(requestParams.getSuccessNotificationId());
            setSuccessResponseType(requestParams.getSuccessResponseType());
        }
        if (requestParams.getFailureNotificationId() != null) {
            setFailureNotificationId(requestParams.getFailureNotificationId());
        }
        setTimeout(requestParams.getTimeout());
        // Must run after method and payLoadType are set, since getParamString branches on those
        // fields.
        setParams(getParamString(requestParams.getParams()));
        setHeaders(convertJsonNodeToString(requestParams.getHeaders()));
    }

    /**
     * Returns null for null input. Any failure is rethrown as WEBHOOK_PARAMS_PARSE_ERROR,
     * including a null payload type on a non-GET method and the ActionException that
     * convertJsonNodeToString throws for unparsable FORM or GET params.
     */
    private String getParamString(String params){
        try{
            if(params == null) return null;
            if ("GET".equalsIgnoreCase(method)) {// no i18n
                return convertJsonNodeToString(params);
            }
            ObjectMapper mapper = new ObjectMapper();
            switch (payLoadType.toUpperCase()){
                case "FORM": // no i18n
                    return convertJsonNodeToString(params);
                case "JSON": // no i18n
                    // readTree only checks that the text is valid JSON; writeValueAsString then
                    // stores the original text as a quoted, escaped JSON string, e.g. {"a":1}
                    // becomes "{\"a\":1}".
                    mapper.readTree(params);
                    return mapper.writeValueAsString(params);
                case "XML": // no i18n
                    // Special characters are decoded first so the XML parser sees the real markup;
                    // the parsed document is discarded, and the decoded text is what gets stored.
                    params = FormatUtil.decodeSplCharacters(params);
                    DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
                    InputSource is = new InputSource(new StringReader(params));
                    builder.parse(is);
                    return params;
                case "TEXT": // no i18n
                    return FormatUtil.decodeSplCharacters(params);
                default:
                    // Any other payload type yields null params rather than an error.
                    return null;
            }
        }catch(Exception e){
            throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_PARAMS_PARSE_ERROR,e);
        }
    }

    /**
     * Flattens a JSON object into a JSON array of one-entry maps with text values, e.g.
     * {"a":"1","b":2} becomes [{"a":"1"},{"b":"2"}]. Null input returns null. Unparsable text
     * throws ActionException with WEBHOOK_HEADERS_PARSE_ERROR, even when the input is params.
     */
    public static String convertJsonNodeToString(String jsonString){
        try{
            if(jsonString == null) return null;
            ObjectMapper mapper = new ObjectMapper();
            JsonNode params = mapper.readTree(jsonString);
            List<Map<String, String>> convertedParams = new ArrayList<>();
            // fields() yields nothing for a non-object root such as an array, so that input
            // produces an empty list, [].
            for (Iterator<Map.Entry<String, JsonNode>> it = params.fields(); it.hasNext();) {
                Map<String, String> eachParam = new HashMap<>();
                Map.Entry<String, JsonNode> field = it.next();
                // asText gives numbers and booleans in their text form, and a nested object or
                // array value gives an empty string.
                eachParam.put(field.getKey(), field.getValue().asText());
                convertedParams.add(eachParam);
            }
            return mapper.writeValueAsString(convertedParams);
        } catch (Exception e){
            throw new ActionException(ActionsErrorCodesImpl.WEBHOOK_HEADERS_PARSE_ERROR,e);
        }
    }
}
