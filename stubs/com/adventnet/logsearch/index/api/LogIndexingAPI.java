// Stand-in for the log search library's indexing API: one Lucene index a log type, under the
// folder of the system property "applog.index.dir" (default server/default/univindexes in the working folder).
package com.adventnet.logsearch.index.api;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;

/**
 * Indexes log records (field name to value) into the index of the current log type, and opens
 * readers of it. Every field is indexed lower-cased as one term and stored as given; all values
 * together are indexed as text in "_all". "_zl_timestamp" (epoch ms) is a long point, a sort
 * value and, 13-digit zero-padded, the term of "TIME", so "TIME:[a TO b]" ranges work.
 */
public class LogIndexingAPI {

    public static final String ALL_FIELD = "_all";
    public static final String TIMESTAMP = "_zl_timestamp";

    private static final LogIndexingAPI INSTANCE = new LogIndexingAPI();

    private final Map<String, IndexWriter> writers = new HashMap<>();
    private final ThreadLocal<String> currentType = new ThreadLocal<>();

    public static LogIndexingAPI getInstance() {
        return INSTANCE;
    }

    /** Analyzer of queries and values: whole lower-cased terms, words for "_all". */
    public static Analyzer analyzer() {
        Analyzer keyword = new Analyzer() {
            @Override
            protected TokenStreamComponents createComponents(String fieldName) {
                Tokenizer source = new KeywordTokenizer();
                return new TokenStreamComponents(source, new LowerCaseFilter(source));
            }
        };
        Map<String, Analyzer> perField = new HashMap<>();
        perField.put(ALL_FIELD, new StandardAnalyzer());
        return new PerFieldAnalyzerWrapper(keyword, perField);
    }

    public void setAPMAppLogType(String logType, String mode) {
        currentType.set(logType);
    }

    public String getAPMAppLogType() {
        return currentType.get();
    }

    /** Searches go to the APM index (the only one here). */
    public void searchInAPMIndex(boolean apmIndex) {
    }

    public static File indexDir(String logType) {
        String root = System.getProperty("applog.index.dir", "server" + File.separator + "default" + File.separator + "univindexes");
        return new File(root, logType == null ? "default" : logType.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    private synchronized IndexWriter writer(String logType) throws IOException {
        IndexWriter writer = writers.get(logType);
        if (writer == null || !writer.isOpen()) {
            File dir = indexDir(logType);
            dir.mkdirs();
            writer = new IndexWriter(FSDirectory.open(dir.toPath()), new IndexWriterConfig(analyzer()));
            writers.put(logType, writer);
        }
        return writer;
    }

    /** Adds the record to the current log type's index and commits it. */
    public void indexRecord(Map<String, Object> record) throws IOException {
        String logType = currentType.get();
        Document doc = new Document();
        StringBuilder all = new StringBuilder();
        for (Map.Entry<String, Object> e : record.entrySet()) {
            if (e.getValue() == null || "TIME".equals(e.getKey())) {
                continue;
            }
            String value = String.valueOf(e.getValue());
            doc.add(new StringField(e.getKey(), value.toLowerCase(), Field.Store.NO));
            doc.add(new StoredField(e.getKey(), value));
            all.append(value).append(' ');
        }
        Object ts = record.get(TIMESTAMP);
        if (ts != null) {
            long millis = Long.parseLong(ts.toString());
            doc.add(new LongPoint(TIMESTAMP + "_point", millis));
            doc.add(new NumericDocValuesField(TIMESTAMP + "_sort", millis));
            doc.add(new StringField("TIME", String.format("%013d", millis), Field.Store.NO));
        }
        if (record.get("TIME") != null) {
            doc.add(new StoredField("TIME", String.valueOf(record.get("TIME"))));
        }
        doc.add(new TextField(ALL_FIELD, all.toString(), Field.Store.NO));
        IndexWriter writer = writer(logType);
        writer.addDocument(doc);
        writer.commit();
    }

    public boolean hasUncommittedChangesForCurrentLogtype() {
        IndexWriter writer;
        synchronized (this) {
            writer = writers.get(currentType.get());
        }
        return writer != null && writer.hasUncommittedChanges();
    }

    /** A reader of the log type's index, or null when nothing was indexed for it. */
    public DirectoryReader openReader(String logType) throws IOException {
        File dir = indexDir(logType);
        if (!dir.isDirectory()) {
            return null;
        }
        FSDirectory directory = FSDirectory.open(dir.toPath());
        if (!DirectoryReader.indexExists(directory)) {
            return null;
        }
        return DirectoryReader.open(directory);
    }
}
