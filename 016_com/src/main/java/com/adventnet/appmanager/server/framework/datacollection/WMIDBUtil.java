/*
 * Stores WMI host credentials and dynamically created monitoring metadata in database tables, and
 * checks whether a host can be reached. Host rows live in AM_SCRIPTHOSTDETAILS under MODE 'WMI',
 * keyed by hostname. checkandaddHost inserts a row only when gethostid returns "-1". addAttribute
 * ties a monitor to a per-group child managed object: it resolves or creates the group's health
 * attribute, the child object and the named attribute, then writes mapping rows, each in its own
 * try so that one failed insert does not stop the rest. deleteattribute undoes one such mapping,
 * and removes the child object once no attribute points to it. getclasseslist and getOSName query
 * the remote host through WMIDataCollector scripts, and pingTest falls back to TCP port probes
 * when ping fails.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.management.scheduler.Scheduler;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class WMIDBUtil {

    /**
     * Builds a key-value collector for the resource, schedules it on the "KeyValue_Monitor"
     * scheduler to run now, then records it in AMScriptProcess.resid_instance under the resource
     * id. Scheduling comes first, so if it throws, no map entry is made. Any exception is printed
     * and reported as false.
     */
    public static boolean scheduleDatacollection(String resourceid, String classname, String attributename, boolean reschedule) {
        try {
            AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid), classname, attributename);
            if (amkv != null) {
                Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
                AMScriptProcess.resid_instance.put(resourceid, amkv);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the id of the WMI host row for this hostname, creating the row first when none
     * exists. Exceptions are printed and swallowed, so "-1" comes back when both the lookup and
     * the insert fail.
     */
    public static String checkandaddHost(String hostname, String username, String password) {
        AMConnectionPool pool = AMConnectionPool.getInstance();

        ResultSet rs = null;
        String id = "-1";
        boolean addhost = true;
        try {
            id = gethostid(hostname, "WMI");
            if (id.equals("-1")) {
                // MySQL treats backslash as an escape inside string literals, so backslashes are
                // doubled first; single quotes are doubled for every database. For example, on
                // MySQL, dom\o'x becomes dom\\o''x.
                if (DBQueryUtil.getDBType().equals("mysql")) {
                    username = findReplace(username, "\\", "\\\\");
                }
                // quote the literals placed in the SQL text
                username = findReplace(username, "'", "''");
                // The ID comes from DBQueryUtil.getIncrementedID and the password is stored
                // through DBQueryUtil.encode. MODE 'WMI' is what gethostid later filters on;
                // PROMPT and PORT are fixed values.
                String Query = "insert into AM_SCRIPTHOSTDETAILS (ID,HOSTNAME,USERNAME,PASSWORD,MODE,PROMPT,PORT)   values(" +
                        DBQueryUtil.getIncrementedID("id", "AM_SCRIPTHOSTDETAILS") + ",'" + findReplace(hostname, "'", "''") + "','" +
                        username + "'," + DBQueryUtil.encode(password) + ",'WMI','NA',161 )";
                int res = AMConnectionPool.executeUpdateStmt(Query);
                // Re-reads the id instead of reusing the generated value, so the caller gets
                // exactly what a later gethostid lookup would return.
                id = gethostid(hostname, "WMI");
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return id;
    }

    /**
     * Finds the ID of the first AM_SCRIPTHOSTDETAILS row with MODE 'WMI' and this hostname, with
     * single quotes in the hostname doubled. Returns "-1" when no row matches or the query throws.
     * The statement is closed in finally on every path.
     */
    public static String gethostid(String hostname, String type) {
        String id = "-1";
        AMConnectionPool pool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select ID from AM_SCRIPTHOSTDETAILS where MODE in ('WMI') and HOSTNAME='" + findReplace(hostname, "'", "''") + "'");
            if (rs.next()) {
                id = rs.getString("ID");
            } else {
                return "-1";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "-1";
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return id;
    }

    /**
     * Joins AM_CAM_WMI_EXT_INFO to the host row through HOSTID and decodes the password inside the
     * SQL using DBQueryUtil.decode. With no matching row, the result holds hostname "" and
     * username and password "guest". Null is returned only when a SQLException is thrown.
     */
    public static Properties getUserDetails(String resourceid) {
        Properties userprops = new Properties();
        String hostname = "";
        String username = "guest";
        String password = "guest";
        AMConnectionPool pool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        try {

            // resourceid is placed in the SQL text without quotes, so it must be numeric text.
            rs = AMConnectionPool.executeQueryStmt("select AM_SCRIPTHOSTDETAILS.HOSTNAME,AM_SCRIPTHOSTDETAILS.USERNAME as USERNAME," + DBQueryUtil.decode("AM_SCRIPTHOSTDETAILS.PASSWORD") + " as PASSWORD from AM_SCRIPTHOSTDETAILS,AM_CAM_WMI_EXT_INFO where AM_CAM_WMI_EXT_INFO.RESOURCEID=" + resourceid + " and AM_CAM_WMI_EXT_INFO.HOSTID=AM_SCRIPTHOSTDETAILS.ID");
            if (rs.next()) {
                hostname = rs.getString("HOSTNAME");
                username = rs.getString("USERNAME");
                password = rs.getString("PASSWORD");

            }
            // The result set is closed before the properties are filled in. A failure while
            // closing is printed and does not prevent the return.
            try {
                rs.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Properties rejects null values, so a NULL column read above would throw
            // NullPointerException here, and the SQLException handler does not catch it.
            userprops.setProperty("hostname", hostname);
            userprops.setProperty("username", username);
            userprops.setProperty("password", password);
            return userprops;
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Gathers WMI subclass names for the host, returning a table that holds either "classlist" or
     * a single "ErrorMsg". The superclass list is type0 unless getOSName put an "OS" entry, which
     * it does only when the OS name matched none of its fixed checks. Each superclass is expanded
     * with subclasses.vbs, and the first error stops the loop and returns at once.
     */
    public static Hashtable getclasseslist(String hostname, String username, String password) {
        Hashtable toreturn = new Hashtable();
        Vector classlist = null;
        Vector totalclasslist = new Vector();
        try {
            WMIDataCollector wmidc = new WMIDataCollector();
            Hashtable commands = new Hashtable();
            Vector superclasses = getAvailableSuperClasses("type0");
            Hashtable OStable = getOSName(hostname, username, password);

            String OSType = (String) OStable.get("OS");

            if (OSType != null) {
                superclasses = getAvailableSuperClasses("type1");
            }

            // commands is never cleared, so each call sends every superclass seen so far. Only the
            // vector stored under the current class name is read back.
            for (int i = 0; i < superclasses.size(); i++) {
                String classname = (String) superclasses.get(i);
                commands.put(classname, classname);
                Hashtable output = wmidc.executeCommands(hostname, username, password, commands, new Vector(), "subclasses.vbs");
                classlist = (Vector) output.get(classname);
                if (output.get("ErrorMsg") == null) {
                    classlist = (Vector) output.get(classname);
                    // The first two elements of each result are dropped before the remaining names
                    // are kept. A vector with fewer than two elements is kept whole.
                    if (classlist.size() >= 2) {
                        classlist.removeElementAt(0);
                        classlist.removeElementAt(0);
                    }
                    for (int j = 0; j < classlist.size(); j++) {
                        totalclasslist.add(classlist.get(j));
                    }
                } else {
                    String errormsg = (String) output.get("ErrorMsg");

                    // Known error texts are matched by substring and turned into user messages,
                    // checked in this order. Any other text is passed through unchanged.
                    if (errormsg.indexOf("The RPC server is unavailable") >= 0) {
                        toreturn.put("ErrorMsg", FormatUtil.getString("am.errormsg.wmi.invalidhost.text"));
                        return toreturn;
                    } else if (errormsg.indexOf("Access is denied") >= 0) {
                        toreturn.put("ErrorMsg", FormatUtil.getString("am.errormsg.wmi.authenticationfailure.text"));
                        return toreturn;
                    } else if (errormsg.indexOf("NO INSTANCE") >= 0 || errormsg.indexOf("Invalid class") >= 0) {
                        toreturn.put("ErrorMsg", "No Instance of the Class");
                        return toreturn;
                    } else {
                        toreturn.put("ErrorMsg", errormsg);
                        return toreturn;
                    }


                }

            }
            if (totalclasslist.size() == 0) {
            }

            // If an exception was thrown before this point, the returned table may be empty, with
            // neither key present.
            toreturn.put("classlist", totalclasslist);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Reads CLASSNAME rows from AM_CAM_WMI_CLASS_INFO. "type1" selects TYPE=1; any other argument
     * selects TYPE=0.
     */
    public static Vector getAvailableSuperClasses(String type) {
        Vector toreturn = new Vector();
        try {
            AMConnectionPool pool = AMConnectionPool.getInstance();
            String query = "select CLASSNAME from AM_CAM_WMI_CLASS_INFO where TYPE=0";
            if (type.equals("type1")) {
                query = "select CLASSNAME from AM_CAM_WMI_CLASS_INFO where TYPE=1";
            }

            ResultSet rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String classname = rs.getString("CLASSNAME");
                toreturn.add(classname);
            }
            AMConnectionPool.closeStatement(rs);
            // An empty table falls back to the single class Win32_PerfFormattedData. If the query
            // throws, this point is never reached and the vector returned may be empty.
            if (toreturn.size() == 0) {
                toreturn.add("Win32_PerfFormattedData");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Runs a WMI query for the primary operating system through wmiget.vbs and reads elements 2
     * and 3 of the reply as name and value, provided there are at least four. The value is
     * compared against fixed substrings, and the first match sets a local label. Only the fallback
     * branch stores "OS" in the returned table, so a matched value returns a table with neither
     * "OS" nor "ErrorMsg".
     */
    public static Hashtable getOSName(String hostname, String username, String password) {
        Hashtable toreturn = new Hashtable();
        try {
            String OS = "UNKNOWN";
            WMIDataCollector wmidc = new WMIDataCollector();
            Hashtable commands = new Hashtable();
            String classname = "Win32_OperatingSystem";
            String query = "select Name from Win32_OperatingSystem where Primary=true";
            commands.put(query, query);
            Hashtable output = wmidc.executeCommands(hostname, username, password, commands, new Vector(), "wmiget.vbs");
            Vector osname = (Vector) output.get(query);
            if (output.get("ErrorMsg") == null) {
                osname = (Vector) output.get(query);
                if (osname.size() >= 4) {
                    String name = (String) osname.get(2);
                    String value = (String) osname.get(3);
                    if (name != null && value != null) {
                        if (value.indexOf("XP") != -1) {
                            OS = "Windows Server 2003";
                        } else if (value.indexOf("2003") != -1) {
                            OS = "Windows XP";
                        } else if (value.indexOf("2008") != -1) {
                            OS = "Windows 2008";
                        } else if (value.indexOf("Windows 7") != -1) {
                            OS = "Windows 7";
                        } else {

                            // Keeps the text before the first '|' as the OS name. For example,
                            // "A|B|C" gives "A", and a value with no '|' is kept whole.
                            StringTokenizer tok = new StringTokenizer(value, "|");

                            try {
                                if (tok.countTokens() > 0) {
                                    OS = tok.nextToken();
                                    String messagearguments[] = {" " + OS + " ", " <a href=mailto:" + FormatUtil.getString("product.talkback.mailid") + ">" + FormatUtil.getString("product.talkback.mailid") + "</a>."};
                                    toreturn.put("OS", OS);
                                }

                            } catch (Exception ex) {
                                OS = "UNKNOWN";
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Errors are mapped to messages the same way as in getclasseslist, but here the
                // method goes on to the common return instead of leaving early.
                String errormsg = (String) output.get("ErrorMsg");

                if (errormsg.indexOf("The RPC server is unavailable") >= 0) {
                    toreturn.put("ErrorMsg", FormatUtil.getString("am.errormsg.wmi.invalidhost.text"));
                } else if (errormsg.indexOf("Access is denied") >= 0) {
                    toreturn.put("ErrorMsg", FormatUtil.getString("am.errormsg.wmi.authenticationfailure.text"));
                } else if (errormsg.indexOf("NO INSTANCE") >= 0 || errormsg.indexOf("Invalid class") >= 0) {
                    toreturn.put("ErrorMsg", "No Instance of the Class");
                } else {
                    toreturn.put("ErrorMsg", errormsg);
                }
            }
            return toreturn;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception yields a fixed unknown-OS message followed by the talkback mail id
            // from FormatUtil.
            toreturn.put("ErrorMsg", FormatUtil.getString("am.errormsg.wmi.unknownos.text") + " " + FormatUtil.getString("product.talkback.mailid") + ".");
        }
        return toreturn;
    }

    /**
     * The order matters. The health attribute id, the child object id and the attribute id are
     * resolved first because every insert below embeds them. Each write has its own try and errors
     * are mostly ignored, so rows that already exist do not stop the later steps. success is never
     * changed, so the result is always true.
     */
    public static boolean addAttribute(String resourceid, String hostname, String groupname, String instancecondition, String attribute) {
        boolean success = true;
        AMConnectionPool pool = AMConnectionPool.getInstance();
        long HealthAttribId = -1;
        //add the main attribute as a health type ; return the healthattribid if class already exists
        long classresourceid = -1;
        long attributeid = -1;
        // "Health" makes checkandAddAttribute look for the TYPE=2 attribute of this group type,
        // creating it if needed.
        HealthAttribId = checkandAddAttribute(groupname, "Health");
        classresourceid = checkandAddResourceMO(resourceid, hostname, groupname, instancecondition);
        attributeid = checkandAddAttribute(groupname, attribute);
        String classInstanceAttributeMapping = "insert into AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER  values(" + classresourceid + "," + attributeid + ")";
        // The new INSTANCEID is computed here, while the query string is built, even when the
        // insert below is skipped.
        String InstanceQuery = "insert into AM_CAM_GROUP_INSTANCE_MAPPING (INSTANCEID,GROUPID,INSTANCENAME) values(" + DBQueryUtil.getIncrementedID("INSTANCEID", "AM_CAM_GROUP_INSTANCE_MAPPING") + ",?,? )";
        String classInstaceResourceMappingQuery = "insert into AM_CAM_DC_GROUPS values(" + classresourceid + ",?,?)";
        // Records that the group's health attribute depends on the new attribute.
        String insertQry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + HealthAttribId + "," + attributeid + ")";
        try {
            int result = AMConnectionPool.executeUpdateStmt(insertQry);
        } catch (Exception ex) {
        }


        try {
            int classResID = (int) classresourceid;
            // Maps the monitor, as parent, to the child object. resourceid must parse as an int,
            // or this step is skipped silently.
            DBUtil.insertParentChildMapper(Integer.parseInt(resourceid), classResID);

        } catch (Exception ex) {
        }
        try {
            int result = AMConnectionPool.executeUpdateStmt(classInstanceAttributeMapping);
        } catch (Exception ex) {
        }

        try {
            // The instance name is inserted only when the child object has no mapping row yet, so
            // each child object keeps the first instance name it was given.
            ResultSet rs = AMConnectionPool.executeQueryStmt("select GROUPID from AM_CAM_GROUP_INSTANCE_MAPPING where GROUPID=" + classresourceid);
            if (!rs.next()) {
                PreparedStatement pstmt = null;
                try {
                    Connection con = AMConnectionPool.getConnection();
                    pstmt = con.prepareStatement(InstanceQuery);
                    pstmt.setLong(1, classresourceid);
                    pstmt.setString(2, instancecondition);
                    pstmt.addBatch();
                    int result[] = pstmt.executeBatch();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        // pstmt is still null if getConnection or prepareStatement threw; the
                        // NullPointerException from close is then caught and printed.
                        pstmt.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    pstmt = null;
                }
            }
            rs.close();
        } catch (Exception ex) {
        }
        try {
            // Binds the group name and the trimmed parent resource id as the two placeholders
            // after the child object id.
            int result = executeUpdate(classInstaceResourceMappingQuery, new Object[]{groupname, Long.valueOf(Long.parseLong(resourceid.trim()))});
        } catch (Exception ex) {
        }

        return success;
    }

    /**
     * Binds the params positionally from index 1 with setObject and returns the update count. The
     * statement is closed even when execution throws, but the pooled connection is not touched
     * here.
     */
    private static int executeUpdate(String query, Object[] params) throws Exception {
        PreparedStatement pstmt = AMConnectionPool.getConnection().prepareStatement(query);
        try {
            for (int i = 0; i < params.length; i++) {
                pstmt.setObject(i + 1, params[i]);
            }
            return pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    /**
     * Returns the ATTRIBUTEID for this resource type and attribute, creating it when absent. For
     * "Health", the lookup matches any TYPE=2 attribute of the resource type, whatever its name,
     * and binds only the first parameter. Returns -1 if the lookup or the first insert throws.
     */
    public static long checkandAddAttribute(String resourcetype, String attribute) {
        AMConnectionPool pool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        long resourceid = -1;
        long AttribId = -1;
        boolean isexistingclass = false;
        int attributetype = 0;
        String query1 = "select  AM_ATTRIBUTES.ATTRIBUTEID  from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE=? and AM_ATTRIBUTES.ATTRIBUTE=?";
        if (attribute.equals("Health")) {
            query1 = "select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES where AM_ATTRIBUTES.RESOURCETYPE=? and TYPE=2";
            attributetype = 2;
        }
        PreparedStatement pstmt = null;
        try {
            Connection con = AMConnectionPool.getConnection();
            pstmt = con.prepareStatement(query1);
            pstmt.setString(1, resourcetype);
            if (attributetype != 2) {
                pstmt.setString(2, attribute);
            }
            rs = pstmt.executeQuery();
            if (rs.next()) {
                AttribId = rs.getLong("ATTRIBUTEID");
                isexistingclass = true;
            } else {
                // A new id is max(ATTRIBUTEID)+1 from getUniqueID. The type column gets 2 for
                // health and 0 otherwise, and the attribute name is bound twice.
                AttribId = getUniqueID("AM_ATTRIBUTES", "ATTRIBUTEID");
                String insertQry = "insert into AM_ATTRIBUTES values (" + AttribId + ",?,?," + attributetype + ",?,'')";
                int result = executeUpdate(insertQry, new Object[]{resourcetype, attribute, attribute});

                insertQry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,DISPLAYTYPE,GROUPID,EXPRESSION,GRAPHTYPE) values (" + AttribId + ",?,?,0,0,-1,'text',1)";
                // A failure writing the AM_CAM_DC_ATTRIBUTES row is only printed, so the id is
                // still returned even though only the AM_ATTRIBUTES row exists.
                try {
                    result = executeUpdate(insertQry, new Object[]{attribute, attribute});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            rs.close();
            return AttribId;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns the child managed object for this monitor, group and instance, creating it when the
     * join finds none. Returns -1 on failure, or whatever mocreate returned.
     */
    public static long checkandAddResourceMO(String resourceid, String hostname, String groupname, String instancecondition) {
        System.out.println("^^^^^^^^^the mo details are=====>" + resourceid + "," + groupname + "," + instancecondition);
        AMConnectionPool pool = AMConnectionPool.getInstance();
        ResultSet rs = null;
        String description = "Dynamic Resource Type";
        long classresourceid = -1;
        String moname = "";
        // The name omits the instance part for "Singleton Class". For example, host "srv1", group
        // "G" and instance "X" give "srv1 - G - X", while a singleton gives "srv1 - G".
        if (instancecondition.equals("Singleton Class")) {
            moname = hostname + " - " + groupname;
        } else {
            moname = hostname + " - " + groupname + " - " + instancecondition;
        }

        PreparedStatement pstmt = null;
        try {
            Connection con = AMConnectionPool.getConnection();
            // A match needs all three: a parent-child mapping from the monitor, a managed object
            // whose TYPE equals the group name, and an instance mapping with exactly this instance
            // name.
            String query1 = "select AM_PARENTCHILDMAPPER.CHILDID  from AM_ManagedObject,AM_PARENTCHILDMAPPER ,AM_CAM_GROUP_INSTANCE_MAPPING where  AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID=? and   AM_ManagedObject.TYPE= ? and AM_CAM_GROUP_INSTANCE_MAPPING.GROUPID=AM_PARENTCHILDMAPPER.CHILDID and AM_CAM_GROUP_INSTANCE_MAPPING.INSTANCENAME= ? ";
            pstmt = con.prepareStatement(query1);
            pstmt.setString(1, resourceid);
            pstmt.setString(2, groupname);
            pstmt.setString(3, instancecondition);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                classresourceid = rs.getLong("CHILDID");
            } else {
                // Display name and resource name are both moname, and the type is the group name,
                // which is what the lookup above matches on next time.
                classresourceid = mocreate(moname, moname, description, groupname);
            }
            AMConnectionPool.closeStatement(rs);
            return classresourceid;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // If getConnection threw, pstmt is null here; the resulting exception is caught
                // and printed.
                pstmt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return classresourceid;
    }

    /**
     * Returns one more than the column's current maximum; for example, a max of 41 gives 42. On an
     * empty table, max is SQL NULL, getInt reads 0, and the result is 1.
     */
    public static int getUniqueID(String tableName, String columnName) throws Exception {
        AMConnectionPool pool = AMConnectionPool.getInstance();
        String maxCount = "select max(" + columnName + ") " + columnName + " from " + tableName;
        ResultSet rs = AMConnectionPool.executeQueryStmt(maxCount);
        int id = -1;
        while (rs.next()) {
            id = rs.getInt(columnName);
        }
        rs.close();
        return id + 1;
    }

    /**
     * Creates the managed object through the DAO and reads back the RESOURCEID assigned during
     * create. It then registers dependent attributes. Returns -1 if create throws; if only the
     * dependency step throws, the new id is still returned.
     */
    public static int mocreate(String displayname, String resourcename, String description, String type) {
        int resourceid = -1;
        try {
            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(resourcename);
            ammo.setType(type);
            ammo.setDISPLAYNAME(displayname);
            ammo.setDESCRIPTION(description);
            dao.create(ammo);
            resourceid = ammo.getRESOURCEID();
            AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
            adder.addDependentAttributes(6, resourceid);
        } catch (SQLException exc) {
            exc.printStackTrace();
        } catch (Exception exc2) {
            exc2.printStackTrace();
        }
        return resourceid;
    }

    /**
     * Removes every trace of one attribute on one child object: the mapping, collected data, RCA
     * mappings, thresholds in both the database and the cache, alerts, events, RCA rules, archiver
     * settings and min/max/avg data. Both arguments are spliced into the SQL, and Alert and Event
     * are matched on them as quoted text. The first exception aborts all remaining deletes and is
     * printed.
     */
    public static void deleteattribute(String classresourceid, String attributeid) {
        AMConnectionPool pool = AMConnectionPool.getInstance();
        try {
            String deleteQry = "DELETE FROM AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID=" + attributeid + " and RESOURCEID=" + classresourceid;
            int result = AMConnectionPool.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_CAM_COLUMNAR_DATA where ATTRIBUTEID=" + attributeid + " and ROWID=" + classresourceid;
            result = AMConnectionPool.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_RCAMAPPER where CHILD_RESOURCEATTRIBUTEMAPPERID=" + attributeid + " and CHILDRESOURCEID=" + classresourceid;
            result = AMConnectionPool.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE=" + attributeid + " and ID=" + classresourceid;
            result = AMConnectionPool.executeUpdateStmt(deleteQry);
            AMCacheHandler.removeThresholdConfiguration(classresourceid, attributeid);
            deleteQry = "DELETE FROM Alert where CATEGORY='" + attributeid + "' and SOURCE='" + classresourceid + "'";
            result = AMConnectionPool.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM Event where CATEGORY='" + attributeid + "' and SOURCE='" + classresourceid + "'";
            result = AMConnectionPool.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_RCARULESMAPPER where RESOURCEID=" + classresourceid + " and ATTRIBUTE=" + attributeid;
            result = AMConnectionPool.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_ARCHIVERCONFIG_EXTN where RESOURCEID=" + classresourceid + " and ATTRIBUTEID=" + attributeid;
            result = AMConnectionPool.executeUpdateStmt(deleteQry);
            deleteQry = "DELETE FROM AM_MinMaxAvgData where RESID=" + classresourceid + " and ATTRIBUTEID=" + attributeid;
            result = AMConnectionPool.executeUpdateStmt(deleteQry);

            // Runs after the mapping delete above, so it sees whether any other attribute is still
            // mapped to this child object.
            ResultSet rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID=" + classresourceid);

            // With no attributes left, the child object's group row, RCA mappings, managed object
            // row and RCA rules are removed as well.
            if (!rs.next()) {
                deleteQry = "DELETE FROM AM_CAM_DC_GROUPS where GROUPID=" + classresourceid;
                result = AMConnectionPool.executeUpdateStmt(deleteQry);
                deleteQry = "DELETE FROM AM_RCAMAPPER where CHILDRESOURCEID=" + classresourceid;
                result = AMConnectionPool.executeUpdateStmt(deleteQry);
                deleteQry = "DELETE FROM AM_ManagedObject where RESOURCEID=" + classresourceid;
                result = AMConnectionPool.executeUpdateStmt(deleteQry);
                deleteQry = "DELETE FROM AM_RCARULESMAPPER where RESOURCEID=" + classresourceid;
                result = AMConnectionPool.executeUpdateStmt(deleteQry);
            }

            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each child group of the resource that has a TYPE=2 health attribute for its group name,
     * adds a dependency from the parent's health attribute to the child's. It then refreshes the
     * child's inter-attribute dependencies and the parent-to-child dependencies. A failed
     * dependency insert is ignored, so the two refresh calls still run.
     */
    public static void addAllDependentAttributes(int resourceid, int heathAtttribID) {
        AMConnectionPool pool = AMConnectionPool.getInstance();
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
        try {
            ResultSet rs1 = AMConnectionPool.executeQueryStmt("SELECT AM_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_GROUPS.GROUPID FROM AM_ATTRIBUTES ,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.GROUPNAME=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.TYPE=2 and AM_CAM_DC_GROUPS.RESOURCEID=" + resourceid);
            while (rs1.next()) {
                int childresourceid = rs1.getInt("GROUPID");
                int childheathAtttribID = rs1.getInt("ATTRIBUTEID");
                try {
                    int result = AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + heathAtttribID + "," + childheathAtttribID + ")");
                } catch (Exception ex) {
                }
                adder.addInterDependentAttributes(childresourceid);
                adder.addDependentAttributes(resourceid, childresourceid);
            }
            AMConnectionPool.closeStatement(rs1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void addToArchiverConfig(String resourceid, String attributeid) {

        AMConnectionPool pool = AMConnectionPool.getInstance();
        try {
            // Both ids are concatenated into the SQL; any failure is ignored without a trace.
            int result = AMConnectionPool.executeUpdateStmt("insert into AM_ARCHIVERCONFIG_EXTN(RESOURCEID,ATTRIBUTEID)  values(" + resourceid + "," + attributeid + ")");
        } catch (Exception ex) {
        }
    }

    public static void removeFromArchiverConfig(String resourceid, String attributeid) {
        AMConnectionPool pool = AMConnectionPool.getInstance();
        try {
            // Deletes the archiver row for this resource and attribute; a failure is printed, not
            // rethrown.
            int result = AMConnectionPool.executeUpdateStmt("delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID=" + resourceid + " and ATTRIBUTEID=" + attributeid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null if any argument is null. Otherwise it replaces every non-overlapping occurrence
     * of find, scanning left to right, and inserted text is never rescanned. For example,
     * findReplace("a'b'", "'", "''") gives "a''b''". find is expected to be non-empty, since the
     * loop advances by find.length().
     */
    public static String findReplace(String str, String find, String replace) {
        if (str == null || find == null || replace == null) {
            return null;
        }

        String des = new String();
        int j;

        while (str.indexOf(find) != -1) {
            des += str.substring(0, str.indexOf(find));
            des += replace;
            j = str.indexOf(find) + find.length();
            str = str.substring(j);
        }
        des += str;
        return des;
    }

    /**
     * Reports true when ping succeeds. If ping fails, it reports true only when port tests are
     * enabled and testPorts finds an open port. The "result" property is parsed with Boolean, so
     * null or any text other than "true", ignoring case, counts as down.
     */
    public boolean pingTest(String hostname) {
        AppManagerPing nt = new AppManagerPing();
        Properties result = nt.ping(hostname, PingTestConstants.PING_RETRIES);
        boolean up = new Boolean((String) result.getProperty("result")).booleanValue();


        if (!up) {
            boolean usePortTest = PingTestConstants.PORT_TESTS_ENABLED;
            boolean up1 = false;
            if (usePortTest) {

                result = this.testPorts(hostname);
                AMLog.debug("AppManager : testing using ports for " + hostname + " is " + result);
                up1 = new Boolean((String) result.getProperty("result")).booleanValue();

            }
            if (usePortTest && up1) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Tries the configured comma-separated ports in order and returns the first result that
     * reports up. Otherwise it returns the last port's result, or a "false" result when no port is
     * listed. A non-numeric token ends the loop through the catch, and if it is the first token,
     * null is returned.
     */
    public Properties testPorts(String host) {
        String commaSeparatedPorts = PingTestConstants.PORTS_TO_TEST;
        StringTokenizer tokenizer = new StringTokenizer(commaSeparatedPorts, ",");
        Properties result = null;
        boolean portsSpecified = false;
        try {
            while (tokenizer.hasMoreTokens()) {
                portsSpecified = true;
                String portStr = tokenizer.nextToken();
                int port = Integer.parseInt(portStr);
                Properties onePortTest = this.testPort(host, port);
                boolean up = new Boolean((String) onePortTest.getProperty("result")).booleanValue();
                if (up) {
                    return onePortTest;
                }
                result = onePortTest;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        if (!portsSpecified) {
            result = new Properties();
            AMLog.debug("Appmanager :  No/Improper Ports Specified although ava port test is enabled");
            result.setProperty("result", "false");
        }
        return result;

    }

    /**
     * Connects a TCP socket within PORTTEST_TIMEOUT_SECONDS*1000 ms; for example, 5 seconds gives
     * 5000 ms. result is true only when connect succeeds. responseTime is set only on success, and
     * it covers socket creation and address resolution as well as the connect.
     */
    public Properties testPort(String host, int port) {
        Properties toReturn = new Properties();
        int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
        AMLog.debug("WMI:Testing port" + port + " for host " + host + " with timeout as " + timeout + "ms");
        boolean result = false;
        try {
            int reponseTime = -1;
            long start = System.currentTimeMillis();
            Socket soc = new Socket();
            InetSocketAddress isa = new InetSocketAddress(host, port);
            soc.connect(isa, timeout);
            result = soc.isConnected();
            long end = System.currentTimeMillis();
            long responseTime = end - start;
            toReturn.setProperty("responseTime", String.valueOf(responseTime));
            soc.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        toReturn.setProperty("result", "" + result);
        return toReturn;
    }
}
