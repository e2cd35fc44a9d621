package com.me.apm.actions.api.v3.model;

import com.me.apm.actions.api.v3.constants.ActionsConstants;

/**
 * When an action runs with respect to a business hour (AM_ACTION_BUSINESSHOURMAPPER): the business
 * hour and "duringBH" or "outsideBH".
 */
public class ActionBHConfig {

    public static final String DURING_BH = "duringBH"; //No I18N
    public static final String OUTSIDE_BH = "outsideBH"; //No I18N

    private Long businessHourId;
    private String executeWhen = DURING_BH;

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

    /** From the mapper's TYPE: 1 during the business hour, 0 outside it. */
    public void setExecuteWhen(int type) {
        this.executeWhen = type == ActionsConstants.EXECUTE_ACTION_DURING_BH ? DURING_BH : OUTSIDE_BH;
    }

    public String toString() {
        return "{businessHourId=" + businessHourId + ", executeWhen=" + executeWhen + "}"; //No I18N
    }
}
