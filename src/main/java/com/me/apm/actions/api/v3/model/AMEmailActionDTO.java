package com.me.apm.actions.api.v3.model;

/**
 * A mail action (AM_EMAILACTION) with the addresses it goes to.
 */
public class AMEmailActionDTO extends AMActionDTO {

    private String toAddress;

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }
}
