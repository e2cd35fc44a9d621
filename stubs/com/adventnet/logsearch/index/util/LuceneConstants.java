// Stand-in for the log search library's constants (result row shape, how hits are counted).
package com.adventnet.logsearch.index.util;

public class LuceneConstants {

    /** Rows as lists of column values, or as column-to-value maps. */
    public enum ResultFormat {
        LIST_OF_LIST,
        LIST_OF_MAP
    }

    /** Whether the total is counted exactly or may be approximate. */
    public enum SearchCount {
        APPROX,
        EXACT
    }
}
