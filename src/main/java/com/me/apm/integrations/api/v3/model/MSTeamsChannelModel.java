/*
 * Holds the ids and names of a team and one of its channels, plus a private flag, as plain fields
 * that are set and read through accessors with no checks.
 */
package com.me.apm.integrations.api.v3.model;

/**
 * A Microsoft Teams team, or one channel of it, as the Graph API lists them.
 */
public class MSTeamsChannelModel {

    private String teamId;
    private String teamName;
    private String channelId;
    private String channelName;
    /**
     * This is a primitive, so it reads false until setIsPrivate is called. The getter is named
     * getIsPrivate rather than isIsPrivate, so bean-style tools see a property called isPrivate.
     */
    private boolean isPrivate;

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

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
