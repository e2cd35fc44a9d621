// Stand-in for the log search library's criteria of one search: the time bounds and the
// condition of the query.
package com.adventnet.logsearch.search;

public class LuceneCriteria {

    private final LongConstraint[] longConstraints;
    private final Constraint constraint;
    private final String query;
    private final boolean highlight;

    public LuceneCriteria(LongConstraint[] longConstraints, Constraint constraint, String query, boolean highlight) {
        this.longConstraints = longConstraints;
        this.constraint = constraint;
        this.query = query;
        this.highlight = highlight;
    }

    public LongConstraint[] getLongConstraints() {
        return longConstraints;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public String getQuery() {
        return query;
    }

    public boolean isHighlight() {
        return highlight;
    }
}
