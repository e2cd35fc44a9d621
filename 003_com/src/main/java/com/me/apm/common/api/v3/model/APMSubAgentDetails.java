/*
 * Holds one sub-agent's type, version, state and last communication time, and is stored in a list
 * inside APMAgentDetails. Equality, hashing and toString use only type, version and state.
 */
package com.me.apm.common.api.v3.model;

import java.util.Objects;

public class APMSubAgentDetails {
    private String subAgentType;
    private String subAgentVersion;
    private String subAgentState;
    /**
     * Not part of equals, hashCode or toString, so two sub-agents that differ only in this time
     * are treated as equal.
     */
    private long lastCommunicationTime;

    public String getSubAgentType() {
        return subAgentType;
    }

    public void setSubAgentType(String subAgentType) {
        this.subAgentType = subAgentType;
    }

    public String getSubAgentVersion() {
        return subAgentVersion;
    }

    public void setSubAgentVersion(String subAgentVersion) {
        this.subAgentVersion = subAgentVersion;
    }

    public String getSubAgentState() {
        return subAgentState;
    }

    public void setSubAgentState(String subAgentState) {
        this.subAgentState = subAgentState;
    }

    public long getLastCommunicationTime() {
        return lastCommunicationTime;
    }

    public void setLastCommunicationTime(long lastCommunicationTime) {
        this.lastCommunicationTime = lastCommunicationTime;
    }

    @Override
    public String toString() {
        return "APMSubAgentDetails{" +
                "subAgentType='" + subAgentType + '\'' +
                ", subAgentVersion='" + subAgentVersion + '\'' +
                ", subAgentState='" + subAgentState + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so a sub-agent with no version still hashes without
        // error.
        return Objects.hash(subAgentType, subAgentVersion, subAgentState);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        APMSubAgentDetails that = (APMSubAgentDetails) o;
        // Objects.equals treats two nulls as equal. A null type on both sides therefore matches,
        // while null against "A" does not.
        return Objects.equals(subAgentType, that.subAgentType)
                && Objects.equals(subAgentVersion, that.subAgentVersion)
                && Objects.equals(subAgentState, that.subAgentState);
    }
}
