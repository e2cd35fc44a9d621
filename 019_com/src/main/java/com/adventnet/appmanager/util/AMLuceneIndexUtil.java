package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Feeds LogMonitoring *.txt files named in a bounded queue into the archive and the Lucene index.
 * Each file is deleted afterwards and its outcome recorded in AM_APPLOG_REQUEST_DATA. Producers
 * call addUnprocessedFile, and a single FileReader thread consumes the queue.
 */
public class AMLuceneIndexUtil {

    // ────────────────────────────────────────────────────────────────
    // 1. STATIC FIELDS
    // ────────────────────────────────────────────────────────────────

    /** Singleton instance. */
    private static AMLuceneIndexUtil indexUtil = null;

    /** Lucene index writer. */
    private static LogIndexingAPI indexingAPI = null;

    /** Archive writer. */
    private static DataArchiver dataArchiver = null;

    /** Single-threaded executor for the main background indexing task. */
    private ExecutorService scheduler = null;

    /** Loaded from Applog_Configurations table. */
    private static Properties applogConfig = new Properties();
    /**
     * Loaded from Apm_IndexConfigurations by populateIndexConfigurations, with defaults added for
     * any missing keys.
     */
    private static Properties indexConfig = new Properties();

    /** Folder watched by the background task. */
    private static final String PATHNAME = AMSecurityUtil.AMFolders.LOG_MONITORING_FOLDER.getLocation();

    /**
     * Files larger than 50 MB are skipped from Lucene indexing.
     */
    private static final long   MAX_FILE_SIZE_BYTES = 50L * 1024 * 1024;

    /** How long to sleep when the queue is empty before polling again. */
    private static final long EMPTY_QUEUE_POLL_INTERVAL_MS = 5_000;

    /**
     * Maximum time offer() waits when re-queuing a file into cacheUnprocessedFileQueue.
     * If still full after this timeout, the file is not re-queued and an error is logged.
     */
    private static final long OFFER_TIMEOUT_MS = 2_000;

    /**
     * Applog_Configurations row that stores the last indexed time.
     */
    private static final String LAST_INDEXED_TIME_KEY = "lastIndexedTime";

    /**
     * Time (ms epoch) at which the most recent file finished indexing cleanly.
     */
    private static volatile long lastIndexedTime = 0;

    /** Shared Jackson mapper — thread-safe for read operations. */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Primary queue for pending LogMonitoring file keys.
     * cacheKey = absolute normalised path string of a *.txt file waiting to be indexed.
     * Sized to hold up to 5,000 pending file names; further files go to overflowBufferQueue.
     */
    public static LinkedBlockingQueue<String> cacheUnprocessedFileQueue =
            new LinkedBlockingQueue<>(5_000);

    /**
     * Overflow buffer used when cacheUnprocessedFileQueue is full.
     * It is drained into the primary queue on later additions once
     * the primary queue has room for all buffered entries.
     */
    public static LinkedBlockingQueue<String> overflowBufferQueue = null;

    /**
     * Set to true the moment cacheUnprocessedFileQueue first rejects a file.
     * While true all new files go into overflowBufferQueue first.
     * Reset to false once overflowBufferQueue is fully drained back into the primary queue.
     */
    private static final AtomicBoolean OVERFLOW_DETECTED = new AtomicBoolean(false);

    // ────────────────────────────────────────────────────────────────
    // 2. SINGLETON ENTRY POINT
    // ────────────────────────────────────────────────────────────────

    /** Returns the singleton instance, creating it on first call. */
    public static synchronized AMLuceneIndexUtil getInstance() {
        if (indexUtil == null) {
            indexUtil = new AMLuceneIndexUtil();
        }
        return indexUtil;
    }

    /**
     * Public entry point. Starts the background task that processes queued
     * LogMonitoring files and feeds the Lucene index, plus a one-time DB recovery task.
     */
    public synchronized void indexFile() {
        // A second call is ignored while the loop runs. Once the scheduler has been shut down, a
        // call starts a new loop and a new recovery pass.
        if (scheduler != null && !scheduler.isShutdown()) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: indexFile already running, skipping duplicate start");
            return;
        }
       
        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Starting indexing loop | config=" + applogConfig);

        indexingAPI  = LogIndexingAPI.getInstance();
        dataArchiver = DataArchiver.getInstance();

        String effectiveArchive = getEffectiveArchivePath();
        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Effective archive path = " + effectiveArchive);

        // Main background thread — handles file scanning and Lucene indexing.
        scheduler = Executors.newSingleThreadExecutor(r -> new Thread(r, "AMLuceneIndexUtil-FileReader"));
        scheduler.submit(new IndexingLoopTask(PATHNAME));
        
