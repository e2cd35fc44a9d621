package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public final class DBUtil {
    
    public static HashMap type3Attributes;
    
    public static void insertHostConfigurationDetails(final Map confdetails,final int resid,final long coltime,final boolean snmpCollected) {
        HashMap confdetail = new HashMap();
        PreparedStatement toinsert = null;
        PreparedStatement toupdate = null;
        String query = null;
        ResultSet rs = null;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;
        try {
            if(snmpCollected){
                Set set=confdetails.entrySet();
                Iterator i=set.iterator();
                int l = 0;
                while(i.hasNext()){
                    Map.Entry me=(Map.Entry)i.next();
                    String confkeys=(String)me.getKey();
                    if(type3Attributes.containsKey(confkeys)) {
                        confdetail.put((String) type3Attributes.get(confkeys),(String) confdetails.get(confkeys));
                        l++;
                    }
                }
            }else{
                confdetail = (HashMap)((HashMap)confdetails).clone();
            }
            toinsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(?,?,?,1,?)");
            toupdate = AMConnectionPool.getConnection().prepareStatement("update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=? and ATTRIBUTEID=? and LATEST=1");
            query = "select * from AM_HOST_CONFIG_INFO where LATEST=1 and RESOURCEID="+resid;
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                firsttime = false;
                try{
                    if(rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID"))
                       && String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID"))).equalsIgnoreCase(rs.getString("CONFVALUE"))){
                        confdetail.remove(rs.getString("ATTRIBUTEID"));
                    }
                    else if(rs.getString("ATTRIBUTEID") != null && confdetail.containsKey(rs.getString("ATTRIBUTEID"))){
                        toupdate.setInt(1,resid);
                        toupdate.setInt(2, Integer.parseInt(rs.getString("ATTRIBUTEID")));
                        toupdate.addBatch();
                        confvalue=String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID")));
                        confkey = rs.getString("ATTRIBUTEID");
                        // MySQL treats the backslash as an escape character
                        if(DBQueryUtil.getDBType().equals("mysql")){
                            confvalue=FormatUtil.findReplace(confvalue,"\\","\\\\");
                            confkey=FormatUtil.findReplace(confkey,"\\","\\\\");
                        }
                        toinsert.setInt(1,resid);  
                        toinsert.setInt(2,Integer.parseInt(confkey));                  
                        toinsert.setString(3,confvalue);
                        toinsert.setLong(4,coltime);
                        toinsert.addBatch();
                        confdetail.remove(rs.getString("ATTRIBUTEID"));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(firsttime|| confdetail.size()>0){
                Iterator it=confdetail.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry pairs=(Map.Entry)it.next();
                    confkey = String.valueOf(pairs.getKey());
                    confvalue = String.valueOf(pairs.getValue());
                    if(DBQueryUtil.getDBType().equals("mysql")){
                        confkey=FormatUtil.findReplace(confkey,"\\","\\\\");
                        confvalue=FormatUtil.findReplace(confvalue,"\\","\\\\");
                    }
                    toinsert.setInt(1,resid);
                    toinsert.setInt(2, Integer.parseInt(confkey));
                    toinsert.setString(3,confvalue);
                    toinsert.setLong(4,coltime);
                    toinsert.addBatch();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                toupdate.executeBatch();
                toupdate.clearBatch();
                toinsert.executeBatch();
                toinsert.clearBatch();
                
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(toinsert);
                AMConnectionPool.closePreparedStatement(toupdate);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            updateCIUsingScheduler(resid);
        }
    }
    
  public static   List<String> getAPMTablesFromSchema() {
        ResultSet rs = null;
        List<String> aListTables = null;
        try {
            String dataBaseName = getDatabaseName();
            if ((dataBaseName == null) || (dataBaseName.length() == 0)) {
                return aListTables;
            }
            aListTables = new ArrayList<String>();
            String allTablesQuery = "SELECT table_name FROM information_schema.tables";
            if (DBQueryUtil.isPgsql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMysql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_SCHEMA)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMssql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            }
            rs = AMConnectionPool.executeQueryStmt(allTablesQuery);
            while (rs.next()) {
                String s1 = rs.getString(1).trim().toLowerCase();
                aListTables.add(s1);
            }
        } catch (Exception ex) {
            AMLog.debug("DBUti:Error while getting the APM tables from information schema  " + ex.toString());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return aListTables;
    }
 public static void updateType(String monitorType, String tableName, Integer[] resourceIDs) {
         PreparedStatement updateMO = null;
         String resType = monitorType+"_"+tableName+"_ROW";
        try {
           String updateMOQuery = "UPDATE AM_ManagedObject set TYPE=? WHERE RESOURCEID=?";
           updateMO = AMConnectionPool.getConnection().prepareStatement(updateMOQuery);
           for(int resId : resourceIDs){
                updateMO.setString(1, resType);
                updateMO.setInt(2,resId);
                updateMO.addBatch();
           }
           updateMO.executeBatch();
           updateMO.clearBatch();
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ManagedObject");
        } finally {
            try{
                updateMO.close();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
 
 public static boolean isTableExists(String tableName) {
        boolean isExist = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT TABLE_NAME from INFORMATION_SCHEMA.TABLES where lower(TABLE_NAME)=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, tableName.trim().toLowerCase());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isExist = true;
            }
        } catch (Exception e) {
            isExist = true;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return isExist;
    }
 
 public static String getDatabaseName() {
        String dataBaseName = null;
        try {
            dataBaseName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[]{});
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return dataBaseName;
    }
 
    public static Properties getCredentialColumnsForConf(ArrayList<String> args){
        Properties returnProps = new Properties();
        try{
            for (String eachArg : args) {
                if (eachArg.equalsIgnoreCase("username")) {
                    returnProps.setProperty("USERNAME", eachArg);
                } else if (eachArg.equalsIgnoreCase("password")) {
                    returnProps.setProperty("PASSWORD", eachArg);
                } 
            }
        } catch(Exception ee){
            ee.printStackTrace();
        }
        return returnProps;
    }
/**
 * Reads the SNMP and telnet settings of a host from AM_HOSTINFO.
 */  
     public static Properties getAMHostInfo(String resourceid)
     {
         Properties hostProps=new Properties();
         String mode=null;
         ResultSet rs=null;
         
         String detailsquery="SELECT *," + DBQueryUtil.decodeToString("SNMPCOMMUNITY")+" AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AUTHPASSWORD") +" AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("PRIVPASSWORD") +" AS PRIVPASSWORDSTRING FROM AM_HOSTINFO "+
             "WHERE RESOURCEID="+AMSecurityUtil.parseLong(resourceid,false);
      
           
         try
         {
             rs = AMConnectionPool.executeQueryStmt(detailsquery);
             if(rs.next())
             {
                     mode=rs.getString("MODE");
                     hostProps.setProperty("MODE",mode);
                     hostProps.setProperty("SNMPPORT",String.valueOf(rs.getInt("SNMPPORT")));
                     String snmpVersion=rs.getString("SNMPVERSION");
                     if(snmpVersion!=null && snmpVersion.equalsIgnoreCase("v3")){
                        hostProps.setProperty("SNMPVERSION", snmpVersion);
                        hostProps.setProperty("SNMPUserName", rs.getString("USERNAME"));
                        hostProps.setProperty("contextName", rs.getString("CONTEXTNAME"));
                        hostProps.setProperty("securityLevel", rs.getString("SECURITYLEVEL"));
                        hostProps.setProperty("authProtocol", rs.getString("AUTHPROTOCOL"));
                        hostProps.setProperty("privProtocol", rs.getString("PRIVPROTOCOL"));
                         if(DBQueryUtil.isPgsql()){
                            if(rs.getBytes("AUTHPASSWORDSTRING")!=null)
                                hostProps.setProperty("authPassword", new String(rs.getBytes("AUTHPASSWORDSTRING")));
                            if(rs.getBytes("PRIVPASSWORDSTRING")!=null)
                                hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORDSTRING")));
                         } else {
                                hostProps.setProperty("authPassword", rs.getString("AUTHPASSWORDSTRING"));
                                hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORDSTRING"));
                         }
                     }else{
                        hostProps.setProperty("SNMPVERSION", "v2");
                        hostProps.setProperty("SNMPCOMMUNITY",rs.getString("SNMPCOMMUNITYSTRING"));
                     }
                     hostProps.setProperty("TELNETPORT",String.valueOf(rs.getInt("TELNETPORT")));
                     hostProps.setProperty("port",String.valueOf(rs.getInt("TELNETPORT")));
                     hostProps.setProperty("TIMEOUT",rs.getString("TIMEOUT"));
             }

         }
         catch(SQLException e)
         {
             e.printStackTrace();

         }
         finally
        {
            AMConnectionPool.closeStatement(rs);
        }
         return hostProps;
     }
     
     public static Properties getXenResourcePoolDetailsForHaid(String resourceId)
     {
         Properties poolProps = null;
         ResultSet rs = null;
         String query = 
             "SELECT RESOURCENAME, DISPLAYNAME, DESCRIPTION, DCSTARTED, GROUPTYPE FROM AM_ManagedObject,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID='"+AMSecurityUtil.parseLong(resourceId,false)+"' AND GROUPTYPE='1013'";
         
         try{
             rs = AMConnectionPool.executeQueryStmt(query);
             if(rs.next()){
                 poolProps = new Properties();
                 poolProps.setProperty("RESOURCENAME", rs.getString(1));
                 poolProps.setProperty("DISPLAYNAME", rs.getString(2));
                 String description = rs.getString(3);
                 poolProps.setProperty("DESCRIPTION", (description == null || description.equals("null")) ? "" : description);
                 poolProps.setProperty("DCSTARTED", rs.getString(4));
                 poolProps.setProperty("GROUPTYPE", rs.getString(5));
             }
         }catch(Exception e){
            e.printStackTrace();
         }finally{
             AMConnectionPool.closeStatement(rs);
         }
         
         return poolProps;
     }
 

    /**
     * Return <code>ArrayList</code> of properties Object which contains fields and values
     * If null found in DB, then it will return "null" in field values.
     */
    
    public static ArrayList getPropertiesList(PreparedStatement ps){
       AMConnectionPool.getInstance();
       ResultSet set = null;
       ArrayList v = new ArrayList();
       try{
            set = AMConnectionPool.executeQuery(ps);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            
            /*
             * To set and get all the column names from the table
             */
            String[] columnNames = new String[columncount];
            for(int i=1;i<=columnNames.length;i++){
                columnNames[i-1]=metadata.getColumnName(i);
            }
            
            String name = null;
            while(set.next()){
                Properties row = new Properties();
                for(int i=1;i<=columncount;i++){
                    name = set.getString(i);
                    name = (name == null)?"null":name;
                    row.setProperty(columnNames[i-1],name);
                }
                v.add(row);
            }
        } catch(Exception exp){
            exp.printStackTrace();
        } catch(Throwable t){
            t.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
       return v;
    }
    
    /**
     * Similar to the method <code>getPropertiesList(PreparedStatement)</code>
     */
    public static ArrayList getPropertiesList(String query){
        AMConnectionPool.getInstance();
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try{
            set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            
            /*
             * To set and get all the column names from the table
             */
            String[] columnNames = new String[columncount];
            for(int i=1;i<=columnNames.length;i++){
                columnNames[i-1]=metadata.getColumnName(i);
            }
            
            String name = null;
            while(set.next()){
                Properties row = new Properties();
                for(int i=1;i<=columncount;i++){
                    name = set.getString(i);
                    name = (name == null)?"null":name;
                    row.setProperty(columnNames[i-1],name);
                }
                v.add(row);
            }
        } catch(Exception exp){
            exp.printStackTrace();
        } catch(Throwable t){
            t.printStackTrace();
        } finally{
            try{
                set.close();
            } catch(Exception exp){
                exp.printStackTrace();
            }
        }
        return v;
    }
    
    public static ArrayList<String> getReportEnabledAttributes(ArrayList attributeIds) {
        ArrayList<String> reportsEnabledIds = new ArrayList<String>();
        StringBuilder attributesBuilder = new StringBuilder();
        try {
            for(int i = 0;i < attributeIds.size();i++){
                attributesBuilder.append(AMSecurityUtil.getLongArrayasString(attributeIds.get(i)+"")).append(",");
            }
            reportsEnabledIds = getRowsForSingleColumn("select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID IN ("+ attributesBuilder.toString().substring(0, attributesBuilder.length() - 1) +") and REPORTS_ENABLED=1 and ISARCHIVEING=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportsEnabledIds;
    }
    
    public static Properties getAnyConditionValueForAttributes(ArrayList attributeIds) {
        Properties props  = new Properties();
        try {
            Vector ids = new Vector(attributeIds);
            ArrayList<ArrayList> configuredIds = getRows("select RESOURCEID,ANYCONDITIONVALUE from AM_RCARULESMAPPER where " + getCondition("ATTRIBUTE", ids) + " and ANYCONDITIONVALUE <> 1");
            for (ArrayList<String> configuredId : configuredIds) {
                props.setProperty(configuredId.get(0), configuredId.get(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return props;
        }
        return props;
    }
    
    public static void updateAnyConditionValueForAttributes(Properties props) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("update AM_RCARULESMAPPER set ANYCONDITIONVALUE = ? where RESOURCEID = ?");
            Enumeration enumKeys = props.keys();
            while (enumKeys.hasMoreElements()) {
                String key = (String) enumKeys.nextElement();
                ps.setInt(1, Integer.parseInt(props.getProperty(key)));
                ps.setInt(2, Integer.parseInt(key));
                ps.addBatch();
            }
            if (!props.isEmpty()) {
                AMConnectionPool.executeBatch(ps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
    public static ArrayList getAttributesWithActions(Vector configAttributes , int resourceId) {
        ResultSet rs = null;
        ArrayList attWithActions = new ArrayList();
        try {
            String condition = getCondition("ATTRIBUTE", configAttributes);
            String query = "select ACTIONID,ATTRIBUTE from AM_ATTRIBUTEACTIONMAPPER where ID=" + resourceId + " and " + condition;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String attributeId = rs.getString("ATTRIBUTE");
                attWithActions.add(attributeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return attWithActions;
    }
    
    public static Properties getConfArgumentsValuesForID(final String resourceType, final String resourceId, final ArrayList argsList){
        String query = "";
        Properties argsValues  = new Properties();
        String baseid = Constants.getTypeId(resourceType);
        if(baseid == null || baseid.equals("-1") || baseid.trim().equals("") || argsList==null){                            
            return  argsValues;
        }
        Iterator columns = argsList.iterator();
        String charToAppend = DBQueryUtil.getSpecialCharToAppend();
        StringBuffer qryColumns = new StringBuffer();
        
        while(columns.hasNext()) {
            if (qryColumns.length() > 0) {
                qryColumns.append(",");
            }
            qryColumns.append(charToAppend+(String)columns.next()+charToAppend);
        }
        query = "select "+qryColumns.toString()+" from AM_ARGS_"+baseid+" where RESOURCEID=" +AMSecurityUtil.parseLong(resourceId,false);       
        ResultSet rs=null;
        try{
            
            rs = AMConnectionPool.executeQueryStmt(query);
            
            if(rs.next()){
                columns = argsList.iterator();
                String columnName = "";
                while(columns.hasNext()) {
                    columnName = (String)columns.next();
                    argsValues.setProperty(columnName,rs.getString(columnName));
                }
            }
           
        }catch(Exception e){
            e.printStackTrace();
            
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return argsValues;
    }
   
    public static void updateAttributesExt(String residCol,Integer[] attributeIDs){
        PreparedStatement updateAttributesExt = null;
        try {
           String updateAttributeQuery = "UPDATE AM_ATTRIBUTES_EXT set RESID_COL=? WHERE ATTRIBUTEID=?";
           updateAttributesExt = AMConnectionPool.getConnection().prepareStatement(updateAttributeQuery);
           for(int attId : attributeIDs){
                updateAttributesExt.setString(1, residCol);
                updateAttributesExt.setInt(2,attId);
                updateAttributesExt.addBatch();
           }
           updateAttributesExt.executeBatch();
           updateAttributesExt.clearBatch();
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ATTRIBUTES_EXT table");
        } finally {
            try{
                updateAttributesExt.close();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
   
   
    public static Properties getResourceNameAndIdForType(String resourcetype)
    {
        Properties resourceIdVsName = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,RESOURCENAME from AM_ManagedObject where type=?");
            ps.setString(1, resourcetype);
            rs = AMConnectionPool.executeQuery(ps);

            while(rs.next())
            {
                resourceIdVsName.setProperty(String.valueOf(rs.getLong("RESOURCEID")), rs.getString("RESOURCENAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resourceIdVsName;
    }
    
}
