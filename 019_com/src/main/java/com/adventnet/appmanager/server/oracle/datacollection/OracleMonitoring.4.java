package com.adventnet.appmanager.server.oracle.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class OracleMonitoring
{

	/**
	 * Maps an attribute id string to a Properties holding VALUE, STATUS and a MESSAGE Properties
	 * keyed by severity.
	 */
	private Properties attIdVsSeverity = new Properties();

	OracleDataCollectionUtil oracleDCUtil = new OracleDataCollectionUtil();

	/**
	 * Maps an attribute id string to its threshold conditions and values, filled by
	 * getConfiguredAttributeList.
	 */
	private HashMap configuredAttributes = new HashMap();

	/**
	 * Expects sql to contain exactly "order by LAST_BACKUP_TIME desc" (case-sensitive). The filter
	 * is spliced in its place and the ordering is appended again. There is one placeholder per
	 * list entry, bound in list order: two entries give "not in ( ?  , ? ) order by
	 * LAST_BACKUP_TIME desc".
	 */
	private String getQueryToDisableSpecificBackupType(String sql, List<String> backupToIgnoreList) {
		String targetString = "order by LAST_BACKUP_TIME desc";
		String replacementString = " and recent.INPUT_TYPE not in (";
		sql = sql.replace(targetString, replacementString);

		for (int k = 0; k < backupToIgnoreList.size(); k++) {
			if (k > 0) {
				sql += " ,";
			}
			sql += " ? ";
		}

		sql += ") order by LAST_BACKUP_TIME desc";

		return sql;
	}

	private String getModifiedAlertLogQuery(String sql, String monitorType, int resourceid, List<String> errorsToIgnoreList, Properties resourceDetails, Properties props) {
		int maxID = oracleDCUtil.getMaxRecordID(resourceid, monitorType, (Long) resourceDetails.get("collectiontime"));

		// A non-zero maxID means earlier alert-log records exist, so only newer RECORD_IDs are
		// read. With zero, the window falls back to the last 15 minutes (15/1440 of a day).
		if (maxID != 0) {
			sql += " AND RECORD_ID>" + maxID;
		} else {
			sql += " AND originating_timestamp > (SYSDATE - 15/1440)";
		}

		String values = DBUtil.getServerConfigValue("am.oracle.ignorealerts");

		if ((values != null) && (values.length() > 0)) {
			List<String> inputTypeList = Arrays.asList(values.split(";"));

			// Each ignore pattern adds one NOT LIKE placeholder and one %-wrapped value, in the
			// same order. For example, "ORA-1;ORA-2" gives two placeholders bound to "%ORA-1%" and
			// "%ORA-2%".
			for (String errorToIgnore : inputTypeList) {
				sql += " AND MESSAGE_TEXT NOT LIKE ?";
				errorsToIgnoreList.add("%" + errorToIgnore + "%");
			}
		}

		long upperLimit = 1000;
		if (DBUtil.hasServerConfigValue("am.oracle.alertlog.upperlimit")) {
			// A non-numeric value here throws NumberFormatException out of this method.
			upperLimit = Long.parseLong(DBUtil.getServerConfigValue("am.oracle.alertlog.upperlimit"));
		}

		// Oracle assigns ROWNUM before ORDER BY, so the cap limits which matching rows are fetched
		// and the sort orders only those.
		sql += " AND ROWNUM <= " + upperLimit + " ORDER BY RECORD_ID DESC";
		AMLog.logOracleMonitorInfo("[OracleMonitoring getData] Alert Log query for oracle running in " + resourceid + " @ port: " + props.getProperty("port") + " using the instance name: " + props.getProperty("instance") + " for user name: " + props.getProperty("username") + " is: " + sql);

		return sql;
	}

	private String getModifiedBufferGetsDiskReadsQuery(String sql, String tableName, String monitorType, int resourceid, List<String> servicesToIncludeList, List<String> servicesToExcludeList) {
		

		if ("BUFFERGETS".equalsIgnoreCase(tableName) || "DISKREADS".equalsIgnoreCase(tableName)) {
			StringBuilder condition = new StringBuilder();
                        ConfMonitorUtil confMon = new ConfMonitorUtil();
			// The window runs from this resource's last data collection to now. Both ends use the
			// pattern that matches the TO_TIMESTAMP format YYYY-MM-DD HH24:MI:SS.
			String lastPollTimeInDateFormat = FormatUtil.millisecondsToDate(confMon.getLastDCTime(""+resourceid),"yyyy-MM-dd HH:mm:ss");
			String currentTimeInDateFormat = FormatUtil.millisecondsToDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");

			condition.append("AND last_active_time BETWEEN TO_TIMESTAMP('").append(lastPollTimeInDateFormat);
			condition.append("', 'YYYY-MM-DD HH24:MI:SS') AND TO_TIMESTAMP('").append(currentTimeInDateFormat);
			condition.append("', 'YYYY-MM-DD HH24:MI:SS')");
			sql = sql.replace("%timePeriod%", condition.toString());

			StringBuilder servicesToIncludeCondition = new StringBuilder();
			StringBuilder servicesToExcludeCondition = new StringBuilder();

			// Service filters are never built for OraclePDB. The placeholder below is still
			// replaced, with an empty string.
			if (!("OraclePDB").equals(monitorType) && (DBUtil.hasGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoinclude"))) {
				String servicesToInclude = DBUtil.getGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoinclude");

				if ((servicesToInclude != null) && !"".equals(servicesToInclude.trim())) {
					for (String serviceName : Arrays.asList(servicesToInclude.split(","))) {
						// Names are trimmed and blanks dropped, so "A, ,B" yields two entries and
						// two placeholders.
						String trimmedServiceName = (serviceName != null) ? serviceName.trim() : "";

						if (!"".equals(trimmedServiceName)) {
							servicesToIncludeList.add(trimmedServiceName);
						}
					}
				}

				if (!servicesToIncludeList.isEmpty()) {
					servicesToIncludeCondition.append("and service in (");

					for (int k = 0; k < servicesToIncludeList.size(); k++) {
						if (k > 0) {
							servicesToIncludeCondition.append(",");
						}

						servicesToIncludeCondition.append(" ? ");
					}

					servicesToIncludeCondition.append(")");
				}
			}

			// Every placeholder is replaced even when no filter applies, so none reaches the
			// database as literal text.
			sql = sql.replace("%servicesToInclude%", servicesToIncludeCondition.toString());

			if (!("OraclePDB").equals(monitorType) && (DBUtil.hasGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoexclude"))) {
				String servicesToExclude = DBUtil.getGlobalConfigValue("am.oracle.diskreadsandbuffergets.servicestoexclude");

				if ((servicesToExclude != null) && !"".equals(servicesToExclude.trim())) {
					for (String serviceName : Arrays.asList(servicesToExclude.split(","))) {
						String trimmedServiceName = (serviceName != null) ? serviceName.trim() : "";

						if (!"".equals(trimmedServiceName)) {
							servicesToExcludeList.add(trimmedServiceName);
						}
					}
				}

				if (!servicesToExcludeList.isEmpty()) {
					servicesToExcludeCondition.append(" and service not in (");

					for (int k = 0; k < servicesToExcludeList.size(); k++) {
						if (k > 0) {
							servicesToExcludeCondition.append(",");
						}

						servicesToExcludeCondition.append(" ? ");
					}

					servicesToExcludeCondition.append(")");
				}
			}

			sql = sql.replace("%servicesToExclude%", servicesToExcludeCondition.toString());

			String rowLimit = "10";
			// The row limit is 10 unless this flag is set, in which case it is 20.
			if (DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
				rowLimit = "20";
			}
			sql = sql.replace("%rowLimit%", rowLimit);
		}

		return sql;
	}

	private String getModifiedJobQuery(String sql, String tableName, String monitorType) {
		if ("OracleScheduledJobs".equalsIgnoreCase(tableName)) {
			boolean last7Days = DBUtil.getGlobalConfigValueasBoolean("am.oracle.scheduledjobs.last7days");
			boolean skipDbmsJob = DBUtil.getGlobalConfigValueasBoolean("am.oracle.db.scheduler.dbmsjob.stray.skip");

			// The PDB query aliases the job view as a, the others as sj, and each branch must use
			// the matching alias. TRUNC(SYSDATE - 7) is midnight seven days back.
			if (("OraclePDB").equals(monitorType)) {
				if (last7Days && skipDbmsJob) {
					sql += " WHERE a.LAST_START_DATE >= TRUNC(SYSDATE - 7) AND a.JOB_NAME NOT LIKE 'DBMS_JOB$%' ORDER BY a.JOB_NAME";
				} else if (last7Days) {
					sql += " WHERE a.LAST_START_DATE >= TRUNC(SYSDATE - 7) ORDER BY a.JOB_NAME";
				} else if (skipDbmsJob) {
					sql += " WHERE a.JOB_NAME NOT LIKE 'DBMS_JOB$%' ORDER BY a.JOB_NAME";
				} else {
					sql += " ORDER BY a.JOB_NAME";
				}
			} else {
				if (last7Days && skipDbmsJob) {
					sql += " WHERE sj.LAST_START_DATE >= TRUNC(SYSDATE - 7) AND sj.job_name NOT LIKE 'DBMS_JOB$%' ORDER BY sj.job_name";
				} else if (last7Days) {
					sql += " WHERE sj.LAST_START_DATE >= TRUNC(SYSDATE - 7) ORDER BY sj.job_name";
				} else if (skipDbmsJob) {
					sql += " WHERE sj.job_name NOT LIKE 'DBMS_JOB$%' ORDER BY sj.job_name";
				} else {
					sql += " ORDER BY sj.job_name";
				}
			}
		}

		return sql;
	}

	private String getModifiedPlanDetailsQuery(String sql, String tableName, List<String> schemasNotToInclude) {
		if ("QueryExecutionPlanDetails".equalsIgnoreCase(tableName)) {
			String schemacheck = "";

			// The placeholder count comes from schemasNotToInclude, so whenever this key exists
			// the caller must fill that list with exactly the values it binds.
			if (DBUtil.hasGlobalConfigValue("am.oracle.queryexecutionplan.exclude.schemaname")) {
				StringBuffer schemaCondition = new StringBuffer();
				schemaCondition.append("and sqlvw.PARSING_SCHEMA_NAME not in (");

				for (int k = 0; k < schemasNotToInclude.size(); k++) {
					if (k > 0) {
						schemaCondition.append(",");
					}

					schemaCondition.append(" ? ");
				}

				schemaCondition.append(")");

				schemacheck = schemaCondition.toString();
			}

			sql = sql.replace("%schemaNotToBeIncluded%", schemacheck);
		}

		return sql;
	}

	// Assigns the severity for an attribute value against its configured threshold
	public void applyThresholdForAttributes(int attId, long value, Properties values) {
		Properties thresholdProps = configuredAttributes.get(String.valueOf(attId)) != null ? (Properties) configuredAttributes.get(String.valueOf(attId)) : null;
		AMThresholdApplier apply = new AMThresholdApplier();

		Properties severityProps = null;
		if (!attIdVsSeverity.containsKey(String.valueOf(attId))) {
			severityProps = new Properties();
		} else {
			severityProps = (Properties) attIdVsSeverity.get(String.valueOf(attId));
		}

		if (thresholdProps != null) {

			// The first value seen for an attribute seeds its entry as CLEAR, so the status read
			// below is never null.
			if (severityProps.get("VALUE") == null) {
				severityProps.put("VALUE", value);
				severityProps.put("STATUS", "CLEAR");
			}

			String status = (String) severityProps.get("STATUS");

			// Critical is checked first and always wins. Warning applies only while the stored
			// status is not CRITICAL, and clear only while it is neither CRITICAL nor WARNING, so
			// within one instance an attribute's status can rise but never fall. Each matched
			// level overwrites VALUE with the newest value. A null or non-numeric threshold value
			// makes parseLong throw out of this method.
			if (apply.doesThresholdMatch(value, thresholdProps.getProperty("criticalcondition"), Long.parseLong(thresholdProps.getProperty("criticalvalue")))) {
				severityProps.setProperty("STATUS", "CRITICAL");
				severityProps.put("VALUE", value);
				getSeverityMessage(severityProps, attId, values, "CRITICAL", thresholdProps.getProperty("criticalcondition"), Long.parseLong(thresholdProps.getProperty("criticalvalue")));

			} else if (!status.equals("CRITICAL") && apply.doesThresholdMatch(value, thresholdProps.getProperty("warningcondition"), Long.parseLong(thresholdProps.getProperty("warningvalue")))) {
				severityProps.setProperty("STATUS", "WARNING");
				severityProps.put("VALUE", value);
				getSeverityMessage(severityProps, attId, values, "WARNING", thresholdProps.getProperty("warningcondition"), Long.parseLong(thresholdProps.getProperty("warningvalue")));

			} else if (!status.equals("CRITICAL") && !status.equals("WARNING") && apply.doesThresholdMatch(value, thresholdProps.getProperty("clearcondition"), Long.parseLong(thresholdProps.getProperty("clearvalue")))) {
				severityProps.setProperty("STATUS", "CLEAR");
				severityProps.put("VALUE", value);
			}
		}
		// Stored even when no threshold is configured, leaving an empty Properties for that
		// attribute.
		attIdVsSeverity.put(String.valueOf(attId), severityProps);
	}

	public void getSeverityMessage(Properties attIdVsSeverityMsg, int attId, Properties values, String severity, String severityCondition, long thresholdConfiguredValue) {
		String rawMessage = "";
        if(attId ==2422){
            rawMessage = "<br>Query :<br>" + (String)values.get("QUERY") + "<br>Buffer Gets Per Executions = " + (String)values.get("BUFFERGETSPEREXEC") + "<br>";
        }
        else if(attId ==2423){
            rawMessage = "<br>Query :<br>" + (String)values.get("QUERY") +"<br>Disk Reads Per Executions = " + (String)values.get("DISKREADSPEREXEC") + "<br>";
        }
        else if(attId ==2424){
			rawMessage = "<br>Session ID = " + (String)values.get("SID") + ", Event = " + (String)values.get("EVENT") + ", Wait time = " + (String)values.get("WAIT_TIME");
        }
        else if(attId ==2425){
			rawMessage = "<br>Session ID = " + (String)values.get("SID") + ", Event = " + (String)values.get("EVENT") + ", Seconds in wait = " + (String)values.get("SECONDS_IN_WAIT");
        }
        else if(attId ==2426){
			rawMessage = "<br>Event = " + (String)values.get("EVENT") + ", Number of Occurrences = " + (String)values.get("EVENT_OCCURRENCE");
		} else if (attId == 2432) {
			rawMessage = "<br>Machine = " + (String) values.get("MACHINE") + ", Program = " + (String) values.get("PROGRAM") + ", Status = " + (String) values.get("STATUS") + ", Count = " + (String) values.get("COUNT");
		} else if (attId == 2433) {
			rawMessage = "<br>Object Name = " + (String) values.get("OBJECT_NAME")+ ", Session Id = " + (String) values.get("SESSION_ID") + ", Username = " + (String) values.get("SESSION_USERNAME") + ", Serial# = " + (String) values.get("SERIAL") + ", Blocked Session Time = " + (String) values.get("LAST_CALL_MINUTE");

		}else if(attId == 2450){
			 rawMessage = "<br>Session Id : "+ (String) values.get("SESSIONID") + ", Username : "+ (String) values.get("USERNAME") + ", Machine : "+ (String) values.get("MACHINE") +
					      "-->Cursors in Use "+ (String) values.get("CURSORS")+" "+(String)DashboardUtil.thresholdConditions.get(severityCondition) + " "+thresholdConfiguredValue ;
        }

        Properties severityVsMsg = attIdVsSeverityMsg.get("MESSAGE") != null ? (Properties) attIdVsSeverityMsg.get("MESSAGE") : new Properties();

		String severityMessage = severityVsMsg.get(severity) != null ? (String) severityVsMsg.get(severity) : "";
		// Text is appended to any earlier message for the same severity, so repeated matches build
		// one concatenated HTML string per severity. Ids without a branch above add nothing.
		severityVsMsg.setProperty(severity, severityMessage + rawMessage);
		attIdVsSeverityMsg.put("MESSAGE", severityVsMsg);

	}

	// This method will fetch all the configured attributes with threshold profile
	public void getConfiguredAttributeList(int resourceid, String monitorType) {
		// Only these attribute ids are loaded, and they match the ids getSeverityMessage formats.
		// The INFO columns become the clear condition and value.
		String thresholdQuery = "select ATTRIBUTE,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE from AM_THRESHOLDCONFIG,AM_ATTRIBUTETHRESHOLDMAPPER where AM_THRESHOLDCONFIG.ID=AM_ATTRIBUTETHRESHOLDMAPPER.THRESHOLDCONFIGURATIONID and AM_ATTRIBUTETHRESHOLDMAPPER.ID="+ resourceid +" and AM_ATTRIBUTETHRESHOLDMAPPER.ATTRIBUTE in (2422,2423,2424,2425,2426,2432,2433,2450)";
		ResultSet rs = null;
		try {
			
			rs = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while (rs.next()) {
				String attributeid = rs.getString("ATTRIBUTE");
				String criticalcondition = rs.getString("CRITICALTHRESHOLDCONDITION");
				String criticalvalue = rs.getString("CRITICALTHRESHOLDVALUE");
				String warningcondition = rs.getString("WARNINGTHRESHOLDCONDITION");
				String warningvalue = rs.getString("WARNINGTHRESHOLDVALUE");
				String clearcondition = rs.getString("INFOTHRESHOLDCONDITION");
				String clearvalue = rs.getString("INFOTHRESHOLDVALUE");

				Properties attributeProps = new Properties();
				attributeProps.put("criticalcondition", criticalcondition);
				attributeProps.put("criticalvalue", criticalvalue);
				attributeProps.put("warningcondition", warningcondition);
				attributeProps.put("warningvalue", warningvalue);
				attributeProps.put("clearcondition", clearcondition);
				attributeProps.put("clearvalue", clearvalue);
				// Keyed by the attribute id string, matching the String.valueOf(attId) lookups.
				// The map is not cleared, so a later call adds to or overwrites earlier entries.
				configuredAttributes.put(attributeid, attributeProps);
			}

		} catch (Exception e) {
			// On failure, the entries loaded so far stay in the map.
			AMLog.logOracleMonitorError("[OracleMonitoring getConfiguredAttributeList] RESOURCEID = " + resourceid,e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				AMLog.logOracleMonitorError("[OracleMonitoring getConfiguredAttributeList] RESOURCEID = " + resourceid,e);
			}
		}
	}

	public void getTemporaryTableSpaceDetails(Statement stmt, HashMap tableSpaceDetails, int resourceId, String monitorType) {
		// FREEBLOCKS is clamped at zero by decode(sign(...)): 100 allocated and 120 used gives 0.
		// Tablespaces absent from V$sort_segment count as zero used.
		String query = "SELECT distinct df.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES, ROUND(((df.allocated_blocks-NVL(ss.used_blocks,0))*t.block_size),2) FREE_BYTES, ROUND((NVL(ss.used_blocks,0)*t.block_size),2) USED_BYTES, decode(sign(NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0),0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS FROM dba_tablespaces t join (SELECT tablespace_name,sum(bytes) allocated_bytes, sum(blocks) allocated_blocks FROM dba_temp_files GROUP by tablespace_name) df on t.tablespace_name=df.tablespace_name left outer join V$sort_segment ss on ss.tablespace_name=df.tablespace_name";

		// With auto extension enabled, the allocated size is taken from the max size of the temp files
		if(("ORACLE-DB-server".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oracle.tablespace.autoextension")) || (("OraclePDB".equals(monitorType) && DBUtil.getServerConfigValueasBoolean("am.oraclepdb.tablespace.autoextension")))){
		    // With auto extension, each temp file counts its maxbytes and maxblocks when larger
		    // than its current size. For example, a 100 MB file with a 500 MB maximum counts as
		    // 500 MB allocated.
		    query = "SELECT distinct df.tablespace_name,df.allocated_bytes as ALLOCATED_BYTES, ROUND(((df.allocated_blocks-NVL(ss.used_blocks,0))*t.block_size),2) FREE_BYTES, ROUND((NVL(ss.used_blocks,0)*t.block_size),2) USED_BYTES, decode(sign(NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0)),1,NVL(df.allocated_blocks,0)-NVL(ss.used_blocks,0),0) FREEBLOCKS, NVL(df.allocated_blocks,0) ALLOCATEDBLOCKS FROM dba_tablespaces t join (SELECT tablespace_name,sum(decode(sign(maxbytes-bytes),1,maxbytes,bytes)) allocated_bytes, sum(decode(sign(maxblocks-blocks),1,maxblocks,blocks)) allocated_blocks FROM dba_temp_files GROUP by tablespace_name) df on t.tablespace_name=df.tablespace_name left outer join V$sort_segment ss on ss.tablespace_name=df.tablespace_name";
		}
		
		
		ResultSet rs = null;

		try {
			rs = stmt.executeQuery(query);

			while (rs.next()) {
				String tableSpaceName = rs.getString("TABLESPACE_NAME");
				Properties tSpaceProps = new Properties();

				// Only tablespaces already present in tableSpaceDetails are updated. Others are
				// logged and skipped, never added.
				if (tableSpaceDetails.containsKey(tableSpaceName)) {
					tSpaceProps = (Properties) tableSpaceDetails.get(tableSpaceName);

					tSpaceProps.setProperty("freeBytes", rs.getString("FREE_BYTES"));
					tSpaceProps.setProperty("usedBytes", rs.getString("USED_BYTES"));

					tSpaceProps.setProperty("allocatedbytes", rs.getString("ALLOCATED_BYTES"));
					tSpaceProps.setProperty("allocatedBlocks", rs.getString("ALLOCATEDBLOCKS"));
					tSpaceProps.setProperty("freeBlocks", rs.getString("FREEBLOCKS"));
					tSpaceProps.setProperty("tableSpaceName", tableSpaceName);
				} else {
					AMLog.logOracleMonitorDebug("[OracleMonitoring getTemporaryTableSpaceDetails] No matching tablespace details found for resourceId:" + resourceId + "for temporary tablespace: " + tableSpaceName);
				}
			}

		} catch (Exception exp) {
			AMLog.logOracleMonitorError("[OracleMonitoring getTemporaryTableSpaceDetails] Problem getting temporary tablespace details for resourceId:" + resourceId + " using this query:" + query, exp);
		} finally {
			try {
				// Only the result set is closed here; the Statement belongs to the caller.
				if (rs != null) {
					rs.close();
				}
			} catch (Exception exp) {
				AMLog.logOracleMonitorError("[OracleMonitoring getTemporaryTableSpaceDetails] RESOURCEID = " + resourceId,exp);
			}
		}
	}

	
}