        ExecutorService dbrecovery = Executors.newSingleThreadExecutor(r -> new Thread(r, "AMLuceneIndexUtil-DBRecovery"));
        try{
        	// Recovery runs on its own thread alongside IndexingLoopTask and calls processCacheKey
        	// directly instead of queueing; processCacheKey is synchronized, so the threads index one file at a time. The
        	// executor shuts itself down after this single task. The catch below only covers
        	// submit itself failing.
        	dbrecovery.submit(()->{
           try {
        	   populateUnProcessedFileFromDB();
           }finally {
        	   dbrecovery.shutdown();
        	   AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: DB recovery executor stopped after one-time cache recovery task");
           }
           });
        }catch (RuntimeException re) {
        	dbrecovery.shutdown();
            throw re;
        }
        // Each start that gets past the guard registers another hook.
        addShutdownHook();
    }

    /**
     * One-time DB-based recovery path for files still waiting for indexing.
     * Reads FILENAME values from AM_APPLOG_REQUEST_DATA where IS_LOGS_PROCESSED = false
     * and processes each of those file keys directly.
     */
    private void populateUnProcessedFileFromDB() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int recoveredCount = 0;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT FILENAME FROM AM_APPLOG_REQUEST_DATA WHERE IS_LOGS_PROCESSED = ?");
            ps.setBoolean(1, false);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String dbFileName = rs.getString("FILENAME");
                // Blank names are skipped and not counted as recovered.
                if (dbFileName == null || dbFileName.trim().isEmpty()) {
                    continue;
                }
                processCacheKey(dbFileName);
                recoveredCount++;
            }
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Cache recovery completed | recovered=" + recoveredCount
                    + " | cacheSize=" + cacheUnprocessedFileQueue.size());
        } catch (Exception e) {
            // Any failure ends recovery for the remaining rows. Keys handled before it are not
            // rolled back.
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Cache recovery failed while reading AM_APPLOG_REQUEST_DATA: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Adds a pending file key to the unprocessed/cache queue.
     * If cacheUnprocessedFileQueue is full, routes the file to overflowBufferQueue.
     * While overflow is active, each new addition also tries to drain the overflow
     * buffer into the primary queue.
     */
    public static synchronized void addUnprocessedFile(String fileName) {
        try {
            if (fileName == null || fileName.trim().isEmpty()) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Ignoring empty file name for indexing cache");
                return;
            }
            // Relative names resolve against the JVM working directory. Keys are always stored as
            // normalised absolute paths, the same form deleteIfStaleElseSkip removes.
            String normalized = Paths.get(fileName).toAbsolutePath().normalize().toString();
            // The duplicate check covers both queues but not a key already polled and in progress,
            // so the same file can be queued again while it is being indexed. contains scans
            // linearly, over up to 10,000 entries across both queues, while holding the class
            // lock.
            if (cacheUnprocessedFileQueue.contains(normalized)
                    || (overflowBufferQueue != null && overflowBufferQueue.contains(normalized))) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: File already queued for indexing, skipping duplicate: " + normalized);
                return;
            }
            // While the flag is set, new keys always go behind the buffered ones, keeping arrival
            // order, even if the primary queue has free room.
            if (OVERFLOW_DETECTED.get()) {
                addToOverflowBuffer(normalized, fileName);
                drainOverflowBufferIfSpaceAvailable();
                return;
            }
            boolean accepted = cacheUnprocessedFileQueue.offer(normalized);
            if (!accepted) {
                OVERFLOW_DETECTED.set(true);
                // A new buffer is created only while the flag is false. The flag is cleared only
                // after the previous buffer was found empty, so replacing it drops no buffered
                // key. The logged "capacity" is the current size, 5,000 when full.
                overflowBufferQueue = new LinkedBlockingQueue<>(5_000);
                AMLog.logApplogAgentErr("AMLuceneIndexUtil:: cacheUnprocessedFileQueue is FULL (capacity="
                        + cacheUnprocessedFileQueue.size() + ") - overflow detected, routing to overflowBufferQueue: " + fileName, null);
                addToOverflowBuffer(normalized, fileName);
                return;
            }
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: File queued for indexing | cacheSize="
                    + cacheUnprocessedFileQueue.size() + " | file=" + fileName);

        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Failed to queue file for indexing: " + e.getMessage()
                    + " | file=" + fileName, e);
        }
    }

    private static void addToOverflowBuffer(String normalized, String fileName) {
        boolean bufferedOk = overflowBufferQueue.offer(normalized);
        if (!bufferedOk) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: overflowBufferQueue is ALSO FULL (capacity="
                    + overflowBufferQueue.size() + ") - FAILED to queue file for indexing: " + fileName, null);
            return;
        }
        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: File queued in overflowBufferQueue | overflowSize="
                + overflowBufferQueue.size() + " | file=" + fileName);
    }

    /**
     * If overflow mode is active and the primary queue has room for the whole overflow
     * buffer, drains the overflow buffer into the primary queue in one shot.
     * When the overflow buffer is fully emptied the overflow flag is cleared.
     *
     * Called by the producer on each new file while overflowDetected is true, and by the
     * indexing loop whenever the primary queue is empty.
     */
    private static void drainOverflowBufferIfSpaceAvailable() {
        if (!OVERFLOW_DETECTED.get()) return;
        int overflowSize = overflowBufferQueue.size();
        if (overflowSize == 0) {
            OVERFLOW_DETECTED.set(false);
            return;
        }
        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Overflow detected - attempting to drain " + overflowSize + " entries from overflowBufferQueue into cacheUnprocessedFileQueue"
                + " | cacheSize=" + cacheUnprocessedFileQueue.size() + " | overflowRemaining=" + overflowBufferQueue.size());
        // Pre-check: only move entries if the primary queue has enough room for all of them.
        // If not, skip this drain cycle entirely and retry on the next one.
        if (cacheUnprocessedFileQueue.remainingCapacity() < overflowSize) {
            // Example: with 300 entries buffered and 250 free slots nothing moves, and all 300
            // stay buffered. The indexing loop also calls this method when the primary queue is
            // empty, so buffered entries move once the primary queue has drained.
            return;
        }
        // drainTo moves up to overflowSize entries from one queue to the other.
        int drainedCount = overflowBufferQueue.drainTo(cacheUnprocessedFileQueue, overflowSize);
        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Drained " + drainedCount + " entries from overflowBufferQueue into cacheUnprocessedFileQueue"
                + " | cacheSize=" + cacheUnprocessedFileQueue.size() + " | overflowRemaining=" + overflowBufferQueue.size());
        if (overflowBufferQueue.isEmpty()) {
            OVERFLOW_DETECTED.set(false);
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: overflowDetected reset to false");
        }
    }
    // ────────────────────────────────────────────────────────────────
    // 3. BACKGROUND INDEXING LOOP TASK
    // ────────────────────────────────────────────────────────────────

    /**
     * Inner task that runs on the "AMLuceneIndexUtil-FileReader" thread until interrupted.
     * Each cycle polls queued file keys and processes them; when the queue is empty
     * it sleeps before checking again.
     */
    private class IndexingLoopTask implements Runnable {

        private final String directoryPath;

        private final AtomicBoolean isProcessingFolder = new AtomicBoolean(false);
        private long cacheEmptySinceMs = 0;

        IndexingLoopTask(String directoryPath) {
            this.directoryPath = directoryPath;
        }

        @Override
        public void run() {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Indexing loop thread started | folder=" + directoryPath);
            // An exception in one cycle is logged and the loop continues; only interruption ends
            // it.
            while (!Thread.currentThread().isInterrupted()) {
                long cycleStart = System.currentTimeMillis();
                try {
                    doProcessFolder();
                } catch (Exception ex) {
                    AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Unexpected error in indexing loop: " + ex.getMessage(), ex);
                }
            }
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Indexing loop thread exited");
        }

        /**
         * One processing cycle.
         * Waits if the LogMonitoring folder is missing or the queue is empty,
         * otherwise processes every queued file key.
         */
        private void doProcessFolder() {
            Path folderPath = Paths.get(directoryPath);
            if (!Files.exists(folderPath)) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Folder does not exist yet: " + folderPath);
                try {
                    // Restoring the interrupt flag lets the while in run() exit. Without it the
                    // loop would keep going after shutdownNow.
                    Thread.sleep(EMPTY_QUEUE_POLL_INTERVAL_MS);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
                return;
            }

            if (cacheUnprocessedFileQueue.size() == 0) {
                synchronized (AMLuceneIndexUtil.class) {
                    drainOverflowBufferIfSpaceAvailable();
                }
                if (cacheUnprocessedFileQueue.isEmpty()) {
                    // Queue is genuinely empty — skip this cycle.
                    try {
                        Thread.sleep(EMPTY_QUEUE_POLL_INTERVAL_MS);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                    return;
                }
                return;
            }

            // Queue is non-empty from this point on.
            // Process queued file keys directly; missing files are dropped inside processCacheKey.
            String cacheKey;
            
            // Polls only the keys queued when this pass began, so keys added during this pass,
            // including re-queued ones, are handled in the next cycle. A pass that processed no
            // key sleeps before the next cycle.
            int pending = cacheUnprocessedFileQueue.size();
            boolean anyProcessed = false;
            while (pending-- > 0 && (cacheKey = cacheUnprocessedFileQueue.poll()) != null) {
                anyProcessed |= processCacheKey(cacheKey);
            }
            if (!anyProcessed) {
                try {
                    Thread.sleep(EMPTY_QUEUE_POLL_INTERVAL_MS);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    /**
     * Processes one file key from the unprocessed queue.
     * Validates the key, checks the file exists in LogMonitoring, then delegates to processFile.
     * Returns true if a real file entry was processed, false if key was invalid/stale/error.
     */
    private synchronized boolean processCacheKey(String cacheKey) {
        Path filePath = Paths.get(cacheKey).toAbsolutePath().normalize();
        // Locale.ENGLISH keeps the case-insensitive ".txt" check independent of the default
        // locale.
        if (!filePath.getFileName().toString().toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Ignoring non-txt pending cache entry: " + filePath);
            return false;
        }
        // Directories and missing paths are both rejected here. The key is dropped without
        // touching its DB row.
        if (!Files.isRegularFile(filePath)) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: File is missing in LogMonitoring folder - dropping stale cache entry: " + filePath);
            return false;
        }
        // Extract logType from filename: split by "_" and take the 3rd part (index 2)
        // e.g. "<id>_<timestamp>_<logtype>_<suffix>" → "<logtype>"
        String fileNameStr = filePath.getFileName().toString();
        // Worked example: "host_42_access_part.txt" splits into four parts and gives logType
        // "access", while "a_b.txt" has two parts and falls back to "default". "a_b_c.txt" gives
        // "c.txt", whose dot fails the pattern below, so that file is deleted without indexing.
        // String.split drops trailing empty parts, but an inner empty part, as in "a_b__c.txt",
        // yields an empty logType, which also fails the pattern.
        String[] parts = fileNameStr.split("_");
        String logType = parts.length > 2 ? parts[2] : "default";
        if (parts.length <= 2) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: WARNING - file name '" + fileNameStr
                    + "' does not match expected '<..>_<..>_<logtype>_...' naming (only "
                    + parts.length + " '_'-separated part(s)) - falling back to logType=default. "
                    + "This file's records will be indexed under univindexes/default instead of "
                    + "their real logtype.");
        }
        if (!logType.matches("[a-zA-Z0-9_-]+")) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Invalid logType '" + logType
                    + "' extracted from file '" + fileNameStr + "' (allowed pattern: "
                    + "[a-zA-Z0-9_-]+) \u2014 deleting WITHOUT indexing. If this logtype is "
                    + "actually valid, check the file naming convention and this validation regex.", null);
            // The row is marked not processed with zero processing time before the file is
            // deleted. Returns true because the key has been fully handled.
            int rows = updateDbStatus(fileNameStr, false, System.currentTimeMillis(), 0);
            logDbUpdateOutcome(cacheKey, rows);
            deleteFile(filePath);
            return true;
        }
        try {
            indexingAPI.setAPMAppLogType(logType, "index");
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: setAPMAppLogType failed for logType="
                    + logType + " | file will be retried on the next scan | " + e.getMessage(), e);
            // Re-queue so the file is retried on a later poll.
            try {
                // The key goes back to the tail of the queue that doProcessFolder is draining. It
                // is retried in the next drain cycle, after the poll interval if that pass processed
                // nothing. When this runs on the DB recovery thread, the key is handed
                // to the loop thread this way. The offer blocks for at most 2 s.
                boolean reQueued = cacheUnprocessedFileQueue.offer(cacheKey, OFFER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (!reQueued) {
                    AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Could not re-queue file within "
                            + OFFER_TIMEOUT_MS + " ms (queue full) - file=" + cacheKey
                            + " | it will be recovered later via the DB-backed recovery path.", null);
                }
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: File is going to process:: " + filePath);
        return processFile(filePath, logType, 1, 1, cacheKey);
    }
    /**
     * Returns true if the file has zero bytes.
     */
    private boolean isEmptyFile(Path filePath) {
        try {
            return Files.size(filePath) == 0;
        } catch (IOException e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Cannot read file size while checking empty file: "
                    + filePath.getFileName() + " | " + e.getMessage(), e);
            // A size that cannot be read counts as not empty.
            return false;
        }
    }

    /**
     * Deletes the given file from the LogMonitoring folder and updates the DB status.
     * Used for files that cannot be indexed (unreadable, bad JSON).
     */
    private boolean deleteIfStaleElseSkip(Path filePath, String reason, String cacheKey) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Deleting " + reason
                    + " file unmodified for over 5 minutes: "
                    + filePath.getFileName(), null);
            // Removes any queued copy of this path so the deleted file is not picked up again.
            // This method always deletes and returns true, marking the row not processed with zero
            // processing time.
            cacheUnprocessedFileQueue.remove(filePath.toAbsolutePath().normalize().toString());
            int rows = updateDbStatus(filePath.getFileName().toString(), false, System.currentTimeMillis(), 0);
            logDbUpdateOutcome(cacheKey, rows);
            deleteFile(filePath);
            return true;
    }

    private void logDbUpdateOutcome(String cacheKey, int rows) {
        if (cacheKey == null) {
            return;
        }
        // More than one row means the LIKE in updateDbStatus matched several rows. A null key only
        // suppresses this log, because the update has already run.
        if (rows == 1) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: DB status updated for: " + cacheKey);
        } else {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: DB update row count was " + rows + " | file=" + cacheKey);
        }
    }

    /**
     * Full per-file indexing pipeline.
     *
     * <ol>
     *   <li>Skip if file > 50 MB.</li>
     *   <li>Read all lines into a String.</li>
     *   <li>Parse into Jackson JsonNode array.</li>
     *   <li>Archive the raw string to disk via {@code dataArchiver.archiveRecord}.</li>
     *   <li>Index each JSON object into Lucene via {@code indexingAPI.indexRecord}.</li>
     *   <li>Update DB: IS_LOGS_PROCESSED, LOG_PARSED_TIME, LUCENE_PROCESSING_TIME.</li>
     *   <li>Delete the source file.</li>
     * </ol>
     *
     * @return true once the file has been handled (indexed, skipped or deleted)
     */
    private boolean processFile(Path filePath, String logType, int fileIndex, int total, String cacheKey) {
        long startTime = System.currentTimeMillis();
        AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Processing [" + fileIndex + "/" + total
                + "] logType=" + logType + " | " + filePath.getFileName());
        long sizeBytes = 0;
        // If the size cannot be read, sizeBytes stays 0 and the file goes on to be read, so the
        // read below decides what happens.
        try {
            sizeBytes = Files.size(filePath);
        } catch (IOException e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Cannot read file size: " + filePath.getFileName()
                    + " | " + e.getMessage(), e);
        }

        // The limit is 52,428,800 bytes, and a file of exactly that size is still processed. An
        // oversized file is marked not processed and deleted.
        if (sizeBytes > MAX_FILE_SIZE_BYTES) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping (> 50 MB): " + filePath.getFileName());
            int rows = updateDbStatus(filePath.getFileName().toString(), false,
                    System.currentTimeMillis(), System.currentTimeMillis() - startTime);
            logDbUpdateOutcome(cacheKey, rows);
            deleteFile(filePath);
            return true;
        }
        String fileNameStr = filePath.getFileName().toString();

        boolean indexedOk = false;
        int     recordCount = 0;

        // Step 1 — Read file content.
        // If unreadable/invalid, delete and update DB to avoid stale retries.
        long t1 = System.currentTimeMillis();
        String content;
        long t2;
        try (Stream<String> lines = Files.lines(filePath, StandardCharsets.UTF_8)) {
            // Files.lines splits on \n, \r and \r\n, and the join uses "\n". The string that is
            // archived and parsed therefore has normalised line endings and no trailing newline,
            // rather than the raw bytes.
            content = lines.collect(Collectors.joining("\n"));
            t2 = System.currentTimeMillis();
            AMLog.logApplogAgent("AMLuceneIndexUtil:: read file: " + (t2 - t1) + " ms"
                    + " | size=" + sizeBytes + " bytes | " + fileNameStr);
        } catch (IOException | UncheckedIOException e) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping file because it could not be read as complete JSON: "
                    + fileNameStr + " | " + e.getMessage());
            // Unreadable and unparsable files are both deleted right away, and processFile returns
            // true.
            return deleteIfStaleElseSkip(filePath, "unreadable", cacheKey);
        }

        // Step 2 — Parse JSON array into nodes.
        long t3;
        JsonNode rootNode;
        try {
            rootNode = OBJECT_MAPPER.readTree(content);
            t3 = System.currentTimeMillis();
            AMLog.logApplogAgent("AMLuceneIndexUtil:: JSON parse: " + (t3 - t2) + " ms"
                    + " | records=" + rootNode.size() + " | " + fileNameStr);
        } catch (JsonProcessingException e) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping incomplete/invalid JSON file during processing: "
                    + fileNameStr + " | " + e.getOriginalMessage());
            return deleteIfStaleElseSkip(filePath, "invalid-json", cacheKey);
        }

        // Step 3+4 — Archive the raw JSON string, then index each record.
        try {
            // Archiving runs before any record is indexed. If it throws, nothing from this file
            // reaches the index and the file is recorded as not processed.
            dataArchiver.archiveRecord(content, fileNameStr, logType);
            long t4 = System.currentTimeMillis();
            AMLog.logApplogAgent("AMLuceneIndexUtil:: archiveRecord: " + (t4 - t3) + " ms | " + fileNameStr);

            long indexingStart = System.currentTimeMillis();
            // convertValue sits outside the inner try. An element that is not a JSON object makes
            // it throw, which ends the loop through the outer catch, leaves indexedOk false and
            // skips the remaining elements. Records indexed before that element stay in the index.
            // A failure inside indexRecord only skips that record and does not clear indexedOk, so
            // a file counts as processed even if every record failed.
            for (JsonNode node : rootNode) {
                Map<String, Object> record = OBJECT_MAPPER.convertValue(node,
                        new TypeReference<Map<String, Object>>() {});
                enrichRecord(record, logType, fileNameStr);
                try {
                    indexingAPI.indexRecord(record);
                    recordCount++;
                } catch (Exception e) {
                    AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Record indexing failed in "
                            + fileNameStr + " | " + e.getMessage(), e);
                }
            }

            AMLog.logApplogAgent("AMLuceneIndexUtil:: indexRecord x" + recordCount
                    + " : " + (System.currentTimeMillis() - indexingStart) + " ms | " + fileNameStr);
            indexedOk = true;

        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: File processing failed: "
                    + filePath.getFileName() + " | " + e.getMessage(), e);
        }

        // Step 5 — Update DB status and delete the file.
        long endTime  = System.currentTimeMillis();
        long totalFileMs = endTime - startTime;
        // Only queried when indexing succeeded, and it affects only the flushedToDisk log field.
        boolean uncommitted = indexedOk && indexingAPI.hasUncommittedChangesForCurrentLogtype();
        AMLog.logApplogAgent("AMLuceneIndexUtil:: Done in " + totalFileMs + " ms"
                + " | ok=" + indexedOk + " | records=" + recordCount
                + " | flushedToDisk=" + (indexedOk && !uncommitted)
                + " | " + filePath.getFileName());
        int rows = updateDbStatus(fileNameStr, indexedOk, endTime, totalFileMs);
        logDbUpdateOutcome(cacheKey, rows);
        AMLog.logApplogAgent("AMLuceneIndexUtil:: DB updated | file=" + fileNameStr
                + " isProcessed=" + indexedOk + " rows=" + rows);
        // The source file is deleted only when indexing succeeded, and the DB row records the
        // outcome. A failed file stays in place for a later DB recovery pass.
        if (indexedOk) {
            deleteFile(filePath);
        }
        return true;
    }

    /**
     * Converts the record's {@code _zl_timestamp} (epoch ms) into a human-readable
     * {@code TIME} field, extracts {@code logDate} from the {@code DateTime} event field,
     * and adds the {@code logtype} and {@code parsedTime} fields.
     */
    private void enrichRecord(Map<String, Object> record, String logType, String fileNameStr) {
        long parsedTime = System.currentTimeMillis();
        // parsedTime stays the current time if the field is missing or not a whole number. A
        // string such as "1.5E12" fails Long.parseLong and leaves TIME unset. TIME comes from
        // Timestamp.toString in the JVM default time zone.
        if (record.containsKey("_zl_timestamp")) {
            try {
                parsedTime = Long.parseLong(String.valueOf(record.get("_zl_timestamp")));
                record.put("TIME", new Timestamp(parsedTime).toString());
            } catch (NumberFormatException nfe) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Unparseable _zl_timestamp in " + fileNameStr);
            }
        }
        
		// The key match ignores case and takes the first key in map order. That is document order,
		// since Jackson maps JSON objects to a LinkedHashMap. The put runs only after findFirst
		// has finished the stream, so the map is not changed while it is being iterated.
		record.entrySet().stream()
				.filter(e -> "DateTime".equalsIgnoreCase(e.getKey()))
				.findFirst()
				.filter(e -> e.getValue() != null)
				.ifPresent(e -> record.put("logDate", e.getValue().toString()));

        // logtype and parsedTime overwrite any fields of the same name from the source record.
        record.put("logtype", logType);

        record.put("parsedTime", parsedTime);
    }

    /**
     * Updates AM_APPLOG_REQUEST_DATA with processing status, parsed time,
     * and Lucene processing duration for the given file.
     */
    private static int updateDbStatus(String fileNameStr, boolean isProcessed,
                                      long parsedTimeMs, long processingMs) {
        PreparedStatement ps = null;
        int rows = 0;
        try {
            // Escape LIKE wildcards (\, %, _) before building the pattern, so filenames
            // containing those characters match exactly instead of as pattern operators.
            String escapedFileName = fileNameStr
                    .replace("\\", "\\\\")
                    .replace("%", "\\%")
                    .replace("_", "\\_");
            // Worked example: "a_b%.txt" becomes the pattern "%a\_b\%.txt", which matches any
            // FILENAME ending in exactly that name, so a stored value may carry a directory
            // prefix. All rows ending with the same name are updated, and rows is then above 1.
            String likePattern = "%" + escapedFileName;
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE AM_APPLOG_REQUEST_DATA SET IS_LOGS_PROCESSED = ?, "
                    + "LOG_PARSED_TIME = ?, LUCENE_PROCESSING_TIME = ? "
                    + "WHERE FILENAME LIKE ? ESCAPE '\\'");
            ps.setBoolean(1, isProcessed);
            ps.setLong(2, parsedTimeMs);
            ps.setLong(3, processingMs);
            ps.setString(4, likePattern);
            rows = AMConnectionPool.executeUpdateStmt(ps);
            AMLog.logApplogAgent("AMLuceneIndexUtil:: DB updated | file=" + fileNameStr
                    + " isProcessed=" + isProcessed + " rows=" + rows);
            if (rows == 0) {
                AMLog.logApplogAgentErr("AMLuceneIndexUtil:: DB update matched ZERO rows for file="
                        + fileNameStr + " (likePattern=" + likePattern + ") - AM_APPLOG_REQUEST_DATA row may be missing (upload handler never inserted it, or it was already deleted/cleaned up) or FILENAME format differs unexpectedly from the LogMonitoring file name - LOG_PARSED_TIME/IS_LOGS_PROCESSED were NOT persisted for this file.", null);
            }
            // The watermark moves whenever isProcessed is true, even if no row matched. It is held
            // only in memory and is written to the DB by the shutdown hook.
            if (isProcessed) {   // only advance watermark for clean completions
                updateLastIndexedTime(parsedTimeMs);
            }

        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: DB update failed for " + fileNameStr
                    + " | " + e.getMessage(), e);
            return rows;
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return rows;
    }

    /**
     * Deletes the given file from the LogMonitoring folder.
     * Called after successful indexing or skipping.
     */
    private void deleteFile(Path filePath) {
        try {
            Files.deleteIfExists(filePath);
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Deleted: " + filePath.getFileName());
        } catch (IOException e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Delete failed: " + filePath.getFileName()
                    + " | " + e.getMessage(), e);
        }
    }

    // ────────────────────────────────────────────────────────────────
    // 4. UTILITY METHODS
    // ────────────────────────────────────────────────────────────────

    /** Returns {@code readInterval} in minutes (1–60), defaulting to 2 if invalid or out of range. */
    private static int getReadIntervalMinutes() {
        int defaultValue = 2;
        int minValue = 1;
        int maxValue = 60;
        try {
            // Examples: "0" and "61" are out of range and "abc" is not a number, so all three give
            // 2.
            int value = Integer.parseInt(
                    applogConfig.getProperty("readInterval", String.valueOf(defaultValue))
            );
            if (value < minValue || value > maxValue) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: readInterval out of range: "
                        + value + " - defaulting to " + defaultValue + " min");
                return defaultValue;
            }
            return value;
        } catch (NumberFormatException e) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Invalid readInterval - defaulting to 2 min");
            return defaultValue;
        }
    }
    
    /**
     * Returns the effective archive root path:
     * <ol>
     *   <li>If the index configuration has a non-empty, absolute {@code archivePath},
     *       that value is returned as-is.</li>
     *   <li>Otherwise returns the default {@code server/default} path.</li>
     * </ol>
     */
    public static String getEffectiveArchivePath() {
        String configured = indexConfig.getProperty("archivePath", "").trim();
        if (!configured.isEmpty()) {
            Path p = Paths.get(configured);
            // Example: "archive" is relative and ignored, giving user.dir followed by server and
            // default. An absolute path is returned unchanged.
            if (p.isAbsolute()) {
            	AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Archive path overridden to: " + configured);
                return configured;
            }
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: archivePath '" + configured
                    + "' is not absolute — ignoring, using default archive path");
        }
        return System.getProperty("user.dir") + File.separator + "server" + File.separator + "default";
    }

    /**
     * Registers a shutdown hook that persists lastIndexedTime and stops the
     * background task when the JVM exits.
     */
    private void addShutdownHook() {
        // lastIndexedTime is persisted first, so the saved value is the one reached before the
        // indexing thread is interrupted.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (lastIndexedTime > 0) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Shutdown - persisting lastIndexedTime=" + lastIndexedTime);
                persistLastIndexedTime(lastIndexedTime);
            }
            if (scheduler == null) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Shutdown - scheduler was never initialized, skipping");
                return;
            }
            // shutdownNow interrupts the FileReader thread, and the sleeps restore the interrupt
            // flag, which ends the run loop. The zip executor is stopped after the wait even on
            // timeout, but not if this hook is interrupted.
            scheduler.shutdownNow();
            try {
                if (!scheduler.awaitTermination(10, TimeUnit.SECONDS)) {
                    AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Indexing thread did not stop within 10 s");
                }
                ArchiveFile.shutdownZipExecutor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
    }

    // ────────────────────────────────────────────────────────────────
    // 5. DB CONFIG LOADERS
    // ────────────────────────────────────────────────────────────────

    public static Boolean populateApplogConfigurations() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT CONF_NAME, CONF_VALUE FROM Applog_Configurations");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Properties rejects null, so a row with a null CONF_NAME or CONF_VALUE throws and
                // the load returns false. Rows read before it stay in applogConfig.
                applogConfig.setProperty(rs.getString("CONF_NAME"), rs.getString("CONF_VALUE"));
            }
            // These are set after the DB rows, so stored values for these two keys are always
            // overridden.
            applogConfig.setProperty("isDBUsed", "false");
            applogConfig.setProperty("isAPM", "true");
            // Restore the last persisted lastIndexedTime
            String savedTime = applogConfig.getProperty(LAST_INDEXED_TIME_KEY);
            if (savedTime != null && !savedTime.isEmpty()) {
                try {
                    // A non-numeric saved value resets the watermark to 0. The shutdown hook then
                    // skips persisting until a file is indexed cleanly.
                    lastIndexedTime = Long.parseLong(savedTime);
                    AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Restored lastIndexedTime="
                            + lastIndexedTime + " (" + new Timestamp(lastIndexedTime) + ")");
                } catch (NumberFormatException nfe) {
                    lastIndexedTime = 0;
                }
            }
            com.adventnet.logsearch.index.util.DBUtil.setApplogConfigurations(applogConfig);
            return true;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error loading applog config: " + e.getMessage(), e);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static Properties getApplogConfig() {
        return applogConfig;
    }

    public static Properties updateApplogConfigurations(Map<String, Object> tempApplogConfig) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE Applog_Configurations SET CONF_VALUE = ? WHERE CONF_NAME = ?");
            String[] keys = {"retentionDays", "readInterval", "zipInterval",
                             "enableEmailNotification", "actionID", "applogWarningThreshold"};
            for (String key : keys) {
                addBatch(ps, tempApplogConfig, key);
            }
            AMConnectionPool.executeBatch(ps);
            // Memory is updated only after the batch executes. If the batch throws, applogConfig
            // keeps its old values and is still returned.
            for (String key : keys) {
                Object val = tempApplogConfig.get(key);
                if (val != null) {
                    applogConfig.setProperty(key, val.toString());
                }
            }
            com.adventnet.logsearch.index.util.DBUtil.setApplogConfigurations(applogConfig);
            updateIndexConfigurations(tempApplogConfig);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error updating applog config: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return applogConfig;
    }

    /** Adds one row to a JDBC batch; skips (with a log line) if the key is absent from the map. */
    private static void addBatch(PreparedStatement ps, Map<String, Object> map, String key)
            throws Exception {
        Object val = map.get(key);
        // A null value counts as absent, so a key cannot be cleared through this path.
        if (val == null) {
            AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Config key '" + key + "' absent - skipping batch row");
            return;
        }
        ps.setString(1, val.toString());
        ps.setString(2, key);
        ps.addBatch();
    }

    public static Boolean populateIndexConfigurations() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT CONF_NAME, CONF_VALUE FROM Apm_IndexConfigurations");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                indexConfig.setProperty(rs.getString("CONF_NAME"), rs.getString("CONF_VALUE"));
            }
            // Close SELECT stmt immediately - no result-set cursor held during
            // the INSERT batch below
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;

            // Ensure new config keys exist even when DB already has older rows.
            // Insert only missing defaults and mirror them into in-memory indexConfig.
            Map<String, String> defaults = new LinkedHashMap<>();
            defaults.put("archiveTime", "7");
            defaults.put("maxBuffDocs", "20");
            defaults.put("maxDocLimit", "5");
            defaults.put("mergeFactor", "10");
            defaults.put("archiveTime_Basic", "7");
            defaults.put("maxBuffDocs_Basic", "5000");
            defaults.put("maxDocLimit_Basic", "3000");
            defaults.put("mergeFactor_Basic", "20");
            defaults.put("indexPath", "indexes");
            defaults.put("indexCleanupLimit", "0");
            defaults.put("flushInitialDelay", "10");
            defaults.put("flushScheduleTime", "30");
            defaults.put("archiveTime_Correl", "62");
            defaults.put("maxOpenIndexers", "20");
            defaults.put("idleTimeoutMinutes", "5");
            defaults.put("archivePath", "");
            PreparedStatement insertPs = null;
            try {
                insertPs = AMConnectionPool.getPreparedStatement(
                        "INSERT INTO APM_INDEXCONFIGURATIONS (CONF_NAME, CONF_VALUE) VALUES (?, ?)");
                boolean hasBatch = false;
                for (Map.Entry<String, String> entry : defaults.entrySet()) {
                    if (!indexConfig.containsKey(entry.getKey())) {
                        insertPs.setString(1, entry.getKey());
                        insertPs.setString(2, entry.getValue());
                        insertPs.addBatch();
                        // The default goes into memory before the batch runs, so it is in
                        // indexConfig even if the insert fails. A failed insert is logged and the
                        // load still returns true.
                        indexConfig.setProperty(entry.getKey(), entry.getValue());
                        hasBatch = true;
                    }
                }
                if (hasBatch) {
                    AMConnectionPool.executeBatch(insertPs);
                }
            } catch (Exception insertEx) {
                AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Default index config insert skipped: "
                        + insertEx.getMessage());
            } finally {
                AMConnectionPool.closePreparedStatement(insertPs);
            }

            com.adventnet.logsearch.index.util.DBUtil.setIndexConfigurations(indexConfig);
            return true;
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error loading index config: " + e.getMessage(), e);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static Properties updateIndexConfigurations(Map<String, Object> tempApplogConfig) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "UPDATE APM_INDEXCONFIGURATIONS SET CONF_VALUE = ? WHERE CONF_NAME = ?");
            // Sync only keys that are actually present in the payload.
            Object retentionDays = tempApplogConfig.get("retentionDays");
            Object zipInterval = tempApplogConfig.get("zipInterval");
            boolean hasBatch = false;
            // Payload keys map to differently named index keys: retentionDays to
            // indexCleanupLimit, and zipInterval to archiveTime_Basic.
            if (retentionDays != null) {
                ps.setString(1, retentionDays.toString());
                ps.setString(2, "indexCleanupLimit");
                ps.addBatch();
                indexConfig.setProperty("indexCleanupLimit", retentionDays.toString());
                hasBatch = true;
            }
            if (zipInterval != null) {
                ps.setString(1, zipInterval.toString());
                ps.setString(2, "archiveTime_Basic");
                ps.addBatch();
                indexConfig.setProperty("archiveTime_Basic", zipInterval.toString());
                hasBatch = true;
            }
            if (hasBatch) {
                AMConnectionPool.executeBatch(ps);
            }
            com.adventnet.logsearch.index.util.DBUtil.setIndexConfigurations(indexConfig);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error updating index config: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return applogConfig;
    }

    // ────────────────────────────────────────────────────────────────
    // 6. LAST-INDEXED-TIME PERSISTENCE
    // ────────────────────────────────────────────────────────────────

    /** Returns the current in-memory last indexed time (ms epoch). */
    public static long getLastIndexedTime() {
        return lastIndexedTime;
    }

    /**
     * Sets the in-memory last indexed time. Called after a file is
     * indexed cleanly, with the time its processing finished.
     */
    public static void updateLastIndexedTime(long timeMillis) {
        lastIndexedTime = timeMillis;
    }

    /**
     * Persists the given last indexed time to {@code Applog_Configurations},
     * updating the existing row if the value changed or inserting a new row.
     */
    private static void persistLastIndexedTime(long timeMillis) {
        // Called from the shutdown hook with the in-memory watermark.
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT CONF_VALUE FROM Applog_Configurations WHERE CONF_NAME = ?");
            ps.setString(1, LAST_INDEXED_TIME_KEY);
            rs = AMConnectionPool.executeQuery(ps);
            String newValue = String.valueOf(timeMillis);
            if (rs.next()) {
                String existing = rs.getString("CONF_VALUE");
                // The SELECT is closed before the UPDATE or INSERT is prepared, and the finally
                // closes whichever statement is still open. An unchanged value causes no write.
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null;
                ps = null;
                if (newValue.equals(existing)) {
                    return;
                }
                ps = AMConnectionPool.getPreparedStatement(
                        "UPDATE Applog_Configurations SET CONF_VALUE = ? WHERE CONF_NAME = ?");
                ps.setString(1, newValue);
                ps.setString(2, LAST_INDEXED_TIME_KEY);
            } else {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                rs = null;
                ps = null;
                ps = AMConnectionPool.getPreparedStatement(
                        "INSERT INTO Applog_Configurations (CONF_NAME, CONF_VALUE) VALUES (?, ?)");
                ps.setString(1, LAST_INDEXED_TIME_KEY);
                ps.setString(2, newValue);
            }
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error persisting lastIndexedTime: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

}
