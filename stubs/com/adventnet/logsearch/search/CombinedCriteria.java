// Stand-in for the log search library's paged search request: the query, the columns to return,
// the page size and the paging pointers of the previous page.
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.util.LuceneConstants;

import java.util.List;

public class CombinedCriteria {

    final String query;
    final int prevStartIndex;
    final int prevEndIndex;
    final long[] timeRange;
    final List<String> columns;
    final int range;
    LuceneCriteria luceneCriteria;

    public CombinedCriteria(String query, String[] highlightFields, String idField, int prevStartIndex, int prevEndIndex,
            long[] timeRange, List<String> columns, LuceneConstants.ResultFormat format, int range, boolean sortDescending, boolean unused) {
        this.query = query;
        this.prevStartIndex = prevStartIndex;
        this.prevEndIndex = prevEndIndex;
        this.timeRange = timeRange;
        this.columns = columns;
        this.range = range;
    }

    public void setBatchSearchInputs(LuceneCriteria luceneCriteria, int[] startDocRowIds, int[] endDocRowIds, int[] storedIndexDocIds, int[] prevTotals) {
        this.luceneCriteria = luceneCriteria;
    }

    public void setBasicSearchInputs(int[] prevDocIds, long basicCount, LuceneConstants.SearchCount searchCount) {
    }

    public void setBasicPartialCountDetails(long partialCount, int partialCountIdx, int partialMaxDirs) {
    }

    public void setHighLightResults(boolean highlight) {
    }
}
