/*
 * Carries a form-encoded Azure request: when the object is used as a @BeanParam, JAX-RS fills each
 * field from the form parameter named in its annotation. The controller reads resourceid, source
 * and refresh through typed helpers. It passes the other credential and discovery fields to the
 * service as the Properties built by toProperties. The getters and setters expose the raw strings.
 */
package com.calvodex.apm.cloud.api.v3.model;

import com.adventnet.appmanager.util.AMSecurityUtil;

import java.util.Properties;

import javax.ws.rs.FormParam;

public class AzureRequestsDTO {

    @FormParam("resourceid")
    private String resourceId;

    @FormParam("source")
    private String source;

    @FormParam("refresh")
    private String refresh;

    @FormParam("TenantID")
    private String tenantId;

    @FormParam("ClientID")
    private String clientId;

    @FormParam("AppKey")
    private String appKey;

    @FormParam("AzureAccountType")
    private String accountType;

    @FormParam("SubscriptionID")
    private String subscriptionId;

    @FormParam("OnboardingType")
    private String onboardingType;

    @FormParam("SubscriptionScope")
    private String subscriptionScope;

    @FormParam("SubscriptionIDs")
    private String subscriptionIds;

    @FormParam("DiscoveryMode")
    private String discoveryMode;

    @FormParam("OAuthVal")
    private String oAuthVal;

    /**
     * Parsing is delegated to AMSecurityUtil.parseLong, and a null result becomes 0. This way a
     * missing resourceid yields 0 instead of a NullPointerException from unboxing a null Long.
     */
    public long getResourceIdAsLong() {
        Long parsedResourceId = AMSecurityUtil.parseLong(resourceId, false);
        return parsedResourceId == null ? 0L : parsedResourceId;
    }

    /**
     * Case-insensitive match on "stored": a null or any other source gives false, because calling
     * equalsIgnoreCase on the constant tolerates a null argument.
     */
    public boolean isStoredSource() {
        return "stored".equalsIgnoreCase(source);
    }

    /**
     * Only "true" in any case counts; "1", "yes" or a missing value give false.
     */
    public boolean isRefresh() {
        return "true".equalsIgnoreCase(refresh);
    }

    /**
     * Keys use the same names as the form parameters, so the service sees them as posted.
     * resourceid, source and refresh are left out because they travel as separate arguments. A new
     * form field must also be added here, or the service will not receive it.
     */
    public Properties toProperties() {
        Properties posted = new Properties();
        putIfPresent(posted, "TenantID", tenantId);
        putIfPresent(posted, "ClientID", clientId);
        putIfPresent(posted, "AppKey", appKey);
        putIfPresent(posted, "AzureAccountType", accountType);
        putIfPresent(posted, "SubscriptionID", subscriptionId);
        putIfPresent(posted, "OnboardingType", onboardingType);
        putIfPresent(posted, "SubscriptionScope", subscriptionScope);
        putIfPresent(posted, "SubscriptionIDs", subscriptionIds);
        putIfPresent(posted, "DiscoveryMode", discoveryMode);
        putIfPresent(posted, "OAuthVal", oAuthVal);
        return posted;
    }

    /**
     * Properties rejects null values with a NullPointerException, so absent fields are skipped.
     * Empty strings are kept, so a field posted blank still appears with an empty value.
     */
    private void putIfPresent(Properties posted, String name, String value) {
        if (value != null) {
            posted.setProperty(name, value);
        }
    }

    /**
     * These accessors store and return the raw form strings without parsing or checking them.
     */
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getOnboardingType() {
        return onboardingType;
    }

    public void setOnboardingType(String onboardingType) {
        this.onboardingType = onboardingType;
    }

    public String getSubscriptionScope() {
        return subscriptionScope;
    }

    public void setSubscriptionScope(String subscriptionScope) {
        this.subscriptionScope = subscriptionScope;
    }

    public String getSubscriptionIds() {
        return subscriptionIds;
    }

    public void setSubscriptionIds(String subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
    }

    public String getDiscoveryMode() {
        return discoveryMode;
    }

    public void setDiscoveryMode(String discoveryMode) {
        this.discoveryMode = discoveryMode;
    }

    public String getOAuthVal() {
        return oAuthVal;
    }

    public void setOAuthVal(String oAuthVal) {
        this.oAuthVal = oAuthVal;
    }
}
