package com.me.apm.advancedsearch.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** SQL pieces of the advanced search. */
public class SearchOperationUtil {

    /**
     * "(column IN (1,2) OR column IN (3))" over the ids, at most chunkSize ids an IN list (some
     * databases limit the list's length); "(1=0)" for no ids.
     */
    public static String buildChunkedInCondition(String column, Collection<Long> ids, int chunkSize) {
        if (ids == null || ids.isEmpty()) {
            return "(1=0)";
        }
        List<String> chunks = new ArrayList<>();
        StringBuilder current = null;
        int count = 0;
        for (Long id : ids) {
            if (current == null || count == chunkSize) {
                if (current != null) {
                    chunks.add(current.append(")").toString());
                }
                current = new StringBuilder(column).append(" IN (");
                count = 0;
            }
            current.append(count == 0 ? "" : ",").append(id.longValue());
            count++;
        }
        chunks.add(current.append(")").toString());
        return "(" + String.join(" OR ", chunks) + ")";
    }
}
