/*
 * Reads and writes the database tables behind custom monitor screens. These cover screens,
 * data-collection groups and attributes, their links to screens and resources, collected numeric
 * and string values, archiver settings and extra connection details for each resource. getRows and
 * getRowsMap are the generic readers that turn a query into rows of Strings or column-name maps,
 * and many lookups here are thin wrappers around them. Adding an attribute follows a fixed order:
 * addGroup finds or creates a group, addAttribute finds or creates the attribute rows across
 * several tables, mapScreenAndAttribute links it to a screen, and the SNMP path also calls
 * checkAndAddDepencecy. Deletion runs the other way, from a CA to its screens to the attributes
 * that only one screen uses. Screen display pairs getLatestCollectionTimes, whose map from
 * attribute to time feeds getScreenInfoForNumericData and getScreenInfoForStringData.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Description: DB Utilities for the CAM Server Module.
 */
public class CAMServerDBUtil {

    /**
     * Pool instance taken once at class load and shared by every method; the methods copy it into
     * locals but issue statements through static AMConnectionPool calls, and main reassigns it to
     * a newly built pool.
     */
    public static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Maps client types (protocol versions) to resource types
     */
    private static Map resourceTypeMap = new HashMap();
    static{
        // Several client types share one resource type, so the three WLS versions all give the
        // same value; getCorrespResourceType returns null for any client type not put here.
        resourceTypeMap.put("WLS_7_0","WEBLOGIC-server");
        resourceTypeMap.put("WLS_6_1","WEBLOGIC-server");
        resourceTypeMap.put("WLS_8_1","WEBLOGIC-server");
        resourceTypeMap.put("RMI","RMI");
        resourceTypeMap.put("5.1","WebSphere-Server");
        resourceTypeMap.put("5.0","WebSphere-Server");
        resourceTypeMap.put("6.0","WebSphere-Server");

    }

    /**
     *
     *
     * @param haid - HAID of the application
     *
     *
     * @return list list of Lists of details of CAM's belonging to the HA with the given haID
     *
     *
     */
    public static List getShowApplicationData(String haid)
            throws Exception {
        // A null or empty id is rejected before it reaches the query; any other text is
        // concatenated into the SQL unchanged, so it has to be a numeric resource id.
        if(haid==null||haid.length()==0) throw new Exception("Invalid HA ID "+haid);
        // return the list of Lists where each List represents
        // 1. displayname 2.type 3.resourceid 4.description for Custom-Application
        List list=getRows("select AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.DESCRIPTION  from AM_ManagedObject, AM_PARENTCHILDMAPPER  where AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID = "+haid+" AND AM_ManagedObject.TYPE = 'Custom-Application'");
        // getRows prints and swallows query errors and returns the rows read so far, so an unknown
        // HA and a failed query both come back as an empty list instead of an exception.
        return list;
    }


    /**
     *
     *
     * @param camid - CAMID of an HA
     *
     *
     * @return list of details of the CAM with the given camid
     *
     *
     */
    public static List getCAMDetails(String camid)
            throws Exception {
        // Each row from getRows holds the three columns as Strings in select order: display name,
        // type, description.
        String qry="select AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE,AM_ManagedObject.DESCRIPTION  from AM_ManagedObject where AM_ManagedObject.RESOURCEID ="+camid;
        List list=getRows(qry);
       // Only the first row is returned; when no resource has this id getRows yields an empty list
       // and get(0) throws IndexOutOfBoundsException.
       return (List)list.get(0);
       }


    /**
     *
     *
     * @param camid
     *
     *
     * @throws Exception
     */
    public static int insertCAMScreenDetails(String name,String description,int screenType,int camid)
                            throws Exception {
                            // The new SCREENID is one more than the current maximum; on an empty
                            // table max() yields SQL NULL, getInt reads that as 0, and the first
                            // screen therefore gets id 1.
                            String screenidquery="SELECT max(SCREENID) FROM AM_CAM_SCREEN";
                            int maxID=0;
              AMConnectionPool cp = CAMServerDBUtil.cp;
                            ResultSet rs=AMConnectionPool.executeQueryStmt(screenidquery);
                            // The aggregate always returns a single row, so the loop just reads
                            // that one value into maxID.
                            while(rs.next()) {
                            maxID=rs.getInt(1);
                            }
                            // A failure while closing is ignored so that the insert below still
                            // runs with the id already computed.
                            try{
                            	rs.close();
                            }catch(Exception e){}
                            int uqID=maxID+1;
                            // Five positional values fill the columns in table order: screen id,
                            // name, screen type, description, CAM id; a change to the table's
                            // column order would put values in the wrong columns.
                            String insertQ="insert into AM_CAM_SCREEN values (?,?,?,?,?)";
                            AMConnectionPool cp1 = CAMServerDBUtil.cp;
                            PreparedStatement ps=AMConnectionPool.getConnection().prepareStatement(insertQ);
                            ps.setInt(1,uqID);
                            // String.valueOf turns a null name into the text "null" rather than
                            // SQL NULL; the description on the next bound column is handled the
                            // same way.
                            ps.setString(2,String.valueOf(name));
                            ps.setInt(3,screenType);
                            ps.setString(4,String.valueOf(description));
                            ps.setInt(5,camid);
                            ps.executeUpdate();
                            ps.close();
        // The id computed above is returned; createDefaultScreenForResource, for one, puts it into
        // its result map as SCREENID.
        return uqID;
        }

    /**
     *
     *
     * @param camid
     *
     *
     * @throws Exception
     */
    //returning CAM Screen details


    public static List getScreens(long camid)
        throws Exception {

        // camid is placed straight into the SQL; getRows gives each screen of the CAM as a list of
        // four Strings: id, name, description, type.
        String qry= "select SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE from AM_CAM_SCREEN where CAMID ="+camid;
        List list=getRows(qry);
        return list;


    }


    /**
     *
     *
     * @param screenID
     *
     *
     * @throws Exception
     */
    //returning details of particular screen
    public static List getScreenInfo(long screenID)
            throws Exception {
        // A single flat list of column values, not a list of rows; SCREENID is kept as the
        // driver's object type while the other three are read as Strings.
        List list = new ArrayList();

        String qry="SELECT SCREENID,SCREENNAME,SCREENDESCRIPTION,TYPE from AM_CAM_SCREEN where SCREENID="+screenID;
        AMConnectionPool cp = CAMServerDBUtil.cp;
      ResultSet rs=AMConnectionPool.executeQueryStmt(qry);
      // SCREENID is matched exactly, so one screen is expected and the list holds four values;
      // several matches would be appended one after another in the same flat list, and no match
      // leaves it empty.
      while(rs.next()) {
        list.add(rs.getObject("SCREENID"));
        list.add(rs.getString("SCREENNAME"));
        list.add(rs.getString("SCREENDESCRIPTION"));
        list.add(rs.getString("TYPE"));
      }
        // Close failures are ignored so the values already gathered are still returned.
        try{rs.close();}catch(Exception exc) {
        }
        return list;
    }


    /**
     * screenID is a String concatenated into the SQL, so callers pass the numeric id as text.
     */
    public static boolean anyAttributeForScreen(String screenID) throws Exception {
        //returns true if at least one attribute is mapped to the screen
        String qry="select count(*) from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where SCREENID ="+screenID;
        AMConnectionPool cp = CAMServerDBUtil.cp;
        ResultSet rs=AMConnectionPool.executeQueryStmt(qry);
        int count = 0;
        // count(*) always yields one row; count becomes the number of attribute mappings for the
        // screen, e.g. 3 for three mapped attributes.
        if(rs.next()){
            count = rs.getInt(1);
        }
        rs.close();
        // Any count above zero, such as 3, gives true; only a screen with no mappings gives false.
        return (count!=0);
    }


    /**
     * Numeric (TYPE 0) rows come first, then string (TYPE 1) rows, each as built by its helper
     * with the current value appended as a final column.
     */
    private static List getScreenAttributeInfo(long screenID, Map collectionTimes) throws Exception{
        //return list of Lists that represents the numeric attributes followed by the string attributes of a screen
        List l = getScreenInfoForNumericData(screenID, collectionTimes);
        // The null check keeps the result a usable list so the string rows can always be appended.
        if(l==null) l=new ArrayList();
        List tmpList = getScreenInfoForStringData(screenID, collectionTimes);
        // Guards addAll against a null list from the string helper.
        if(tmpList!=null){
            l.addAll(tmpList);
        }
        return l;
    }

    /**
     * collectionTimes is the map from attribute id to collection time built by
     * getLatestCollectionTimes for the same screen.
     */
    public static List getScreenAttributeInfo(long screenID, int screenType, Map collectionTimes) throws Exception{
        // screen type 0: all attributes, 1: numeric attributes only
        if(screenType==0){
            // Type 0 gives numeric rows followed by string rows.
            return getScreenAttributeInfo(screenID, collectionTimes);
        }
        else if(screenType==1){
             // Type 1 leaves out the string rows; a null from the helper is replaced with an empty
             // list.
             List l = getScreenInfoForNumericData(screenID, collectionTimes);
             if(l==null) l=new ArrayList();
             return l;
        }
        // Any screen type other than 0 or 1 yields an empty list without running a query.
        return new ArrayList();
    }

