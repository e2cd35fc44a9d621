/*
 * Holds a query string and its named parameters, which ReportBookConfigParser fills through
 * setQueryString and the live map that getParameters returns.
 */
package com.adventnet.appmanager.reportbook.model.config.queryresult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configuration of QueryExecutionDataFetcher: the query, and its ${name} parameters with their
 * types (STRING, INT, LONG, DOUBLE, FLOAT, BOOLEAN).
 */
public class QueryExecutionCustomConfig {
    private String queryString;
    /**
     * A LinkedHashMap keeps parameters in the order they were put; putting a name again replaces
     * its type but keeps its first position.
     */
    private final Map<String, QueryParameter> parameters = new LinkedHashMap<>();

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public Map<String, QueryParameter> getParameters() {
        return parameters;
    }

    public static class QueryParameter {
        private final String name;
        private final String type;

        public QueryParameter(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
