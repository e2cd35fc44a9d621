/*
 * Static database helpers that read AM_* tables through AMConnectionPool and return plain maps,
 * lists and counts. Alert severity totals are built for an operator by first collecting the
 * resource IDs that operator owns, plus their child IDs, into an SQL IN list. Global configuration
 * values are read through, and written to, an in-memory cache in front of AM_GLOBALCONFIG, and
 * attribute details are cached by ID in the same way. The tab-order and resource-type loaders fill
 * the public static maps, which other code then reads.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class DBUtil {

    /**
     * Shared pool handle, used for the plain-statement queries in getOperatorMons,
     * getAttributeDetails and checkMailSettings.
     */
    private static AMConnectionPool cp = AMConnectionPool.getInstance();
    /**
     * Cache of AM_GLOBALCONFIG NAME to VALUE. Each global-config method here reads or writes it,
     * so a key found in it is returned without a database query.
     */
    private static java.util.Map globalConfigMap = new java.util.HashMap();
    /**
     * Cache of attribute detail arrays, keyed by the attribute ID written as a decimal string (for
     * example "42"). A failed lookup stores nothing.
     */
    private static java.util.Map attributeConfigMap = new java.util.HashMap();
    /**
     * Keyed by lower-cased user name, plus the extra key "defaultabtorder". cacheOrderedTabIdList
     * adds to whatever map is already assigned here and does not create one.
     */
    public static java.util.HashMap<String, ArrayList> taborderList;
    /**
     * Keyed by resource group. Each value maps a display label to a resource type string, filled
     * by loadresourceTypeList into the map already assigned here.
     */
    public static java.util.HashMap<String, java.util.Map> resourceTypeList;

    public static Hashtable getAlertCountDetailsForOperator(String owner) {
        Hashtable ht = null;
        String condition = null;
        try {
            condition = getOperatorMons(owner);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // condition is the parenthesised list from getOperatorMons, for example "(-10, 3, 7)".
        // Grouping by severity gives at most one count row per severity code.
        String query1 = "select severity,count(*) from Alert where groupname='AppManager' and source in " + condition + " group by severity";
        AMLog.debug("the query====>"+query1);
        ht = new Hashtable();
		// Each of the three keys starts at "0", so a severity with no alerts still appears in the
		// result.
		ht.put("Clear", "0");
		ht.put("Warning", "0");
		ht.put("Critical", "0");
		try {
			AMConnectionPool.getInstance();
			ResultSet rs = AMConnectionPool.executeQueryStmt(query1);
				while (rs.next()) {
					// Severity "5" is stored as Clear, "4" as Warning and "1" as Critical. Rows
					// with any other code are ignored.
					if (rs.getString(1).equals("5")) {
						ht.put("Clear", rs.getString(2));
					} else if (rs.getString(1).equals("4")) {
						ht.put("Warning", rs.getString(2));
					} else if (rs.getString(1).equals("1")) {
						ht.put("Critical", rs.getString(2));
					}
				}
				rs.close();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return ht;
    }

    public static String getOperatorMons(String owner) {
        String Condition = null;
        StringBuffer Cond = new StringBuffer();
		String Query = "select RESOURCEID from AM_ManagedObject,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME=? order by RESOURCEID";
		// The list is seeded with -10 so that an owner with no applications still yields a valid
		// IN list, "(-10)", rather than "()".
		Cond.append("(-10");
		try {
			PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(Query);
			ps.setString(1, owner);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Cond.append(", " + rs.getString("RESOURCEID"));
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: if the owner has applications 3 and 7, the list is now "(-10, 3, 7)".
		Cond.append(")");
		Condition = Cond.toString();
		/* Fetching the groups information */
		Query = "Select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in " + Condition;
		try {
			// The text is cut at the first ")" so that child IDs can be appended, for example
			// "(-10, 3, 7" becomes "(-10, 3, 7, 12)" when 12 is a child.
			Condition = Condition.substring(0, Condition.indexOf(")"));
			ResultSet rs = cp.executeQueryStmt(Query);
			while (rs.next()) {
				Condition = Condition + ", " + rs.getString("CHILDID");
			}
			Condition = Condition + ")";
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
			// If the child query fails after the cut, the list is closed here. If it fails before
			// the cut, the list already ends with ")" and is returned unchanged.
			if (!Condition.endsWith(")")) {
				Condition = Condition + ")";
			}
		}
        return Condition;
    }

    /**
     * The caller's query must return a severity code in column 1 and a count in column 2. The
     * codes map to keys exactly as in getAlertCountDetailsForOperator, with the same "0" defaults.
     */
    public static Hashtable executeQueryToGetAlertCountDetails(String query) {
        Hashtable alertDetails = new Hashtable();
        ResultSet rs = null;
        alertDetails.put("Clear", "0");
        alertDetails.put("Warning", "0");
        alertDetails.put("Critical", "0");
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                if (rs.getString(1).equals("5")) {
                    alertDetails.put("Clear", rs.getString(2));
                } else if (rs.getString(1).equals("4")) {
                    alertDetails.put("Warning", rs.getString(2));
                } else if (rs.getString(1).equals("1")) {
                    alertDetails.put("Critical", rs.getString(2));
                }
            }
            rs.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }finally{
            // The result set is closed again here so that it is also released when the loop throws
            // before the close above.
            if(rs != null){
                try{
                    rs.close();
                    }catch(SQLException s){
                                        s.printStackTrace();
                                        }
                   }
        }
        return alertDetails;
    }

    /**
     * Read-through lookup: a cache hit skips the database. A missing row returns "" and is not
     * cached, so every later call for that key queries the table again.
     */
    public static String getGlobalConfigValue(String key) throws Exception {
        if (globalConfigMap.get(key) != null) {
            return (String) globalConfigMap.get(key);
        }
        String query = "select VALUE from AM_GLOBALCONFIG where NAME=?";
        String retVal = "";
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
        ps.setString(1, key);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            retVal = rs.getString("VALUE");
            globalConfigMap.put(key, retVal);
        }
        rs.close();
        ps.close();
        return retVal;
    }

    /**
     * Only the cache changes. AM_GLOBALCONFIG is left as it was, but later getGlobalConfigValue
     * calls return this value until the cache entry changes.
     */
    public static void setGlobalConfigValue(String key , String value) throws Exception {
           globalConfigMap.put(key, value);
     }

    public static boolean getGlobalConfigValueasBoolean(String key) throws Exception {
        boolean value = false;
        try {
            // Only the exact, case-sensitive string "true" gives true. A null stored value or a
            // failed query is caught and also gives false.
            if (getGlobalConfigValue(key).equals("true")) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * As a side effect, a row that is found is put into the cache, so a following
     * getGlobalConfigValue call for the same key needs no query.
     */
    public static boolean hasGlobalConfigValue(String key) {
        if (globalConfigMap.get(key) != null) {
            return true;
        }
        boolean toreturn = false;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement("select VALUE from AM_GLOBALCONFIG where NAME=?");
            ps.setString(1, key);
            rs = ps.executeQuery();
            if (rs.next()) {
                globalConfigMap.put(key, rs.getString("VALUE"));
                toreturn = true;
            } else {
                toreturn = false;
            }
        } catch (Exception e) {
            toreturn = false;
            e.printStackTrace();
        }finally{
            try{
                if(rs != null){rs.close();}//no i18n
                if(ps != null){ps.close();}
            }catch(Exception e){}
        }
        return toreturn;
    }

    public static void updateGlobalConfigValue(String key, String value) throws Exception {
        String insertQry = "update AM_GLOBALCONFIG set VALUE =? where NAME=?";
        // The cache is set before the update runs. If no row has this NAME, the table is unchanged
        // while the cache still returns the new value.
        globalConfigMap.put(key, value);
        PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(insertQry);
        ps.setString(1, value);
        ps.setString(2, key);
        ps.executeUpdate();
        ps.close();
    }

    public static void deleteGlobalConfigValue(String key) {
        try {
            String delQry = "delete from AM_GLOBALCONFIG where NAME=?";
            PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(delQry);
            ps.setString(1, key);
            ps.executeUpdate();
            ps.close();
            // The cache entry is removed only after the delete succeeds. If the delete throws, the
            // cached value stays.
            if (globalConfigMap.containsKey(key)) {
                globalConfigMap.remove(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertIntoGlobalConfig(String key, String value) throws Exception {
        PreparedStatement psExec = null;
        // The values are given in table column order, name first and then value.
        psExec = AMConnectionPool.getConnection().prepareStatement("insert into AM_GLOBALCONFIG  VALUES (?,?)"); //No I18N
        psExec.setString(1, key);
        psExec.setString(2, value);
        try {
            psExec.execute();
            globalConfigMap.put(key, value);
        } catch (Exception e) {
            // When the insert fails with a message containing "Duplicate" or "duplicate", the
            // existing row is updated instead and errors from that update are only printed. Any
            // other failure is rethrown to the caller.
            if(e.getMessage().contains("Duplicate") || e.getMessage().contains("duplicate")){
                try{
                    updateGlobalConfigValue(key,value);
                }catch(Exception exp){
                    exp.printStackTrace();
                }
            }else{
                throw e;
            }
        } finally {
            AMConnectionPool.closePreparedStatement(psExec);
        }
    }

    public static int getNumberOfMonitors() {
        int numberofmonitors = 0;
        // Monitors in the EUM child list are excluded from the count.
        String eumChildListCond = "AM_ManagedObject.resourceid NOT IN ("+Constants.getEUMChildString()+")";
        String query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where " +
                "AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type in " +
                Constants.resourceTypes + " and "+eumChildListCond+"";
        // In this case the query is replaced by one that counts only monitors of type
        // MSSQL-DB-server, and the EUM exclusion no longer applies.
        if(OEMUtil.isRemove("am.sqlmanager")){                              //NO I18N        
          query = "select count(*) from AM_ManagedObject , AM_ManagedResourceType where "+                //NO I18N
                "AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.Type = 'MSSQL-DB-server'"; //NO I18N
        }
        try {
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                numberofmonitors = rs.getInt(1);
            }
            if(rs != null){
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A negative count is clamped to 0. A failed query also leaves the result at 0.
        if(numberofmonitors < 0){
        	return 0;
        }
        return numberofmonitors;
    }

    public static int getNumberOfUsers() {
        int numberofusers = 0;
        // The two listed account names are left out of the count.
        String query = "select count(*) from AM_UserPasswordTable where USERNAME NOT IN ('reportadmin','systemadmin_enterprise')";
        try {
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                numberofusers = rs.getInt(1);
            }
            if(rs != null){
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(numberofusers < 0){
        	return 0;
        }
        return numberofusers;
    }

    /**
     * Although declared to throw, the method prints and swallows every failure, so callers cannot
     * tell whether the mapping row was inserted.
     */
    public static void insertSla(String slaid,String resid) throws Exception {
    	try{
	    	String query = "INSERT INTO AM_SLA_RESID_MAPPER VALUES( ? , ?)";
	    	PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
	    	ps.setString(1, slaid);
	    	ps.setString(2, resid);
	    	ps.executeUpdate();
	    	ps.close();
    	}catch(Exception e){e.printStackTrace();}
    }

    public static void cacheOrderedTabIdList() {
        String taborderquery = null;
        ResultSet res = null;
        try{
            // Because of the LEFT JOIN, TABNAME and TABLINK are null for a mapping whose tab is
            // not in AM_TABS. The ordering groups rows by user and keeps each user's tabs in
            // TABORDER order.
            taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE, taborder.USERID,USERNAME from AM_UserPasswordTable usertable,AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID=usertable.USERID order by  taborder.USERID,TABORDER"; //No I18N
            res = AMConnectionPool.executeQueryStmt(taborderquery);
            while(res.next()) {
            	// Each per-user entry is a six-item list: TABNAME, TABID, TABLINK, TABTYPE,
            	// VIEWTYPE and USERID. A null USERNAME would throw here and end the load.
            	if(taborderList.containsKey(res.getString(7).toLowerCase())){
            		ArrayList subCategory=taborderList.get(res.getString(7).toLowerCase());
            		ArrayList sub=new ArrayList();
            		sub.add(res.getString(1));
            		sub.add(res.getString(2));
            		sub.add(res.getString(3));
            		sub.add(res.getString(4));
            		sub.add(res.getString(5));
            		sub.add(res.getString(6));
            		subCategory.add(sub);
            		taborderList.put(res.getString(7).toLowerCase(), subCategory);
            	}else{
            		ArrayList alllst=new ArrayList();
            		ArrayList sub=new ArrayList();
            		sub.add(res.getString(1));
            		sub.add(res.getString(2));
            		sub.add(res.getString(3));
            		sub.add(res.getString(4));
            		sub.add(res.getString(5));
            		sub.add(res.getString(6));
            		alllst.add(sub);
                    taborderList.put(res.getString(7).toLowerCase(), alllst);
            	}
            }
            AMConnectionPool.closeStatement(res);
            // The default list keeps only tab types 1 and 20. Its entries have four items, ordered
            // TABNAME, TABID, TABTYPE, TABLINK, which is a different order from the per-user
            // entries.
            taborderquery = "select TABNAME,TABID,TABTYPE,TABLINK from AM_TABS where (TABTYPE=1 OR TABTYPE=20) order by TABID";
            res = AMConnectionPool.executeQueryStmt(taborderquery);
            ArrayList alllst=new ArrayList();
            while(res.next()) {
            	ArrayList sub=new ArrayList();
            	sub.add(res.getString(1));
        		sub.add(res.getString(2));
        		sub.add(res.getString(3));
        		sub.add(res.getString(4));
                // Tab 18 is moved to position 2. Example: tab IDs 1, 2, 5, 18, 20 become 1, 2, 18,
                // 5, 20. If fewer than two rows come before it, add throws, the exception is
                // caught and "defaultabtorder" is not stored.
                if (res.getInt(2) == 18) {
                    alllst.add(2, sub);                        
                } else {
        		    alllst.add(sub);
                }
            }
            AMConnectionPool.closeStatement(res);
        	taborderList.put("defaultabtorder", alllst);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
        	if(res != null) {
        		AMConnectionPool.closeStatement(res);
        	}
        }
    }

    public static void loadresourceTypeList() {
        String query1 = null;
        ResultSet rs1 = null;
        try{
            // Columns are 1 CATEGORY (group), 2 RESOURCETYPE, 3 DISPLAYNAME and 4 SUBGROUP, with
            // one row per subgroup and group. The NOT LIKE test sits in the outer join's ON
            // clause, so it limits which managed objects join, not which resource types are
            // listed.
            query1 = "select MAX(AM_ManagedResourceType.RESOURCEGROUP) AS CATEGORY ,(MAX(AM_ManagedResourceType.RESOURCETYPE)) as RESOURCETYPE,MAX(COALESCE(AM_ManagedResourceType.DISPLAYNAME,SHORTNAME)) as DISPLAYNAME,AM_ManagedResourceType.SUBGROUP from AM_ManagedResourceType left outer join AM_ManagedObject on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE and RESOURCETYPE NOT LIKE 'NMT%' group by AM_ManagedResourceType.SUBGROUP,RESOURCEGROUP order by RESOURCEGROUP,SUBGROUP";
            rs1 = AMConnectionPool.executeQueryStmt(query1);
            	while(rs1.next()){
                    if(resourceTypeList.containsKey(rs1.getString(1))){
                        java.util.Map subCategory=(java.util.HashMap)resourceTypeList.get(rs1.getString(1));
                        // For APP the key is the display name and the value is the resource type,
                        // except that "WebLogic Server" maps to its subgroup.
                        if(rs1.getString(1).equals("APP")) { //No I18n
                            if(rs1.getString(3).equals("WebLogic Server")){  //No I18n
                                subCategory.put(rs1.getString(3),rs1.getString(4));
                            } else {
                                subCategory.put(rs1.getString(3),rs1.getString(2));
                            }
                        } else if(rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown")){ //No I18n
                            if(rs1.getString(4).equals("Windows")){ //No I18n
                                subCategory.put(rs1.getString(4),"windows"); //No I18n
                            } else{
                                subCategory.put(rs1.getString(4),rs1.getString(2));
                            }
                        } else if(!rs1.getString(1).equals("APP") && !rs1.getString(1).equals("SYS")) {
                                subCategory.put(rs1.getString(3),rs1.getString(2));
                        }
                        resourceTypeList.put(rs1.getString(1),subCategory);
                    } else {
                        java.util.Map sub = new java.util.HashMap();
                        if(rs1.getString(1).equals("APP")) { //No I18n
                            if(rs1.getString(3).equals("WebLogic Server")) { //No I18n
                                sub.put(rs1.getString(3),rs1.getString(4));
                            } else {
                                sub.put(rs1.getString(3),rs1.getString(2));
                            }
                        } else if(rs1.getString(1).equals("SYS") && !rs1.getString(4).equals("Unknown")){ //No I18n
                            if(rs1.getString(4).equals("Windows")){ //No I18n
                                sub.put(rs1.getString(4),"windows"); //No I18n
                            } else{
                                sub.put(rs1.getString(4),rs1.getString(2));
                            }
                        } else { if(!rs1.getString(1).equals("APP") && !rs1.getString(1).equals("SYS")) {
                            sub.put(rs1.getString(3),rs1.getString(2)); }
                        }
                        resourceTypeList.put(rs1.getString(1),sub);
                    }
                }
                // Fixed entries are added to VIR and SYS after the loop. If either group returned
                // no rows its map is null, the put throws and the load ends in the catch block.
                java.util.Map virCategory = (java.util.HashMap)resourceTypeList.get("VIR"); //No I18n
                virCategory.put("Hyper-V Virtual Machine","HyperVVirtualMachine");
                resourceTypeList.put("VIR",virCategory); //No I18n
                java.util.Map sysCategory = (java.util.HashMap)resourceTypeList.get("SYS"); //No I18n
                sysCategory.put("Sun Solaris","SUN"); //No I18n
                resourceTypeList.put("SYS",sysCategory); //No I18n
               AMConnectionPool.closeStatement(rs1);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs1);
        }
    }

    /**
     * Each row becomes a Properties object whose "value" is the ID, "label" is the NAME, plus
     * XCOORD and YCOORD. TYPE is selected but not stored. A null column makes setProperty throw,
     * so only the rows added so far are returned.
     */
    public static List getGMapCountries() {
        int numberofusers = 0;
        String query = "select ID,NAME, TYPE,XCOORD ,YCOORD  from AM_GMapCountryCoord ORDER BY NAME";
        List rows = new ArrayList();
        Properties row = null;
        try {
            AMConnectionPool.getInstance();
            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                row = new Properties();
                row.setProperty("value", rs.getString("ID"));
                row.setProperty("label", rs.getString("NAME"));
                row.setProperty("XCOORD", rs.getString("XCOORD"));
                row.setProperty("YCOORD", rs.getString("YCOORD"));
                rows.add(row);
            }
            if(rs != null){
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }
    
    /**
     * A non-numeric ID is printed and gives null. A numeric one is passed to the int overload.
     */
    public static String[] getAttributeDetails(String attributeID) {
        try {
            return getAttributeDetails(Integer.parseInt(attributeID));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * The cached array holds [0] the type number as text, [1] the display name after
     * FormatUtil.getString, [2] the unit after FormatUtil.getString with a leading space, or " "
     * when there is none, and [3] and [4] both the ATTRIBUTE column. The same array object is
     * returned on every call.
     */
    public static String[] getAttributeDetails(int attributeID) {
        try {
            boolean queryDB = attributeConfigMap.get(""+attributeID) == null;
            if (queryDB) {
                ResultSet consResult = cp.executeQueryStmt("select AM_ATTRIBUTES.DISPLAYNAME ATTRIBUTE,AM_ATTRIBUTES.UNITS unit, AM_ATTRIBUTES.TYPE ATTRIBTYPE ,AM_ATTRIBUTES.ATTRIBUTE ATB,AM_ATTRIBUTES.ATTRIBUTE ATTRIBUTENAME from AM_ATTRIBUTES  where AM_ATTRIBUTES.ATTRIBUTEID="+attributeID);
                if (consResult.next()) {
                    String[] attrDet = new String[5];
                    attrDet[0] = ""+consResult.getInt("ATTRIBTYPE");
                    attrDet[1] = FormatUtil.getString(consResult.getString("ATTRIBUTE"));
                    String unit = consResult.getString("unit");
                    attrDet[2] = " ";
                    if(unit != null) {
                        attrDet[2] = " "+FormatUtil.getString(unit);
                    }
                    attrDet[3] = consResult.getString("ATTRIBUTENAME");
                    attrDet[4] = consResult.getString("ATB");
                    attributeConfigMap.put(""+attributeID, attrDet);
                }
                consResult.close();
            }
        }
        catch (Exception ee) {
            AMLog.debug("Exception when getting attribute details"+ee); //No I18N
            ee.printStackTrace();
        }
        String[] attribList = (String[])attributeConfigMap.get(""+attributeID);
        // An unknown ID is not cached, so it is reported to AMDiagnoseUtil and looked up in the
        // database again on each call.
        if(attribList == null){
            AMDiagnoseUtil.populateFailedAttributes(attributeID);
        }
        return attribList;
    } 
    
    public static boolean checkMailSettings() {
            boolean ismailset = false;
            String q1 = "select HOST from AM_MAILSETTINGS "; //No I18N
            ResultSet rst = null;
            try {
                rst = cp.executeQueryStmt(q1);
                // True as soon as AM_MAILSETTINGS has any row, whatever its HOST value, including
                // null.
                if(rst.next()) { ismailset = true; }
                AMConnectionPool.closeStatement(rst);
            }catch(Exception e) { e.printStackTrace(); }

            return ismailset;
    }    
    
}