    /**
     * Builds the map read by getScreenInfoForNumericData and getScreenInfoForStringData: attribute
     * id as a String mapped to the latest collection time of the resource that owns the attribute.
     */
    public static Map getLatestCollectionTimes(long screenID) throws Exception{
        // Joins the screen's attribute mappings to the resource-attribute mapper to find, for each
        // attribute on the screen, the resource that collects it.
        String qry = "select RESOURCEID, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER, AM_CAM_SCREEN_ATTRIBUTE_MAPPING where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID AND  AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID = "+screenID;
        AMConnectionPool cp = CAMServerDBUtil.cp;
        ResultSet r = AMConnectionPool.executeQueryStmt(qry);
        //preStore attributeid and resourceid
        Map atribIDAndResID = new HashMap();
        Set uniqueResourceIDs = new HashSet();
        while(r.next()){
            // Keys and values are stored as Strings; if an attribute is mapped to more than one
            // resource, the later row overwrites the earlier one, so each attribute keeps one
            // resource.
            atribIDAndResID.put(String.valueOf(r.getInt("ATTRIBUTEID")), String.valueOf(r.getInt("RESOURCEID")));
            // The set keeps each resource once, so the OR list below has no repeats even when a
            // resource owns many attributes.
            uniqueResourceIDs.add(String.valueOf(r.getInt("RESOURCEID")));
        }
        r.close();
        Map retMap = new HashMap();
        Iterator itr = uniqueResourceIDs.iterator();
        String wherClause = "";
        // For resources 10 and 12 the loop builds " RESOURCEID=10 OR  RESOURCEID=12"; the order
        // follows HashSet iteration and does not matter to the query.
        while(itr.hasNext()){
            wherClause+=" RESOURCEID="+itr.next();
            if(itr.hasNext()){
                wherClause+=" OR ";
            }
        }
        
        Map residTimeMap = new HashMap();
        // With no attributes on the screen the clause stays empty, no further query is run and an
        // empty map is returned.
        if(wherClause.trim().length()>0){
            // Takes, per resource, the latest STARTTIME among its rows with DATACOLLECTIONSTATE=1.
            qry = "select RESOURCEID, max(STARTTIME) STARTTIME from AM_ManagedObjectDataCollectionInfo where ("+wherClause+") AND DATACOLLECTIONSTATE=1 GROUP BY RESOURCEID, DATACOLLECTIONSTATE;";
            AMConnectionPool cp1 = CAMServerDBUtil.cp;
            r = AMConnectionPool.executeQueryStmt(qry);
            boolean resourceidpresent = false;
            // The flag records whether any resource at all had such a row; times are kept as the
            // Strings getString returns.
            while(r.next()){
                resourceidpresent = true;
                residTimeMap.put(r.getString("RESOURCEID"), r.getString("STARTTIME"));
            }
            // Only when no resource has a matching row is the latest COLLECTIONTIME from
            // AM_ManagedObjectData used instead; if some resources have rows and others do not,
            // the others get no entry in residTimeMap.
            if(!resourceidpresent) {
            	 r.close();
            	 // replaceAll renames the column in the clause, e.g. " RESID=10 OR  RESID=12",
            	 // because this table keys on RESID.
            	 qry = "select RESID,MAX(COLLECTIONTIME)COLTIME  from AM_ManagedObjectData where ("+wherClause.replaceAll("RESOURCEID","RESID")+") group by RESID order by RESID";
            	 AMConnectionPool cp2 = CAMServerDBUtil.cp;
            	 r = AMConnectionPool.executeQueryStmt(qry);
                    while(r.next()){
                        residTimeMap.put(r.getString("RESID"), r.getString("COLTIME"));
                    }
            }
            // Each attribute gets its resource's time, or null when that resource had no row in
            // whichever query ran.
            Set keys = atribIDAndResID.keySet();
            Iterator itr2 = keys.iterator();
            Object tmpO = null;
            while(itr2.hasNext()){
                tmpO = itr2.next();
                retMap.put(tmpO, residTimeMap.get(atribIDAndResID.get(tmpO)));
            }
            // Closes the last result set opened; when the fallback ran, the first one was already
            // closed above.
            try{r.close();
            }catch(Exception exc){}
        }
        return retMap;
    }
    
    /**
     * Returns one list per numeric (TYPE 0) attribute on the screen: the seven selected columns as
     * Strings followed by the attribute's value at the time given in collectionTimes.
     */
    public static List getScreenInfoForNumericData(long screenID, Map collectionTimes) throws Exception{
        // The four-way join keeps only attributes that have a group and a resource mapping; an
        // attribute mapped to two resources yields two rows.
        String qry= "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING, AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_CAM_DC_GROUPS where  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID+" AND AM_CAM_DC_ATTRIBUTES.TYPE = 0";

        List list = getRows(qry);
        ResultSet rs = null;
        String maxtimeQry = "";
        String attributeValQry = "";
        String attributeID = "";
        //For Numeric data
        int posOfAttributeID = 0;
        int maxCT = -1;
        List row = null;
        for(int i=0;i<list.size();i++){
            row = (List)list.get(i);
            // Position 0 is ATTRIBUTEID, the first column of the select above.
            attributeID = (String)row.get(posOfAttributeID);
            
            // The time is looked up with the attribute id String as key; when the map has no entry
            // the query compares COLLECTIONTIME with null, which matches no row, so the value
            // column becomes blank.
            attributeValQry = "SELECT VALUE from AM_CAM_NUMERIC_DATA where ATTRIBUTEID="+attributeID+" AND COLLECTIONTIME="+collectionTimes.get(String.valueOf(attributeID));            
            AMConnectionPool cp = CAMServerDBUtil.cp;
            rs = AMConnectionPool.executeQueryStmt(attributeValQry);
            long value = -1;
            // Only the first matching row is read; the value is written as a whole number, e.g. 42
            // becomes "42", and a single space marks no data, so every row gains exactly one extra
            // column.
            if(rs.next()){
                value = rs.getLong(1);
                row.add(String.valueOf(value));
            }
            else{
                row.add(" ");
            }
            rs.close();
            rs = null;
        }
        return list;
    }
    
    /**
     * Same as the numeric helper but for string (TYPE 1) attributes, reading from
     * AM_CAM_STRING_DATA.
     */
    public static List getScreenInfoForStringData(long screenID, Map collectionTimes) throws Exception{
        // The ORDER BY sorts rows by group id and then resource id, so the screen shows string
        // attributes grouped together.
        String qry= "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.DISPLAYTYPE,AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID  from AM_CAM_SCREEN_ATTRIBUTE_MAPPING, AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_CAM_DC_GROUPS where  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  AND  AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID  and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID= "+screenID+" AND AM_CAM_DC_ATTRIBUTES.TYPE =1 ORDER BY AM_CAM_DC_GROUPS.GROUPID,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
        List list = getRows(qry);
        ResultSet rs = null;
        String attributeValQry = "";
        String attributeID = "";
        int posOfAttributeID = 0;
        int maxCT = -1;
        List row = null;
        
        for(int i=0;i<list.size();i++){
            row = (List)list.get(i);
            attributeID = (String)row.get(posOfAttributeID);
            
             attributeValQry = "SELECT VALUE from AM_CAM_STRING_DATA where ATTRIBUTEID="+attributeID+" AND COLLECTIONTIME="+collectionTimes.get(String.valueOf(attributeID));    
            AMConnectionPool cp = CAMServerDBUtil.cp;
            rs = AMConnectionPool.executeQueryStmt(attributeValQry);
            // With no stored value the column stays an empty string, where the numeric helper uses
            // a single space; a SQL NULL value is added as null.
            String value = "";
            if(rs.next()){
                value = rs.getString(1);
            }
            rs.close();
            rs = null;
            // Appended after the result set is closed, one extra column per row in every case.
            row.add(value);
        }
        return list;
    }


