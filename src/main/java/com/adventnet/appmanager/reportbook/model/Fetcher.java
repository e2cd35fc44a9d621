package com.adventnet.appmanager.reportbook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data fetcher of a placeholder: the class-name string that DataFetcherFactory maps to a
 * fetcher, its arguments, and the fetcher's own configuration (AttributeSummaryCustomConfig,
 * QueryExecutionCustomConfig or TextDataCustomConfig).
 */
public class Fetcher {
    private String className;
    private List<Argument> arguments = new ArrayList<>();
    private Object customConfig;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<Argument> getArguments() {
        return arguments;
    }

    public Object getCustomConfig() {
        return customConfig;
    }

    public void setCustomConfig(Object customConfig) {
        this.customConfig = customConfig;
    }
}
