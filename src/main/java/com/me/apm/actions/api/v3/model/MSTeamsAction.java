/*
 * Adds the Teams fields to the id, name and type it inherits from AMActionDTO. Its getters and
 * setters store values exactly as given, with no checks, so null strings are kept.
 */
package com.me.apm.actions.api.v3.model;

/**
 * An alarm action that posts to a Microsoft Teams channel (AM_MSTEAMS_ACTION): the team and
 * channel, and the title and detail messages with their $ tags.
 */
public class MSTeamsAction extends AMActionDTO {

    /**
     * A primitive long, so an integration that was never set reads as 0 rather than null.
     */
    private long integrationId;
    /**
     * Both the id and the display name of the team and of the channel are kept; no setter keeps a
     * name consistent with its id.
     */
    private String teamId;
    private String teamName;
    private String channelId;
    private String channelName;
    private String titleMessage;
    private String detailMessage;

    public long getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(long integrationId) {
        this.integrationId = integrationId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTitleMessage() {
        return titleMessage;
    }

    public void setTitleMessage(String titleMessage) {
        this.titleMessage = titleMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public void setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }
}