    /**
     *
     *
     * @param screenID
     *
     *
     * @throws Exception
     */
    public static Map getCustomizedDataForScreenAdminActivity(long screenID) throws Exception{
               // oldqry is never executed; it is only handed to printQueryChange together with the
               // query that actually runs.
               String oldqry="SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,ManagedObject.NAME,ManagedObject.TYPE,AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.RESOURCEID,AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID,AM_CAM_DC_GROUPS.GROUPNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME FROM  AM_CAM_SCREEN_ATTRIBUTE_MAPPING join AM_CAM_DC_ATTRIBUTES  on AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID  = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID  = AM_CAM_DC_GROUPS.GROUPID join AM_ManagedObject  on AM_CAM_DC_GROUPS.RESOURCEID  = AM_ManagedObject.RESOURCEID join ManagedObject  on AM_ManagedObject.RESOURCENAME  = ManagedObject.NAME LEFT OUTER JOIN AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID  = AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID WHERE AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID  = "+screenID+" AND(AM_CAM_DC_ATTRIBUTES.TYPE  = 0 OR\tAM_CAM_DC_ATTRIBUTES.TYPE  = 1 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 2 OR AM_CAM_DC_ATTRIBUTES.TYPE  = 3) ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";
               
        // Columns in order: attribute id, attribute display name, resource name, resource type,
        // screen id, resource display name, resource id, table attribute id, group name, attribute
        // type, attribute name; the left join leaves the table attribute id null for attributes
        // with no table mapping.
        String qry = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.DISPLAYNAME, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.TYPE,AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID,AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.RESOURCEID,AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID,AM_CAM_DC_GROUPS.GROUPNAME,AM_CAM_DC_ATTRIBUTES.TYPE,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME from AM_CAM_SCREEN_ATTRIBUTE_MAPPING join AM_CAM_DC_ATTRIBUTES on (AM_CAM_DC_ATTRIBUTES.TYPE=0 or AM_CAM_DC_ATTRIBUTES.TYPE=1 or AM_CAM_DC_ATTRIBUTES.TYPE=2 or AM_CAM_DC_ATTRIBUTES.TYPE=3) and  AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID join AM_CAM_DC_GROUPS on AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID join AM_ManagedObject on AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_CAM_TABLE_COLUMN_MAPPER ON AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_TABLE_COLUMN_MAPPER.COLUMNATTRIBUTEID where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID ="+screenID+" ORDER BY AM_CAM_TABLE_COLUMN_MAPPER.TABLEATTRIBUTEID";
        
        FormatUtil.printQueryChange("CAMServerDBUtil.java", oldqry, qry);
        List list = getRows(qry);
        Map  toReturn = new HashMap();
        // "completedata" holds the type 0 to 3 rows as lists of Strings, ordered by table
        // attribute id.
        toReturn.put("completedata", list);
         
         // The second query picks the screen's attributes of types 4 and 5 with their display
         // name, group name and type.
         qry="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID, AM_CAM_DC_ATTRIBUTES.DISPLAYNAME, AM_CAM_DC_GROUPS.GROUPNAME,AM_CAM_DC_ATTRIBUTES.TYPE from AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_GROUPS where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID+" AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND (AM_CAM_DC_ATTRIBUTES.TYPE=4 or AM_CAM_DC_ATTRIBUTES.TYPE=5)";
        
         ArrayList rows = getRows(qry);
         Map tableDataMap=new HashMap();
         for(int i = 0; i < rows.size(); i++){
             // Columns are read by position: index 1 is the attribute display name and index 2 the
             // group name.
             ArrayList data=(ArrayList)rows.get(i);
             String attrID=""+data.get(0);
             String tableName=""+data.get(1);
             String mBeanName=""+data.get(2);
             String type  =""+data.get(3);
             // Each type 4 or 5 attribute id maps to {group name, display name, type}; a duplicate
             // id keeps the last row, and a null column becomes the text "null" through the string
             // concatenation.
             tableDataMap.put(attrID, new String[]{mBeanName,tableName,type});   
         }
         toReturn.put("tabledata", tableDataMap);
         // "reportsdata" lists, as Strings, the ids of this screen's attributes that have a row in
         // AM_ArchiverCAMConfig.
         toReturn.put("reportsdata", getReportsEnabledAttributes(screenID));
         return toReturn;
        
        }
      /**
       * getMBeanBasedScreenData(long screenID) : returns the numeric/string attributes of the screen ordered by group name,
       * with the attribute ids and the group name of each attribute
       * @param screenID
       * @return Map
       * @throws Exception
       */
    public static Map getMBeanBasedScreenData(long screenID)throws Exception{
          // Column 2 is the resource display name and column 3 the group name; rows come sorted by
          // group name.
          String qry="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_ManagedObject.DISPLAYNAME,AM_CAM_DC_GROUPS.GROUPNAME,AM_CAM_DC_ATTRIBUTES.TYPE from AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS,AM_ManagedObject where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID ="+screenID+" and  AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND AM_CAM_DC_GROUPS.RESOURCEID=AM_ManagedObject.RESOURCEID AND (AM_CAM_DC_ATTRIBUTES.TYPE=1 OR AM_CAM_DC_ATTRIBUTES.TYPE=0) order by AM_CAM_DC_GROUPS.GROUPNAME";
          // toReturn stays null when the query finds nothing, so "attrIdVsMBeanName" is null
          // rather than an empty map for a screen without numeric or string attributes.
          Map toReturn =null;
          ArrayList list= new ArrayList();
          ResultSet res=null;
                  AMConnectionPool cp = CAMServerDBUtil.cp;
        res= AMConnectionPool.executeQueryStmt(qry);
          while(res.next() ){
                String mBeanName=null;
                if(toReturn==null){
                  toReturn=new HashMap();
                }
                int attrId=res.getInt(1);
                String attrName=res.getString(2);
                mBeanName=res.getString(3);
                // The map stores the group name under the attribute id as a String; a duplicate id
                // keeps the last group name.
                toReturn.put(attrId+"",(mBeanName));
                // The list keeps query order, so the ids follow group-name order, which the
                // HashMap cannot provide.
                list.add(""+attrId);
          }
                  res.close();
          Map map=new HashMap();
          map.put("attributeidsorderedlist",list);
          map.put("attrIdVsMBeanName",toReturn);
                  return map;
    }
    /**
     * Returns, as Strings, the ids of the screen's attributes of any type that have a row in
     * AM_ArchiverCAMConfig.
     */
    private static List getReportsEnabledAttributes(long screenID)throws Exception{
          String qry="select AM_ArchiverCAMConfig.ATTRIBUTEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES,AM_ArchiverCAMConfig where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID+" and AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ArchiverCAMConfig.ATTRIBUTEID";
          List reportsEnabled=new ArrayList();
              ResultSet res=null;
              AMConnectionPool cp = CAMServerDBUtil.cp;
              res= AMConnectionPool.executeQueryStmt(qry);
          		while(res.next()){
                        reportsEnabled.add(""+res.getInt(1));
                      }
          res.close();
                  return reportsEnabled;
    }
    /**
     * Only numeric (TYPE 0) attributes on the screen qualify; ids come back as Strings in query
     * order.
     */
    public static List getReportsAllowedAttributes(long screenID)throws Exception{
          String qry="select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID+" and AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.TYPE=0";
          List reportsAllowed=new ArrayList();
              ResultSet res=null;
              AMConnectionPool cp = CAMServerDBUtil.cp;
              res= AMConnectionPool.executeQueryStmt(qry);
          		while(res.next()){
                  reportsAllowed.add(""+res.getInt(1));
                      }
          res.close();
                  return reportsAllowed;
    }
    //Get attributes for Administering archiving information

    public static List getAttributeDetailsForReportAdminActivity() throws Exception{
         // oldqry is not executed; it is only passed to printQueryChange next to the query that
         // runs.
         String oldqry="select AM_ManagedObject.DISPLAYNAME camname, AM_CAM_SCREEN.SCREENNAME screenname, AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID attribid, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME attribname, AM_CAM_DC_GROUPS.GROUPNAME mBeanName, AM_ArchiverCAMConfig.ATTRIBUTEID reportsenabled,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME dispname from AM_ManagedObject,AM_CAM_SCREEN,AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS left outer join AM_ArchiverCAMConfig on AM_ArchiverCAMConfig.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID where AM_ManagedObject.RESOURCEID=AM_CAM_SCREEN.CAMID and AM_CAM_SCREEN.SCREENID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID and AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.TYPE=0 and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID GROUP BY AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID";
         
    // Covers every numeric attribute on any CAM screen with its CAM display name, screen name and
    // group name; the left join leaves reportsenabled null for attributes with no archiver row,
    // and the GROUP BY over all selected columns only removes exact duplicates.
    String qry="select AM_ManagedObject.DISPLAYNAME camname, AM_CAM_SCREEN.SCREENNAME screenname, AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID attribid, AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME attribname, AM_CAM_DC_GROUPS.GROUPNAME mBeanName, AM_ArchiverCAMConfig.ATTRIBUTEID reportsenabled,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME dispname from AM_ManagedObject join AM_CAM_SCREEN on AM_ManagedObject.RESOURCEID=AM_CAM_SCREEN.CAMID join AM_CAM_SCREEN_ATTRIBUTE_MAPPING on AM_CAM_SCREEN.SCREENID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID join AM_CAM_DC_ATTRIBUTES  on  AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID join AM_CAM_DC_GROUPS on  AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID left outer join AM_ArchiverCAMConfig on AM_ArchiverCAMConfig.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID where AM_CAM_DC_ATTRIBUTES.TYPE=0 GROUP BY AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID, AM_ManagedObject.DISPLAYNAME  ,AM_CAM_SCREEN.SCREENNAME,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME ,AM_CAM_DC_GROUPS.GROUPNAME,AM_ArchiverCAMConfig.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME";
    
    FormatUtil.printQueryChange("CAMServerDBUtil.java", oldqry, qry);

        List reportsAllowed=null;
        List list=new ArrayList();

              ResultSet res=null;
              AMConnectionPool cp = CAMServerDBUtil.cp;
              res= AMConnectionPool.executeQueryStmt(qry);
        while(res.next()){
                         // Each entry holds seven items in this order: id, attribute name, CAM
                         // name, screen name, group name, archived flag, display name, which
                         // differs from the select order.
                         reportsAllowed=new ArrayList();
                     reportsAllowed.add(""+res.getInt("attribid"));
                     reportsAllowed.add(res.getString("attribname"));
                     reportsAllowed.add(res.getString("camname"));
                     reportsAllowed.add(res.getString("screenname"));
                     reportsAllowed.add(res.getString("mBeanName"));
                     // getInt reads a null reportsenabled as 0, so the flag is "0" for an
                     // attribute that is not archived and the attribute id itself, e.g. "1005",
                     // when it is.
                     reportsAllowed.add(""+res.getInt("reportsenabled"));
                     reportsAllowed.add(res.getString("dispname"));
                     list.add(reportsAllowed);
             }
        
        res.close();
            return list;
    }

