// Stand-in for the log search library's page of results, with the pointers to ask for the
// next page.
package com.adventnet.logsearch.search;

import java.util.ArrayList;
import java.util.List;

public class CombinedResult {

    List<ArrayList<String>> rows = new ArrayList<>();
    long totalCount;
    int startIndex = -1;
    int endIndex = -1;

    public List<ArrayList<String>> getSearchResultList() {
        return rows;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public int getPrevStartIndexId() {
        return startIndex;
    }

    /** Offset of the next page's first row. */
    public int getPrevEndIndexId() {
        return endIndex;
    }

    public String getStartDoc_Row_Ids() {
        return startIndex + "_0";
    }

    public String getEndDoc_Row_Ids() {
        return endIndex + "_0";
    }

    public String getRealDoc_Current_Approx_total() {
        return totalCount + "_" + rows.size() + "_" + totalCount;
    }

    public String getStored_Index_Doc_Ids() {
        return "-1_-1";
    }

    public String getPrevDocIdArrForBasicSearch() {
        return "-1_" + Integer.MAX_VALUE;
    }

    public long getBasicSearchCount() {
        return totalCount;
    }

    public String getBasicPartialCountDetails() {
        return "0";
    }
}
