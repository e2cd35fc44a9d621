package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ObjectDoesNotExistException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {

	/** Collects data-queue attributes for each monitored AS400 data queue. */
	public Map<String, Object> monDataQueueDetails(AS400 as400, Map<String, Object> data, long collectionTime1) {
		// Returns the same data map it was given. The "hostname" and "resourceid" entries are read
		// from it, and the queue details and failures are added to it.
		ResultSet rs = null;
		List toinsert = null;
		HashMap monQueues = null;
		ArrayList queueDetails = new ArrayList();
		ArrayList failedToMon = new ArrayList();
		int monqueuecount = 0;
		int queuerid = 0;
		AMThresholdApplier thrhd = new AMThresholdApplier();
		try {
			String hostname = (String) data.get("hostname");
			Integer resid = (Integer) data.get("resourceid");
			toinsert = new ArrayList();
			monQueues = new HashMap();
			String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from "
					+ "AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_DTAQ' and pcm.PARENTID="
					+ resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				monqueuecount++;
				HashMap queue = new HashMap();
				queue.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				queue.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				queue.put("RESOURCEID", rs.getString("RESOURCEID"));
				queue.put("ID", "" + monqueuecount);
				monQueues.put(monqueuecount, queue);
			}
			// This closes early because the loop below makes remote AS400 calls. The finally block
			// closes it again on every exit.
			AMConnectionPool.closeStatement(rs);
			for (Iterator i = monQueues.values().iterator(); i.hasNext();) {
				HashMap monQueue = (HashMap) i.next();
				String queuename = "", libname = "", toRemove = "-";
				String queue_name = "", disp_name = "";
				String[] queueResName = new String[2];
				queue_name = (String) monQueue.get("RESOURCENAME");
				disp_name = (String) monQueue.get("DISPLAYNAME");
				try {
					String marker = ":DTAQ-";
					String resourcePart = "";
					// A missing marker makes indexOf return -1, so the substring starts at index 5
					// instead of throwing. A null resource name throws and falls back to the
					// placeholder names below. For example, "host:DTAQ-MYQ-MYLIB" gives
					// "MYQ-MYLIB".
					resourcePart = queue_name.substring(queue_name.indexOf(marker) + marker.length()) + "";
					// A limit of 2 splits only at the first hyphen, so any further hyphens stay in
					// the library part. For example, "MYQ-MY-LIB" gives ["MYQ", "MY-LIB"].
					queueResName = resourcePart.split(toRemove, 2);
				} catch (Exception e) {
					queueResName = new String[] { "QUEUENAME", "LIBRARY" };
					AMLog.debug(
							"AS400 DataCollector :  Problem while getting dataqueue details by splitting the res name for data queue : "
									+ queue_name + " Resource id : " + data.get("resourceid") + " due to error : " + e.getMessage() + ".So setting default "
									+ queueResName[0]);
				}
				queuename = queueResName[0];
				libname = queueResName[1];
				queuerid = Integer.parseInt((String) monQueue.get("RESOURCEID"));
				String monQueueQuery = "";
				try {
					Calendar changeDate = Calendar.getInstance();
					Calendar as400Date = null;
					if (AS400Util.isObjectExists(as400, queuename, libname, "DTAQ")) {
						Map dtaqMetrics = AS400Util.getDataQueueAttributes(as400, queuename, libname);
						Map objMetrics = AS400Util.getAs400ObjectAttributes(as400, queuename, libname, "DTAQ");
						Map attrs = new HashMap();
						attrs.putAll(dtaqMetrics);
						// The generic object attributes are added second, so they replace any
						// data-queue attribute stored under the same key.
						attrs.putAll(objMetrics);
						long objSize = -1, entriesAllocated = 0, maxEntries = 0, curEntries = 0, curEntriesPer = 0, allocUtil = 0, lastChanged = 0;
						try {
							changeDate.setTime((Date) attrs.get("CHANGE_DATE"));
							objSize = Long.parseLong(attrs.get("OBJECT_SIZE") + "");
							if (objSize > 0) {
								// Bytes are converted to whole kilobytes. For example, 5000 gives
								// 4. Zero and the -1 marker are left as they are.
								objSize = objSize / 1024;
							}
							as400Date = AS400Util.getAS400ServerTime(as400);
							lastChanged = as400Date.getTimeInMillis() - changeDate.getTimeInMillis();
							// Milliseconds become minutes rounded to two places, and longValue
							// then drops the fraction. For example, 150000 ms gives 2.50 and
							// stores 2. 119700 ms gives 2.00 and also stores 2.
							lastChanged = new BigDecimal(lastChanged).divide(new BigDecimal(60000), 2, RoundingMode.HALF_UP).longValue();
						} catch (Exception e) {
							// Any failure here resets only the size to -1. lastChanged keeps
							// whatever was reached: 0 if the dates failed, or the computed minutes
							// if only a later step failed.
							objSize = -1;
							e.printStackTrace();
						}
						try {
							entriesAllocated = Long.parseLong(attrs.get("ENTRIES_ALLOCATED") + "");
							maxEntries = Long.parseLong(attrs.get("MAX_ENTRIES") + "");
							curEntries = Long.parseLong(attrs.get("MESSAGES") + "");
							if (curEntries > 0) {
								// Both percentages use integer division. For example, 37 messages
								// with a maximum of 200 give 18. With no messages both stay 0. A
								// zero divisor throws ArithmeticException and sets both to -1
								// below.
								curEntriesPer = (curEntries * 100) / maxEntries;
								allocUtil = (curEntries * 100) / entriesAllocated;
							}
						} catch (Exception e) {
							allocUtil = -1;
							curEntriesPer = -1;
							e.printStackTrace();
						}

						// The derived values replace the raw ones before the row is built. The
						// insert still reads MESSAGES, ENTRIES_ALLOCATED and MAX_ENTRIES as they
						// came from the server.
						attrs.put("OBJECT_SIZE", objSize);
						attrs.put("LAST_CHANGED", lastChanged);
						attrs.put("ENTRIES_ALLOCATED_UTIL", allocUtil);
						attrs.put("CURRENT_ENTRIES_PER", curEntriesPer);

						queueDetails.add(attrs);

						// Values must follow the table's column order. Text columns are escaped
						// and quoted, while numeric attributes are concatenated as they are.
						monQueueQuery = "insert into AM_AS400_MONITOREDDATAQUEUES values(" + queuerid + ",'" + DBQueryUtil.addEscapeSequence(queuename) + "','"
								+ DBQueryUtil.addEscapeSequence(libname) + "','DTAQ','"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("IFSPATH"))) + "','"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("SEQUENCE"))) + "'," + lastChanged + "," + objSize + "," + attrs.get("MESSAGES") + ","
								+ attrs.get("ENTRIES_ALLOCATED") + "," + attrs.get("INITIAL_ENTRIES") + "," + attrs.get("MAX_ENTRIES") + ",'"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("MAX_ENTRIES_SPECIFIED"))) + "','" + DBQueryUtil.addEscapeSequence(attrs.get("DESCRIPTION").toString()) + "',"
								+ allocUtil + "," + curEntriesPer + "," + collectionTime1 + ")";
					} else {
						Map failedDataQueues = new HashMap();
						AMLog.debug("AS400 DataCollector : Monitored DATA QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR", "Data Queue object does not exists.");
						failedToMon.add(failedDataQueues);
					}
				} catch (Exception qx) {
					Map failedDataQueues = new HashMap();
					// Only AS400 access, security and missing-object errors reach the failure list
					// returned in data. Other errors are only printed and logged.
					if (qx instanceof AS400Exception || qx instanceof AS400SecurityException || qx instanceof ObjectDoesNotExistException) {
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR", qx.getMessage());
						failedToMon.add(failedDataQueues);
					} else {
						qx.printStackTrace();
					}
					AMLog.debug(
							"AS400 DataCollector : Problem in collecting DataQueue Details of the Monitored dataqueue " + queue_name + " : " + queuerid + "due to Error: "
									+ qx.getMessage());
				}
				toinsert.add(monQueueQuery);
			}
			AMLog.debug("AS400 DataCollector : Monitored DATA QUEUES Count for host " + hostname + ":" + monqueuecount);
			// Results are stored only when at least one queue is configured. The failure key is
			// added only when some queue failed.
			if (monqueuecount > 0) {
				data.put("mondataqueuedetails", queueDetails);
				if(!failedToMon.isEmpty()){
					data.put("dataqueuesfailedtomon", failedToMon);
				}
			}
			// A batch failure is logged and does not stop the method, so the returned data still
			// holds the collected details.
			try {
				if (!toinsert.isEmpty()) {
					long startTime = System.currentTimeMillis();
					AMBatchStmtExecutor.executeBatch(toinsert);
					AMLog.debug("AS400 DataCollector : Executed batch Statements - mon data queues for AS400 server : " + data.get("hostname") + " resourceid "
							+ data.get("resourceid") + " in " + (System.currentTimeMillis() - startTime) + "ms");
				}
			} catch (Exception exp) {
				AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements - mon data queues for AS400 server : " + data.get("hostname") + " resourceid "
						+ data.get("resourceid") + " due to error : " + exp.getMessage());
				exp.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			// Runs on every return, including failures, so the AS400 object leaves this method
			// with its services disconnected.
			as400.disconnectAllServices();
		}
		return data;
	}

	/** Collects attributes for each monitored AS400 job queue. */
	public Map<String, Object> monJobQueueDetails(AS400 as400, Map<String, Object> data, long collectionTime1) {
		// Same flow as monDataQueueDetails, but for AS400_JOBQ resources with ":JOBQ-" names. Only
		// the object size is derived here.
		ResultSet rs = null;
		List toinsert = null;
		HashMap monQueues = null;
		ArrayList failedToMon = new ArrayList();
		ArrayList queueDetails = new ArrayList();
		int monqueuecount = 0;
		int queuerid = 0;
		AMThresholdApplier thrhd = new AMThresholdApplier();
		try {
			String hostname = (String) data.get("hostname");
			Integer resid = (Integer) data.get("resourceid");
			toinsert = new ArrayList();
			monQueues = new HashMap();
			String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from "
					+ "AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_JOBQ' and pcm.PARENTID="
					+ resid;
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				monqueuecount++;
				HashMap queue = new HashMap();
				queue.put("RESOURCENAME", rs.getString("RESOURCENAME"));
				queue.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				queue.put("RESOURCEID", rs.getString("RESOURCEID"));
				queue.put("ID", "" + monqueuecount);
				monQueues.put(monqueuecount, queue);
			}
			AMConnectionPool.closeStatement(rs);
			for (Iterator i = monQueues.values().iterator(); i.hasNext();) {
				HashMap monQueue = (HashMap) i.next();
				String queuename = "", libname = "", toRemove = "-";
				String queue_name = "", disp_name = "";
				String[] queueResName = new String[2];
				queue_name = (String) monQueue.get("RESOURCENAME");
				disp_name = (String) monQueue.get("DISPLAYNAME");
				try {
					String marker = ":JOBQ-";
					String resourcePart = "";
					resourcePart = queue_name.substring(queue_name.indexOf(marker) + marker.length()) + "";
					queueResName = resourcePart.split(toRemove, 2);
				} catch (Exception e) {
					queueResName = new String[] { "QUEUENAME", "LIBRARY" };
					AMLog.debug(
							"AS400 DataCollector :  Problem while getting jobqueue details by splitting the res name for data queue : " + queue_name + " Resource id : "
									+ data.get("resourceid") + " due to error : " + e.getMessage() + ".So setting default " + queueResName[0]);
				}
				queuename = queueResName[0];
				libname = queueResName[1];
				queuerid = Integer.parseInt((String) monQueue.get("RESOURCEID"));
				String monQueueQuery = "";
				try {
					if (AS400Util.isObjectExists(as400, queuename, libname, "JOBQ")) {
						Map jobqMetrics = AS400Util.getJOBQueueAttributes(as400, queuename, libname);
						Map objMetrics = AS400Util.getAs400ObjectAttributes(as400, queuename, libname, "JOBQ");
						Map attrs = new HashMap();

						attrs.putAll(jobqMetrics);
						attrs.putAll(objMetrics);

						long objSize = -1;

						try {
							// A missing OBJECT_SIZE key gives -1 instead of parsing the string
							// "null".
							objSize = attrs.containsKey("OBJECT_SIZE") ? Long.parseLong(attrs.get("OBJECT_SIZE") + "") : -1;
							if (objSize > 0) {
								objSize = objSize / 1024;
							}
						} catch (Exception e) {
							objSize = -1;
							e.printStackTrace();
						}

						attrs.put("OBJECT_SIZE", objSize);

						queueDetails.add(attrs);

						// OBJECT_SIZE is read back after it was overwritten, so this inserts the
						// kilobyte value or -1.
						monQueueQuery = "insert into AM_AS400_MONITOREDJOBQUEUES values(" + queuerid + ",'" + DBQueryUtil.addEscapeSequence(queuename) + "','"
								+ DBQueryUtil.addEscapeSequence(libname) + "','JOBQ','" + DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("IFSPATH")))
								+ "'," + attrs.get("SEQUENCE_NUMBER") + ",'" + DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("SUBSYSTEM"))) + "','"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("SUBSYSTEM_LIBRARY"))) + "','"
								+ DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("STATUS")))
								+ "'," + attrs.get("DAYS_USED") + "," + attrs.get("OBJECT_SIZE") + ",'" + DBQueryUtil.addEscapeSequence(String.valueOf(attrs.get("DESCRIPTION"))) + "'," + attrs.get("JOBS") + ","
								+ attrs.get("CURRENT_ACTIVE") + "," + collectionTime1 + ")";

					} else {
						Map failedDataQueues = new HashMap();
						AMLog.debug("AS400 DataCollector : Monitored JOB QUEUE " + queue_name + " doesn't exixts for host " + hostname + ":" + queuerid);
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR", "Job Queue object does not exists.");
						failedToMon.add(failedDataQueues);
					}
				} catch (Exception qx) {
					Map failedDataQueues = new HashMap();
					// Only AS400 access, security and missing-object errors reach the failure list
					// returned in data. Other errors are only printed and logged.
					if (qx instanceof AS400Exception || qx instanceof AS400SecurityException || qx instanceof ObjectDoesNotExistException) {
						failedDataQueues.put("QUEUERID", String.valueOf(queuerid));
						failedDataQueues.put("DISPLAYNAME", disp_name);
						failedDataQueues.put("ERROR", qx.getMessage());
						failedToMon.add(failedDataQueues);
					} else {
						qx.printStackTrace();
					}
					AMLog.debug("AS400 DataCollector : Problem in collecting JobQueue Details of the Monitored jobqueue " + queue_name + " : " + queuerid + "due to Error: "
							+ qx.getMessage());
				}
				toinsert.add(monQueueQuery);
			}
			AMLog.debug("AS400 DataCollector : Monitored JOB QUEUES Count for host " + hostname + ":" + monqueuecount);
			if (monqueuecount > 0) {
				data.put("monjobqueuedetails", queueDetails);
				if(!failedToMon.isEmpty()){
					data.put("jobqueuesfailedtomon", failedToMon);
				}
			}
			try {
				if (!toinsert.isEmpty()) {
					long startTime = System.currentTimeMillis();
					AMBatchStmtExecutor.executeBatch(toinsert);
					AMLog.debug("AS400 DataCollector : Executed batch Statements - mon job queues for AS400 server : " + data.get("hostname") + " resourceid "
							+ data.get("resourceid") + " in " + (System.currentTimeMillis() - startTime) + "ms");
				}
			} catch (Exception exp) {
				AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements - mon job queues for AS400 server : " + data.get("hostname") + " resourceid "
						+ data.get("resourceid") + " due to error : " + exp.getMessage());
				exp.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			// Runs on every return, including failures, so the AS400 object leaves this method
			// with its services disconnected.
			as400.disconnectAllServices();
		}
		return data;
	}

}
