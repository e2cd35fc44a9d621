package com.adventnet.appmanager.reportbook.model.config.placeholder;

/**
 * The data fetched for one placeholder: its name in the template, its type, the data (a text or a
 * ReportResult table) and the label of the table.
 */
public class ReportResultData<T> {
    private final String placeholderName;
    private final PlaceholderType type;
    private final T data;
    private final String label;

    public ReportResultData(String placeholderName, PlaceholderType type, T data, String label) {
        this.placeholderName = placeholderName;
        this.type = type;
        this.data = data;
        this.label = label;
    }

    public String getPlaceholderName() {
        return placeholderName;
    }

    public PlaceholderType getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }
}
