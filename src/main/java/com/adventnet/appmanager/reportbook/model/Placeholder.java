package com.adventnet.appmanager.reportbook.model;

/**
 * One placeholder of a report book: its text in the template (e.g. %{servers}), its type (TEXT or
 * TABLE), the label of its table and the fetcher that produces its data.
 */
public class Placeholder {
    private String name;
    private String type;
    private String label;
    private Fetcher fetcher;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Fetcher getFetcher() {
        return fetcher;
    }

    public void setFetcher(Fetcher fetcher) {
        this.fetcher = fetcher;
    }
}
