/*
 * Holds the identity of a database operation: its id, operation name, table name and owning
 * application. dbName and userName keep their initial null values in the code here.
 */
package com.calvodex.apminsight.apm;

public class DBOperationInfo {

  private long operationId = -1;
  private String operationName = null;
  private String tableName = null;
  private long applicationId = -1;
  private String dbName = null;
  private String userName = null;
  
  /**
   * Operation and table names are trimmed, so a null name throws NullPointerException.
   */
  DBOperationInfo(long operationId, String operationName, String tableName, long applicationId) {
    this.operationId = operationId;
    this.operationName = operationName.trim();
    this.tableName = tableName.trim();
    this.applicationId = applicationId;
  }

  /**
   * Expects a row ordered as id, operation name, table name, application id. The (long) casts
   * unbox Long values, so an Integer in slot 0 or 3 throws ClassCastException.
   */
  public DBOperationInfo(Object[] nameInfo) {
    this(
        (long) nameInfo[0],
        (String) nameInfo[1],
        (String) nameInfo[2],
        (long) nameInfo[3]
        );
  }

  public long getOperationId() {
    return operationId;
  }

  public String getOperationName() {
    return operationName;
  }

  public String getTableName() {
    return tableName;
  }

  public long getApplicationId() {
    return applicationId;
  }

  public String getDbName() {
    return dbName;
  }

  public String getUserName() {
    return userName;
  }
}
