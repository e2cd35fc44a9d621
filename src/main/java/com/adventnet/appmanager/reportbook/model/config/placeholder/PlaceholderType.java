package com.adventnet.appmanager.reportbook.model.config.placeholder;

/**
 * What a placeholder of a report book is replaced by: a text or a table.
 */
public enum PlaceholderType {
    TEXT,
    TABLE;

    /**
     * The type of the given name, case ignored.
     */
    public static PlaceholderType fromText(String text) {
        for (PlaceholderType type : values()) {
            if (type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown placeholder type: " + text);
    }
}
