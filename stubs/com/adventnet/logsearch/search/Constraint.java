// Stand-in for the log search library's search condition: a query in Lucene syntax, or several
// conditions joined with AND (match condition 0) or OR (1).
package com.adventnet.logsearch.search;

public class Constraint {

    private final String query;

    public Constraint(String luceneQuery) {
        this.query = luceneQuery;
    }

    public Constraint(Constraint[] parts, int matchCondition) {
        StringBuilder sb = new StringBuilder();
        for (Constraint part : parts) {
            if (part == null || part.toQueryString().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(matchCondition == 1 ? " OR " : " AND ");
            }
            sb.append('(').append(part.toQueryString()).append(')');
        }
        this.query = sb.toString();
    }

    public String toQueryString() {
        return query == null ? "" : query;
    }

    @Override
    public String toString() {
        return toQueryString();
    }
}
