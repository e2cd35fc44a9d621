/*
 * Lists the add-monitor API error codes, each reporting its constant name as the code. The message
 * is the key given at construction or else one built from the lowercased name; for example,
 * DISPLAYNAME_ERROR yields am.addmonitor.api.code.displayname_error.
 */
package com.me.apm.monitors.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Map;

public enum AddMonitorAPIErrorCodesImpl implements IAPMErrorCode {
    
    MO_CREATION_FAILED,
    TEST_CREDENTIAL_FAILED,
    MONITOR_DUPLICATE_CHECK_FAILED,
    MONITOR_LICENSE_CHECK_FAILED,
    DISPLAYNAME_ERROR,
    /**
     * This argument is plain text rather than a dotted key, and it is returned unchanged as the
     * message.
     */
    INVALID_MONITOR_GROUP("Invalid Monitor Group"),
    MONITOR_GROUP_NOT_SELECTED("am.webclient.newmonitor.selectmg.text"),
    MONITOR_ALREADY_EXISTS("am.webclient.script.monitorexists"),
    MONITOR_ADDITION_NOT_ALLOWED("registered.monitor.restriction2"),
    MONITOR_PERMITTED_COUNT_EXCEED("registered.monitor.restriction3");
    
    String i18nKey;
    
    AddMonitorAPIErrorCodesImpl(){
    }
    
    AddMonitorAPIErrorCodesImpl(String err_key){
        this.i18nKey = err_key;
    }
    
    @Override
    public String getI18nErrorMessage() {
        if (i18nKey != null) {
            return i18nKey;
        }
        return "am.addmonitor.api.code."+this.name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return null;
    }

}