    public static List getAttributesForScreen(long screenID) throws Exception{
        // Each row is a map with keys ATTRIBUTEID and DISPLAYNAME as metadata reports them;
        // getRowsMap leaves out a null display name.
        String qry="SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES,AM_CAM_SCREEN_ATTRIBUTE_MAPPING WHERE   AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID;
        List list=getRowsMap(qry);
        return list;
        }

    public static String getCorrespResourceType(String clientType)
    {
        // Looks up the static map filled at class load; an unlisted client type gives null.
        return (String)resourceTypeMap.get(clientType);
    }

    /**
     * adds SNMP Attributes and maps it to the Screen
     * @param camID
     * @param screenID
     * @param resourceID
     * @param oid
     * @param displayName
     * @param aType : 0-means numeric metric, 1- string metric
     * @throws Exception
     * @return boolean
     */
    public static boolean addSnmpAttributes(int camID,int screenID,int resourceID,String oid,String displayName,
                                        int aType,String hostName,int port,String clientType,String resourceName)
                                        throws Exception {
                                        // Steps run in order: group, attribute, screen mapping,
                                        // then the CAM-to-resource link; each step reuses existing
                                        // rows, so calling again with the same values adds nothing
                                        // new.
                                        String resourceType=getCorrespResourceType(clientType);
                                        // The group is named after the resource id, e.g. resource
                                        // 42 gets group "42", so this path gives each resource a
                                        // single group.
                                        int groupID=addGroup(String.valueOf(resourceID),resourceID);
                                        // A table id of -1 selects the lookup by name within the
                                        // group; the OID becomes the attribute name, display type
                                        // is 0, and displayName is used both as display name and
                                        // as the new name applied when the attribute already
                                        // exists.
                                        int attributeID=addAttribute(-1,camID,oid,aType,0,groupID,resourceID,"SNMP",displayName,displayName);
                                        mapScreenAndAttribute(screenID,attributeID);
                                        // Adds the CAM-to-resource parent-child row only if it is
                                        // not there yet.
                                        checkAndAddDepencecy(camID,resourceID);
                                // The result is always true; failures reach the caller as
                                // exceptions from the steps above.
                                return true;
    }

    public static boolean addCCMSAttributes(int resourceID,int screenID,String aName,int aType,String groupName)
            throws Exception {
        // The caller names the group; the attribute is registered with the resource as its own
        // CAM, so addAttribute takes the health id for "SAP-CCMS" and adds no dependency row.
        int groupID=addGroup(groupName,resourceID);
        int attributeID=addAttribute(-1,resourceID,aName,aType,0,groupID,resourceID,"SAP-CCMS",aName,aName);
        mapScreenAndAttribute(screenID,attributeID);
             return true;
    }

    public static void checkAndAddDepencecy(int camID,int resourceID) throws Exception{
        // The parent-child row is inserted only when none exists for this exact pair, so repeated
        // calls add at most one row.
        String existsQry="select RELATIONSHIPID from  AM_PARENTCHILDMAPPER where PARENTID="+camID+" AND CHILDID="+resourceID;
        AMConnectionPool cp = CAMServerDBUtil.cp;
    
    ResultSet rs=AMConnectionPool.executeQueryStmt(existsQry);
    
    int id=-1;
    if(!rs.next()) {
              DBUtil.insertParentChildMapper(camID,resourceID);     
            }
    rs.close();
    }

    public static int addGroup(String groupName,int resourceID) throws Exception {
      
        // Finds an existing group by name and resource, with the name bound as a parameter.
        String qry="select GROUPID, resourceID from  AM_CAM_DC_GROUPS where GROUPNAME=? and RESOURCEID=?";
        // On MySQL, binary forces a case-sensitive match, so "Pool" and "pool" become separate
        // groups.
        if (DBQueryUtil.getDBType().equals("mysql")) {
            qry="select GROUPID, resourceID from  AM_CAM_DC_GROUPS where binary GROUPNAME=? and RESOURCEID=?";
            }
            PreparedStatement pss = AMConnectionPool.getConnection().prepareStatement(qry);
        pss.setString(1,groupName);
        pss.setInt(2,resourceID);
        ResultSet rsAtt = null;
          try{
            rsAtt = pss.executeQuery();
          }catch(Exception ex) {ex.printStackTrace();}
        
        int id=-1;
    // One match is expected; its GROUPID replaces the -1 marker.
    if(rsAtt.next()){
      id=rsAtt.getInt("GROUPID");
    }
    rsAtt.close();
    pss.close();
    // -1 means no group was found: a new id is taken as max+1 of GROUPID and the row is inserted
    // with id, name and resource id.
    if(id==-1) {
      id=getUniqueID("AM_CAM_DC_GROUPS","GROUPID");
      AMConnectionPool cp = CAMServerDBUtil.cp;
        PreparedStatement ps=AMConnectionPool.getConnection().prepareStatement("insert into AM_CAM_DC_GROUPS values (?,?,?)");

      ps.setInt(1,id);
      ps.setString(2,groupName);
      ps.setInt(3,resourceID);
      ps.execute(); 
      ps.close();
      return id;
    } else return id;   
        }

