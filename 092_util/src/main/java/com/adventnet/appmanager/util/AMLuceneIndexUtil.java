/*
 * Polls a LogMonitoring folder under the working directory on a fixed schedule. Each eligible .txt
 * file of JSON records is archived as raw text, split into records indexed through LogIndexingAPI,
 * marked processed in AM_APPLOG_REQUEST_DATA, and then deleted. The class also loads and updates
 * two configuration Properties from database tables, handing each updated set to DBUtil so both
 * copies stay in step. The last indexed time lives in a volatile static, is restored when the
 * applog configuration loads, and is written back only by the JVM shutdown hook. indexFile reads
 * readInterval from applogConfig once, so the schedule uses whatever configuration is loaded at
 * that moment.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AMLuceneIndexUtil {
	private static AMLuceneIndexUtil indexUtil = null;
	private static LogIndexingAPI indexingAPI = null;
	private static DataArchiver dataArchiver = null;
	/**
	 * Per-instance, unlike the static fields; set by indexFile and later read by the shutdown hook
	 * that indexFile registers.
	 */
	private ScheduledExecutorService scheduler=null;
	private static Properties applogConfig = new Properties();
	private static Properties indexConfig = new Properties();
	/**
	 * Folder the scheduled task scans; fixed when the class loads from the user.dir system
	 * property.
	 */
	private static String pathName=System.getProperty("user.dir")+File.separator+"LogMonitoring";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; larger files are skipped.
     */
    private static final long MAX_FILE_SIZE_BYTES = 50 * 1024 * 1024;
	private static final String LAST_INDEXED_TIME_KEY = "lastIndexedTime";
	/**
	 * Volatile because the scheduler thread writes it and the shutdown hook thread reads it.
	 */
	private static volatile long lastIndexedTime = 0;
	
	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized  AMLuceneIndexUtil getInstance () {
		if(indexUtil == null) {
			indexUtil = new AMLuceneIndexUtil();
		}
		return indexUtil;
	}

	/**
	 * Each call creates a new single-thread scheduler and registers another shutdown hook.
	 */
	public void indexFile(){
		AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Starting AMLuceneIndexUtil indexFile method"+applogConfig);
		indexingAPI=LogIndexingAPI.getInstance();
		dataArchiver = DataArchiver.getInstance();
		// readInterval is in minutes and defaults to 2; a non-numeric value throws
		// NumberFormatException before anything is scheduled.
		int fileReadTime =Integer.parseInt(applogConfig.getProperty("readInterval", "2"));
		scheduler = Executors.newScheduledThreadPool(1);
		ScheduledFileReaderTask fileReaderTask = new ScheduledFileReaderTask(pathName);
		// Initial delay 0 runs the first scan at once; with one thread, runs never overlap, and a
		// slow run delays the next one.
		scheduler.scheduleAtFixedRate(fileReaderTask, 0, fileReadTime, TimeUnit.MINUTES);
		// Registered after the scheduler is assigned, because the hook shuts that scheduler down.
		addShutdownHook();
	}

	/**
	 * The fileName field holds the folder path passed in, not a single file.
	 */
	public class ScheduledFileReaderTask implements Runnable {
		private String fileName;

		public ScheduledFileReaderTask(String pathName) {
			this.fileName = pathName;
		}
		@Override
		public void run() {
			AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Scheduled task started");
			Path folderPath = Paths.get(fileName);
	    	try {
	    		// A missing folder only ends this run; the next scheduled run checks again.
	    		if (!Files.exists(folderPath)) {
	    			AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Folder does not exist yet: " + folderPath);
	    			return;
	    		}

	    		// Files.list is not recursive, and try-with-resources closes the directory stream;
	    		// each return inside the lambda skips only the current entry.
	    		try (Stream<Path> paths = Files.list(folderPath)) {
	    			paths.forEach(filePath -> {
	    				// Taken before the checks, so the recorded processing time covers reading,
	    				// archiving and indexing.
	    				long startTime = System.currentTimeMillis();
	    				if (Files.isRegularFile(filePath)) {
                            long fileSizeBytes = 0;
                            try {
                                // If the size cannot be read, fileSizeBytes stays 0 and the file
                                // passes the size check.
                                fileSizeBytes = Files.size(filePath);
                            } catch (IOException e) {
                                AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Expection occured while getting file size for : " + filePath + " Exception: " + e.getMessage(), e);
                            }

                            if (fileSizeBytes > MAX_FILE_SIZE_BYTES) {
	    						// Oversized files are left in place and are checked again on every
	    						// run.
	    						AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping file " + filePath.getFileName() + " (size exceeds 50 MB)");
	    						return;
	    					}

	    					String fileName= filePath.getFileName().toString();

	    					if (!fileName.toLowerCase().endsWith(".txt")) {
	    						AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping file " + fileName + " (not a .txt file)");
	    						return;
	    					}
	    					String logType;
	    					String[] category = fileName.split("_");
	    					// File names need at least three '_'-separated parts; "a_b_c.txt"
	    					// gives logType "c.txt". Files with fewer parts are skipped and left
	    					// in the folder.
	    					if (category.length < 3) {
	    						AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Skipping file " + fileName + " (unexpected file name format)");
	    						return;
	    					}
	    					// Only the third part is used: "a_b_c_d.txt" gives logType "c", while
	    					// "a_b_c.txt" gives "c.txt".
	    					logType = category[2];
	    					// Malformed UTF-8 surfaces as an unchecked exception during collect
	    					// and is caught below, skipping the whole file's indexing.
	    					try (Stream<String> lines = Files.lines(filePath, StandardCharsets.UTF_8)) {
	    						indexingAPI.setAPMAppLogType(logType, "index");
	    						String content = lines.collect(Collectors.joining("\n"));

	    						// Archiving happens before parsing, so the raw text is archived
	    						// even if the JSON is invalid.
	    						dataArchiver.archiveRecord(content,fileName, logType);
	    						ObjectMapper mapper = new ObjectMapper();
	    						JsonNode rootNode = mapper.readTree(content);

	    						// For a JSON array this walks its elements; for an object it walks
	    						// the field values. An element that cannot convert to a Map throws
	    						// outside the per-record catch and ends indexing for the rest of
	    						// the file.
	    						for (JsonNode node : rootNode) {
	    							Map<String, Object> map = mapper.convertValue(node, new TypeReference<Map<String, Object>>() {});
	    							if (map.get("_zl_timestamp") != null) {
	    								String value = map.get("_zl_timestamp").toString();
	    								// The value is read as epoch milliseconds and formatted in
	    								// the JVM time zone, for example "0" gives 1970-01-01
	    								// 00:00:00.0 under UTC. A non-numeric value throws and
	    								// stops the file.
	    								map.put("TIME", new Timestamp(Long.parseLong(value)).toString());
	    							}
	    							// The first key equal to "DateTime" in any case has its
	    							// non-null value copied to logDate. findFirst ends the stream
	    							// before put runs, so the map is not changed while it is being
	    							// streamed.
	    							map.entrySet().stream()
	    							.filter(e -> "DateTime".equalsIgnoreCase(e.getKey()))
	    							.findFirst()
	    							.filter(e -> e.getValue() != null)
	    							.ifPresent(e -> map.put("logDate", e.getValue().toString()));
	    							// These puts overwrite any record fields already named logtype
	    							// or parsedTime.
	    							map.put("logtype", logType);
	    							map.put("parsedTime", System.currentTimeMillis());
	    							// Per-record catch, so one failing record does not stop the
	    							// rest of the file.
	    							try {
	    								indexingAPI.indexRecord(map);
	    							} catch (Exception e) {
	    								AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Exception occured while indexing log record from file: " + filePath + " Exception: " + e.getMessage(), e);
	    								e.printStackTrace();
	    							}
	    						}	
	    					} catch (Exception e) {
	    						AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Exception occured while indexing log file: " + filePath + " Exception: " + e.getMessage(), e);
	    						e.printStackTrace();
	    					}
	    					// Reached whether or not indexing succeeded, so the row update and the
	    					// delete below run for every file that passed the earlier checks.
	    					long endTime = System.currentTimeMillis();
	    					PreparedStatement ps=null;
	    					try {
	    						AMLog.logApplogAgent("AMLuceneIndexUtil:: Indexed file: " + filePath + " in " + (endTime - startTime) + " ms");
	    						// FILENAME is matched against the full path string, so a row is
	    						// updated only if it stores exactly that form.
	    						ps = AMConnectionPool.getPreparedStatement("UPDATE AM_APPLOG_REQUEST_DATA SET IS_LOGS_PROCESSED = ? , LOG_PARSED_TIME= ? , LUCENE_PROCESSING_TIME = ? WHERE FILENAME = ?");
	    						ps.setBoolean(1, true);
	    						ps.setLong(2, System.currentTimeMillis());
	    						ps.setLong(3, endTime - startTime);
	    						ps.setString(4, filePath.toString());
	    						int rowsAffected = AMConnectionPool.executeUpdateStmt(ps);
	    						AMLog.logApplogAgent("AMLuceneIndexUtil:: Updated log report table for file: " + filePath + ", rows affected: " + rowsAffected);
	    						// Moves lastIndexedTime forward only when the table update did not
	    						// throw.
	    						updateLastIndexedTime(endTime);
	    					} catch (Exception e) {
	    						AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Exception occured while updating log report table: " + filePath + " Exception: " + e.getMessage(), e);
	    						e.printStackTrace();
	    					} finally {
	    						AMConnectionPool.closePreparedStatement(ps);
	    					}
	    					try {
	    						// Deleting keeps the next run from indexing the same file again.
	    						Files.delete(filePath);
	    						AMLog.logApplogAgentInfo("AMLuceneIndexUtil::  After Indexing Deleted Log file: " + filePath );
	    					} catch (IOException e) {
	    						AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Expection occured while Deleting Log file: " + filePath + " Exception: " + e.getMessage(), e);
	    						e.printStackTrace();
	    					} finally {
	    						// second attempt, in case the first delete failed
	    						try
	    						{
	    							// Also runs after a successful delete, where deleteIfExists
	    							// simply returns false.
	    							Files.deleteIfExists(filePath);
	    						}catch (IOException e) {
	    							AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Expection occured while Deleting Log file in second : " + filePath + " Exception: " + e.getMessage(), e);
	    						}    					
	    					}
	    				}
	    			});
	    		}
	    	} catch (Exception e) {
	    		// Catches failures listing the folder; an exception here ends the current run but
	    		// not the schedule.
	    		AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error accessing folder: " + folderPath, e);
	    		e.printStackTrace();
	    	}

		}
	}
	/**
	 * The hook saves lastIndexedTime when it is positive, then stops the scheduler, waiting up to
	 * 5 seconds before forcing it. shutdownZipExecutor is reached after the wait whatever its
	 * outcome, and is skipped only if the wait is interrupted.
	 */
	private void addShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {

			if (lastIndexedTime > 0) {
				AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Shutdown hook - persisting lastIndexedTime: " + lastIndexedTime);
				persistLastIndexedTime(lastIndexedTime);
			}
			scheduler.shutdown();
			try {
				if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {			
					scheduler.shutdownNow();
					AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Reading Log Monitoring File scheduler thread will be closed due to shutdown");
				}
				ArchiveFile.shutdownZipExecutor();
			} catch (InterruptedException e) {
				scheduler.shutdownNow();
				// Restores the interrupt flag cleared by the InterruptedException.
				Thread.currentThread().interrupt();
			}
		}));
	}
	/**
	 * Returns FALSE on any exception; rows read before the failure stay in applogConfig, but
	 * DBUtil is not given the set.
	 */
	public static Boolean populateApplogConfigurations() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT CONF_NAME, CONF_VALUE FROM Applog_Configurations");
			rs = ps.executeQuery();
			while (rs.next()) {
				String confName = rs.getString("CONF_NAME"); 
				String confValue = rs.getString("CONF_VALUE");
				applogConfig.setProperty(confName, confValue);
			}
			// Set after the table rows, so these two values always override anything stored under
			// the same names.
			applogConfig.setProperty("isDBUsed", "false");
			applogConfig.setProperty("isAPM","true");
			String savedTime = applogConfig.getProperty(LAST_INDEXED_TIME_KEY);
			if (savedTime != null && !savedTime.isEmpty()) {
				try {
					// A stored value that does not parse resets the time to 0, and the shutdown
					// hook then skips persisting until a file is indexed.
					lastIndexedTime = Long.parseLong(savedTime);
					AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Restored lastIndexedTime from DB: " + lastIndexedTime + " (" + new Timestamp(lastIndexedTime) + ")");
				} catch (NumberFormatException nfe) {
					lastIndexedTime = 0;
				}
			}
			com.adventnet.logsearch.index.util.DBUtil.setApplogConfigurations(applogConfig);
			return Boolean.TRUE;
		} catch (Exception e) {
			AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error while populating applog configuration table: " + e.getMessage(), e);
			return Boolean.FALSE;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	/**
	 * Returns the shared static Properties object itself, so changes made by callers affect the
	 * indexer.
	 */
	public static Properties getApplogConfig() {
		return applogConfig;
	}

	/**
	 * All six keys must be present: a null value throws on toString before executeBatch, so
	 * nothing is written and the in-memory set is left unchanged. UPDATE only changes existing
	 * rows and inserts none.
	 */
	public static Properties updateApplogConfigurations(Map tempApplogConfig) {
		Map<String, Object> result = new HashMap();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE Applog_Configurations SET CONF_VALUE = ? WHERE CONF_NAME = ?");
			ps.setString(1, tempApplogConfig.get("retentionDays").toString()); ps.setString(2, "retentionDays"); ps.addBatch();
			ps.setString(1, tempApplogConfig.get("readInterval").toString()); ps.setString(2, "readInterval"); ps.addBatch();
			ps.setString(1, tempApplogConfig.get("zipInterval").toString()); ps.setString(2, "zipInterval"); ps.addBatch();
			ps.setString(1, tempApplogConfig.get("enableEmailNotification").toString()); ps.setString(2, "enableEmailNotification"); ps.addBatch();
			ps.setString(1, tempApplogConfig.get("actionID").toString()); ps.setString(2, "actionID"); ps.addBatch();
			ps.setString(1, tempApplogConfig.get("applogWarningThreshold").toString()); ps.setString(2, "applogWarningThreshold"); ps.addBatch();
			
			AMConnectionPool.executeBatch(ps);
			result.put("success", true);
			// Runs after the batch and before the in-memory update; it catches its own errors, so
			// the applog update continues if it fails.
			updateIndexConfigurations(tempApplogConfig);
			applogConfig.setProperty("retentionDays", tempApplogConfig.get("retentionDays").toString());
			applogConfig.setProperty("readInterval", tempApplogConfig.get("readInterval").toString());
			applogConfig.setProperty("zipInterval", tempApplogConfig.get("zipInterval").toString());
			applogConfig.setProperty("enableEmailNotification", tempApplogConfig.get("enableEmailNotification").toString());
			applogConfig.setProperty("actionID", tempApplogConfig.get("actionID").toString());
			applogConfig.setProperty("applogWarningThreshold", tempApplogConfig.get("applogWarningThreshold").toString());
			com.adventnet.logsearch.index.util.DBUtil.setApplogConfigurations(applogConfig);
			
		} catch (Exception e) {
			AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error while updating applog configurations table " + e.getMessage(), e );	
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);	
		}
		// Returned whether or not the update succeeded.
		return applogConfig;
	}
	public static Boolean populateIndexConfigurations() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT CONF_NAME, CONF_VALUE FROM  Apm_IndexConfigurations");
			rs = ps.executeQuery();
			while (rs.next()) {
				String confName = rs.getString("CONF_NAME");
				String confValue = rs.getString("CONF_VALUE");
				indexConfig.setProperty(confName, confValue);
			}

			// LinkedHashMap keeps the defaults in the order listed, so any inserts are batched in
			// that order.
			Map<String, String> defaultIndexConfigs = new LinkedHashMap<String, String>();
			defaultIndexConfigs.put("archiveTime", "7");
			defaultIndexConfigs.put("maxBuffDocs", "20");
			defaultIndexConfigs.put("maxDocLimit", "5");
			defaultIndexConfigs.put("mergeFactor", "10");

			defaultIndexConfigs.put("archiveTime_Basic", "7");
			defaultIndexConfigs.put("maxBuffDocs_Basic", "5000");
			defaultIndexConfigs.put("maxDocLimit_Basic", "3000");
			defaultIndexConfigs.put("mergeFactor_Basic", "20");
			defaultIndexConfigs.put("indexPath", "indexes");
			defaultIndexConfigs.put("indexCleanupLimit", "0");
			defaultIndexConfigs.put("flushInitialDelay", "10");
			defaultIndexConfigs.put("flushScheduleTime", "30");
			defaultIndexConfigs.put("archiveTime_Correl", "62");
			PreparedStatement insertPs = null;
			try {
				insertPs = AMConnectionPool.getPreparedStatement("INSERT INTO APM_INDEXCONFIGURATIONS (CONF_NAME, CONF_VALUE) VALUES (?, ?)");
				boolean hasBatch = false;
				for (Map.Entry<String, String> entry : defaultIndexConfigs.entrySet()) {
					// Only names missing from the table are defaulted; stored values are never
					// overwritten.
					if (!indexConfig.containsKey(entry.getKey())) {
						insertPs.setString(1, entry.getKey());
						insertPs.setString(2, entry.getValue());
						insertPs.addBatch();
						// Set before the batch runs, so if the insert fails the defaults still
						// apply in memory but are not stored.
						indexConfig.setProperty(entry.getKey(), entry.getValue());
						hasBatch = true;
					}
				}
				if (hasBatch) {
					AMConnectionPool.executeBatch(insertPs);
				}
			} catch (Exception insertEx) {
				// A failed insert is logged and loading continues, so the method can still return
				// TRUE.
				AMLog.logApplogAgentInfo("AMLuceneIndexUtil:: Default index config insert skipped: " + insertEx.getMessage());
			} finally {
				AMConnectionPool.closePreparedStatement(insertPs);
			}

			com.adventnet.logsearch.index.util.DBUtil.setIndexConfigurations(indexConfig);
			return Boolean.TRUE;
		} catch (Exception e) {
			AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error while populating index configuration table: " + e.getMessage(), e);
			return Boolean.FALSE;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	/**
	 * retentionDays is stored as indexCleanupLimit and zipInterval as archiveTime_Basic; both keys
	 * must be present. The returned object is applogConfig.
	 */
	public static Properties updateIndexConfigurations(Map tempApplogConfig) {
		Map<String, Object> result = new HashMap();
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("UPDATE APM_INDEXCONFIGURATIONS SET CONF_VALUE = ? WHERE CONF_NAME = ? ");
			ps.setString(1, tempApplogConfig.get("retentionDays").toString()); ps.setString(2, "indexCleanupLimit"); ps.addBatch();
			ps.setString(1, tempApplogConfig.get("zipInterval").toString()); ps.setString(2, "archiveTime_Basic"); ps.addBatch();
			
			AMConnectionPool.executeBatch(ps);
			indexConfig.setProperty("indexCleanupLimit", tempApplogConfig.get("retentionDays").toString());
			indexConfig.setProperty("archiveTime_Basic", tempApplogConfig.get("zipInterval").toString());
			com.adventnet.logsearch.index.util.DBUtil.setIndexConfigurations(indexConfig);
			result.put("success", true);
		} catch (Exception e) {
			AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error while updating index configuration table " + e.getMessage(),e);
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);	
		}
		return applogConfig;
	}

	public static long getLastIndexedTime() {
		return lastIndexedTime;
	}

	/**
	 * Only updates memory; the value reaches the database through the shutdown hook.
	 */
	public static void updateLastIndexedTime(long timeMillis) {
		lastIndexedTime = timeMillis;
	}

	/**
	 * Reads the stored row, then updates it, inserts it, or does nothing when equal. For example,
	 * a timeMillis of 1000 with "1000" stored returns without writing.
	 */
	private static void persistLastIndexedTime(long timeMillis) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT CONF_VALUE FROM Applog_Configurations WHERE CONF_NAME = ?");
			ps.setString(1, LAST_INDEXED_TIME_KEY);
			rs = AMConnectionPool.executeQuery(ps);
			String newValue = String.valueOf(timeMillis);
			if (rs.next()) {
				String existingValue = rs.getString("CONF_VALUE");
				// The read statement is closed before a second one is opened, and the variables
				// are nulled so the finally block does not close it again.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps); rs = null; ps = null;
				if (newValue.equals(existingValue)) {
					return;
				}
				ps = AMConnectionPool.getPreparedStatement("UPDATE Applog_Configurations SET CONF_VALUE = ? WHERE CONF_NAME = ?");
				ps.setString(1, newValue);
				ps.setString(2, LAST_INDEXED_TIME_KEY);
				AMConnectionPool.executeUpdateStmt(ps);
			} else {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps); rs = null; ps = null;
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO Applog_Configurations (CONF_NAME, CONF_VALUE) VALUES (?, ?)");
				ps.setString(1, LAST_INDEXED_TIME_KEY);
				ps.setString(2, newValue);
				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("AMLuceneIndexUtil:: Error persisting lastIndexedTime: " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

}
