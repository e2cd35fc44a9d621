package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/*
 * Helper routines for configuration monitors: attribute and table lookups,
 * datatype adjustments, and consecutive-poll bookkeeping.
 */
public class ConfMonitorUtil {
  private static ArrayList attListConvertedFromConfToPerf = null;



  public static String getConfMonitorTypeName(String monitorType) {
    String toReturn = null;

    if("MSOfficeSharePointServer".equals(monitorType)){
      toReturn = "OfficeSharePointServer";
    }else if ("Hyper-V Server".equals(monitorType)) {
      toReturn = "Hyper-V-Server";
    }
    else{   
      // Lookup order matters. The two fixed names come first, then the display-name mapping, then
      // an exact configured type, then a case-insensitive match that returns the configured
      // spelling. Returns null if none match.
      toReturn= ConfMonitorConfiguration.getInstance().getMonTypeNameForGivenDisplay(monitorType);
      if (toReturn == null && ConfMonitorConfiguration.getInstance().isConfMonitor(monitorType)){
        toReturn = monitorType;
      }
      if (toReturn == null) {
        List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
        for(String confMonitorType: confTypesList){
          if(monitorType.equalsIgnoreCase(confMonitorType)){
            toReturn = confMonitorType;
            break;
          }
        }
      }

    }
    return toReturn;
  }

