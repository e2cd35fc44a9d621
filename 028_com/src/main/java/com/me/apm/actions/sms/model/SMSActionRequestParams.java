/*
 * Holds the JSON body of an SMS action request and can also be built from a stored SMSActionDTO,
 * which syncSMSActions does before it replays actions to another server. Two static tables name
 * required JSON properties: a fixed list, and per-mode lists keyed as "mode:<value>". setProvider
 * is the only setter that changes its input, and the DTO constructor goes through the setters, so
 * stored values get the same normalisation.
 */
package com.me.apm.actions.sms.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.apm.actions.api.v3.model.ActionBHConfigRequestParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class SMSActionRequestParams {

    public static final List<String> MANDATORY_FIELDS = Arrays.asList("displayName", "mode","message");
    /**
     * Maps "mode:<mode value>" to a comma-separated list of JSON property names, e.g. "mode:mail"
     * to "fromEmail,toEmail"; the static block fills it once at class initialisation, and its
     * three modes are the cases SMSActionUtil switches on.
     */
    public static final Map<String, String> CONDITIONAL_MANDATORY_FIELDS = new HashMap<>();
    
    @JsonProperty("adminActionId")
    private long adminActionId;
    
    /**
     * Left out of JSON in both directions, so only setViaSyncKey can change it from false.
     */
    @JsonIgnore
    private boolean viaSyncKey = false;
    
    @JsonProperty("displayName")
    private String displayName;
    
    @JsonProperty("mode")
    private String mode = "gateway";
    
    @JsonProperty("provider")
    private String provider;
    
    @JsonProperty("mobileNo")
    private String mobileNo;
    
    @JsonProperty("fromEmail")
    private String fromEmail;
    
    @JsonProperty("toEmail")
    private String toEmail;
    
    @JsonProperty("message")
    private String message;
    
    @JsonProperty("appendRCA")
    private boolean appendRCA = true;
    
    @JsonProperty("useBH")
    private boolean useBH;
    
    @JsonProperty
    @NotNull
    @Valid
    private ActionBHConfigRequestParams businessHourConfig = new ActionBHConfigRequestParams();

    static {
        CONDITIONAL_MANDATORY_FIELDS.put("mode:gateway", "provider,mobileNo");
        CONDITIONAL_MANDATORY_FIELDS.put("mode:mail", "fromEmail,toEmail");
        CONDITIONAL_MANDATORY_FIELDS.put("mode:modem", "mobileNo");
    }
    
    public SMSActionRequestParams() {
    }

    /**
     * The business-hour config is copied into a fresh object only when useBH is set and the DTO
     * has a config; otherwise the empty default stays, e.g. useBH true with a null DTO config
     * leaves businessHourId unset.
     */
    public SMSActionRequestParams(SMSActionDTO dto) {
        this.setAdminActionId(dto.getActionId());
        this.setDisplayName(dto.getDisplayName());
        this.setMode(dto.getMode());
        this.setProvider(dto.getProvider());
        this.setMobileNo(dto.getMobileNo());
        this.setFromEmail(dto.getFromEmail());
        this.setToEmail(dto.getToEmail());
        this.setMessage(dto.getMessage());
        this.setAppendRCA(dto.isAppendRCA());
        this.setUseBH(dto.isUseBH());
        if(dto.isUseBH() && (dto.getBusinessHourConfig() != null )) {
            ActionBHConfigRequestParams bhConfigParams = new ActionBHConfigRequestParams();
            bhConfigParams.setExecuteWhen(dto.getBusinessHourConfig().getExecuteWhen());
            bhConfigParams.setBusinessHourId(dto.getBusinessHourConfig().getBusinessHourId());
            this.setBusinessHourConfig(bhConfigParams);
        }
    }

    public long getAdminActionId() {
        return adminActionId;
    }

    public void setAdminActionId(long adminActionId) {
        this.adminActionId = adminActionId;
    }

    public boolean isViaSyncKey() {
        return viaSyncKey;
    }

    public void setViaSyncKey(boolean viaSyncKey) {
        this.viaSyncKey = viaSyncKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * Null stays null; "custom" in any case becomes lower case, e.g. "Custom" to "custom", and any
     * other value becomes upper case, e.g. "abc" to "ABC".
     */
    public void setProvider(String provider) {
        // provider is optional outside gateway mode
        this.provider = provider == null ? null : ("custom".equalsIgnoreCase(provider) ? provider.toLowerCase() : provider.toUpperCase());
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isAppendRCA() {
        return appendRCA;
    }

    public void setAppendRCA(boolean appendRCA) {
        this.appendRCA = appendRCA;
    }

    public ActionBHConfigRequestParams getBusinessHourConfig() {
        return businessHourConfig;
    }

    public void setBusinessHourConfig(ActionBHConfigRequestParams businessHourConfig) {
        this.businessHourConfig = businessHourConfig;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getToEmail() {
        return toEmail;
    }

    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public boolean isUseBH() {
        return useBH;
    }

    public void setUseBH(boolean useBH) {
        this.useBH = useBH;
    }
}
