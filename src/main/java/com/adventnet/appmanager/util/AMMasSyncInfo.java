/*
 * A mutable record of one synchronisation's details, with a getter and a setter for each field and
 * no validation: each setter stores its argument as given, null included. Fields that are never
 * set keep Java defaults, 0 for numbers and null for strings. The record does not link fields to
 * one another, so times are not checked for order and the status text is not checked against its
 * code. toString shows only some fields.
 */
package com.adventnet.appmanager.util;

/**
 * One synchronisation between the admin server and a managed server, as EnterpriseUtil
 * insertMasSyncRecords stores it (times in ms).
 */
public class AMMasSyncInfo {

	private int serverId;
	private String serverName;
	private String syncType;
	/**
	 * The long fields from here to syncEndTime are epoch-free millisecond values as set by the
	 * caller. Nothing here requires an end time to follow its start time.
	 */
	private long syncStartTime;
	private long managedServerRequestSendTime;
	private long managedServerResponseTime;
	private long queryExecutionStartTime;
	private long queryExecutionEndTime;
	private long postQueryExecutionStartTime;
	private long postQueryExecutionEndTime;
	/**
	 * An int count that starts at 0 when no setter is called. No upper limit is applied.
	 */
	private int retryAttempts;
	private long syncEndTime;
	/**
	 * Kept as text, not a number, so any parsing or formatting is left to whoever sets or reads
	 * it.
	 */
	private String loadFactor;
	private String syncStatus;
	/**
	 * Kept apart from the syncStatus text. Setting one does not change the other, so the caller
	 * must set both.
	 */
	private int syncStatusCode;
	private String sqlFileName;
	/**
	 * An int, so it cannot hold a value above Integer.MAX_VALUE.
	 */
	private int sqlFileSize;
	private int totalNoOfQueryInSqlFile;
	private String syncResultMessage;
	/**
	 * Not part of toString, like the timing fields, loadFactor, sqlFileSize and the query count.
	 */
	private String comments;
	private int queryExitCode;

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public long getSyncStartTime() {
		return syncStartTime;
	}

	public void setSyncStartTime(long syncStartTime) {
		this.syncStartTime = syncStartTime;
	}

	public long getManagedServerRequestSendTime() {
		return managedServerRequestSendTime;
	}

	public void setManagedServerRequestSendTime(long managedServerRequestSendTime) {
		this.managedServerRequestSendTime = managedServerRequestSendTime;
	}

	public long getManagedServerResponseTime() {
		return managedServerResponseTime;
	}

	public void setManagedServerResponseTime(long managedServerResponseTime) {
		this.managedServerResponseTime = managedServerResponseTime;
	}

	public long getQueryExecutionStartTime() {
		return queryExecutionStartTime;
	}

	public void setQueryExecutionStartTime(long queryExecutionStartTime) {
		this.queryExecutionStartTime = queryExecutionStartTime;
	}

	public long getQueryExecutionEndTime() {
		return queryExecutionEndTime;
	}

	public void setQueryExecutionEndTime(long queryExecutionEndTime) {
		this.queryExecutionEndTime = queryExecutionEndTime;
	}

	public long getPostQueryExecutionStartTime() {
		return postQueryExecutionStartTime;
	}

	public void setPostQueryExecutionStartTime(long postQueryExecutionStartTime) {
		this.postQueryExecutionStartTime = postQueryExecutionStartTime;
	}

	public long getPostQueryExecutionEndTime() {
		return postQueryExecutionEndTime;
	}

	public void setPostQueryExecutionEndTime(long postQueryExecutionEndTime) {
		this.postQueryExecutionEndTime = postQueryExecutionEndTime;
	}

	public int getRetryAttempts() {
		return retryAttempts;
	}

	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}

	public long getSyncEndTime() {
		return syncEndTime;
	}

	public void setSyncEndTime(long syncEndTime) {
		this.syncEndTime = syncEndTime;
	}

	public String getLoadFactor() {
		return loadFactor;
	}

	public void setLoadFactor(String loadFactor) {
		this.loadFactor = loadFactor;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

	public int getSyncStatusCode() {
		return syncStatusCode;
	}

	public void setSyncStatusCode(int syncStatusCode) {
		this.syncStatusCode = syncStatusCode;
	}

	public String getSqlFileName() {
		return sqlFileName;
	}

	public void setSqlFileName(String sqlFileName) {
		this.sqlFileName = sqlFileName;
	}

	public int getSqlFileSize() {
		return sqlFileSize;
	}

	public void setSqlFileSize(int sqlFileSize) {
		this.sqlFileSize = sqlFileSize;
	}

	public int getTotalNoOfQueryInSqlFile() {
		return totalNoOfQueryInSqlFile;
	}

	public void setTotalNoOfQueryInSqlFile(int totalNoOfQueryInSqlFile) {
		this.totalNoOfQueryInSqlFile = totalNoOfQueryInSqlFile;
	}

	public String getSyncResultMessage() {
		return syncResultMessage;
	}

	public void setSyncResultMessage(String syncResultMessage) {
		this.syncResultMessage = syncResultMessage;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getQueryExitCode() {
		return queryExitCode;
	}

	public void setQueryExitCode(int queryExitCode) {
		this.queryExitCode = queryExitCode;
	}

	@Override
	public String toString() {
		// Concatenation prints unset strings as "null". For example, a record with only serverId 3
		// set prints serverId=3, syncStatusCode=0, and serverName=null. syncResultMessage appears
		// under the label "message".
		return "AMMasSyncInfo[serverId=" + serverId + ", serverName=" + serverName + ", syncType=" + syncType + ", syncStatus=" + syncStatus + ", syncStatusCode=" + syncStatusCode + ", sqlFileName=" + sqlFileName + ", retryAttempts=" + retryAttempts + ", queryExitCode=" + queryExitCode + ", message=" + syncResultMessage + "]";
	}
}
