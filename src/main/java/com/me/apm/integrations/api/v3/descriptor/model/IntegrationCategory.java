package com.me.apm.integrations.api.v3.descriptor.model;

import java.util.Optional;

/**
 * The categories of integrations (those AdapterInitializer registers adapters for). The directory
 * path is the category's path in the REST routes and its folder of descriptor files under
 * conf/integrations.
 */
public enum IntegrationCategory {
    ITSM("itsm", "IT Service Management"),
    MONITORING("monitoring", "Monitoring"),
    COLLABORATION("collaboration", "Collaboration"),
    CLOUD("cloud", "Cloud"),
    SECURITY("security", "Security");

    private final String directoryPath;
    private final String displayName;

    IntegrationCategory(String directoryPath, String displayName) {
        this.directoryPath = directoryPath;
        this.displayName = displayName;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The category of a route path, in any case; empty for null or an unknown path. */
    public static Optional<IntegrationCategory> fromPath(String path) {
        for (IntegrationCategory category : values()) {
            if (category.directoryPath.equalsIgnoreCase(path)) {
                return Optional.of(category);
            }
        }
        return Optional.empty();
    }
}
