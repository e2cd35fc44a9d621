/*
 * Holds one SMS action's fields for all three modes. Only the fields of its mode are filled, with
 * the rest left null, and the business-hour fields are separate from the rest.
 */
package com.me.apm.actions.sms.model;

import com.me.apm.actions.api.v3.model.AMActionDTO;
import com.me.apm.actions.api.v3.model.ActionBHConfig;

/**
 * An SMS action: sent through a mail server ("mail", type 2), an SMS gateway ("gateway", type 20)
 * or a GSM modem ("modem", type 5).
 */
public class SMSActionDTO extends AMActionDTO {

    /**
     * Holds one of the ActionsConstants mode strings that SMSActionDAO compares against.
     */
    private String mode;
    private String provider;
    /**
     * Used by the gateway and modem modes; the mail mode uses fromEmail and toEmail instead.
     */
    private String mobileNo;
    private String fromEmail;
    private String toEmail;
    private String message;
    /**
     * True for a new object; SMSActionDAO.read overwrites it from the APPENDMESSAGE column.
     */
    private boolean appendRCA = true;
    private boolean useBH;
    /**
     * Null until set; neither useBH setter creates it or clears it, so the two can disagree.
     */
    private ActionBHConfig businessHourConfig;

    /** The profile's id, name and type (AM_ACTIONPROFILE). */
    public void setActionProfileDetails(AMActionDTO profile) {
        // A null profile leaves the current id, name and type unchanged.
        if (profile != null) {
            setActionId(profile.getActionId());
            setDisplayName(profile.getDisplayName());
            setType(profile.getType());
        }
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

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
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

    public boolean isUseBH() {
        return useBH;
    }

    public void setUseBH(boolean useBH) {
        this.useBH = useBH;
    }

    /** The action has a business-hour setting (same as useBH). */
    public void setBHEnabled(boolean enabled) {
        this.useBH = enabled;
    }

    public ActionBHConfig getBusinessHourConfig() {
        return businessHourConfig;
    }

    public void setBusinessHourConfig(ActionBHConfig businessHourConfig) {
        this.businessHourConfig = businessHourConfig;
    }
}
