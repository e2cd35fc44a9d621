package com.adventnet.appmanager.serverutilizationreport;

import java.util.ArrayList;
import java.util.List;

/**
 * One monitor group of the server utilisation report: its name and the resource ids of its
 * servers.
 */
public class ServerUtilizationGroupDetailsDTO {
    private final String displayName;
    private final List<Long> monitors = new ArrayList<>();

    public ServerUtilizationGroupDetailsDTO(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Long> getMonitors() {
        return monitors;
    }
}