    public static int addAttribute(int tableid,int camID,String aName,int aType,int disptype,int groupID,int resourceID,String resourceType,String aDisplayName,String newName) throws Exception{

        String existsQry="";
        // Table id -1 looks the attribute up by name within the group; any other value also
        // requires the attribute to be a column of that table through AM_CAM_TABLE_COLUMN_MAPPER.
        if(tableid==-1) {
          existsQry="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES where ATTRIBUTENAME=? and GROUPID="+groupID;
        // On MySQL, binary makes the name comparison case-sensitive, matching how addGroup
        // compares group names.
        if (DBQueryUtil.getDBType().equals("mysql")) {
            existsQry="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES where binary ATTRIBUTENAME=? and GROUPID="+groupID;
            }
        } else {
          existsQry="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES a,AM_CAM_TABLE_COLUMN_MAPPER map where a.ATTRIBUTENAME=? and a.GROUPID="+groupID+" and map.COLUMNATTRIBUTEID=a.ATTRIBUTEID and map.TABLEATTRIBUTEID="+tableid;
        if (DBQueryUtil.getDBType().equals("mysql")) {
            existsQry="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES a,AM_CAM_TABLE_COLUMN_MAPPER map where binary a.ATTRIBUTENAME=? and a.GROUPID="+groupID+" and map.COLUMNATTRIBUTEID=a.ATTRIBUTEID and map.TABLEATTRIBUTEID="+tableid;
            }
      }

        AMConnectionPool cp = CAMServerDBUtil.cp;
        PreparedStatement existsPs=AMConnectionPool.getConnection().prepareStatement(existsQry);
        existsPs.setString(1,aName);
        ResultSet rs=existsPs.executeQuery();
          int id=-1;
          String insertQry="";
          if(rs.next()) {
            id=rs.getInt("ATTRIBUTEID");
          }
          rs.close();
          existsPs.close();
        // An existing attribute is updated in place and its id returned; no new rows are inserted.
        if(id!=-1) {
	  //Delete the collected data and alerts if the display type has changed

          int dtype=2;
	  String selectquery="select DISPLAYTYPE from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+id;
        try {
            AMConnectionPool cp1 = CAMServerDBUtil.cp;
        ResultSet rssel=AMConnectionPool.executeQueryStmt(selectquery);
        if(rssel.next()) {
        dtype=rssel.getInt("DISPLAYTYPE");
        }
	rssel.close();
        }catch(Exception e) {
	e.printStackTrace();
	}
	// When the stored display type differs from disptype, the collected numeric and string values
	// and the Alert and Event rows whose ENTITY is resourceID_attributeID, e.g. "42_1005", are
	// deleted in one batch; failures in this step are ignored.
	if(dtype!=disptype) {
        try {
                    Statement stmt=null;
             
          AMConnectionPool cp1 = CAMServerDBUtil.cp;
                    Connection con1=AMConnectionPool.getConnection();
                    stmt = con1.createStatement();
                            System.out.println("the attributeId -------------:"+id);
                    stmt.addBatch("Delete from AM_CAM_NUMERIC_DATA where ATTRIBUTEID="+id);
                    stmt.addBatch("Delete from AM_CAM_STRING_DATA where ATTRIBUTEID="+id);
                    stmt.addBatch("delete from Alert where ENTITY='"+resourceID+"_"+id+"'");
                    stmt.addBatch("delete from Event where ENTITY='"+resourceID+"_"+id+"'");
          System.out.println("The alerts deleted----------------");
		    stmt.executeBatch();
                    stmt.close();
                }
                catch(Exception e) {}
	}
	// An empty newName skips the update, so the stored display type stays as it was even after a
	// purge; otherwise display type and display name are both rewritten.
	if(!newName.equals("")) {
       String updatequery="update AM_CAM_DC_ATTRIBUTES set DISPLAYTYPE="+disptype+",DISPLAYNAME=? where ATTRIBUTEID="+id;
       AMConnectionPool cp1 = CAMServerDBUtil.cp;
       PreparedStatement ups=AMConnectionPool.getConnection().prepareStatement(updatequery);
       ups.setString(1,newName);
       ups.executeUpdate();
       ups.close();

	}

          return id;
        } else {
          // The new id comes from AM_ATTRIBUTES and is reused as the key in AM_ATTRIBUTES,
          // AM_ATTRIBUTES_EXT, AM_CAM_DC_ATTRIBUTES and the resource mapper.
          id=getUniqueID("AM_ATTRIBUTES","ATTRIBUTEID");
          String am_attribs_type="3";
          // aType 0 and 3 are written to AM_ATTRIBUTES with type "0"; every other aType gets "3".
          if(aType==0||aType==3){
            am_attribs_type="0";
          }
          try {
            // Columns in order: id, resource type, attribute name, the type chosen above, display
            // name, empty string.
            insertQry="insert into AM_ATTRIBUTES values ("+id+",?,?,"+am_attribs_type+",?,'')";
            AMConnectionPool cp1 = CAMServerDBUtil.cp;
            PreparedStatement attrPs=AMConnectionPool.getConnection().prepareStatement(insertQry);
            attrPs.setString(1,resourceType);
            attrPs.setString(2,aName);
            attrPs.setString(3,aDisplayName);
            attrPs.executeUpdate();
            attrPs.close();
            // Every new attribute gets the same fixed extension row, differing only in its id.
            insertQry="insert into AM_ATTRIBUTES_EXT values ("+id+",'AM_CAM_DC_ATTRIBUTES','RESID','-1','ATTRIBUTENAME','COLLECTIONTIME',1,'',0,0,'AM_MinMaxAvgData',NULL,NULL)";
            AMConnectionPool cp2 = CAMServerDBUtil.cp;
            AMConnectionPool.executeUpdateStmt(insertQry);
            // Columns in order: id, name, display name, aType, group id, display type, 'text', 1.
            insertQry="insert into AM_CAM_DC_ATTRIBUTES values ("+id+",?,?,"+aType+","+groupID+","+disptype+",'text',1)";
            AMConnectionPool cp3 = CAMServerDBUtil.cp;
            PreparedStatement dcAttrPs=AMConnectionPool.getConnection().prepareStatement(insertQry);
            dcAttrPs.setString(1,aName);
            dcAttrPs.setString(2,aDisplayName);
            dcAttrPs.executeUpdate();
            dcAttrPs.close();
            // Links the new attribute to the resource that collects it; getLatestCollectionTimes
            // and the screen queries depend on this row.
            insertQry="insert into AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER values ("+resourceID+","+id+")";
            AMConnectionPool cp4 = CAMServerDBUtil.cp;
            AMConnectionPool.executeUpdateStmt(insertQry);
            String healthID="2501";

            // When the attribute belongs directly to the CAM (camID equals resourceID) the health
            // id comes from the global "healthkeys" table for resourceType; otherwise the fixed
            // "2501" is kept.
            if(camID==resourceID) {
               healthID=getHealthAttributeID(resourceType);
            }

            // Attribute types 0 to 3 get an AM_RCAMAPPER row of CAM, health id, resource and
            // attribute; other types get neither this row nor a dependency row.
            if(aType==0||aType==1||aType==2||aType==3) {
              insertQry="insert into AM_RCAMAPPER values ("+camID+","+healthID+","+resourceID+","+id+")";
              AMConnectionPool cp5 = CAMServerDBUtil.cp;
              AMConnectionPool.executeUpdateStmt(insertQry);
	      //SAP-CCMS attributes get no dependency entry.
	      if(!resourceType.equals("SAP-CCMS")){
	      insertQry="insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthID+","+id+")";
              AMConnectionPool cp6 = CAMServerDBUtil.cp;
              AMConnectionPool.executeUpdateStmt(insertQry);
              }
	    }
          } catch(Exception ee) {
          ee.printStackTrace();
          }
          return id;
        }
    }

    public static boolean mapScreenAndAttribute(int screenID,int attributeID) throws Exception {
    try {
    // The link is inserted only when this screen and attribute pair is not present yet.
    String existsQuery="select ATTRIBUTEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where SCREENID="+screenID+" and ATTRIBUTEID="+attributeID;
    
    	AMConnectionPool cp = CAMServerDBUtil.cp;
        
        ResultSet r=AMConnectionPool.executeQueryStmt(existsQuery);
        if(!r.next()) {
                                String insertQry="insert into AM_CAM_SCREEN_ATTRIBUTE_MAPPING values ("+screenID+","+attributeID+")";
                                AMConnectionPool cp1 = CAMServerDBUtil.cp;
                                AMConnectionPool.executeUpdateStmt(insertQry);
                                }
        r.close();
      } catch(Exception sq) {
      // Errors are printed, not thrown, so the caller always receives true.
      sq.printStackTrace();
      }
      return true;
    }

    public static int getUniqueID(String tableName,String columnName) throws Exception {
        // The alias equals the column name so getInt(columnName) can read it; an empty table gives
        // NULL, read as 0, so the first id is 1, and a maximum of 57 returns 58.
        String maxCount="select max("+columnName+") "+columnName+" from "+tableName;
        AMConnectionPool cp = CAMServerDBUtil.cp;
    
    ResultSet rs=AMConnectionPool.executeQueryStmt(maxCount);
        int id=-1;
        while(rs.next())
            id=rs.getInt(columnName);

        rs.close();
        id++;
        return id;
    }

    public static boolean ifExists(String tableName,String columnName,String value) throws Exception {
        //queries the table for the given column for the given value returns true if it is present
        String existsQry="select "+columnName+" from "+tableName+" where "+columnName+"="+value;
        AMConnectionPool cp = CAMServerDBUtil.cp;
        ResultSet rs=AMConnectionPool.executeQueryStmt(existsQry);
        boolean exists=rs.next();
        rs.close();
        return exists;
    }

    public static boolean addMO(String ifcName,int port,String formedResourceName,String resourceType,String clientType,String displayResourceName,String desc)
            throws Exception {

        // Registers a new InetService managed object with the topology API under
        // formedResourceName, with status polling turned off.
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        InetService mo = new InetService();
        mo.setName(formedResourceName);
        mo.setManaged(true);
        mo.setStatus(5);
        mo.setFailureThreshold(1);
        mo.setFailureCount(0);
        mo.setStatusChangeTime(System.currentTimeMillis());
        mo.setStatusUpdateTime(System.currentTimeMillis());
        mo.setTester("usertest");
        mo.setUClass("com.adventnet.nms.applnfw.statuspoll.server.ApplicationStatusPoller");
        mo.setStatusPollEnabled(false);
        mo.setIsContainer(false);
        mo.setIsGroup(false);
        mo.setClassname("InetService");

        Properties moProps = new Properties();
        // ifcName is stored as interface name, target name and target address alike.
        moProps.setProperty("interfaceName", ifcName);
        moProps.setProperty("targetName", ifcName);
        moProps.setProperty("targetAddress", ifcName);
        moProps.setProperty("displayName", displayResourceName);
        moProps.setProperty("type", resourceType);
        // clientType is recorded as both protocol and protocol version.
        moProps.setProperty("protocol", clientType);
        moProps.setProperty("protocolVersion", clientType);
        // The poll interval is stored as the property text "10".
        moProps.setProperty("pollInterval", "10");
        mo.setPortNo(port);
        mo.setProperties(moProps);
        topo.addObject(mo);
        return true;
    }


    /**
     * Returns the data collection configuration (resource id, type, poll interval, protocol version)
     * of the server and agent resources, one list per resource.
     */
    public static List getMOsConfigInfoForDC(){
    	// First query: server types that have at least one data-collection attribute mapping;
    	// DISTINCT removes the repeats caused by joining each attribute row.
    	String selectJobsQry = "SELECT DISTINCT AMMO.RESOURCEID RESOURCEID ,AMMO.TYPE TYPE, MO.POLLINTERVAL POLLINTERVAL, INET.PROTOCOLVERSION PROTOCOLVERSION FROM AM_ManagedObject AMMO, ManagedObject MO,InetService INET,  AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where AMMO.RESOURCENAME=MO.NAME and INET.NAME= AMMO.RESOURCENAME and (AMMO.TYPE='WEBLOGIC-server'  OR AMMO.TYPE='WEBLOGIC-Integration' OR AMMO.TYPE='JBOSS-server' OR AMMO.TYPE='WebSphere-server') "+" AND AMMO.RESOURCEID = AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
         List firstList = getMOsConfigInfoForDC(selectJobsQry);
    	
    	// Second query: agent types, taken without requiring any attribute mapping.
    	selectJobsQry = "SELECT DISTINCT AMMO.RESOURCEID RESOURCEID ,AMMO.TYPE TYPE, MO.POLLINTERVAL POLLINTERVAL, INET.PROTOCOLVERSION PROTOCOLVERSION FROM AM_ManagedObject AMMO, ManagedObject MO,InetService INET  where AMMO.RESOURCENAME=MO.NAME and INET.NAME= AMMO.RESOURCENAME and (AMMO.TYPE='RMI'  OR AMMO.TYPE='SNMP' OR AMMO.TYPE='JMX1.2-MX4J-RMI' )";
        List secondList = getMOsConfigInfoForDC(selectJobsQry);
        // Server rows come first, then agent rows, all in the four-column shape built by the
        // private helper.
        firstList.addAll(secondList);
        
        return firstList;
    }
    
    
    public static List getMOConfigInfoForDC(int resourceID){
    	List list = new ArrayList();
    	// Same columns for one resource of any type; an id with no InetService row gives an empty
    	// list.
    	String selectJobsQry = "SELECT AMMO.RESOURCEID RESOURCEID ,AMMO.TYPE TYPE, MO.POLLINTERVAL POLLINTERVAL, INET.PROTOCOLVERSION PROTOCOLVERSION FROM AM_ManagedObject AMMO, ManagedObject MO,InetService INET where AMMO.RESOURCENAME=MO.NAME and INET.NAME= AMMO.RESOURCENAME and AMMO.RESOURCEID="+resourceID;
        return getMOsConfigInfoForDC(selectJobsQry);
    }
    
    
    public static List getCAsConfigInfoForDC(){
        //data collection configuration of the Custom-Application resources
        String qry="SELECT RESOURCEID, TYPE, 30 POLLINTERVAL, 'NA' PROTOCOLVERSION FROM AM_ManagedObject where TYPE = 'Custom-Application'";
          
        return getMOsConfigInfoForDC(qry);
    }
    /**
     * Each row is [Integer resource id, String type, Integer poll interval, protocol version as
     * the driver's object]; the ints are boxed when added.
     */
    private static List getMOsConfigInfoForDC(String selectJobsQry){
    	List list = new ArrayList();
        ResultSet rs =null;
    	try {
    		AMConnectionPool cp = CAMServerDBUtil.cp;
    	    
          
    	rs = AMConnectionPool.executeQueryStmt(selectJobsQry);
    	List row = null;
        while(rs.next()){
            row=new ArrayList();
            row.add(rs.getInt("RESOURCEID"));
            row.add(rs.getString("TYPE"));
            row.add(rs.getInt("POLLINTERVAL"));
            row.add(rs.getObject("PROTOCOLVERSION"));
            list.add(row);
        }
    	}catch(Exception e) {
             e.printStackTrace();
             
    	     }finally {
    	    	// If the query itself failed rs is null, and the resulting NullPointerException is
    	    	// caught by the second handler below.
    	    	try{
    	    		rs.close();
    	    		rs = null;
    	    	}catch(SQLException rsexc){
    	    		rsexc.printStackTrace();
    	    	}
    	    	catch(Exception nullexc){
    	    		nullexc.printStackTrace();
    	    	}
            }
    	return list;
    }
    
    public static int getPollIntervalFromCollectData(int resourceID){
        // 300 is returned when no row matches or the query fails; with several rows the last
        // POLLINTERVAL read wins.
        int pollInterval = 300;
        String pollIntervalQry = "SELECT AMMO.RESOURCEID RESOURCEID , CO.POLLINTERVAL POLLINTERVAL FROM AM_ManagedObject AMMO, CollectData CO where AMMO.RESOURCENAME=CO.RESOURCENAME and AMMO.RESOURCEID="+resourceID;
        try{
            AMConnectionPool cp = CAMServerDBUtil.cp;
            ResultSet rs = AMConnectionPool.executeQueryStmt(pollIntervalQry);
            while(rs.next()){
                pollInterval = rs.getInt("POLLINTERVAL");
            }
            rs.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return pollInterval;
    }
    
    public static int getPollIntervalForMO(int resourceID){
        // Same default and rules as getPollIntervalFromCollectData, but read from ManagedObject
        // instead of CollectData.
        int pollInterval = 300;
        String pollIntervalQry = "SELECT AMMO.RESOURCEID RESOURCEID , MO.POLLINTERVAL POLLINTERVAL FROM AM_ManagedObject AMMO, ManagedObject MO where AMMO.RESOURCENAME=MO.NAME and AMMO.RESOURCEID="+resourceID;
        try{
            AMConnectionPool cp = CAMServerDBUtil.cp;
            ResultSet rs = AMConnectionPool.executeQueryStmt(pollIntervalQry);
            while(rs.next()){
                pollInterval = rs.getInt("POLLINTERVAL");
            }
            rs.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return pollInterval;
    }

    public static Map getAMMOInfoFromAMMO(int resourceID) throws Exception{
        String qry = "SELECT AM_ManagedObject.RESOURCEID, RESOURCENAME, TYPE,USERNAME,";
     // Decode function is used because the passwords are stored in encode format in the database.
        qry = qry+DBQueryUtil.decode("PASSWORD")+"  as PASSWORD from AM_ManagedObject left join AM_RESOURCECONFIG";
        // A left join, so a resource without an AM_RESOURCECONFIG row still returns; getRowsMap
        // then leaves USERNAME and PASSWORD out of the map because they are null.
        qry = qry+" on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID";
        qry = qry+" where AM_ManagedObject.RESOURCEID="+resourceID;
        List list = getRowsMap(qry);
        // Only the first row is used; an unknown resource id makes get(0) throw
        // IndexOutOfBoundsException.
        return (Map)list.get(0);
    }

    /**
     * Every column is read with getString, so numbers come back as text and SQL NULL as null; rows
     * are ArrayLists in select order.
     */
    public static ArrayList getRows(String query)
    {
        ResultSet set=null;
        ArrayList v=new ArrayList();
    try
        {
      AMConnectionPool cp = CAMServerDBUtil.cp;
    
    set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata=set.getMetaData();

            int columncount=metadata.getColumnCount();
            for (;set.next();)
            {
                // Each row is sized to the column count, so position i-1 holds column i.
                ArrayList row=new ArrayList(columncount);
                for(int i=1;i<=columncount;i++)
                {
                    String name=set.getString(i);
                    row.add(name);
                }

                v.add(row);
            }

        }
        catch(Exception exp)
        {
            // Errors are printed and the rows read so far are returned; callers never see the
            // exception.
            exp.printStackTrace();
        }finally
        {
               try
            {
                // If the query failed, set is null and the NullPointerException from close is
                // caught and printed.
                set.close();
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
        }
        return v;
    }

    //Each row is returned as a Map of column name to value; null values are left out
    public static ArrayList getRowsMap(String query)
    {
        // Each row becomes a HashMap keyed by metadata.getColumnName, so callers look values up by
        // those names, such as "ATTRIBUTEID".
        ResultSet set=null;
        ArrayList v=new ArrayList();
    try
        {
              AMConnectionPool cp = CAMServerDBUtil.cp;
              set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata=set.getMetaData();

            int columncount=metadata.getColumnCount();
            for (;set.next();)
            {
                Map row = new HashMap();
                for(int i=1;i<=columncount;i++)
                {
                    String name=set.getString(i);
                    if(name!=null)
                    row.put(metadata.getColumnName(i),name);
                }
                // A row whose columns are all null still adds an empty map, so the list size
                // equals the row count.
                v.add(row);
            }

        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }finally
        {
               try
            {
                set.close();
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
        }
        return v;
    }

    public static boolean deleteCA(int camID) throws Exception{
          // Removes the CA's AM_RCARULESMAPPER rows first, then each of its screens through
          // deleteScreen.
          String deleteQry="DELETE FROM AM_RCARULESMAPPER where RESOURCEID="+camID;
                   AMConnectionPool cp = CAMServerDBUtil.cp;
                   AMConnectionPool.executeUpdateStmt(deleteQry);
                   AMConnectionPool cp1 = CAMServerDBUtil.cp;
        ResultSet res=AMConnectionPool.executeQueryStmt("select SCREENID from AM_CAM_SCREEN where CAMID="+camID);
        // deleteScreen runs further statements while this result set is still open.
        while(res.next()){
          deleteScreen(res.getInt(1));
        }
        res.close();
          return true;
          }

    public static boolean deleteScreen(int screenID) throws Exception{
        boolean anyResultsPresent=false;
          // The screen row is deleted before its mappings are read; the mappings stay until
          // deleteAttributes removes them.
          String deleteQry="DELETE FROM AM_CAM_SCREEN where SCREENID="+screenID;
          AMConnectionPool cp = CAMServerDBUtil.cp;
          AMConnectionPool.executeUpdateStmt(deleteQry);
          
        String attributeIDsForScreenQry="select ATTRIBUTEID from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where SCREENID="+screenID;
          StringBuffer commaSepValues=new StringBuffer();
      AMConnectionPool cp1 = CAMServerDBUtil.cp;
        ResultSet rs=AMConnectionPool.executeQueryStmt(attributeIDsForScreenQry);
        // Builds a list such as "101,102,103", using isLast to leave out a trailing comma.
        while(rs.next()){
          commaSepValues.append(rs.getString("ATTRIBUTEID"));
          if(!rs.isLast()){
          commaSepValues.append(",");
          }
          anyResultsPresent=true;
        }
        rs.close();
        // A screen with no attributes only loses its own row.
        if(anyResultsPresent){
          deleteAttributes(commaSepValues.toString(), screenID);
          }
          return true;
    }

    public static boolean deleteAttributes(String commaSepValuesStr,int screenID) throws Exception {
      //get a list of attributeIds that are mapped to this screen only
        String deleteQry=null;
        // Keeps only ids that appear once in the whole mapping table, that is, mapped to this
        // screen alone; attributes shared with another screen keep their definitions and data.
        String selectAttribsQry = "select ATTRIBUTEID,count(*) AS REPETITIONS  from AM_CAM_SCREEN_ATTRIBUTE_MAPPING GROUP BY ATTRIBUTEID HAVING count(*)=1 and ATTRIBUTEID IN  ("+commaSepValuesStr+")";
        StringBuffer commaSepValues=new StringBuffer();
        AMConnectionPool cp = CAMServerDBUtil.cp;
        
        ResultSet rs=AMConnectionPool.executeQueryStmt(selectAttribsQry);
        boolean anyResultsPresent=false;
        while(rs.next()){
          anyResultsPresent=true;
                  commaSepValues.append(rs.getString("ATTRIBUTEID"));
                  if(!rs.isLast()){
                  commaSepValues.append(",");
                  }
        }
          rs.close();

        // With no exclusive attribute, none of the data, definition or threshold rows are touched
        // and only this screen's mappings are removed below.
        if(anyResultsPresent){

          deleteQry="DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp1 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp2 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_ATTRIBUTES where ATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp3 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_ATTRIBUTES_EXT where ATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp4 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp5 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_CAM_COLUMNAR_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp6 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_CAM_NUMERIC_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp7 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_CAM_STRING_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp8 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID IN ( "+commaSepValues+" )";
          AMConnectionPool cp9 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_ATTRIBUTESDEPENDENCY where CHILDID IN ( "+commaSepValues+" )";
          AMConnectionPool cp10 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE IN ( "+commaSepValues+" )";
          AMConnectionPool cp11 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        // Splitting yields one id per entry, e.g. "101,102" gives "101" and "102", so each cached
        // threshold configuration is dropped after its mapper rows.
        String[] attributeIds = commaSepValues.toString().split(",");
          for(String attributeId:attributeIds) {
                AMCacheHandler.removeThresholdConfigurationForAttribute(attributeId);
              }
          // Table rows and their column rows are unlinked from both sides of
          // AM_CAM_TABLE_COLUMN_MAPPER.
          deleteQry="DELETE FROM AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp12 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          deleteQry="DELETE FROM AM_CAM_TABLE_COLUMN_MAPPER where COLUMNATTRIBUTEID IN ( "+commaSepValues+" )";
          AMConnectionPool cp13 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        }

                  // Always runs with the full original list, so shared attributes lose only their
                  // link to this screen.
                  deleteQry="DELETE FROM AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID IN ( "+commaSepValuesStr+" )" + " AND SCREENID="+screenID;
                  AMConnectionPool cp1 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
          return true;
        }


  public static boolean deleteAttributesOfResource(int resourceID) throws Exception {
      String deleteQry=null;
    	// Takes every attribute mapped to the resource, whatever screens show them.
    	String selectAttribsQry = "select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER WHERE RESOURCEID = "+resourceID;
    	StringBuffer commaSepValues=new StringBuffer();
        AMConnectionPool cp = CAMServerDBUtil.cp;
    	ResultSet rs=AMConnectionPool.executeQueryStmt(selectAttribsQry);
    	boolean anyResultsPresent=false;
    	while(rs.next()){
    		anyResultsPresent=true;
    		commaSepValues.append(rs.getString("ATTRIBUTEID"));
    		// Builds a list such as "101,102" without a trailing comma.
    		if(!rs.isLast()){
    		commaSepValues.append(",");
    		}
    	}
      rs.close();

      if(anyResultsPresent){
        deleteQry="DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp1 = CAMServerDBUtil.cp;
    AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp2 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_ATTRIBUTES where ATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp3 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        // The resource's groups are deleted by resource id rather than by the attribute list.
        deleteQry="DELETE FROM AM_CAM_DC_GROUPS where RESOURCEID =" +resourceID;
        AMConnectionPool cp4 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp5 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_CAM_COLUMNAR_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp6 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_CAM_NUMERIC_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp7 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_CAM_STRING_DATA where ATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp8 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID IN ( "+commaSepValues+" )";
        AMConnectionPool cp9 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp10 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_CAM_TABLE_COLUMN_MAPPER where COLUMNATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp11 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        // Removes the attributes from every screen, not just one.
        deleteQry="DELETE FROM AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID IN ( "+commaSepValues+" )";
        AMConnectionPool cp12 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
        deleteQry="DELETE FROM AM_ATTRIBUTESDEPENDENCY where CHILDID IN ( "+commaSepValues+" )";
        AMConnectionPool cp13 = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(deleteQry);
      }

      return true;
    }

    // method to get the resourceIDs,namesofResourceTypes

    public static List getDataCollectableAgentDetails() {
        // SNMP resource types are included by default.
        return getDataCollectableAgentDetails(true);
    }
    
    public static List getDataCollectableAgentDetails(boolean includeSNMP){
    // TYPE is aliased as DISPLAYNAME, but getRows reads by position, so each row is [id, display
    // name, type].
    String qry="select AMMO.RESOURCEID, AMMO.DISPLAYNAME, AMMO.TYPE AS DISPLAYNAME from  AM_ManagedObject AMMO  where AMMO.TYPE='RMI' OR AMMO.TYPE='WEBLOGIC-server' OR AMMO.TYPE='JBOSS-server' OR AMMO.TYPE='WEBLOGIC-Integration'";
    if(includeSNMP){
        // Adds both SNMP resource types to the OR list.
        qry=qry+ " OR AMMO.TYPE='SNMP' OR AMMO.TYPE='SnmpNode'";
    }
    // The JMX type is added whether or not SNMP is included.
    qry=qry + " OR AMMO.TYPE='JMX1.2-MX4J-RMI' ";
    List list = getRows(qry);
    return list;
    }

public static List getScreenTypes() throws Exception{
  // Each row maps ID, NAME and DESCRIPTION to their text; a null column is left out.
  String qry="select ID, NAME, DESCRIPTION FROM AM_CAM_SCREEN_TYPES ";
  List list = getRowsMap(qry);
  return list;
}

  public static Map getAttributeInfo(int attributeID) throws Exception{
    String qry = "SELECT ATTRIBUTEID, ATTRIBUTENAME, DISPLAYNAME FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+attributeID;
    List list = getRowsMap(qry);
    // Only the first row is returned; an unknown id makes get(0) throw IndexOutOfBoundsException.
    return (Map)list.get(0);
  }
  public static List getDataForNumericDataLineGraph(int attributeID){
  List retList = null;
  // Newest value first; each map holds ATTRIBUTEID, VALUE and COLLECTIONTIME as Strings.
  String qry = "select ATTRIBUTEID, VALUE, COLLECTIONTIME from AM_CAM_NUMERIC_DATA where AM_CAM_NUMERIC_DATA.ATTRIBUTEID=" +attributeID+ " ORDER BY COLLECTIONTIME DESC";
  retList = getRowsMap(qry);
  return retList;
  }
  
   public static List getSNMPDataCollectionConfigInfo(long resourceID) throws Exception{
      // Returns the numeric and string attributes collected for one resource, each as a map keyed
      // by column name.
      String snmpOIDsQry = "SELECT AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,ATTRIBUTENAME,TYPE,DISPLAYTYPE,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID from AM_CAM_DC_ATTRIBUTES, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID = AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID AND AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID="+resourceID+" AND (TYPE=0 OR TYPE=1)";      
      List atrribsMap = getRowsMap(snmpOIDsQry);
      return atrribsMap;
    }
  
  public static int getMaxSeverity(int resourceID) throws Exception{
    // SOURCE is compared as text, so the id is quoted; min() always returns one row, with NULL
    // when the resource has no alert.
    String qry="select min(SEVERITY)  SEVERITY from Alert where SOURCE = '"+resourceID+"'";
    AMConnectionPool cp = CAMServerDBUtil.cp;
      ResultSet rs=AMConnectionPool.executeQueryStmt(qry);
                       int severity=5;
                       boolean anyResultsPresent=false;
                       while(rs.next()){
                       // A NULL minimum leaves the default 5, so a resource without alerts reports
                       // 5.
                       if(rs.getString("SEVERITY")!=null){
                       severity = rs.getInt("SEVERITY");
                       }
                       }
                       rs.close();
                       return severity;
  
  }
  
   public static boolean insertAvailabilityHealth(int resourceID, int availability, int health,long responseTime, long collectionTime) throws Exception{
    // Values fill the columns positionally: resource, availability, health, response time,
    // collection time.
    String insertQry = "insert into AM_ManagedObjectData values("+resourceID+","+availability+","+health+","+responseTime+","+collectionTime+")";
    AMConnectionPool cp = CAMServerDBUtil.cp;
        AMConnectionPool.executeUpdateStmt(insertQry);
        return true;
  }
  
  
   public static boolean camScreenExists(String camID, String screenName)throws Exception{
        // The screen name is bound as a parameter while camID is concatenated into the SQL.
        String existsQuery="select SCREENNAME from AM_CAM_SCREEN where CAMID="+camID+" and SCREENNAME=?";
        AMConnectionPool cp = CAMServerDBUtil.cp;
        
        PreparedStatement ps=AMConnectionPool.getConnection().prepareStatement(existsQuery);
        ps.setString(1,String.valueOf(screenName));
        ResultSet r=ps.executeQuery();
        boolean exists=r.next();
		r.close();
		ps.close();
		return exists;
    }

  public static void addToArchiverConfig(String attributeid) {
    try{
    // Any failure on this insert is ignored without a message.
    String insertQry="insert into AM_ArchiverCAMConfig values ("+attributeid+")";
    AMConnectionPool cp = CAMServerDBUtil.cp;
    AMConnectionPool.executeUpdateStmt(insertQry);
    }catch(Exception exx){
    }
  }

  public static void updateAttributes(String attributeid,int type) {
  try{
  // 2 is the fallback when the read fails or finds no row, so passing type 2 for such an attribute
  // changes nothing.
  int dtype=2;
  String selectqry="select DISPLAYTYPE from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+attributeid;  
	try{
           AMConnectionPool cp = CAMServerDBUtil.cp;
             ResultSet rs=AMConnectionPool.executeQueryStmt(selectqry);
            if(rs.next()){
             dtype=rs.getInt("DISPLAYTYPE") ;
            }
            rs.close();
	   }catch(Exception e){
		e.printStackTrace();
	   }
	   // The update runs only when the stored display type differs from the requested one.
	   if(dtype!=type){
    	        String updatequery="update AM_CAM_DC_ATTRIBUTES set DISPLAYTYPE="+type+" where ATTRIBUTEID="+attributeid;
	        AMConnectionPool cp = CAMServerDBUtil.cp;
    		AMConnectionPool.executeUpdateStmt(updatequery);
	      }
		}catch(Exception e){
		  e.printStackTrace();
		}
	}

  public static void removeFromArchiverConfig(String attributeid) {
    try{
    // Errors here are ignored, as in addToArchiverConfig.
    String deleteQry="delete from AM_ArchiverCAMConfig where ATTRIBUTEID="+attributeid+"";
        AMConnectionPool cp = CAMServerDBUtil.cp;
    AMConnectionPool.executeUpdateStmt(deleteQry);
	// The same delete text is handed to EnterpriseUtil.addUpdateQueryToFile, and only after the
	// local delete succeeded.
	EnterpriseUtil.addUpdateQueryToFile(deleteQry);
    }catch(Exception exx){
    }
  }

  public static void main(String[] args) throws Exception{
    try{
      	// Replaces the shared cp with a newly built pool, prints the report admin attribute list,
      	// and exits with status 1 on failure.
      	cp = AMConnectionPool.getNewConnectionPool("jdbc:mysql://localhost:13306/AMDB", "root", "", "org.gjt.mm.mysql.Driver");
        System.out.println(" Data "+getAttributeDetailsForReportAdminActivity());
       }catch(Exception ex){
         ex.printStackTrace();
         System.exit(1);
      }
      int resourceID = 6;
      }

    public static Properties getStatus(String resourceid,String commaaseparatedattributeids){

      // commaaseparatedattributeids goes into IN (...) unchanged, e.g. "101,102"; each alert's
      // category maps to its severity, and a later row overwrites an earlier one for the same
      // category.
      ArrayList rows = getRows("select category,severity from Alert where source='"+resourceid+"' and category in ("+commaaseparatedattributeids+")");
      Properties status = new Properties();
      for(int i=0;i<rows.size();i++){
        ArrayList row = (ArrayList)rows.get(i);
        String category = (String)row.get(0);
        String severity = (String)row.get(1);
        status.setProperty(category,severity);
      }
      return status;
    }

    /**
     * addExtraMX4JInfo :
     * @param int resID
     * @param Properties p
     * @throws Exception
     */
    public static void addExtraMX4JInfo(int resID,Properties p) throws Exception{
      // "/jmxconnector" is used unless p supplies "jndiurl".
      String jndi = "/jmxconnector";
      if(p.getProperty("jndiurl")!=null){
        jndi = p.getProperty("jndiurl");
      }
     String error = null;
     try{
       String insertQ="insert into AM_MX4J_EXT_INFO values ("+resID+",?)";
       AMConnectionPool cp = CAMServerDBUtil.cp;
       PreparedStatement jndiPs=AMConnectionPool.getConnection().prepareStatement(insertQ);
       jndiPs.setString(1,jndi);
       jndiPs.executeUpdate();
       jndiPs.close();
      }catch(Exception e){
        // A failed insert is caught; the trace is printed only when the message contains
        // "Duplicate", and the method goes on to the credentials either way.
        error = e.getMessage();
        if(error.indexOf("Duplicate")!=-1) e.printStackTrace();
      }
    	String username = p.getProperty("username");
	String password = p.getProperty("password");
	// Credentials are stored only when both are non-blank; the username is bound as a parameter
	// while the password goes into the SQL text through DBQueryUtil.encode.
	if(username!=null&&!username.trim().equals("")&&password!=null&&!password.trim().equals("")){
		String query="insert into AM_RESOURCECONFIG (RESOURCEID,USERNAME,PASSWORD) values ("+resID+",?,"+DBQueryUtil.encode(password)+")";
		PreparedStatement userPs=AMConnectionPool.getConnection().prepareStatement(query);
		userPs.setString(1,username);
		userPs.executeUpdate();
		userPs.close();
	}


    }

    /**
     * addExtraSNMPInfo :
     * @param int resID
     * @param community - String read community
     * @param int timeout
     * @throws Exception
     */
    public static void addExtraSNMPInfo(int resID,String community,int timeout) throws Exception{
     String error = null;
     try{
       // The community string is put into the SQL through DBQueryUtil.encode, and the timeout as a
       // plain number.
       String insertQ="insert into AM_SNMP_EXT_INFO values ("+resID+","+DBQueryUtil.encode(community)+","+timeout+")";
       AMConnectionPool cp = CAMServerDBUtil.cp;
       AMConnectionPool.executeUpdateStmt(insertQ);
      }catch(Exception e){
        error = e.getMessage();
        // As in addExtraMX4JInfo, only a message containing "Duplicate" gets its trace printed;
        // the error is not rethrown.
        if(error.indexOf("Duplicate")!=-1) e.printStackTrace();
      }
    }

    /**
     * addExtraSNMPInfo : reads the read community ("snmpCommunityString", "public" when absent)
     * and "timeout" (5 when absent) from p.
     * @param int resID
     * @param Properties p
     * @throws Exception
     */
    public static void addExtraSNMPInfo(int resID,Properties p) throws Exception{
      // A non-numeric "timeout" makes Integer.parseInt throw NumberFormatException before any
      // insert.
      addExtraSNMPInfo(resID, p.getProperty("snmpCommunityString", "public"), Integer.parseInt(p.getProperty("timeout", "5")));
    }

    /*
     * @param int resourceID
     * @throws Exception
     * @return Map
     *  Description : Creates the default "Custom Attributes" screen for the resource
     * */
  public static Map createDefaultScreenForResource(int resourceID) throws Exception{
      // The returned map mirrors the inserted screen, with every value as a String.
      Map retMap = new HashMap();
      retMap.put("RESOURCEID",String.valueOf(resourceID));
      String name = "Custom Attributes";
      String description = "";
      int screenType = 0;
      String.valueOf(resourceID);
      retMap.put("SCREENNAME",name);
    retMap.put("SCREENTYPE",String.valueOf(screenType));
    retMap.put("SCREENDESCRIPTION",description);
      // The resource id serves as the screen's CAM id; SCREENID is added only after the insert
      // succeeds.
      int screenID = insertCAMScreenDetails(name,description,screenType,resourceID);
    retMap.put("SCREENID",String.valueOf(screenID));
  return retMap;
  }

     public static Map getResourceNamesForAttributesInScreen(int screenID) throws Exception{
        Map map = new HashMap();
      String oldqry = "select AM_ManagedObject.DISPLAYNAME, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID,AM_ManagedObject.TYPE RESTYPE,AM_CAM_DC_GROUPS.GROUPNAME FROM AM_ManagedObject, AM_CAM_SCREEN_ATTRIBUTE_MAPPING, AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_CAM_DC_ATTRIBUTES left outer join AM_CAM_DC_GROUPS on AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_ATTRIBUTES.GROUPID where AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID = AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID AND AM_CAM_SCREEN_ATTRIBUTE_MAPPING.SCREENID="+screenID+"  AND AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID=AM_ManagedObject.RESOURCEID AND AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID";
            
        // Runs the query registered as "am.camserverutil.resourceselect" with the screen id as its
        // only argument; each attribute gets three keys, e.g. "101" for the display name,
        // "101_RESTYPE" and "101_GROUPNAME".
        ResultSet rs=DBQueryUtil.executeQueryStmt("am.camserverutil.resourceselect",new String[]{screenID+""});
      while(rs.next()){
      map.put(rs.getString("ATTRIBUTEID"),rs.getString("DISPLAYNAME"));
      map.put(rs.getString("ATTRIBUTEID")+"_RESTYPE",rs.getString("RESTYPE"));
      map.put(rs.getString("ATTRIBUTEID")+"_GROUPNAME",rs.getString("GROUPNAME"));
      }
      rs.close();
        return map;
    }
    public static String getHealthAttributeID(String resourceType){
      // Reads the global "healthkeys" table; a resource type missing from it gives null.
      Hashtable healthHash = (Hashtable)Constants.getGlobalObject("healthkeys");
                String healthID = (String)healthHash.get(resourceType);
      return healthID;
        }
}
