package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.io.FileInputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Database helper methods that cache tab, resource type and attribute details
 * and read configuration values.
 */
public final class DBUtil {//NO OUTPUTENCODING

    private static Map attributeConfigMap = new HashMap();
    private static Map attributeExtInfo = new HashMap();
    public static ArrayList TableNames = null;

    /**
     * Neither map is assigned in this class. Both must be set before cacheOrderedTabIdList or
     * loadresourceTypeList runs, or the NullPointerException is caught and nothing is cached.
     */
    public static HashMap<String, ArrayList> taborderList;
    public static HashMap<String, Map> resourceTypeList;

    /**
     * cacheOrderedTabIdList
     * * Caches the ordered tab list of each user and the default tab order.
     */
    public static void cacheOrderedTabIdList() {
        ResultSet res = null;
        try {
            String taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('6') order by  taborder.USERID,TABORDER";
            if (EnterpriseUtil.isCloudEdition()) {
                taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID and taborder.TABID not in ('3','6') order by  taborder.USERID,TABORDER";
            }
            res = AMConnectionPool.executeQueryStmt(taborderquery);//No I18N
            while (res.next()) {
                // The key is USERNAME_USERID and is lower-cased for every lookup and put. For
                // example, user "Admin" with id 1 gives "admin_1".
                String key = res.getString(7) + "_" + res.getString(6);//No I18N
                // Entries are only ever added, never cleared, so calling this again appends every
                // tab a second time to existing user lists. Only "defaultabtorder" is replaced.
                if (taborderList.containsKey(key.toLowerCase())) {
                    ArrayList subCategory = taborderList.get(key.toLowerCase());
                    ArrayList sub = new ArrayList();
                    sub.add(res.getString(1)); //Add NAME to list
                    sub.add(res.getString(2)); //Add TABID to list
                    sub.add(res.getString(3)); //Add TABLINK to list
                    sub.add(res.getString(4)); //Add TABTYPE to list
                    sub.add(res.getString(5)); //Add VIEWTYPE to list
                    sub.add(res.getString(6));//Add Userid to list
                    subCategory.add(sub);
                    taborderList.put(key.toLowerCase(), subCategory);
                } else {
                    ArrayList alllst = new ArrayList();
                    ArrayList sub = new ArrayList();
                    sub.add(res.getString(1)); //Add NAME to list
                    sub.add(res.getString(2)); //Add TABID to list
                    sub.add(res.getString(3)); //Add TABLINK to list
                    sub.add(res.getString(4)); //Add TABTYPE to list
                    sub.add(res.getString(5)); //Add VIEWTYPE to list
                    sub.add(res.getString(6));//Add userid to list
                    alllst.add(sub);
                    taborderList.put(key.toLowerCase(), alllst);
                }

            }
            // The first result set is closed here because res is reused for the second query. The
            // finally block then closes only the second.
            AMConnectionPool.closeStatement(res);
            // Only tab types 1 and 20 are listed. The excluded ids differ between cloud and other
            // editions, and the result is ordered by TABID, which the positional inserts below
            // depend on.
            taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('19','20','21','22','6') order by TABID";
            if (EnterpriseUtil.isCloudEdition()) {
                taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) and  TABID not in ('3','19', '6') order by TABID";
            }
            res = AMConnectionPool.executeQueryStmt(taborderquery);
            ArrayList alllst = new ArrayList();
            while (res.next()) {
                ArrayList sub = new ArrayList();
                sub.add(res.getString(1));
                sub.add(res.getString(2));
                sub.add(res.getString(3));
                sub.add(res.getString(4));
                if (res.getInt(2) == 7) {
                    // add(4, ...) needs at least four entries already in the list, and rows arrive
                    // in TABID order, so only lower ids count. With fewer, the
                    // IndexOutOfBoundsException reaches the outer catch and "defaultabtorder" is
                    // never stored. Later inserts at index 2 shift this entry one place each, so
                    // with tabs 18 and 23 both present tab 7 ends at index 6.
                    alllst.add(4, sub); // tab 7 is placed at the fifth position
                } else if (res.getInt(2) == 18) { // tab 18 is placed at the third position
                    alllst.add(2, sub);
                } else if (res.getInt(2) == 23) { // tab 23 is placed at the third position
                    // Both 18 and 23 go to index 2, so tab 23, which arrives later, ends up ahead
                    // of 18: 18 moves to index 3.
                    alllst.add(2, sub);
                } else {
                    alllst.add(sub);
                }
            }
            // Readers of the default order must use this exact key spelling.
            taborderList.put("defaultabtorder", alllst);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(res);
        }
    }

    /**
     * loadresourceTypeList
     *
     * Used to cache resource type with groupname 
     */
    public static void loadresourceTypeList() {
        ResultSet rs1 = null;
        try {
            // Grouping gives one row per RESOURCEGROUP and SUBGROUP pair. Column 1 is the group
            // used as the outer key, column 2 the resource type, column 3 the display name and
            // column 4 the subgroup.
            String query1 = "select MAX(AM_ManagedResourceType.RESOURCEGROUP) AS CATEGORY ,(MAX(AM_ManagedResourceType.RESOURCETYPE)) as RESOURCETYPE,MAX(COALESCE(AM_ManagedResourceType.DISPLAYNAME,SHORTNAME)) as DISPLAYNAME,AM_ManagedResourceType.SUBGROUP from AM_ManagedResourceType left outer join AM_ManagedObject on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE and RESOURCETYPE NOT LIKE 'NMT%' group by AM_ManagedResourceType.SUBGROUP,RESOURCEGROUP order by RESOURCEGROUP,SUBGROUP"; //No I18N
            rs1 = AMConnectionPool.executeQueryStmt(query1);
            while (rs1.next()) {
                if (resourceTypeList.containsKey(rs1.getString(1))) { //No I18N
                    Map subCategory = (HashMap) resourceTypeList.get(rs1.getString(1));//No I18N
                    if (rs1.getString(1).equals("APP")) { //No I18N
                        if (rs1.getString(3).equals("WebLogic Server")) {
                            subCategory.put(rs1.getString(3), rs1.getString(4));//DISPLAYNAME ,SUBGROUP
                        } else {
                            subCategory.put(rs1.getString(3), rs1.getString(2));//DISPLAYNAME ,RESOURCETYPE
                        }
                    } else if (rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown")) { //No I18N
                        if (rs1.getString(4).equals("Windows")) {
                            subCategory.put(rs1.getString(4), "windows");    //No I18N                            
                        } else {
                            subCategory.put(rs1.getString(4), rs1.getString(2));
                        }
                    } else if (!(rs1.getString(1).equals("APP")) && !(rs1.getString(1).equals("SYS"))) { //No I18N
                        subCategory.put(rs1.getString(3), rs1.getString(2)); //DISPLAYNAME ,RESOURCETYPE
                    }

                    resourceTypeList.put(rs1.getString(1), subCategory);
                } else {
                    Map sub = new HashMap();
                    if (rs1.getString(1).equals("APP")) { //No I18N

                        if (rs1.getString(3).equals("WebLogic Server")) {
                            sub.put(rs1.getString(3), rs1.getString(4)); //DISPLAYNAME ,SUBGROUP
                        } else {
                            sub.put(rs1.getString(3), rs1.getString(2)); //DISPLAYNAME ,RESOURCETYPE
                        }
                    } else if (rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown")) { //No I18N
                        if (rs1.getString(4).equals("Windows")) {
                            sub.put(rs1.getString(4), "windows");    //No I18N                            
                        } else {
                            sub.put(rs1.getString(4), rs1.getString(2));
                        }
                    } else if (!(rs1.getString(1).equals("APP")) && !(rs1.getString(1).equals("SYS"))) { //No I18N
                        sub.put(rs1.getString(3), rs1.getString(2)); //DISPLAYNAME ,RESOURCETYPE
                    }

                    resourceTypeList.put(rs1.getString(1), sub);
                }
            }
            // The fixed entries are put after the database rows, so they overwrite any database
            // value with the same display name. The casts require every value in resourceTypeList
            // to be a HashMap.
            Map virCategory = (HashMap) resourceTypeList.get("VIR");//No I18N
            if (virCategory == null) {
                virCategory = new HashMap();
            }
            virCategory.put("KVM VirtualMachine", "KVMVirtualMachine");//No I18N
            virCategory.put("Kubernetes", "Kubernetes");//No I18N
            virCategory.put("RHEV Virtual Machine", "RHEVVirtualMachine");//No I18N
            virCategory.put("Hyper-V Virtual Machine", "HyperVVirtualMachine");//No I18N
            virCategory.put("Virtual Machine", "VirtualMachine");//No I18N
            virCategory.put("Nutanix VirtualMachine", "NutanixVirtualMachine");//No I18N
            virCategory.put("Oracle VirtualMachine", "OVMVirtualMachine");//No I18N

            resourceTypeList.put("VIR", virCategory);//No I18N

            Map sysCategory = (HashMap) resourceTypeList.get("SYS");//No I18N
            if (sysCategory == null) {
                sysCategory = new HashMap();
            }
            sysCategory.put("Sun Solaris", "SUN");
            resourceTypeList.put("SYS", sysCategory);//No I18N

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs1);
        }
    }

    public static String getHelpLink() {
        String help = new String();

        try {
            // The China help key is chosen only when the "locale" system property equals zh_CN,
            // ignoring case. An exception returns the empty string.
            if ("zh_CN".equalsIgnoreCase(System.getProperty("locale"))) {
                help = getGlobalConfigValue("am.help.website.china");

            } else {
                help = DBUtil.getGlobalConfigValue("am.help.website");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return help;
    }

    public static List getGMapCountries() {
        int numberofusers = 0;
        String query = "select ID,NAME, TYPE,XCOORD ,YCOORD  from AM_GMapCountryCoord ORDER BY NAME";
        List rows = new ArrayList();
        Properties row = null;
        ResultSet rs = null;
        try {

            rs = AMConnectionPool.executeQueryStmt(query);

            while (rs.next()) {
                // Properties rejects null values, so a NULL ID, NAME or coordinate throws. The
                // caught exception ends the loop, and the rows read so far are returned.
                row = new Properties();
                row.setProperty("value", rs.getString("ID")); //No I18N
                row.setProperty("label", rs.getString("NAME")); //No I18N
                row.setProperty("XCOORD", rs.getString("XCOORD")); //No I18N
                row.setProperty("YCOORD", rs.getString("YCOORD")); //No I18N                
                rows.add(row);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return rows;
    }

    /**
     * Get the details of an attribute.
     *
     * @param attributeID
     * @return String Array containing [type, Attribute displayname, Unit,
     * attribute name, attribute, resource type], or null
     */
    public static String[] getAttributeDetails(String attributeID) {
        try {
            // A non-numeric id returns null. The int overload can also return null.
            return getAttributeDetails(Integer.parseInt(attributeID));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return null;
        }
    }

    public static String[] getAttributeExtDetails(String attributeid) {//NO OUTPUTENCODING
        ResultSet rs = null;
        try {
            // The cache key is the string exactly as passed, so "12" and " 12" are separate
            // entries. A missing row is not cached and is queried again next time.
            boolean queryDB = (attributeExtInfo.get(attributeid) == null);
            if (queryDB) {
                Long attrID = AMSecurityUtil.parseLong(attributeid);
                rs = AMConnectionPool.executeQueryStmt("select DATATABLE,RESID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,ATTID_COL,EXPRESSION from AM_ATTRIBUTES_EXT where ATTRIBUTEID=" + attrID);
                if (rs.next()) {
                    final String[] attrDet = new String[7];
                    attrDet[0] = rs.getString("DATATABLE");
                    attrDet[1] = rs.getString("RESID_COL");
                    attrDet[2] = rs.getString("VALUE_COL");
                    attrDet[3] = rs.getString("COLTIME_VAL");
                    attrDet[4] = rs.getString("ATTRIBUTE_LEVEL");
                    attrDet[5] = rs.getString("ATTID_COL");
                    attrDet[6] = rs.getString("EXPRESSION");
                    attributeExtInfo.put(attributeid, attrDet);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        String[] attribList = (String[]) attributeExtInfo.get(attributeid);
        return attribList;
    }

    /**
     * Get the details of an attribute. The details are cached until they are
     * removed with removeAttributeFromAttributeDetailsMap.
     *
     * @param attributeID
     * @return String Array containing [type, Attribute displayname, Unit,
     * attribute name, attribute, resource type], or null
     */
    public static String[] getAttributeDetails(int attributeID) {
        ResultSet consResult = null;
        String[] attribList;

        try {

            // The cache key is the decimal string of the id, which is the form
            // removeAttributeFromAttributeDetailsMap must pass. Only found rows are cached, so an
            // unknown id queries the database again on every call.
            boolean queryDB = (attributeConfigMap.get("" + attributeID) == null);
            if (queryDB) {
                consResult = AMConnectionPool.executeQueryStmt("select AM_ATTRIBUTES.DISPLAYNAME as ATTRIBUTE,AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE ATTRIBTYPE ,AM_ATTRIBUTES.ATTRIBUTE ATB,AM_ATTRIBUTES.ATTRIBUTE ATTRIBUTENAME,AM_ATTRIBUTES.RESOURCETYPE from AM_ATTRIBUTES  where AM_ATTRIBUTES.ATTRIBUTEID=" + attributeID);
                if (consResult.next()) {
                    final String[] attrDet = new String[6];
                    // getInt gives 0 for a SQL NULL type, so index 0 is then "0".
                    attrDet[0] = "" + consResult.getInt("ATTRIBTYPE");
                    attrDet[1] = FormatUtil.getString(consResult.getString("ATTRIBUTE"));
                    String unit = consResult.getString("unit");
                    // attrDet[2] always begins with a space, and a null unit yields a single
                    // space.
                    attrDet[2] = " ";
                    if (unit != null) {
                        attrDet[2] = " " + FormatUtil.getString(unit);
                    }
                    // Indexes 3 and 4 both hold the ATTRIBUTE column, read through two aliases.
                    attrDet[3] = consResult.getString("ATTRIBUTENAME");
                    attrDet[4] = consResult.getString("ATB");
                    attrDet[5] = consResult.getString("RESOURCETYPE");
                    attributeConfigMap.put("" + attributeID, attrDet);
                }

            }
        } catch (Exception ee) {
            AMLog.debug("Exception when getting attribute details" + ee);
            ee.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(consResult);
        }
        attribList = (String[]) attributeConfigMap.get("" + attributeID);
        if (attribList == null) {
            // This runs on every call for an id with no cached details, including after a caught
            // exception.
            AMDiagnoseUtil.populateFailedAttributes(attributeID);
        }
        return attribList;
    }

    /**
     * This method removes the attribute details from the configuration map.
     *
     * @param attributeIds
     */
    public static void removeAttributeFromAttributeDetailsMap(String attributeIds) {
        // Tokens are not trimmed. "1, 2" removes "1" and " 2", so the entry for 2 stays cached.
        // Only attributeConfigMap is cleared; attributeExtInfo keeps its entries.
        StringTokenizer token = new StringTokenizer(attributeIds, ",");
        while (token.hasMoreTokens()) {
            String attrbId = token.nextToken();
            attributeConfigMap.remove(attrbId);
        }
    }

    /**
     * This method checks whether mail settings are configured.
     *
     * @return true or false
     */
    public static boolean checkMailSettings() {
        boolean ismailset = false;
        String q1 = "select HOST from AM_MAILSETTINGS ";
        ResultSet rst = null;
        try {
            rst = AMConnectionPool.executeQueryStmt(q1);
            // Any row counts as configured, even one with a null HOST.
            if (rst.next()) {
                ismailset = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rst);
        }
        return ismailset;
    }

    public static String MonitorGroupCalculation = null;

    public String getGlobalConfigValueForMGAvailability() throws Exception {

        // The value is read once and held in a static field shared by all instances. An exception
        // or a NULL VALUE leaves it null, so the next call queries again. A missing row caches
        // "false".
        if (MonitorGroupCalculation == null) {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='MGServiceAvailability'";
            String retVal = "";
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs.next()) {
                    MonitorGroupCalculation = rs.getString("VALUE");
                } else {
                    MonitorGroupCalculation = "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        }

        return MonitorGroupCalculation;
    }

    public static ArrayList getAllArchiveTableNames() throws Exception {
        if (TableNames == null) {
            ResultSet set = null;
            try {
                // The list is assigned before the query runs. If the query fails, the empty or
                // partial list stays cached and is never reloaded.
                TableNames = new ArrayList();
                set = AMConnectionPool.executeQueryStmt("select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where isarchiveing=1 or REPORTS_ENABLED=1 order by ARCHIVEDDATA_TABLENAME");
                while (set.next()) {
                    TableNames.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(set);
            }
        }
        return TableNames;
    }

    public static HashMap getDisplayNameForDisk() {
        ResultSet set = null;
        HashMap display = new HashMap();
        try {
            // Keys are resource names, so a duplicate RESOURCENAME keeps the last display name
            // read.
            String query = "SELECT AM_ManagedObject.RESOURCENAME as RESOURCENAME,AM_ManagedObject.DISPLAYNAME as DISPLAYNAME FROM AM_ManagedObject,AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedResourceType.RESOURCEGROUP='SYS'";
            set = AMConnectionPool.executeQueryStmt(query);
            String displayname = "";
            String resourcename = "";
            while (set.next()) {
                displayname = set.getString("DISPLAYNAME");
                resourcename = set.getString("RESOURCENAME");
                display.put(resourcename, displayname);
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return display;
    }

    /*
     * Get a column content in the format col in (val1,val2, val3 ...)
     */
    public static String getCondition(String column, Vector v) {
        // Vector.toString gives "[3, 5]". Stripping the brackets yields "RESOURCEID in (3, 5)".
        // Elements are inserted unquoted, so string values must already carry their quotes.
        StringBuffer condition = new StringBuffer(column + " in ("); //No I18N
        if (v == null) {
            // A null or empty vector returns the placeholder list (-1) instead of an empty "in
            // ()".
            return column + " in (-1) ";//No I18N
        }
        if ((v != null) && (v.size() == 0)) {
            return column + " in (-1) ";//No I18N
        }
        String idStr = v.toString();
        idStr = idStr.substring(1, idStr.length() - 1);
        condition.append(idStr);
        condition.append(")");
        return condition.toString();
    }

    public static Properties getRawValueDetails() {
        ResultSet set = null;
        Properties summary = new Properties();
        FileInputStream F1 = null;
        try {
            String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";//No I18N
            set = AMConnectionPool.executeQueryStmt(q1);
            if (set.next()) {
                summary.setProperty("israw", set.getString("VALUE"));//No I18N
            }

            // The default is "2", anything above 7 is capped at 7, and a non-numeric value keeps
            // the default. For example, "10" gives "7", "5" stays "5" and "abc" gives "2".
            String rawval = "2";
            String val = DBUtil.getServerConfigValue("am.rawdata.value");
            if (val != null) {
                try {
                    if (Integer.parseInt(val) <= 7) {
                        rawval = val;
                    } else {
                        rawval = "7";
                    }
                } catch (Exception e) {
                }
            }

            AMConnectionPool.closeStatement(set);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return summary;
    }

    public static Properties getRawValue() {
        ResultSet set = null;
        Properties summary = new Properties();
        try {
            String q1 = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";//No I18N
            set = AMConnectionPool.executeQueryStmt(q1);
            if (set.next()) {
                summary.setProperty("israw", set.getString("VALUE"));//No I18N
            }

            // The same rule applies here: the default is "2", values are capped at "7", and a
            // value that fails to parse is ignored.
            String rawval = "2";
            String val = DBUtil.getServerConfigValue("am.rawdata.value");
            if (val != null) {
                try {
                    if (Integer.parseInt(val) <= 7) {
                        rawval = val;
                    } else {
                        rawval = "7";
                    }
                } catch (Exception e) {
                }
            }
            summary.setProperty("rawvalue", rawval);
            // Each category from Constants.categoryLink, plus "HAI", gets a count stored under its
            // own name. An exception stops the loop, and only the counts gathered so far are
            // returned.
            ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
            allTypes.add("HAI");
            for (int i = 0; i < allTypes.size(); i++) {
                final String type = allTypes.get(i).toString();
                String query = "";
                if ("APP".equals(type)) {
                    query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='APP' and RESOURCETYPE in " + Constants.resourceTypes + " and DISPLAYNAME NOT IN ('WebLogic Clusters') ";//No I18N
                } else if ("SYS".equals(type)) {
                    query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='SYS' and RESOURCETYPE in " + Constants.resourceTypes + " and  RESOURCETYPE NOT IN('Node','WindowsNT','WindowsNT_Server','Windows95','SUN PC','Windows 2000','Windows 2003','Windows XP','Windows Vista','Windows 7','Windows 2008','Windows 8','Windows 10','Windows 2012','Windows 2016','Windows 2019','Windows 11','Windows 2022','snmp-node') ";//No I18N
                } else if ("TM".equals(type)) {
                    query = "SELECT  count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='TM' and RESOURCETYPE in " + Constants.resourceTypes + " and  RESOURCETYPE NOT IN('WTA') ";//No I18N
                } else if ("HAI".equals(type)) {
                    query = "select count(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";//No I18N
                } else {
                    // Any other category name is placed directly into the SQL as the RESOURCEGROUP
                    // value.
                    query = "SELECT count(*) as Value FROM AM_ManagedResourceType where RESOURCEGROUP='" + type + "' and RESOURCETYPE in " + Constants.resourceTypes + " and SUBGROUP not in ('RMI') ";//No I18N
                }
                // close the previous result set before running the next query
                AMConnectionPool.closeStatement(set);
                set = AMConnectionPool.executeQueryStmt(query);
                if (set.next()) {
                    summary.setProperty(allTypes.get(i).toString(), set.getString("Value"));//No I18N
                }
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return summary;
    }

}
