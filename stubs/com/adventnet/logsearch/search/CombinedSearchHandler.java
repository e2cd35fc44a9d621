// Stand-in for the log search library's paged search: runs the criteria's query on the index of
// the current log type (LogIndexingAPI), newest first, and returns one page of column values.
package com.adventnet.logsearch.search;

import com.adventnet.logsearch.index.api.LogIndexingAPI;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;

public class CombinedSearchHandler {

    public CombinedResult getSearchResults(CombinedCriteria criteria) throws IOException {
        CombinedResult result = new CombinedResult();
        String logType = LogIndexingAPI.getInstance().getAPMAppLogType();
        DirectoryReader reader = LogIndexingAPI.getInstance().openReader(logType);
        if (reader == null) {
            return result;
        }
        try {
            long start = 0;
            long end = Long.MAX_VALUE;
            String condition = criteria.query;
            if (criteria.luceneCriteria != null) {
                if (criteria.luceneCriteria.getConstraint() != null) {
                    condition = criteria.luceneCriteria.getConstraint().toQueryString();
                }
                for (LongConstraint bound : criteria.luceneCriteria.getLongConstraints()) {
                    if (bound.getOperator() == LongConstraint.GREATER_OR_EQUAL && bound.getValue() > 0) {
                        start = bound.getValue();
                    } else if (bound.getOperator() == LongConstraint.LESS_OR_EQUAL && bound.getValue() > 0) {
                        end = bound.getValue();
                    }
                }
            }
            Query query = query(condition, start, end);
            IndexSearcher searcher = new IndexSearcher(reader);
            int offset = Math.max(criteria.prevEndIndex, 0);
            int rows = Math.max(criteria.range, 0);
            Sort newestFirst = new Sort(new SortField(LogIndexingAPI.TIMESTAMP + "_sort", SortField.Type.LONG, true));
            TopDocs top = searcher.search(query, Math.max(offset + rows, 1), newestFirst);
            result.totalCount = searcher.count(query);
            for (int i = offset; i < top.scoreDocs.length && i < offset + rows; i++) {
                ScoreDoc hit = top.scoreDocs[i];
                Document doc = searcher.storedFields().document(hit.doc);
                ArrayList<String> row = new ArrayList<>();
                for (String column : criteria.columns) {
                    String value = doc.get(column);
                    row.add(value == null ? "" : value);
                }
                result.rows.add(row);
            }
            result.startIndex = offset;
            result.endIndex = offset + result.rows.size();
        } finally {
            reader.close();
        }
        return result;
    }

    /** The condition (Lucene syntax, "" for all records) within the time bounds (epoch ms). */
    static Query query(String condition, long start, long end) throws IOException {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        if (condition == null || condition.trim().isEmpty()) {
            builder.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
        } else {
            QueryParser parser = new QueryParser(LogIndexingAPI.ALL_FIELD, LogIndexingAPI.analyzer());
            parser.setAllowLeadingWildcard(true);
            parser.setDefaultOperator(QueryParser.Operator.AND);
            try {
                builder.add(parser.parse(condition), BooleanClause.Occur.MUST);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Invalid query: " + e.getMessage(), e);
            }
        }
        if (start > 0 || end < Long.MAX_VALUE) {
            builder.add(LongPoint.newRangeQuery(LogIndexingAPI.TIMESTAMP + "_point", start, end), BooleanClause.Occur.FILTER);
        }
        return builder.build();
    }
}
