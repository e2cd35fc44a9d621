package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class NewMonitorUtil {

	public static Properties getArgsasProps(String type, String resourceid, boolean showInDetailsPage) {
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		Properties p = new Properties();
		long typeid = -1;
		long childid = -1;
		long childtypeid = -1;
		String childType = type;
		boolean isPasswordPresent = false;
		String caseSensitivePassword = "";
		ArrayList pwdList = new ArrayList();
		ArrayList childpwdList = new ArrayList();
		String parenttype = null;
		long parentid = -1;
		long resId = -1;
		ResultSet rs = null;
		ResultSet rs1 = null;
		boolean isMonitorAddedByPrometheus=false;
		try {
			// A resourceid that does not parse gives an empty Properties, as does any type that is
			// not a conf monitor.
			resId = Long.parseLong(resourceid);
		} catch (Exception e) {
			AMLog.debug("NewMonitorUtil : getArgsasProps : Invalid resourceid is given " + resourceid);
			return p;
		}

		if (DBUtil.isConfMonitorPresent(type)) {
			PreparedStatement ps_type = null;
			try {
				String t1 = "select TYPEID,PARENTTYPE from AM_MONITOR_TYPES where TYPENAME" + " like ?";
				ps = AMConnectionPool.getPreparedStatement(t1);
				ps.setString(1, type);
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					typeid = rs.getLong(1);
					childtypeid = typeid;
					parenttype = rs.getString(2);
					// if it is a child monitor
					if ((parenttype != null) && (!parenttype.trim().equals(""))) {
						String parentqry = "select PARENTID from AM_PARENTCHILDMAPPER apc,AM_ManagedObject amo" + " where amo.RESOURCEID=apc.PARENTID and CHILDID=? and TYPE=?";
						ps1 = AMConnectionPool.getPreparedStatement(parentqry);
						ps1.setLong(1, resId);
						ps1.setString(2, parenttype);
						rs1 = AMConnectionPool.executeQuery(ps1);
						if (rs1.next()) {
							childid = resId;

							// From here resId names the parent, and typeid and type follow it a
							// few lines down, so the first AM_ARGS read loads the parent's row.
							// childtypeid, childid and childType keep the child's values for the
							// second pass.
							resId = rs1.getLong("PARENTID");// resId now refers to the parent monitor
						}
						// parent base type is going to be changed by the type of immediate parent
						if (childid != -1) {
							
							// rs is reused for the parent type lookup, so the first result set is
							// closed here. The finally block only closes the last one.
							AMConnectionPool.closeResultSet(rs);
							
							String parentbasetypeqry = "select TYPEID from AM_MONITOR_TYPES where TYPENAME like ?";
							ps_type = AMConnectionPool.getPreparedStatement(parentbasetypeqry);
							ps_type.setString(1, parenttype);
							rs = AMConnectionPool.executeQuery(ps_type);
							if (rs.next()) {
								typeid = rs.getLong("TYPEID");
							}
							type = parenttype;
						}
						AMLog.debug("CONFEXT " + type + " " + resId + " " + typeid);
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps_type);
				AMConnectionPool.closeResultSetandPrepStmt(rs1,ps1);
			}
			try {
				ArrayList<String> skipList = new ArrayList<String>();
				skipList.add("DNSMonitor");
				// Each monitor type has its own AM_ARGS table named by type id. Only the first row
				// for the resource is read.
				String q1 = "select * from AM_ARGS_" + typeid + " where resourceid=" + resId;

				rs1 = AMConnectionPool.executeQueryStmt(q1);
				ArrayList al = NewMonitorUtil.getArgsforConfMon(type);
				Properties tempProps = ConfMonitorConfiguration.getInstance().getHostDetails(type);
				String hostNameColName = tempProps != null ? tempProps.getProperty("Name") : "";
		
				ArrayList args_names = (ArrayList) al.get(0);
				ArrayList args_type = (ArrayList) al.get(1);
				if (rs1.next()) {
					for (int i = 0; i < args_names.size(); i++) {
						String temp = rs1.getString((String) args_names.get(i));
						String argument = (String) args_names.get(i);
						if (temp != null) {
							if(temp.indexOf("\\\\") != -1 && argument.equalsIgnoreCase("UserName")) { //handling decode for backslash
								temp = StrUtil.findReplace(temp, "\\\\", "\\");
							}

							p.setProperty(argument, temp);
							// The column named by the host configuration is also exposed as
							// "host", and as "a" except for types in skipList.
							if (hostNameColName != null && hostNameColName.equals(argument)) {
								p.setProperty("host", temp);
								if (!skipList.contains(type)) {
									p.setProperty("a", temp);
								}
							}

							if ("port".equalsIgnoreCase(argument) || "port no".equalsIgnoreCase(argument)) {
								p.setProperty("port", temp);
							}
						} else if(temp == null && showInDetailsPage) {
							p.setProperty(argument, "");
						}
						isMonitorAddedByPrometheus="PrometheusSupported".equals(argument)&&"true".equals(temp);
						if (args_type.get(i).toString().equals("6") && showInDetailsPage && !isMonitorAddedByPrometheus) {
							p.remove(argument);
						}
						// Type "7" columns are dropped for the details page. Otherwise they are
						// gathered for getDecodedValue, and caseSensitivePassword keeps the last
						// such column name.
						if (args_type.get(i).toString().equals("7")) {
							if (showInDetailsPage) {
								p.remove(argument);
							} else {
								isPasswordPresent = true;
								caseSensitivePassword = (String) args_names.get(i);
								pwdList.add((String) args_names.get(i));
							}
						}
					}
					// A Tomcat server added through Prometheus shows "-" for host and port on the
					// details page.
					if(showInDetailsPage && isMonitorAddedByPrometheus && "Tomcat-server".equals(type)) {
						p.setProperty("host", "-");
						p.setProperty("port", "-");
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs1);
			}
			ResultSet rs3 = null;
			try {
				if (isPasswordPresent) {
					// Decoded values are put over the raw strings stored in the loop above. They
					// are keyed by the parent typeid and resId when the parent swap happened.
					Properties value = ConfMonitorUtil.getDecodedValue(caseSensitivePassword, typeid, resId, pwdList);
					p.putAll(value);
				}
				// This is reset so that child decoding runs only when the child row itself has
				// type "7" columns.
				isPasswordPresent = false;
				// The second pass reads the child's own row and writes into the same Properties,
				// so any child value replaces a parent value of the same name.
				ArrayList al = NewMonitorUtil.getArgsforConfMon(childType);
				if ((parenttype != null) && (!parenttype.trim().equals("")) && (al != null)) {

					String queryChildTable = "select * from AM_ARGS_" + childtypeid + " where resourceid=" + childid;
					ArrayList args_names = (ArrayList) al.get(0);
					ArrayList args_type = (ArrayList) al.get(1);
					if (args_names.size() > 0) {
						rs3 = AMConnectionPool.executeQueryStmt(queryChildTable);
						if (rs3.next()) {
							for (int i = 0; i < args_names.size(); i++) {
								String argument = (String) args_names.get(i);
								String temp = rs3.getString(argument);
								if (temp != null) {
									if(temp.indexOf("\\\\") != -1 && argument.equalsIgnoreCase("UserName")) { //handling decode for backslash
										temp = StrUtil.findReplace(temp, "\\\\", "\\");
									}
									// For WebSphere and JBoss children, only non-empty values of
									// columns not typed "7" are copied, so blank child columns
									// leave the parent's values in place. Their type "7" columns
									// are never decoded.
									if (("WebSphere-server".equalsIgnoreCase(childType) || "JBOSS-server".equalsIgnoreCase(childType)) && !temp.isEmpty() && !args_type.get(i).toString().equals("7")) {
										p.setProperty((String) args_names.get(i), temp);
									}
									if (!"WebSphere-server".equalsIgnoreCase(childType) && !"JBOSS-server".equalsIgnoreCase(childType)) {
										p.setProperty((String) args_names.get(i), temp);
									}
								} else if(temp == null && showInDetailsPage) {
									p.setProperty(argument, "");
								}
								if (args_type.get(i).toString().equals("6") && showInDetailsPage) {
									p.remove((String) args_names.get(i));
								}
								if (args_type.get(i).toString().equals("7")) {
									if (!"WebSphere-server".equalsIgnoreCase(childType) && !"JBOSS-server".equalsIgnoreCase(childType)) {
										if (showInDetailsPage) {
											p.remove((String) args_names.get(i));
										} else {
											isPasswordPresent = true;
											caseSensitivePassword = (String) args_names.get(i);
											childpwdList.add((String) args_names.get(i));

										}
									}
								}
							}

						}
						if (isPasswordPresent) {
							Properties value = ConfMonitorUtil.getDecodedValue(caseSensitivePassword, childtypeid, childid, childpwdList);
							p.putAll(value);
						}

					}

				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs3);
				AMConnectionPool.closePreparedStatement(ps);
			}
			
			if ("RUM".equalsIgnoreCase(type)) {
				// RUM results always carry rumAgent, defaulting to "-1" when the row had none.
				p.setProperty("rumAgent", p.getProperty("rumAgent", "-1"));
			}
		}

		return p;
	}
	/**
	 * Returns the highest groupid stored for this typeid, or 0 when there is no row or the value
	 * is null.
	 */
	private static int getExistingGroupID(int resourceid)
    {
    	int count=0;
    	AMConnectionPool.getInstance();
    	try {
    		String q1 ="select max(groupid) from AM_CUSTOM_MONITOR_GROUPS_CAPTION where typeid="+resourceid;
			ResultSet rs=AMConnectionPool.executeQueryStmt(q1);
			if(rs.next())
			{
				if(rs.getString(1)!=null && !rs.getString(1).equalsIgnoreCase("null"))count=rs.getInt(1);
				rs.close();
				
			}
    	}catch(Exception exc)
    	{
    		exc.printStackTrace();
    	}
    	
    	return count;
    }

	/**
	 * These three wrappers differ only in the two trailing flags passed to
	 * updateOrInsertAttributes.
	 */
	public static int updateAttributes(int resourceid, ArrayList num_str, String type, String toappend, Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend, att_name_id_mapper, amcreated, idList, num_id_list, str_id_list, archivalTable, true, false);
	}

	public static int insertAttributes(int resourceid, ArrayList num_str, String type, String toappend, Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend, att_name_id_mapper, amcreated, idList, num_id_list, str_id_list, archivalTable, false, false);
	}

	public static int migrateAttributes(int resourceid, ArrayList num_str, String type, String toappend, Properties att_name_id_mapper, String amcreated, ArrayList idList,
			ArrayList num_id_list, ArrayList str_id_list, String archivalTable) {
		return updateOrInsertAttributes(resourceid, num_str, type, toappend, att_name_id_mapper, amcreated, idList, num_id_list, str_id_list, archivalTable, false, true);
	}
}
