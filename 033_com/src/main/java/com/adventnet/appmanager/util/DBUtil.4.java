package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public final class DBUtil {

    public static Properties getManagedResourceTypesCount() {
        ResultSet set = null;
        Properties summary = new Properties();

        FileInputStream fileStream = null;
        try {
            String query = "select VALUE from AM_GLOBALCONFIG where NAME='ISRawValue'";
            set = AMConnectionPool.executeQueryStmt(query); 
            if (set.next()) {
                summary.setProperty("israw", set.getString("VALUE"));
            }
            String rawval = "2";
            String val = getServerConfigValue("am.rawdata.value");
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

            ArrayList allTypes = new ArrayList(Arrays.asList(Constants.categoryLink));
            allTypes.add("HAI");
            for (int i = 0; i < allTypes.size(); i++) {
                String type = allTypes.get(i).toString();
                String countQuery = "";

                if ("APP".equals(type)) {
                    countQuery = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where "
                            + "RESOURCEGROUP='APP' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                            + "and RESOURCETYPE in " + Constants.resourceTypes + " and AM_ManagedResourceType.DISPLAYNAME NOT IN ('WebLogic Clusters') ";

                } else if ("SYS".equals(type)) {
                    countQuery = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where "
                            + "RESOURCEGROUP='SYS' and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                            + "and RESOURCETYPE in " + Constants.resourceTypes;

                } else if ("TM".equals(type)) {
                    countQuery = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value FROM AM_ManagedResourceType,AM_ManagedObject where "
                            + "RESOURCEGROUP='TM' and  AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE "
                            + "and RESOURCETYPE in " + Constants.resourceTypes + " and  RESOURCETYPE NOT IN('WTA')";

                } else if ("HAI".equals(type)) {
                    countQuery = "select COUNT(*) as Value  from AM_ManagedObject,AM_HOLISTICAPPLICATION where RESOURCEID=HAID and  AM_HOLISTICAPPLICATION.TYPE=0";

                } else {
                    countQuery = "SELECT COUNT(DISTINCT RESOURCETYPE) as Value " +
                            "FROM AM_ManagedResourceType,AM_ManagedObject where RESOURCEGROUP='" + type + "' and " +
                            "AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and RESOURCETYPE in " + Constants.resourceTypes + " " +
                            "and SUBGROUP not in ('RMI')";
                }
                
                set = AMConnectionPool.executeQueryStmt(countQuery);
                if (set.next()) {
                    summary.setProperty(allTypes.get(i).toString(), set.getString("Value"));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {
                }
            }
        }
        return summary;
    }

    public static ArrayList<ArrayList> getRows(String query) {
        return getRows(query, null);
    }

    public static ArrayList<ArrayList> getRows(String query, PreparedStatement ps) {
        ResultSet set = null;
        ArrayList<ArrayList> v = new ArrayList<ArrayList>();
        try {
            if (ps != null) {
                set = AMConnectionPool.executeQuery(ps);
            } else {
                set = AMConnectionPool.executeQueryStmt(query);
            }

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
            AMConnectionPool.closeStatement(set);
            AMConnectionPool.closePreparedStatement(ps);

        }
        return v;
    }

    public static ArrayList<String> getRowsForSingleColumn(String query) {
        ResultSet set = null;
        ArrayList<String> valueList = new ArrayList<String>();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            while (set.next()) {
                String name = set.getString(1);
                valueList.add(name);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return valueList;
    }

    public static boolean isSharedProbe() {
        String query = "select SITENAME from SITEINFO";
        ArrayList firstrow = DBUtil.getRows(query);
        boolean toRet = false;
        if (firstrow.size() > 1) {
            toRet = true;
        }
        return toRet;
    }

    public static String getSiteID() {
        String query = "select SITEID from SITEINFO";
        ArrayList firstrow = DBUtil.getRows(query);
        String siteId = null;
        if (firstrow.size() > 0) {
            ArrayList row1 = (ArrayList) firstrow.get(0);
            siteId = (String) row1.get(0);
        }
        return siteId;
    }

    public static String getFirstParentId(String childId) {
        String parentQuery = "select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=" + AMSecurityUtil.parseLong(childId, false);
        ArrayList firstrow = DBUtil.getRows(parentQuery);
        String parentId = null;
        if (firstrow.size() > 0) {
            ArrayList row1 = (ArrayList) firstrow.get(0);
            parentId = AMSecurityUtil.parseLongtoStr((String) row1.get(0), false);
        }
        return parentId;
    }

    public static boolean isChildAlreadyAdded(String childId) {
        boolean toRet = DBUtil.getFirstParentId(childId) != null;
        return toRet;
    }

    public static String getSingleDataFromDB(String query) {
        String data = null;
        PreparedStatement ps = null; 
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getConnection().prepareStatement(query);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                data = rs.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return data;
    }

    public static Object getSingleDataFromDB(PreparedStatement ps) {
        Object data = null;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                data = rs.getObject(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return data;
    }

    public static boolean isSiteId(String amISiteId) {
        String isSiteIdQuery = "select RESOURCEID from AM_HOLISTICAPPLICATION_EXT where RESOURCEID=? and APP_TYPE='SITE'";
        boolean toRet = false;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(isSiteIdQuery);
            ps.setString(1, amISiteId);
            ArrayList firstrow = DBUtil.getRows(isSiteIdQuery, ps);
            toRet = firstrow.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toRet;
    }
  
  
    public static String getSeverityForAlert(String num) {
        if ("5".equals(num)) {
            return "Clear#/images/icon_health_clear.gif";
        } else if ("4".equals(num)) {
            return "Warning#/images/icon_health_warning.gif";
        } else if ("1".equals(num)) {
            return "Critical#/images/icon_health_critical.gif";
        } else if ("6".equals(num)) {
            return "Unknown#/images/icon_health_unknown.gif";
        }
        return null;
    }

    public static void updatePwdKey() {
        new AMConnectionPool();
        try {
            
            Properties proxyConfig = new Properties();
            proxyConfig.setProperty("primary", "AMUSERNAME,PROTOCOL");
            proxyConfig.setProperty("pass", "PROXYPASSWORD");

            
            Properties resourceConfig = new Properties();
            resourceConfig.setProperty("primary", "RESOURCEID");
            resourceConfig.setProperty("pass", "PASSWORD");

            
            Properties snmpConfig = new Properties();
            snmpConfig.setProperty("primary", "RESOURCEID");
            snmpConfig.setProperty("pass", "COMMUNITYSTRING");

            
            Properties oracleConfig = new Properties();
            oracleConfig.setProperty("primary", "RESOURCENAME,COMPONENTNAME");
            oracleConfig.setProperty("pass", "PASSWORD");

            
            Properties smtpConfig = new Properties();
            smtpConfig.setProperty("primary", "ID");
            smtpConfig.setProperty("pass", "PASSWORD");

            
            Properties popConfig = new Properties();
            popConfig.setProperty("primary", "ID");
            popConfig.setProperty("pass", "PASSWORD");

            
            Properties masConfig = new Properties();
            masConfig.setProperty("primary", "ID");
            masConfig.setProperty("pass", "PASSWORD");

            
            Properties scriptConfig = new Properties();
            scriptConfig.setProperty("primary", "ID");
            scriptConfig.setProperty("pass", "PASSWORD");

            
            Properties mailConfig = new Properties();
            mailConfig.setProperty("primary", "ID");
            mailConfig.setProperty("pass", "PASSWORD");

            
            Properties urlConfig = new Properties();
            urlConfig.setProperty("primary", "URLID");
            urlConfig.setProperty("pass", "PASSWORD");
            Properties apacheConfig = new Properties();
            apacheConfig.setProperty("primary", "RESID");
            apacheConfig.setProperty("pass", "PASSWORD");
            
            Properties hostConfig = new Properties();
            hostConfig.setProperty("primary", "RESOURCENAME,COMPONENTNAME");
            hostConfig.setProperty("pass", "PASSWORD");

            HashMap tables = new HashMap();
            tables.put("AM_ProxyServerConfig", proxyConfig);
            tables.put("AM_RESOURCECONFIG", resourceConfig);
            tables.put("AM_SNMP_EXT_INFO", snmpConfig);
            tables.put("OracleCollectData", oracleConfig);
            tables.put("AM_SMTPServerConfig", smtpConfig);
            tables.put("AM_POPServerConfig", popConfig);
            tables.put("AM_MAS_SERVER", masConfig);
            tables.put("AM_SCRIPTHOSTDETAILS", scriptConfig);
            tables.put("AM_MAILSETTINGS", mailConfig);
            tables.put("AM_URL", urlConfig);
            tables.put("AM_APACHE_CONFIG", apacheConfig);
            tables.put("HostDetails", hostConfig);
            ResultSet rs = null;

            Collection keys = tables.keySet();
            Iterator itr = keys.iterator();
            while (itr.hasNext()) {
                String tablename = (String) itr.next();
                Properties pvalues = (Properties) tables.get(tablename);
                String primarykey = pvalues.getProperty("primary");
                String passcolumn = pvalues.getProperty("pass");
                
                String que2 = null;
                String query = "select " + primarykey + "," + DBQueryUtil.decode("PASSWORD_KEY_PLACEHOLDER", passcolumn) + " as PASSWORD from " + tablename + " where " + passcolumn + "!=null";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String pri1 = null;
                    String pri2 = null;
                    
                    que2 = null;
                    String password = rs.getString("PASSWORD");
                    if (tablename.equals("OracleCollectData") || tablename.equals("HostDetails")) {
                        pri1 = rs.getString("RESOURCENAME");
                        pri2 = rs.getString("COMPONENTNAME");
                        que2 = "update " + tablename + " set " + passcolumn + "=" + DBQueryUtil.encode(password) + " where RESOURCENAME='" + pri1 + "' and COMPONENTNAME='" + pri2 + "'";
                    } else if (tablename.equals("AM_ProxyServerConfig")) {
                        pri1 = rs.getString("AMUSERNAME");
                        pri2 = rs.getString("PROTOCOL");
                        que2 = "update " + tablename + " set " + passcolumn + "=" + DBQueryUtil.encode(password) + " where AMUSERNAME='" + pri1 + "' and PROTOCOL='" + pri2 +"'";
                    } else {
                        pri1 = rs.getString(primarykey);
                        que2 = "update " + tablename + " set " + passcolumn + "=" + DBQueryUtil.encode(password) + " where " + primarykey + "='" + pri1 + "'";
                    }
                    AMConnectionPool.executeUpdateStmt(que2);
                }
                AMConnectionPool.closeStatement(rs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getDisplayName(int resid) {
        ResultSet set = null;
        String displayname = "";
        try {
            
            String query = "SELECT AM_ManagedObject.DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where  " +
                    "AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID " +
                    "and AM_PARENTCHILDMAPPER.CHILDID=" + resid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                displayname = set.getString("DISPLAYNAME");
                displayname = EnterpriseUtil.decodeString(displayname);
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayname;
    }

    public static String getTypeName(int resid) {
        ResultSet set = null;
        String displayname = "";
        try {
            
            String query = "SELECT TYPE FROM AM_ManagedObject where  " +
                    "AM_ManagedObject.RESOURCEID=" + resid;
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                displayname = set.getString("TYPE");
            }
            AMConnectionPool.closeStatement(set);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayname;
    }
    
    public static Map<String,List<String>> getArchiveingTableNamesResIDCol(Set<String> resTypes){
    	Map<String,List<String>> resTypeVsArchTables = new HashMap<String, List<String>>();
        ResultSet rs = null;
        try {
               StringBuilder builder = new StringBuilder("(");
               boolean firstTime = true;
               for(String resType : resTypes) {
              		if(!firstTime) {
              			builder.append(",");
              		}
              		builder.append("'").append(resType).append("'");
              		firstTime=false;
              	}
               builder.append(")").toString();
            String query = new StringBuilder("select attrext.ARCHIVEDDATA_TABLENAME,attr.RESOURCETYPE from AM_ATTRIBUTES_EXT attrext")
            		              .append(" join AM_ATTRIBUTES attr on attr.ATTRIBUTEID=attrext.ATTRIBUTEID")
            		              .append(" where attr.RESOURCETYPE in ")
            		              .append(builder)
            		              .append(" group by attrext.ARCHIVEDDATA_TABLENAME ,attr.RESOURCETYPE").toString();
               rs = AMConnectionPool.executeQueryStmt(query); 
            while (rs.next()) {
            	String archivedTable = rs.getString("ARCHIVEDDATA_TABLENAME");
            	String resType = rs.getString("RESOURCETYPE");
            	List<String> archTablesList = resTypeVsArchTables.get(resType);
            	if(archTablesList==null) {
            		archTablesList = new ArrayList<String>();
            		resTypeVsArchTables.put(resType, archTablesList);
            	}
            	archTablesList.add(archivedTable);
            }
          
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resTypeVsArchTables;
   
    }

    public static ArrayList<String> getArchiveingTableNamesForResource(String resourceId) {
        ArrayList<String> list = null ;
        try {
            ResultSet set = null;
            String query = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ManagedObject,AM_ATTRIBUTES,AM_ATTRIBUTES_EXT WHERE AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE AND AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID  AND (AM_ATTRIBUTES_EXT.isarchiveing=1 or AM_ATTRIBUTES_EXT.REPORTS_ENABLED=1) AND AM_ManagedObject.RESOURCEID="+Long.parseLong(resourceId);
            set = AMConnectionPool.executeQueryStmt(query);
            list = new ArrayList<String>();
            
            while (set.next()) {
                list.add(set.getString("ARCHIVEDDATA_TABLENAME"));
            }
            list.add("AM_MinMaxAvgData");
            set.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    public static String getArchiveingTableName(String attributeids) {
        ResultSet set = null;
        String tablename = "AM_MinMaxAvgData";
        String[] attributeIds = attributeids.split(",");
        PreparedStatement ps = null;
        try {
            String query = "select DISTINCT ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid "+DBQueryUtil.getInPreparedStmt(attributeIds.length);
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < attributeIds.length; i++) {
                ps.setLong(i+1, Long.parseLong(attributeIds[i]));
            }
            set = AMConnectionPool.executeQuery(ps);
            if (set.next()) {
                tablename = AMSecurityUtil.matchTableNamePattern(set.getString("ARCHIVEDDATA_TABLENAME"));
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(set);
        	AMConnectionPool.closePreparedStatement(ps);
        }

        return tablename;

    }

    public static ArrayList getArchTableNameWithExpression(String attributeids) {
        ResultSet set = null;
        ArrayList retList = new ArrayList();
        String[] attids = attributeids.split(",");
        PreparedStatement ps = null;
        try {
            if (!attributeids.trim().equals("") && attids.length > 0) {
                String query = "select DISTINCT ARCHIVEDDATA_TABLENAME,EXPRESSION from AM_ATTRIBUTES_EXT where ATTRIBUTEID " + DBQueryUtil.getInPreparedStmt(attids.length);
                ps = AMConnectionPool.getPreparedStatement(query);
                for (int i = 0; i < attids.length; i++) {
                    ps.setLong(i+1, Long.parseLong(attids[i]));
                }
                set = AMConnectionPool.executeQuery(ps);
                if (set.next()) {
                    retList.add(set.getString("ARCHIVEDDATA_TABLENAME"));
                    String expression = set.getString("EXPRESSION");
                    if (expression == null) {
                        expression = "";
                    }
                    retList.add(expression);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(set);
        }
        return retList;

    }

    public static void getChildIDs(Vector toreturn, String resourceid, boolean includeBSG1, boolean fromDTSchedule) {
        ParentChildRelationalUtil.getChildIDs(toreturn, resourceid, includeBSG1, fromDTSchedule);
    }

   
    public static void getAllChildsinTree(Vector<Integer> toreturn, int groupid, String resourceType) {
        ArrayList singlerow;
        try {
            String query = "select AM_PARENTCHILDMAPPER.CHILDID,AM_ManagedObject.TYPE  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=" + groupid;
            ArrayList templist = DBUtil.getRows(query);
            for (int i = 0; i < templist.size(); i++) {
                singlerow = (ArrayList) templist.get(i);
                String chResId = (String) singlerow.get(0);
                int childresourceid = Integer.parseInt(chResId);
                String type = (String) singlerow.get(1);
                if (type.equals(resourceType)) {
                    toreturn.add(childresourceid);
                } 
                if (type.equals("HAI") || Constants.resourceTypesEUM.contains(type)) {
                    DBUtil.getAllChildsinTree(toreturn, childresourceid, resourceType);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Vector assignedBsg(String owner, String cond) {
        Vector v = new Vector();
        ResultSet s = null;
        PreparedStatement ps = null;
        int i = 0;
        try {
            String query = "select hao.HAID from AM_HOLISTICAPPLICATION_OWNERS hao, AM_UserPasswordTable pt where hao.OWNERID=pt.USERID and pt.USERNAME=? and " + cond;
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, owner);
            s = AMConnectionPool.executeQuery(ps);
            while (s.next()) {
                v.add(s.getString(1));
            }
        } catch (Exception ex) {
            EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(s);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return v;
    }

    public static String getRequiredCondn(String column, Vector vec) {
        return AMSecurityUtil.getINConditionForLongVector(column, vec);
    }

    public static Vector getChildMonitors(Vector parentVec) {
        return getChildMonitors(parentVec, false);
    }
}
