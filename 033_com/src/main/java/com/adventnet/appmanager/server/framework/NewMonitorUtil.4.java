package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class NewMonitorUtil {
    /**
     * Deletes the table's data-collection attributes, the dependencies under healthid and the
     * table's attribute rows, but only when AM_CAM_DC_ATTRIBUTES holds at least one row for
     * tableid. Errors are printed, not thrown.
     */
    public static void deleteDependency(int tableid, int healthid)
    {
        Statement todelete = null;
        String checkAttrib = "select ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where GROUPID="+tableid;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            todelete = AMConnectionPool.getConnection().createStatement();
            rs = AMConnectionPool.executeQueryStmt(checkAttrib);
            if(rs.next())
            {
                String am_table_avail = "delete from AM_CAM_DC_ATTRIBUTES where GROUPID="+tableid;
                todelete.addBatch(am_table_avail);
                String attr_dep = "delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid;
                todelete.addBatch(attr_dep);
                String table_attr = "delete from AM_TABLE_ATTRIBUTES where TABLEID="+tableid;
                todelete.addBatch(table_attr);
            }
            // With no matching row the batch is empty and this runs with nothing queued.
            todelete.executeBatch();
            todelete.clearBatch();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                AMConnectionPool.closeResultSet(rs);
                todelete.close();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes the attribute and its extension row only if AM_ATTRIBUTES holds that id. Errors are
     * printed, not thrown.
     */
    public static void deleteAttributes(int temp_attid)
    {
        String checkAttrib = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID="+temp_attid;
        Statement todelete = null;
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            todelete = AMConnectionPool.getConnection().createStatement();
            rs = AMConnectionPool.executeQueryStmt(checkAttrib);
            if(rs.next())
            {
                String delAttr = "delete from AM_ATTRIBUTES where ATTRIBUTEID="+temp_attid;
                todelete.addBatch(delAttr);
                String delAttrExt = "delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+temp_attid;
                todelete.addBatch(delAttrExt);
            }
            todelete.executeBatch();
            todelete.clearBatch();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
               AMConnectionPool.closeResultSet(rs);
               todelete.close();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the next id in the range from 20000 up: the highest ATTRIBUTEID at or above 20000
     * plus one, e.g. a maximum of 20045 gives 20046. When no such row exists, the maximum reads as
     * null (or the text "null"), or the query fails, the result is 20001, never 20000.
     */
    public static int getAttributeId(){

        ResultSet rs = null;
        AMConnectionPool.getInstance();
        String query = "select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
        int temp_attid = 20000;
        boolean empty_rs = true;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                if(rs.getString(1) != null){
                    if(!rs.getString(1).equalsIgnoreCase("null")){
                        empty_rs = false;
                        // Only a real maximum takes this branch; every other path adds one to the
                        // 20000 starting value.
                        temp_attid = rs.getInt(1) + 1;
                    }
                    else{
                        temp_attid++;
                    }
                }
                else{
                    temp_attid++;
                }
            }
            else{
                temp_attid++;
            }
        }catch(SQLException sqlexc){
            temp_attid++;
            sqlexc.printStackTrace();
        }finally{
            try{
                // If the query threw before rs was set, the null rs fails here and the catch below
                // absorbs it.
                rs.close();
            }catch(Exception e){e.printStackTrace();}
        }
        return temp_attid;
    }


    /**
     * Inserts the Availability, Health and ResponseTime attribute rows for a monitor type, then
     * their extension, view, archiver and dependency rows. Every failure is logged and swallowed,
     * so callers get no signal.
     */
    public static void healthAvailabilityEntry(String type,int availabilityid,int healthid,int responsetimeid,String grouptype){
        // A null or unrecognised grouptype keeps this pair, the same one "CAM" selects. In every
        // pair the health parent is the availability parent plus one.
        int group_avail = 7050;
        int group_health = 7051;
        if(grouptype != null) {
            if(grouptype.equals("APP"))
            {
                group_avail = 7000;
                group_health = 7001;
            }
            else if(grouptype.equals("MS"))
            {
                group_avail = 7070;
                group_health = 7071;
            }
            else if(grouptype.equals("DBS"))
            {
                group_avail = 7010;
                group_health = 7011;
            }
            else if(grouptype.equals("WEB"))
            {
                group_avail = 7040;
                group_health = 7041;
            }
            else if(grouptype.equals("SER"))
            {
                group_avail = 7030;
                group_health = 7031;
            }
            else if(grouptype.equals("SYS"))
            {
                group_avail = 7020;
                group_health = 7021;
            }
            else if(grouptype.equals("CAM"))
            {
                group_avail = 7050;
                group_health = 7051;
            }
            else if(grouptype.equals("ERP"))
            {
                group_avail = 3700;
                group_health = 3701;
            }
            else if(grouptype.equals("MOM"))
            {
                group_avail = 7052;
                group_health = 7053;
            }
            else if(grouptype.equals("VIR")){
           	 group_avail = 9500;
          	 group_health = 9501;
          }
            else if(grouptype.equals("CLD")){
              	 group_avail = 9630;
               	 group_health = 9631;
               }
            //Cloud Infra Monitor
            else if(grouptype.equals("CIF")) {
            		group_avail = 78777;
            		group_health = 78778;
            }
        }

        PreparedStatement attrInsert = null;
        PreparedStatement attrResp = null;
        try{

                       attrInsert = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME)"      + " values (?,?,?,?,?)");
                       attrResp = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS)"      + " values (?,?,?,?,?,?)");
                       ArrayList<String> toinsertList = new ArrayList<String>();
                       String responseTimeArchivalTable = com.adventnet.appmanager.dbcache.ConfMonitorConfiguration.getInstance().getResponseTimeArchivalTable(type);
            // A missing or blank configured archival table falls back to this default table name.
            if(responseTimeArchivalTable == null || responseTimeArchivalTable.trim().equals(""))
            {
            	responseTimeArchivalTable = "AM_RESPONSETIME_MinMaxAvgData";
            }
            String responseTimeDisplayName = com.adventnet.appmanager.dbcache.ConfMonitorConfiguration.getInstance().getAttributeDisplayName(type,"RESPONSETIMEID");
            if(responseTimeDisplayName == null || "".equals(responseTimeDisplayName.trim()))
            {
            	responseTimeDisplayName = "Response Time";
            }
               // The TYPE column is 1 for Availability, 2 for Health and 0 for ResponseTime.
               attrInsert.setInt(1,availabilityid);
               attrInsert.setString(2,type);
               attrInsert.setString(3,"Availability");
               attrInsert.setInt(4,1);
               attrInsert.setString(5,"Availability");
               attrInsert.addBatch();
               attrInsert.setInt(1,healthid);
               attrInsert.setString(2,type);
               attrInsert.setString(3,"Health");
               attrInsert.setInt(4,2);
               attrInsert.setString(5,"Health");
               attrInsert.addBatch();
               // ResponseTime goes through its own statement because only it sets UNITS ("ms").
               attrResp.setInt(1,responsetimeid);
               attrResp.setString(2,type);
               attrResp.setString(3,"ResponseTime");
               attrResp.setInt(4,0);
               attrResp.setString(5,responseTimeDisplayName);
               attrResp.setString(6,"ms");

                       // The ENABLE_THRESHOLD column gets 1 or 0 from the configured threshold
                       // flag of the response-time attribute.
                       int enableThresholdForResponseTimeAttribute = com.adventnet.appmanager.dbcache.ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(responsetimeid)) ? 1:0;
               	toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+responsetimeid+",'AM_ManagedObjectData','RESID','-1','RESPONSETIME','COLLECTIONTIME','1','',1,1,'"+responseTimeArchivalTable+"','ResponseTime','',"+enableThresholdForResponseTimeAttribute+")");//No I18N
               	// Health becomes the parent of ResponseTime here and of Availability at the end of
               	// this list, besides the group parents and the fixed parents 17 and 18.
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+healthid+","+responsetimeid+")");//No I18N
               	toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+availabilityid+",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')");//No I18N
               	toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+healthid+",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')");//No I18N
               	toinsertList.add("INSERT INTO AM_MGVIEW VALUES("+availabilityid+",'NO','0','RAW')");
               	toinsertList.add("INSERT INTO AM_MGVIEW VALUES("+healthid+",'NO','0','RAW')");
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+group_avail+","+availabilityid+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+group_health+","+healthid+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(17,"+availabilityid+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(18,"+healthid+")");//No I18N
               	toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+healthid+","+availabilityid+")");//No I18N
               	toinsertList.add("insert into AM_ArchiverConfig values ('AM_ManagedObjectData','RESPONSETIME','RESID',"+responsetimeid+")");

               // The AM_ATTRIBUTES rows run before the statement list, so the extension, view and
               // dependency rows are written after the ids they name.
               attrInsert.executeBatch();
               attrInsert.clearBatch();
               AMConnectionPool.executeUpdateStmt(attrResp);

               //here execute batch of toinsertList
               AMBatchStmtExecutor.executeBatch(toinsertList);
           // The attribute cache is refreshed only for types that are not configuration-based
           // monitors.
           if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)){
        	   AttributesGlobalCache.updateAttributesDetailsinCache(availabilityid+","+healthid+","+responsetimeid);
           }

        }catch(Exception e){
               AMLog.debug("Exception while Executing the batch for the montior type essential attributes entry");
            e.printStackTrace();
        }finally {
            AMConnectionPool.closePreparedStatement(attrResp);
            AMConnectionPool.closePreparedStatement(attrInsert);
            try{
                // This runs in finally, so it happens even when the inserts above failed.
                AMAvailabilityEventListener.updateAttributesList(String.valueOf(availabilityid));
            }catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns the resource ids of the given type as decimal strings. On an error it returns
     * whatever was read before it, possibly an empty list.
     */
    public static ArrayList getResourceIds(String type){
        ArrayList al = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs =null;
        try{

                ps = AMConnectionPool.getPreparedStatement("select resourceid from AM_ManagedObject"+" where type=?");
                ps.setString(1,type);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){

                            al.add(String.valueOf(rs.getLong(1)));

                }

        }catch(Exception exc){
                exc.printStackTrace();
            }
            finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        return al;
    }

    /**
     * Maps the names Health, Availability and ResponseTime to their ATTRIBUTEID strings for the
     * type. Other attribute names are skipped, and if a name repeats, the last row read wins.
     */
    public static Properties getAttributeProps(String type){

        Properties p = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{

                    ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID,ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE =?");
                    ps.setString(1,type);
                    rs = AMConnectionPool.executeQuery(ps);
                    while(rs.next()){
                        // A null ATTRIBUTE value throws here and ends the scan through the catch,
                        // so the properties read so far are returned.
                        if(rs.getString(2).equals("Health") || rs.getString(2).equals("Availability") ||rs.getString(2).equals("ResponseTime")){
                        p.setProperty(rs.getString(2),rs.getString(1));
                        }
                    }
                }catch(Exception exc){
                        exc.printStackTrace();
                    }finally {
                        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    }
        return p;

   }

    /**
     * Two-argument form that always passes false as the third argument.
     */
    public static Properties getArgsasProps(String type,String resourceid){
        return getArgsasProps( type, resourceid, false);
    }


}
