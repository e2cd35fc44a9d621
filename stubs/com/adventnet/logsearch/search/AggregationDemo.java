// Stand-in for the log search library's aggregations over matching log records: count, min,
// max, sum, avg and count_distinct of fields, optionally per "groupby" field values and per
// "timeslice" interval, with the number of matching records as "_totalHits".
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

public class AggregationDemo {

    private static final Pattern AGG = Pattern.compile("(?i)(?<![\\w_])(min|max|sum|avg|count_distinct|count)\\s*\\(([^)]+)\\)|(?<![\\w_])(count)(?![\\w_(])");
    private static final Pattern GROUP_BY = Pattern.compile("(?i)\\bgroupby\\s+([\\w.]+(?:\\s*,\\s*[\\w.]+)*)");
    private static final Pattern TIMESLICE = Pattern.compile("(?i)\\btimeslice\\s+(\\d+)([mhd])\\b");
    private static final ThreadLocal<long[]> RANGE = ThreadLocal.withInitial(() -> new long[]{0, 0});

    public static void setTimeRange(long startTime, long endTime) {
        RANGE.set(new long[]{startTime, endTime});
    }

    public static long countAggregationMatches(String filter, String logType, long startTime, long endTime, long limit) throws IOException {
        DirectoryReader reader = LogIndexingAPI.getInstance().openReader(logType);
        if (reader == null) {
            return 0;
        }
        try {
            return new IndexSearcher(reader).count(CombinedSearchHandler.query(filter, 0, Long.MAX_VALUE));
        } finally {
            reader.close();
        }
    }

    public static Map getAggDemoResults(String originalQuery, String filter, String logType) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        DirectoryReader reader = LogIndexingAPI.getInstance().openReader(logType);
        if (reader == null) {
            return result;
        }
        List<Document> docs = new ArrayList<>();
        try {
            IndexSearcher searcher = new IndexSearcher(reader);
            int total = searcher.count(CombinedSearchHandler.query(filter, 0, Long.MAX_VALUE));
            if (total > 0) {
                TopDocs top = searcher.search(CombinedSearchHandler.query(filter, 0, Long.MAX_VALUE), total);
                for (ScoreDoc hit : top.scoreDocs) {
                    docs.add(searcher.storedFields().document(hit.doc));
                }
            }
        } finally {
            reader.close();
        }
        result.put("_totalHits", docs.size());

        List<String[]> aggregations = new ArrayList<>();
        Matcher m = AGG.matcher(originalQuery == null ? "" : originalQuery);
        while (m.find()) {
            if (m.group(3) != null) {
                aggregations.add(new String[]{"count", null});
            } else {
                aggregations.add(new String[]{m.group(1).toLowerCase(), m.group(2).trim()});
            }
        }
        if (aggregations.isEmpty()) {
            aggregations.add(new String[]{"count", null});
        }
        List<String> groupBy = new ArrayList<>();
        Matcher g = GROUP_BY.matcher(originalQuery == null ? "" : originalQuery);
        if (g.find()) {
            for (String field : g.group(1).split(",")) {
                groupBy.add(field.trim());
            }
        }
        long slice = 0;
        Matcher t = TIMESLICE.matcher(originalQuery == null ? "" : originalQuery);
        if (t.find()) {
            long n = Long.parseLong(t.group(1));
            slice = n * ("m".equalsIgnoreCase(t.group(2)) ? 60000L : "h".equalsIgnoreCase(t.group(2)) ? 3600000L : 86400000L);
        }

        if (groupBy.isEmpty() && slice == 0) {
            for (String[] agg : aggregations) {
                result.put(label(agg), compute(agg, docs));
            }
            return result;
        }
        Map<String, List<Document>> groups = new TreeMap<>();
        Map<String, Map<String, Object>> keys = new LinkedHashMap<>();
        for (Document doc : docs) {
            Map<String, Object> key = new LinkedHashMap<>();
            if (slice > 0 && doc.get(LogIndexingAPI.TIMESTAMP) != null) {
                long ts = Long.parseLong(doc.get(LogIndexingAPI.TIMESTAMP));
                key.put("timeslice", (ts / slice) * slice);
            }
            for (String field : groupBy) {
                key.put(field, doc.get(field));
            }
            String k = key.toString();
            groups.computeIfAbsent(k, x -> new ArrayList<>()).add(doc);
            keys.put(k, key);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Document>> e : groups.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>(keys.get(e.getKey()));
            for (String[] agg : aggregations) {
                row.put(label(agg), compute(agg, e.getValue()));
            }
            rows.add(row);
        }
        result.put("groups", rows);
        return result;
    }

    private static String label(String[] agg) {
        return agg[1] == null ? agg[0] : agg[0] + "(" + agg[1] + ")";
    }

    private static Object compute(String[] agg, List<Document> docs) {
        if ("count".equals(agg[0]) && agg[1] == null) {
            return docs.size();
        }
        List<Double> numbers = new ArrayList<>();
        Set<String> distinct = new HashSet<>();
        int present = 0;
        for (Document doc : docs) {
            String value = doc.get(agg[1]);
            if (value == null) {
                continue;
            }
            present++;
            distinct.add(value);
            try {
                numbers.add(Double.parseDouble(value));
            } catch (NumberFormatException ignored) {
                // not a number: counted, not summed
            }
        }
        switch (agg[0]) {
            case "count":
                return present;
            case "count_distinct":
                return distinct.size();
            case "min":
                return numbers.stream().mapToDouble(Double::doubleValue).min().orElse(0);
            case "max":
                return numbers.stream().mapToDouble(Double::doubleValue).max().orElse(0);
            case "sum":
                return numbers.stream().mapToDouble(Double::doubleValue).sum();
            default:
                return numbers.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        }
    }
}
