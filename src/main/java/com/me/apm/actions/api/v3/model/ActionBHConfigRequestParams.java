package com.me.apm.actions.api.v3.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The business-hour part of an action request: the business hour and "duringBH" or "outsideBH".
 */
public class ActionBHConfigRequestParams {

    @JsonProperty("businessHourId")
    private Long businessHourId;

    @JsonProperty("executeWhen")
    private String executeWhen = ActionBHConfig.DURING_BH;

    public Long getBusinessHourId() {
        return businessHourId;
    }

    public void setBusinessHourId(Long businessHourId) {
        this.businessHourId = businessHourId;
    }

    public String getExecuteWhen() {
        return executeWhen;
    }

    public void setExecuteWhen(String executeWhen) {
        this.executeWhen = executeWhen;
    }
}
