/*
 * Runs SQL through the shared AMConnectionPool and turns the results into lists, maps and
 * Properties for callers. Two results are cached in public static fields, the
 * MGServiceAvailability setting and the archive table list, and each is filled on its first
 * successful read. getRows reads any query into string rows, and the SITEINFO, parent-child and
 * site lookups are built on it. The three summary methods read the ISRawValue setting and the
 * am.rawdata.value entry from AMServer.properties, and two of them also count resource types per
 * category. getAlertData joins events with debug information and builds one Properties entry with
 * HTML text for each alert ID.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public final class DBUtil {

    /**
     * One pool instance taken at class load and used by the methods that do not fetch their own
     * instance.
     */
    private static AMConnectionPool cp=AMConnectionPool.getInstance();
    /**
     * Null means the setting has not been read yet. An empty string means the AM_GLOBALCONFIG row
     * was absent, and that result is cached too, so the query is not repeated.
     */
    public static String MonitorGroupCalculation = null;

    /**
     * Queries only while the static cache is null. If the query throws, the field stays null and
     * the next call tries again.
     */
    public String getGlobalConfigValueForMGAvailability() throws Exception {
        if (MonitorGroupCalculation == null) {
            ResultSet rs = null;
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='MGServiceAvailability'";
            String retVal = "";
            rs = cp.executeQueryStmt(query);
            if (rs.next()) {
                MonitorGroupCalculation = rs.getString("VALUE");
            } else {
                MonitorGroupCalculation = "";
            }
            rs.close();
        }
        return MonitorGroupCalculation;

    }
    /**
     * Null means not loaded. Callers receive this same list object, so it is shared by every
     * caller until it is reset.
     */
    public static ArrayList TableNames=null;
    /**
     * Returns the distinct names of archive tables for attributes that have archiving or reports
     * enabled, sorted by name.
     */
    public static ArrayList getAllArchiveTableNames() throws Exception{
        ResultSet set=null;
        try{
            // The list is assigned before the query runs. If the query fails, this call returns the
            // empty or partial list and the cache is cleared so that a later call queries again.
            if(TableNames==null){
                TableNames=new ArrayList();
                AMConnectionPool sql=AMConnectionPool.getInstance();
                set=sql.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1 order by ARCHIVEDDATA_TABLENAME");
                while(set.next()){
                    TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            ArrayList partial=TableNames;
            TableNames=null;
            return partial;
        }finally{
            try{
                if(set!=null){
                    // Errors while releasing the result set are swallowed, so they cannot replace
                    // the value that the method returns.
                    AMConnectionPool.closeStatement(set);
                    set=null;
                }
            }catch(Exception e){
            }
        }
        return TableNames;
    }

    /**
     * Maps RESOURCENAME to DISPLAYNAME for managed objects whose type belongs to resource group
     * SYS. A later row with the same resource name overwrites the earlier one. On failure the map
     * returns holding whatever rows were read so far.
     */
    public static HashMap  getDisplayNameForDisk(){
        ResultSet set=null;
        HashMap display=new HashMap();
        try{
            String query="SELECT AM_ManagedObject.RESOURCENAME as RESOURCENAME,AM_ManagedObject.DISPLAYNAME as DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS'";
            set=cp.executeQueryStmt(query);
            String displayname="";
            String resourcename="";
            while(set.next()){
                displayname=set.getString("DISPLAYNAME");
                resourcename=set.getString("RESOURCENAME");
                display.put(resourcename,displayname);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(set);
        }
        return display;
    }

    /**
     * Builds an SQL IN clause. For example, column ID with v = [3, "x'y"] gives "ID in
     * (3,'x''y')": i=0 is not last so "3," is appended, and i=1 is last so "'x''y')" is appended.
     * A null or empty vector gives "ID in (-1) ", which matches only rows whose column holds -1.
     */
    public static String getCondition(String column,Vector v){
        StringBuffer condition=new StringBuffer(column+" in (");
        if(v==null){
            return column+" in (-1) ";
        }
        if(v != null && v.size() == 0){
            return column+" in (-1) ";
        }
        for(int i=0;i<v.size();i++){
            if((i+1)==v.size()){
                condition.append(toSqlLiteral(v.get(i))+")");
            }else{
                condition.append(toSqlLiteral(v.get(i))+",");
            }
        }
        return condition.toString();
    }

    /**
     * Numbers are written bare. Any other value goes through String.valueOf, so null becomes the
     * quoted text 'null'. Single quotes are doubled so the value stays inside one SQL string
     * literal.
     */
    private static String toSqlLiteral(Object value){
        if(value instanceof Number){
            return value.toString();
        }
        return "'"+String.valueOf(value).replace("'", "''")+"'";
    }

    /**
     * Returns israw, set only when the ISRawValue row exists, and rawvalue. Rawvalue defaults to
     * "2" and is capped at "7".
     */
    public static Properties  getRawValueDetails(){
        ResultSet set=null;
        AMConnectionPool sql=AMConnectionPool.getInstance();
        Properties summary=new Properties();
        FileInputStream F1 = null;
        try{
            String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
            set=sql.executeQueryStmt(q1);
            if(set.next()){
                summary.setProperty("israw", set.getString("VALUE"));
            }
            String rawval = "2";
            String Root_Dir = System.getProperty("webnms.rootdir");
            // Uses the part of the root path before the first "working" as the base for
            // conf/AMServer.properties. For example, /opt/app/working gives /opt/app/, and a path
            // without "working" is used whole.
            String[] dirs = Root_Dir.split("working");
            String Work_Dir=dirs[0];
            Properties props1 = new Properties();
            F1 = new FileInputStream (new File(Work_Dir+File.separator+"conf"+File.separator+"AMServer.properties"));
            props1.load(F1);
            String val = props1.getProperty("am.rawdata.value");
            if(val!=null)
                try{
                    // Caps the value at 7. For example, "10" becomes "7" and "5" stays "5". Any
                    // value up to 7 is kept as written, including negative ones. Text that does
                    // not parse leaves the default "2".
                    if(Integer.parseInt(val) <= 7)
                        rawval = val;
                    else
                        rawval = "7";
                    }catch(Exception o){}
            summary.setProperty("rawvalue", rawval);
        }catch(Exception ex){
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
            try { F1.close(); } catch(Exception ee) { ee.printStackTrace(); }
        }
        return summary;
    }
    /**
     * Fills the same israw and rawvalue keys as getRawValueDetails. It then adds one count for
     * each category in Constants.categoryLink and one more under the key "HAI".
     */
    public static Properties  getRawValue(){
        ResultSet set=null;
        AMConnectionPool sql=AMConnectionPool.getInstance();
        Properties summary=new Properties();
        try{
            String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
            set=sql.executeQueryStmt(q1);
            if(set.next()){
                summary.setProperty("israw", set.getString("VALUE"));
            }
            String rawval = "2";
            String Root_Dir = System.getProperty("webnms.rootdir");
            String[] dirs = Root_Dir.split("working");
            String Work_Dir=dirs[0];
            Properties props1 = new Properties();
            FileInputStream F1 = new FileInputStream (new File(Work_Dir+File.separator+"conf"+File.separator+"AMServer.properties"));
            // The stream is closed right after loading, before the category queries run.
            try{ props1.load(F1); } finally { F1.close(); }
            String val = props1.getProperty("am.rawdata.value");
            if(val!=null)
                try{
                    if(Integer.parseInt(val) <= 7)
                        rawval = val;
                    else
                        rawval = "7";
                    }catch(Exception o){}
            summary.setProperty("rawvalue", rawval);
            // Arrays.asList returns a fixed-size list, so it is copied before "HAI" is added.
            ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
            allTypes.add("HAI");
            for(int i=0;i<allTypes.size();i++){
                String type=allTypes.get(i).toString();
                String query="";
                // Each branch counts rows of AM_ManagedResourceType in one group, each with its
                // own exclusions. Constants.resourceTypes is appended as it stands, so it must
                // already be a parenthesized SQL list.
                if("APP".equals(type)){
                    query="SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='APP' and RESOURCETYPE in "+Constants.resourceTypes+ " and DISPLAYNAME NOT IN ('WebLogic Clusters') ";
                }else if("SYS".equals(type)){
                    query="SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='SYS' and RESOURCETYPE in "+Constants.resourceTypes+ " and  RESOURCETYPE NOT IN('Node','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows XP','Windows Vista','Windows 7','Windows 2008','snmp-node') ";
                }else if("TM".equals(type)){
                    query="SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='TM' and RESOURCETYPE in "+Constants.resourceTypes +" and  RESOURCETYPE NOT IN('WTA') ";
                }else if("HAI".equals(type)){
                    // HAI counts managed objects that are holistic applications of TYPE 0, not
                    // resource types.
                    query="select count(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
                }else{
                    // Every other category uses its list entry as the RESOURCEGROUP value and
                    // leaves out subgroup RMI.
                    query="SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='"+type+"' and RESOURCETYPE in "+Constants.resourceTypes +" and SUBGROUP not in ('RMI') " ;
                }
                // Closes the previous result before the variable is reused. On the first pass this
                // is the ISRawValue result.
                AMConnectionPool.closeStatement(set);
                set = sql.executeQueryStmt(query);
                if(set.next()){
                    // The key is the category text itself. A category gets no key only when its
                    // query returns no row.
                    summary.setProperty(allTypes.get(i).toString(),set.getString("Value"));
                }
            }
            AMConnectionPool.closeStatement(set);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return summary;
    }
    /**
     * Works like getRawValue, but each count is of distinct resource types that have at least one
     * managed object, through the join on TYPE. Here SYS leaves out no types.
     */
    public static Properties  getManagedResourceTypesCount(){
        ResultSet set=null;
        AMConnectionPool sql=AMConnectionPool.getInstance();
        Properties summary=new Properties();
        FileInputStream F1 = null;
        try{
            String q1="select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
            set=sql.executeQueryStmt(q1);
            if(set.next()){
                summary.setProperty("israw", set.getString("VALUE"));
            }
            String rawval = "2";
            String Root_Dir = System.getProperty("webnms.rootdir");
            String[] dirs = Root_Dir.split("working");
            String Work_Dir=dirs[0];
            Properties props1 = new Properties();
            F1 = new FileInputStream (new File(Work_Dir+File.separator+"conf"+File.separator+"AMServer.properties"));
            props1.load(F1);
            String val = props1.getProperty("am.rawdata.value");
            if(val!=null)
                try{
                    if(Integer.parseInt(val) <= 7)
                        rawval = val;
                    else
                        rawval = "7";
                    }catch(Exception o){}
            summary.setProperty("rawvalue", rawval);
            ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
            allTypes.add("HAI");
            for(int i=0;i<allTypes.size();i++){
                String type=allTypes.get(i).toString();
                String query="";
                if("APP".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='APP' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes+ " and AM_ManagedResourceType.DISPLAYNAME NOT IN ('WebLogic Clusters') ";
                }else if("SYS".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='SYS' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes ;
                }else if("TM".equals(type)){
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='TM' and  AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes +" and  RESOURCETYPE NOT IN('WTA')";
                }else if("HAI".equals(type)){
                    query="select COUNT(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";
                }else{
                    query="SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='"+type+"' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in "+Constants.resourceTypes + " and SUBGROUP not in ('RMI')" ;
                }
                AMConnectionPool.closeStatement(set);
                set = sql.executeQueryStmt(query);
                if(set.next()){
                    summary.setProperty(allTypes.get(i).toString(),set.getString("Value"));
                }
            }
            AMConnectionPool.closeStatement(set);
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            // The properties stream is closed here whether the load succeeded or not.
            AMConnectionPool.closeStatement(set);
            if(F1 != null){
                try{
                    F1.close();
                }catch(Exception ex){
                }
            }
        }
        return summary;
    }

    /**
     * Returns each row as a list of its column values read as strings, in column order. With no
     * rows or an early failure the list is empty; a failure midway keeps the rows already read.
     */
    public static ArrayList<ArrayList> getRows(String query) {
        ResultSet set = null;
        AMConnectionPool sql = AMConnectionPool.getInstance();
        ArrayList<ArrayList> v = new ArrayList();
        try {
            set = sql.executeQueryStmt(query);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            while (set.next()) {
                ArrayList<String> row = new ArrayList(columncount);
               
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    row.add(name);
                }
                v.add(row);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            try {
                set.close();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return v;
    }

    /**
     * True only when SITEINFO has more than one row. Zero or one row gives false.
     */
    public static boolean isSharedProbe(){
        String query = "select SITENAME from SITEINFO";
        ArrayList<ArrayList> v = getRows(query);
        boolean toRet = false;
        if(v.size()>1){
            toRet = true;
        }
        return toRet;
    }
    /**
     * Returns SITEID from the first row the database returns, since the query has no ORDER BY.
     * Returns null when SITEINFO is empty.
     */
    public static String getSiteID(){
        String query = "select SITEID from SITEINFO";
        ArrayList<ArrayList> v = getRows(query);
        String siteId = null;
       if(v.size() > 0){
           ArrayList row1 = v.get(0);
           siteId = (String)row1.get(0);
       }
       return siteId;
    }
    /**
     * Doubles quotes in the id so it stays one SQL literal; a null id is looked up as the text
     * 'null'. Returns the first PARENTID returned, or null when the child has no mapping.
     */
    public static String getFirstParentId(String childId){
        String parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID='"+String.valueOf(childId).replace("'", "''")+"'";
        ArrayList<ArrayList> v = getRows(parentQuery);
        String parentId = null;
       if(v.size() > 0){
           ArrayList row1 = v.get(0);
           parentId = (String)row1.get(0);
       }
       return parentId;
    }
    /**
     * True when the child has at least one parent mapping.
     */
    public static boolean isChildAlreadyAdded(String childId){
        boolean toRet = false;
        String parentId = getFirstParentId(childId); 
        if(parentId != null){
            toRet = true;
        }
        return toRet;
    }
    /**
     * True when the id has a row in AM_HOLISTICAPPLICATION_EXT with APP_TYPE 'SITE'.
     */
    public static boolean isSiteId(String amISiteId){
        String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID='"+String.valueOf(amISiteId).replace("'", "''")+"' and APP_TYPE='SITE'";
        ArrayList<ArrayList> v = getRows(isSiteIdQuery);
        boolean toRet = false;
        if(v.size() > 0){
            toRet = true;
        }
        return toRet;
    }
    /**
     * To get alert history data
     * @param entityID Entity id of resource
     * @param resourceID Resource id
     * @return alert history details
     */
    public static Vector getAlertData(String entityID,String resourceID){
        // Creates its own pool instance instead of using the shared cp field.
        AMConnectionPool sql=new AMConnectionPool();
        Vector v=new Vector();
        HashMap history=new HashMap();
        ResultSet rs = null;
        String query = null;
        // Links default to the local host name and the webserver.port system property. On an admin
        // server they are replaced by the managed server's HOST and PORT.
        String port =  System.getProperty("webserver.port");
        try{
            String hostName = InetAddress.getLocalHost().getHostName();
            if(EnterpriseUtil.isAdminServer()){
                // The managed server index times EnterpriseUtil.RANGE gives the
                // ALLOTED_GLOBAL_RANGE to look up; index 2 looks up 2*RANGE. When several rows
                // match, the last one read wins.
                int masId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID));
                masId = masId * EnterpriseUtil.RANGE;
                query = "select HOST,PORT from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+masId;
                rs = sql.executeQueryStmt(query);
                while (rs.next()){
                    hostName = rs.getString(1);
                    port = rs.getString(2);
                }    
                AMConnectionPool.closeStatement(rs);
            }
           // Debug rows join an event when both times fall in the same minute, by floor of
           // milliseconds over 60000. For example, TTIME 125000 and COLLECTIONTIME 170000 both
           // give 2. Configuration attribute 5104 is joined only where it is the latest value.
           query = "select ID,TTIME as TIME,DISPLAYNAME,SEVERITY,TEXT,ENTITY,CATEGORY,SOURCE,URL,CONFVALUE,AM_MONITOR_DEBUG_INFO.TYPE,AM_MONITOR_DEBUG_INFO.COLLECTIONTIME from AM_ManagedObject "
                        + " left join Event on Event.SOURCE=AM_ManagedObject.RESOURCEID left join AM_MONITOR_DEBUG_INFO on FLOOR(TTIME/(1*60*1000))=FLOOR(COLLECTIONTIME/(1*60*1000)) and "
                        + " REFERENCEID='"+String.valueOf(resourceID).replace("'", "''")+"'  left join AM_CONFIGURATION_INFO on AM_CONFIGURATION_INFO.RESOURCEID=AM_MONITOR_DEBUG_INFO.RESOURCEID and AM_CONFIGURATION_INFO.ATTRIBUTEID=5104 and  AM_CONFIGURATION_INFO.LATEST=1 " 
                        + "  where ENTITY='"+String.valueOf(entityID).replace("'", "''")+"'  order by AM_MONITOR_DEBUG_INFO.TYPE,SOURCE,TTIME desc";

            rs=sql.executeQueryStmt(query);
            while(rs.next()){
                StringBuffer tempurl=new StringBuffer();
                Properties props =new Properties();
                String sev=rs.getString("SEVERITY");
                String s1=DBUtil.getSeverityForAlert(sev);
                // The severity helper returns two parts joined by '#'. The first part is the
                // severity text and the second is the image source.
                String[] temp=s1.split("#");

                props.setProperty("entity", rs.getString("ENTITY"));
                props.setProperty("severity", temp[0]);
                props.setProperty("category", rs.getString("CATEGORY"));
                props.setProperty("source", rs.getString("SOURCE"));
                props.setProperty("time", FormatUtil.formatDT(rs.getString("TIME")));
                props.setProperty("imgsrc", temp[1]);
                props.setProperty("milliseconds",rs.getString("TIME"));
                // One event ID can match several debug rows. The text buffer from the first row
                // with that ID is reused, so TEXT is added once and each later row appends its own
                // link. The other fields come from the last row read.
                Properties existing=(Properties)history.get(rs.getString("ID"));
                if(existing!=null){
                    tempurl=(StringBuffer)existing.get("text");
                }else{
                    tempurl.append(rs.getString("TEXT"));
                }
                if(rs.getString("TYPE")!=null){
                    if(rs.getString("TYPE").equals("Thread Dump")){
                        Date logDate=new Date(rs.getLong("COLLECTIONTIME"));
                        // The link text is the collection time in Date's default toString form.
                        tempurl.append("<a class=\"resourcename\" href=\"http://").append(hostName).append(":").append(port).append(rs.getString("URL")).append("\" target='_blank'>"+logDate+"</a><br>");
                    } else if(rs.getString("TYPE").equals("Heap Dump")){
                        // The tooltip shows CONFVALUE and URL joined by a backslash, written as
                        // the HTML entity &#92;.
                        tempurl.append("<span title='").append(rs.getString("CONFVALUE")).append("&#92;").append(rs.getString("URL")).append("'> ").append(rs.getString("URL")).append(" </span><br>");
                    }else if(rs.getString("TYPE").equals("Execute Query Action")){
                        Date logDate=new Date(rs.getLong("COLLECTIONTIME"));
                        tempurl.append("<a class=\"resourcename\" href=\"http://").append(hostName).append(":").append(port).append(rs.getString("URL")).append("\" target='_blank'>"+logDate+"</a><br>");
                    }
                }
                props.put("text", tempurl);
                history.put(rs.getString("ID"),props);
            }
            // IDs are sorted in reverse natural order. Because they are strings, the order is
            // lexicographic: "9" comes before "10".
            Object[] key = history.keySet().toArray();
            Arrays.sort(key, Collections.reverseOrder());
            Properties props=new Properties();
            for (int i = 0; i < key.length; i++) {
                // Each alert's Properties goes into the vector in this sorted ID order.
                props=(Properties)history.get(key[i]);
                v.add(props);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return v;
    }
 }