  /**
   * Returns the ids of the attributes archived in AM_ATTRIBUTES_ARCHIVAL under the given table prefix.
   */
  public Vector getAttIdsInPrefixTable(String tablePrefix) {
    ResultSet rs = null;
    Vector attidList = new Vector();
    PreparedStatement ps = null;
    try {
      ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES_ARCHIVAL where ARCHIVETABLE_PREFIX =?");
      ps.setString(1, tablePrefix);
      rs = AMConnectionPool.executeQuery(ps);
      while (rs.next()) {
        attidList.add(rs.getInt("ATTRIBUTEID"));       
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    }
    return attidList;
  }
  /**
        * Returns the value of the given column for the resource from the monitor type's args table.
       */
      public String getArgColumnValue(String montype,String colName, long resourceid) {
          AMConnectionPool.getInstance();
          String baseid ="-1";
          String previous_Value="-1";
          ResultSet rs=null;
          baseid = Constants.getTypeId(montype);
          try {              
              // The column name is checked before it is concatenated into the SQL. A rejected name
              // returns "-1" without any query.
              String columnName = AMSecurityUtil.matchTableNamePattern(colName);
              if (columnName == null) {
                AMLog.debug("ConfMonitorUtil.getArgColumnValue() :: Failed to get the value since column name has invalid characters :: "+ colName);
                return previous_Value;
              }
              // Returns "-1" when the resource has no row or the query fails, and null when the
              // column value itself is NULL.
              String qry = "select "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+" from AM_ARGS_"+baseid+" WHERE RESOURCEID='"+resourceid+"'";
              rs= AMConnectionPool.executeQueryStmt(qry);
              if (rs.next()) {
                  previous_Value = rs.getString(1);
              }
          }catch (Exception exc) {
            exc.printStackTrace();
        }finally{
          AMConnectionPool.closeStatement(rs);
        }
        return previous_Value;
    }
    
    public long getLastDCTime(String resourceId) {
        long lastDCTime = 0;
        ResultSet rs = null;
        try {
            // A resource id that is not numeric throws here and the method returns 0. With no data
            // rows, max() is SQL NULL, which getLong also reads as 0.
            String query = "select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID="+Integer.parseInt(resourceId);        
            rs = AMConnectionPool.executeQueryStmt(query);            
            if(rs.next()) {
                lastDCTime = rs.getLong("time");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
          AMConnectionPool.closeStatement(rs);
        }
        return lastDCTime;
    }
    
    public static void deleteAttListConvertedFromConfToPerf() {
      try {
        if(attListConvertedFromConfToPerf != null && !attListConvertedFromConfToPerf.isEmpty()) {
          AMLog.debug("ConfMonitorUtil :: Configuration Attributes that are converted to perfomance:: delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition("ATTRIBUTEID", new Vector(attListConvertedFromConfToPerf)));
          AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where "+DBUtil.getCondition("ATTRIBUTEID", new Vector(attListConvertedFromConfToPerf)));
          // The list is cleared only after the delete statement runs without an exception. If the
          // delete fails, the ids stay and are tried again on the next call.
          ConfMonitorUtil.clearAttListConvertedFromConfToPerf();
        } 
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }  
    public static void deleteConfTableAttributes(int tableId, String monType, int typeId ){
      ResultSet rs = null;
      ArrayList<String> deleteQueries = new ArrayList<String>();
      StringBuffer attrIds = new StringBuffer();
      try{
        String tableAttrQuery = "SELECT AM_ATTRIBUTES_EXT.ATTRIBUTEID, AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME FROM AM_CAM_DC_ATTRIBUTES join AM_ATTRIBUTES_EXT on AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID WHERE GROUPID="+tableId;
        rs = AMConnectionPool.executeQueryStmt(tableAttrQuery);
        while(rs.next()){
          attrIds = attrIds.append(rs.getInt("ATTRIBUTEID")).append(",");          
        }
        // Strips the trailing comma left by the loop, so rows 5 and 7 give "5,7," and then "5,7".
        // With no rows, lastIndexOf is -1 and substring throws, so the catch logs it and none of
        // the deletes run, including the AM_SCRIPT_TABLES row.
        String attributeId = attrIds.substring(0, attrIds.lastIndexOf(","));
        deleteQueries.add("delete from AM_ATTRIBUTES WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID in ("+attributeId+") or PARENTID in ("+attributeId+")");
        deleteQueries.add("delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_ATTRIBUTES_ARCHIVAL WHERE ATTRIBUTEID in ("+attributeId+")");
        // The mapper rows are matched on their child id, using the same attribute ids.
        deleteQueries.add("delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID in ("+attributeId+")");
        deleteQueries.add("delete from AM_ArchiverConfig WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_Script_Resource_Attributes_Mapper WHERE ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_TABLE_ATTRIBUTES where ATTRIBUTEID in ("+attributeId+")");
        deleteQueries.add("delete from AM_CONFIGURATION_INFO where ATTRIBUTEID in ("+attributeId+")");
        // The script table row is deleted last, after every per-attribute row that refers to the
        // table's attributes.
        deleteQueries.add("delete from AM_SCRIPT_TABLES where TABLEID="+tableId);
        AMBatchStmtExecutor.executeBatch(deleteQueries);
        
      }catch(Exception e){
        AMLog.debug("ConfMonitorUtil :: deleteConfTableAttributes :: Exception occur in deleting attributes for removed table from XML with id :"+tableId+"in monitor type :"+monType+" -> "+e.getMessage());
        e.printStackTrace();
      }finally{
        AMConnectionPool.closeResultSet(rs);
      }
    }
    public static void addAttListConvertedFromConfToPerf(String attributeid) {
      // The list is created lazily and set back to null when cleared. Duplicate ids are kept.
      if(attListConvertedFromConfToPerf == null) {
        attListConvertedFromConfToPerf = new ArrayList();
      }
      attListConvertedFromConfToPerf.add(attributeid);
    }
  
    public static void clearAttListConvertedFromConfToPerf() {
      attListConvertedFromConfToPerf = null;
    }
    public String getDataTableForGivenID(String attributeID, long startTime, long endTime){
      String tableName = "";
       try {
        HashMap tablesPrefixMap = this.getTablesForAttribute(attributeID, startTime, endTime);
        Iterator prefixes = tablesPrefixMap.keySet().iterator();
        while (prefixes.hasNext()) {
          String tablePrefix = (String) prefixes.next();
          try {
            // Only the first prefix the HashMap yields is looked at, and the break runs even when
            // its table list is empty. In that case an empty string is returned.
            ArrayList dbtables = (ArrayList) tablesPrefixMap.get(tablePrefix);
            if (!dbtables.isEmpty()) {
              tableName = (String) dbtables.get(0);
            }
            break;
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return tableName;
    }
    public boolean isDiscoverySupported(String resourceType){
      Properties discoverPageUIDetails = ConfMonitorConfiguration.getInstance().getTypeDescription(resourceType);      
      // True only when the type has a description whose DISCOVERY-SUPPORTED value is "YES" in any
      // case. A missing description gives false.
      boolean isDiscoverySupported = discoverPageUIDetails != null && "YES".equalsIgnoreCase(discoverPageUIDetails.getProperty("DISCOVERY-SUPPORTED")) ? true : false;     
      return isDiscoverySupported;
    }
    
    public static void updateDataType(String monType){
	    HashMap<String,String> attrlist = ConfMonitorConfiguration.getInstance().getDataType(monType);
	    if(attrlist!=null&&!attrlist.isEmpty()){
      	HashMap attridvsrestype = new HashMap();
      	String tName = "";
      	for(String key:attrlist.keySet()){
        	boolean isTabular = false;
        	ResultSet rs = null;                    
              if(!attridvsrestype.containsKey(key)){
                try{
                  ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monType);
                  if(tablesList!=null&&!tablesList.isEmpty()){
                    for (Object tableMap : tablesList) {
                      HashMap table = (HashMap)tableMap;
                      ArrayList stringAttrID = (ArrayList)table.get("STRINGIDS");
                      // An attribute listed in a table's STRINGIDS is tabular, and that table's
                      // name picks which tables getListOfTablesToAlter returns.
                      if(stringAttrID.contains(key)){
                        attridvsrestype.put(key, table.get("NAME"));
                        isTabular = true;
                        break;
                      }
                    }                                
                  }
                }catch(Exception exc){
                  exc.printStackTrace();
                }
              } 
              if(isTabular){
                tName = attridvsrestype.get(key).toString();
              }
              String attr_details[] = DBUtil.getAttributeDetails(key);
              ArrayList tables = new ArrayList();
              tables = getListOfTablesToAlter(monType, tName);
              String columnName = null;
              try{
                int index =0;
                int colSize = 0;
                String old_datatype =null;
                try{                                                                      
                    // Attributes whose column name fails the pattern check are skipped, and the
                    // remaining keys are still processed.
                    columnName =   AMSecurityUtil.matchTableNamePattern(attr_details[4].toString());
                    if (columnName == null) {
                      AMLog.debug("ConfMonitorUtil.updateDataType() :: Failed to update the datatype since column name has invalid characters :: "+ attr_details[4].toString());
                      continue;
                    }
                    // Fetches at most one row only to read the column's type from the result
                    // metadata. The first listed table stands in for the type of all of them.
                    String q4 = "select "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+" from "+tables.get(0).toString();
                    q4 = DBQueryUtil.getTopNValues(q4, 1);
                    rs = AMConnectionPool.executeQueryStmt(q4);
                    old_datatype = rs.getMetaData().getColumnTypeName(1);                          
                }catch(Exception exc){
                  exc.printStackTrace();
                }
                int cnt =0;
                String temp_col = null;
                // For varchar columns compare the configured size with the current column size
                if(attrlist.get(key).toString().toLowerCase().indexOf("varchar")>=0&& old_datatype!=null&& old_datatype.equalsIgnoreCase("varchar")){
                  String temp = tables.get(0).toString();                                  
                  String q3 = "select "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+" from "+temp;
                  q3 = DBQueryUtil.getTopNValues(q3, 1);
                  rs = AMConnectionPool.executeQueryStmt(q3);
                  colSize = rs.getMetaData().getColumnDisplaySize(1);                                
                  // Takes the size between the parentheses of the configured type, so
                  // "varchar(100)" gives "100". It is compared as text with the column's current
                  // display size, which replaces old_datatype on the next line.
                  temp_col = attrlist.get(key).substring(attrlist.get(key).indexOf("(")+1,attrlist.get(key).indexOf(")") );
                  old_datatype = Integer.toString(colSize);
                }else{
                  temp_col = attrlist.get(key);
                }
				// Columns are altered only when the current type name, or the varchar size,
				// differs from the configured one. When the type could not be read, old_datatype
				// is null and nothing is altered.
				if(old_datatype != null && !(old_datatype.equalsIgnoreCase(temp_col))){
                  // cnt is advanced inside the ALTER text for tables that exist and in the else
                  // branch for tables that don't, so each listed table is visited once.
                  while(cnt<tables.size()){
                    if (DBUtil.isTableExists(tables.get(cnt).toString())) {
                      String q2 = "";
                      if(DBQueryUtil.isPgsql()){
                         q2 = "ALTER TABLE "+tables.get(cnt++)+" ALTER COLUMN "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+" type "+attrlist.get(key);
                      }else if(DBQueryUtil.isMysql()){
                         q2 = "ALTER TABLE "+tables.get(cnt++)+" MODIFY "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+attrlist.get(key);
                      }else if(DBQueryUtil.isMssql()){
                         q2 = "ALTER TABLE "+tables.get(cnt++)+" ALTER COLUMN "+DBQueryUtil.getSpecialCharToAppend()+columnName+DBQueryUtil.getSpecialCharToAppend()+attrlist.get(key);
                      }                      
                      AMConnectionPool.executeUpdateStmt(q2);
                    }else{
                      AMLog.debug("ConfMonitorUtil.updateDataType:: Table "+tables.get(cnt)+" is not altered as it doesn't exists. So iterating to next table for existence check.");
                      cnt++;
                    }
                  }
                }                
              }catch(Exception exc){
                exc.printStackTrace();  
              }finally{
                AMConnectionPool.closeStatement(rs);
              }
      	  }
      }
    }
  public void insertConsecutivePollCount(String monitorType, int typeid) {
    List<String> queries = new ArrayList<String>();
    HashMap<String, Integer> tableWithPollCount = ConfMonitorConfiguration.getInstance().getTableWithPollCount(monitorType);
    if (tableWithPollCount != null && tableWithPollCount.size() > 0) {
      HashSet<Integer> temp = new HashSet<Integer>();
      for (Map.Entry<String, Integer> entry : tableWithPollCount.entrySet()) {
        int tableid = ConfMonitorConstants.getScriptTableID(typeid, entry.getKey());
        if(tableid!=-1){
          // The type id is stored as RESOURCEID, making these type-level rows that
          // insertConsecutivePollCountforMonitor later copies per monitor. Tables whose id
          // resolves to -1 are skipped.
          queries.add("INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES ("+Long.parseLong(String.valueOf(typeid))+","+tableid+","+entry.getValue()+")");
        temp.add(tableid);
        }       
      }
      if (queries.size() > 0) {
        AMBatchStmtExecutor.executeBatch(queries);
      }
      if (temp.size() > 0) {
        // Replaces any cached table set for this type rather than merging into it.
        ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(typeid, temp);
      }
      AMLog.debug("ConfMonitorUtil :: insertConsecutivePollCount : Consecutive poll check is added for id : " + typeid + " with type : " + monitorType + " and table ids : " + temp.toString());
    }
}
    public void insertConsecutivePollCountforMonitor(int baseid,int resourceid){
      ResultSet rs = null;
      List<String> queries = new ArrayList<String>();
      HashSet<Integer> temp = new HashSet<Integer>();
      try {
        // Rows keyed by the base type id act as the template. Each one is copied for the new
        // monitor with the same table id and poll count.
        rs = AMConnectionPool.executeQueryStmt("SELECT TABLEID,POLLSTOCHECK from AM_TABLE_CONSECUTIVE_POLLSDATA where RESOURCEID="+baseid);
        while(rs.next()){                
          queries.add("INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES ("+Long.parseLong(String.valueOf(resourceid))+","+rs.getInt(1)+","+rs.getInt(2)+")");
          temp.add(rs.getInt(1));
        }
        if (queries.size() > 0) {
          AMBatchStmtExecutor.executeBatch(queries);
        }
        if (temp.size() > 0) {
          ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(resourceid, temp);
        }
        AMLog.debug("ConfMonitorUtil :: insertConsecutivePollCountforMonitor : Consecutive poll check is added for newly added monitor : " + resourceid + " with table id : " + temp.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }finally{
          AMConnectionPool.closeResultSet(rs);
      }
    }
  
  /**
   * Updates the consecutive poll counts of the monitor type's tables and of its monitors,
   * adding rows for tables that have no poll count yet.
   */
    public void updateConsecutivePollCount(String monitorType, int typeid) {
      ResultSet rs = null;
      List<String> queries = new ArrayList<String>();
      try {
        HashMap<String,Integer> existingTableNames = new HashMap<String,Integer>();
        // Maps the name of each table of this type that already has a poll-count row to its table
        // id. This decides between update and insert below.
        rs = AMConnectionPool.executeQueryStmt("Select s.TABLENAME, t.TABLEID from AM_SCRIPT_TABLES s join AM_TABLE_CONSECUTIVE_POLLSDATA t on s.TABLEID=t.TABLEID and s.SCRIPTID=t.RESOURCEID and s.SCRIPTID="+typeid);
        while(rs.next()){
          existingTableNames.put(rs.getString(1), rs.getInt(2));
        }
        HashMap<String, Integer> tablewithcount = ConfMonitorConfiguration.getInstance().getTableWithPollCount(monitorType);
        if (tablewithcount!= null && tablewithcount.size() > 0) {
          HashSet<Integer> temp = new HashSet<Integer>();
          for (Map.Entry<String, Integer> entry : tablewithcount.entrySet()) {
            int tableid=-1;
            if(existingTableNames.containsKey(entry.getKey())){
              tableid = existingTableNames.get(entry.getKey());
              queries.add("UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET POLLSTOCHECK="+entry.getValue()+" where TABLEID="+tableid+" and RESOURCEID="+typeid);
              // An existing table's poll count is changed both on the type-level row (RESOURCEID =
              // typeid) and on the row of every monitor of this type.
              queries.add("UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET POLLSTOCHECK="+entry.getValue()+" where TABLEID="+tableid+" and RESOURCEID in (Select RESOURCEID from AM_ManagedObject where TYPE='"+monitorType+"')");
            }else{
              tableid = ConfMonitorConstants.getScriptTableID(typeid, entry.getKey());
              if(tableid!=-1){
                queries.add("INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES ("+Long.parseLong(String.valueOf(typeid))+","+tableid+","+entry.getValue()+")");
                // A table new to the configuration gets a type-level row plus one row for each
                // existing monitor of the type, so monitors added earlier pick up the new check.
                queries.add("INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA select RESOURCEID,"+tableid+","+entry.getValue()+" from AM_ManagedObject where AM_ManagedObject.TYPE='"+monitorType+"'");
                temp.add(tableid);
              }              
            }
          }
          if(temp.size()>0){
            // The cache entry for the type is set to the ids of the newly inserted tables only.
            ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(typeid, temp);
          }
          if(queries.size()>0){
            AMBatchStmtExecutor.executeBatch(queries);
          }
        }
      } catch (Exception e) {
        // Failures are only logged with their message. Queries not yet run by then are dropped.
        AMLog.debug("ConfMonitorUtil :: updateConsecutivePollCount : Exception occur in updating consecutive poll count for tables of CONF monitors : "+monitorType+" with error "+e.getMessage());
      }finally{
        AMConnectionPool.closeResultSet(rs);
      }
    }    
    public boolean checkMonitorTypewithConsecutivePoll(int typeid){      
      boolean isExist = false;
      // Loads the cache lazily on first use. If the table has no rows with a positive poll count,
      // the cache stays empty and is reloaded on every call.
      if(ConfMonitorConstants.monitorTablesWithConsecutivePoll.isEmpty()){
        ConfMonitorUtil.loadConsecutivePollTableCache();
      }
      if(ConfMonitorConstants.monitorTablesWithConsecutivePoll.containsKey(typeid)){
        isExist = true;
      }      
     return isExist;
   }
    public static void loadConsecutivePollTableCache(){
      ResultSet rs = null;
      try{
        // Only tables with a positive poll count are cached. Table ids are added into the sets
        // that are already cached, and existing entries are never removed.
        rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,TABLEID from AM_TABLE_CONSECUTIVE_POLLSDATA where POLLSTOCHECK>0");
        HashSet<Integer> temp = new HashSet<Integer>();
        while(rs.next()){
          if(ConfMonitorConstants.monitorTablesWithConsecutivePoll.containsKey(rs.getInt("RESOURCEID"))){
            temp = ConfMonitorConstants.monitorTablesWithConsecutivePoll.get(rs.getInt("RESOURCEID"));
            temp.add(rs.getInt("TABLEID"));
            ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(rs.getInt("RESOURCEID"), temp);
          }else{
            temp = new HashSet<Integer>();
            temp.add(rs.getInt("TABLEID"));
            ConfMonitorConstants.monitorTablesWithConsecutivePoll.put(rs.getInt("RESOURCEID"), temp);
          }          
        }
      }catch(Exception e){
        AMLog.debug("ConfMonitorUtil :: loadConsecutivePollTableCache : Exception occur in loading consecutive poll count for tables of all monitor types with error "+e.getMessage());
        
      }finally{
        AMConnectionPool.closeResultSet(rs);
      }      
    }
}
