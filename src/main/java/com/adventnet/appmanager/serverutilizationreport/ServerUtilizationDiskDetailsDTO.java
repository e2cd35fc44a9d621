package com.adventnet.appmanager.serverutilizationreport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One disk partition of a server in the server utilisation report: its name and its values by
 * column key. Partitions sort by name.
 */
public class ServerUtilizationDiskDetailsDTO implements Comparable<ServerUtilizationDiskDetailsDTO> {
    private final String displayName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ServerUtilizationDiskDetailsDTO(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public int compareTo(ServerUtilizationDiskDetailsDTO other) {
        return String.valueOf(displayName).compareTo(String.valueOf(other.displayName));
    }
}
