package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class NewMonitorUtil {
	private static boolean isArgInsertedForResource = false;
	public void insertArgumentsforResource(ArrayList args, int resourceid, int baseid, Properties argsprops, boolean isParent)
	{
		isArgInsertedForResource = false;
		Properties pageSummarytable = new Properties();
		ArrayList args_name = (ArrayList)args.get(0);
		ArrayList args_type = (ArrayList)args.get(1);
		String enterpriseAdmindbServer = DBQueryUtil.getAdminDBType();
		String dbServerType = DBQueryUtil.getDBType();
		// identifier quote characters depend on the database type
		String dbSpecificStartingStr = (dbServerType.equals("mssql")) ? "[" : ((dbServerType.equals("pgsql")) ? "\"" : "`");
		String adminDBSpecificStartingStr = (enterpriseAdmindbServer.equals("mssql")) ? "[" : ((enterpriseAdmindbServer.equals("pgsql")) ? "\"" : "`");
		StringBuffer fullargs = new StringBuffer(dbSpecificStartingStr);
		String adminArgs = adminDBSpecificStartingStr;
		String adminArg_Values = "";
		String dbSpecificString = (dbServerType.equals("mssql")) ? "],[" : ((dbServerType.equals("pgsql")) ? "\",\"" : "`,`");
		String adminDBSpecificString = (enterpriseAdmindbServer.equals("mssql")) ? "],[" : ((enterpriseAdmindbServer.equals("pgsql")) ? "\",\"" : "`,`");
		PreparedStatement ps = null;
		String password = "";
		StringBuffer valueQuery = new StringBuffer("?,");
		argsprops.put("description", "");
		try{
			if(args_name.size()>0)
			{
				for(int i=0;i<args_name.size();i++)
				{
					fullargs = fullargs.append(args_name.get(i)).append(dbSpecificString);
					if(args_type.get(i).toString().equals("7"))
					{
						password =argsprops.getProperty((String)args_name.get(i))!=null? argsprops.getProperty((String)args_name.get(i)):"";
						if((password.trim().equals("")) && (!(DBQueryUtil.isPgsql()))){
							valueQuery.append("?,");
						}
						else{
							valueQuery.append(""+DBQueryUtil.encode("?")+",");
						}
					}
					else{
						valueQuery.append("?,");
					}
				}
				valueQuery.deleteCharAt(valueQuery.length()-1);
				String qry = "insert into AM_ARGS_"+baseid+" (RESOURCEID,"+(fullargs.substring(0, fullargs.length()-2))+") values("+valueQuery.toString()+")";
				ps = AMConnectionPool.getPreparedStatement(qry);
				ps.setInt(1,resourceid);
				int psIndex = 2;
				for(int i=0;i<args_name.size();i++)
				{
					adminArgs = adminArgs + (args_type.get(i).toString().equals("7")? "":(args_name.get(i) + adminDBSpecificString));
					if(args_type.get(i).toString().equals("7"))
					{
						password =argsprops.getProperty((String)args_name.get(i))!=null? argsprops.getProperty((String)args_name.get(i)):"";
						ps.setString(psIndex, password);
					}
					else if(((String)args_name.get(i)).equalsIgnoreCase("isParent"))
					{
						if(isParent)
                        {
							ps.setString(psIndex, "true");
							adminArg_Values = adminArg_Values + "'true',";
                        }
						else
                        {
							ps.setString(psIndex, "false");
							adminArg_Values = adminArg_Values + "'false',";
                        }
					}
					else
					{
						String temp = argsprops.getProperty((String)args_name.get(i))!=null? argsprops.getProperty((String)args_name.get(i)):"";
						String adminValueTemp = temp;
						if(enterpriseAdmindbServer.equals("mssql"))
						{
							adminValueTemp = StrUtil.findReplace(adminValueTemp, "'", "''");
						}
						else
						{
							adminValueTemp = StrUtil.findReplace(adminValueTemp, "\\", "\\\\");
							adminValueTemp = StrUtil.findReplace(adminValueTemp, "'", "''");
						}
						ps.setString(psIndex, temp);
						adminArg_Values = adminArg_Values + "'" + adminValueTemp + "',";

					}
					psIndex++;
				}
				adminArgs = adminArgs.substring(0, adminArgs.length()-2);
				adminArg_Values = adminArg_Values.substring(0, adminArg_Values.length()-1);
				ps.executeUpdate();
				String adminQry = "insert into AM_ARGS_"+baseid+" (RESOURCEID,"+adminArgs+") values("+resourceid+","+adminArg_Values+")";
				EnterpriseUtil.addUpdateQueryToFile(adminQry);
				// Host resolving
				String montype = getMonitorType(baseid);
				if(ConfMonitorConfiguration.getInstance().isHostAvailable(montype)){
					String column = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(montype);
					String hostname = argsprops.getProperty(column);
					AMLog.debug("NewMonitorUtil : insertArgumentsforResource : Resolving host called for monitor "+montype+" with resourceid "+resourceid+" and host "+hostname);
					AppManagerInetAddress.getInstance().initHostResolving(hostname,resourceid, true);
				}
				else
				{
					AMLog.debug("NewMonitorUtil : insertArgumentsforResource : Host not available for monitor "+montype+" with resourceid "+resourceid);
				}
			}
			isArgInsertedForResource = true;
			if(ConfMonitorUtil.getInstance().checkMonitorTypewithConsecutivePoll(baseid))
				ConfMonitorUtil.getInstance().insertConsecutivePollCountforMonitor(baseid,resourceid);
		}
		catch(Exception exc)
		{
			AMLog.debug("NewMonitorUtil : Insert into Args Table : Monitor data insertion in AM_ARGS table for resourceid "+resourceid+ " failed : "+exc.getMessage());
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
			DBUtil.updateCIUsingScheduler(resourceid);

		}
	}

    public static String getHealthSeverity(int resourceId, String resourceType) {
        String healthSeverity = "";
        try {
            String healthid = resourceId + "_" + AMAttributesCache.getHealthId(resourceType);
            HashMap healthEntitys = FaultUtil.getLatestEvent(healthid);
            if (healthEntitys != null) {
                healthSeverity = healthEntitys.get("SEVERITY") != null ? (String) healthEntitys.get("SEVERITY") : "-";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return healthSeverity;
    }

    public static void updateDCStarted(int dcStarted,int resourceId) {
        String query = "UPDATE AM_ManagedObject SET DCSTARTED='"+dcStarted+"' " +
                "WHERE RESOURCEID='"+resourceId+"'";
        try {
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateDCStarted(int dcStarted, Vector<String> resIDList) {
        try {
            String resIds = resIDList.toString();
            String condition = AMSecurityUtil.getLongArrayasString(resIds.substring(1, resIds.length() - 1));
            String query = "UPDATE AM_ManagedObject SET DCSTARTED='" + dcStarted + "' " +
                    "WHERE RESOURCEID in (" + condition + ")";
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertConfigurationDetails(Map configMap, int resourceid, long collectiontime,boolean flag) {
        insertConfigurationDetails(configMap, resourceid, collectiontime, flag, new AMThresholdApplier(), null);
    }

    public static void insertConfigurationDetails(Map configMap, int resourceid, long collectiontime, boolean flag, AMThresholdApplier amThresholdobj) {
        insertConfigurationDetails(configMap, resourceid, collectiontime, flag, amThresholdobj, null);
    }

    public static void insertConfigurationDetails(Map configMap, int resourceid, long collectiontime, boolean flag, AMThresholdApplier amThresholdobj, String resourcetype) {
        HashMap configAttsChangedVsActionMsg = new HashMap();
        DBUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, flag, configAttsChangedVsActionMsg);
        if (configAttsChangedVsActionMsg == null || configAttsChangedVsActionMsg.isEmpty()) {
            return;
        }
        executeActionOnConfigurationValChange(configAttsChangedVsActionMsg, resourceid, collectiontime, amThresholdobj);
        //for conf monitors, update the UI element status of the changed attributes
        if (resourcetype != null && ConfMonitorConfiguration.getInstance().isConfMonitor(resourcetype)) {
            DifferentialPollingUtil.updateUIElementsStatusForId(resourceid + "", resourcetype, new Vector<String>(configAttsChangedVsActionMsg.keySet()), "ATTRIBUTE");
        }
    }

    public static void executeActionOnConfigurationValChange(HashMap configAttsChangedVsActionMsg, int resourceId, long collectiontime, AMThresholdApplier amThresholdobj) {
        if (configAttsChangedVsActionMsg == null || configAttsChangedVsActionMsg.isEmpty()) {
            return;
        }
        try {
            Vector attWithoutThresholds = new Vector();
            Set<String> attributeIds = configAttsChangedVsActionMsg.keySet();
            HashMap confValues = DBUtil.configdetailsCache.get(resourceId + "");
            for (String attributeId : attributeIds) {
                if (Constants.isThresholdPresent(attributeId, resourceId + "")) {
                    int attId = Integer.parseInt(attributeId);
                    String attType = DBUtil.getAttributeDetails(attId)[0] + "";
                    if (attType.equals("5")) {
                        String value = (String) confValues.get(attributeId);
                        amThresholdobj.applyPatternMatcher(resourceId, attId, value, collectiontime, "");
                    } else {
                        try {
                            long value = (long) (Double.parseDouble((String) confValues.get(attributeId + "")));
                            amThresholdobj.applyThreshold(resourceId, attId, value, collectiontime);
                        } catch (Exception Ex) {
                            Ex.printStackTrace();
                        }
                    }
                } else {
                    attWithoutThresholds.add(attributeId);
                }
            }
            if (!attWithoutThresholds.isEmpty()) {
                ArrayList<String> attWithActions = DBUtil.getAttributesWithActions(attWithoutThresholds, resourceId);
                if (attWithActions != null && !attWithActions.isEmpty()) {
                    for (String attributeId : attWithActions) {
                        try {
                            int attId = Integer.parseInt(attributeId);
                            String attrName = FormatUtil.getString(DBUtil.getAttributeDetails(attId)[1]);
                            String message = (String) configAttsChangedVsActionMsg.get(attributeId);
                            if (message != null) {
                                AMActionExecuter.executeAction(resourceId, attId, 1, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void changeThresholdStatus(ArrayList enableThresholdList, ArrayList disableThresholdList) {
        Statement changeQuery = null;
        try {
            AMConnectionPool.getInstance();
            changeQuery = AMConnectionPool.getConnection().createStatement();
            if (enableThresholdList != null && !enableThresholdList.isEmpty()) {
                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD='1' where "+DBUtil.getCondition("ATTRIBUTEID",new Vector(enableThresholdList)));
            }
            if (disableThresholdList != null && !disableThresholdList.isEmpty()) {
                changeQuery.addBatch("update AM_ATTRIBUTES_EXT set ENABLE_THRESHOLD='0' where "+DBUtil.getCondition("ATTRIBUTEID",new Vector(disableThresholdList)));
            }
            changeQuery.executeBatch();
            changeQuery.clearBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (changeQuery != null) {
                    changeQuery.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid, int healthid, String resourceType, int scriptId, int tableid, int mon_healthid) {
        return getInsertQueriesForHealthAndAvailability(availabilityid, healthid, resourceType, scriptId, tableid, mon_healthid, false);
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid, int healthid, String resourceType, int scriptId, int tableid, int mon_healthid, boolean isMigrationNeeded) {
        return getInsertQueriesForHealthAndAvailability(availabilityid, healthid, resourceType, scriptId, tableid, mon_healthid, isMigrationNeeded, -1);
    }

    public static ArrayList getInsertQueriesForHealthAndAvailability(int availabilityid, int healthid, String resourceType, int scriptId, int tableid, int mon_healthid, boolean isMigrationNeeded, int parentTableHealthID) {
        ArrayList qlist = new ArrayList();
        String avail_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES("
                            +availabilityid +",'"+resourceType+"','Availability',1,'Availability')";
                String avail_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
                            +availabilityid+",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')";
                String avail_cam_dc_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
                            +availabilityid+",'Availability','Availability',1,"+tableid+",-1,'-1',-1)";
                AMAttributesCache.addToSecondaryLevelAvailAttrCache(availabilityid, resourceType);

                String health_attributes_entry = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES("
                            +healthid +",'"+resourceType+"','Health',2,'Health')";
                String health_attributes_ext_entry = "INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("
                            +healthid+",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')";
                String health_cam_dc_entry = "insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("
                            +healthid+",'Health','Health',2,"+tableid+",-1,'-1',-1)";
                AMAttributesCache.addToSecondaryLevelHealthAttrCache(healthid, resourceType);

        if (isMigrationNeeded) {
            ArrayList<String> existingTableAttrList = new ArrayList<String>();
            existingTableAttrList = DBUtil.getRowsForSingleColumn("Select CHILDID from AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES where ATTRIBUTEID=CHILDID and" + " (ATTRIBUTE='Availability' or ATTRIBUTE='Health') and PARENTID=" + mon_healthid);

            if (existingTableAttrList.contains(String.valueOf(healthid))) {
                health_attributes_entry = "Update AM_ATTRIBUTES set RESOURCETYPE='"+resourceType+"', ATTRIBUTE='Health',TYPE=2,DISPLAYNAME='Health' where ATTRIBUTEID=" + healthid;
                health_attributes_ext_entry = "Update AM_ATTRIBUTES_EXT set DATATABLE='AM_ManagedObjectData',RESID_COL='RESID',ATTID_COL='-1',VALUE_COL='HEALTH',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='1',EXPRESSION='',ATTRIBUTE_SHORTNAME='Health',CONDITIONS='' where ATTRIBUTEID=" + healthid;
            } else {
                qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + healthid + ")");
                    if (parentTableHealthID != -1) {
                        qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + parentTableHealthID + "," + healthid + ")");
                    } else {
                        qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + mon_healthid + "," + healthid + ")");
                    }

            }
            if (existingTableAttrList.contains(String.valueOf(availabilityid))) {
                avail_attributes_entry = "Update AM_ATTRIBUTES set RESOURCETYPE='"+resourceType+"', ATTRIBUTE='Availability',TYPE=1,DISPLAYNAME='Availability' where ATTRIBUTEID=" + availabilityid;
                avail_attributes_ext_entry = "Update AM_ATTRIBUTES_EXT set DATATABLE='AM_ManagedObjectData',RESID_COL='RESID',ATTID_COL='-1',VALUE_COL='AVAILABILITY',COLTIME_VAL='COLLECTIONTIME',ATTRIBUTE_LEVEL='1',EXPRESSION='',ATTRIBUTE_SHORTNAME='Availability',CONDITIONS='' where ATTRIBUTEID=" + availabilityid;
            } else {
                qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + availabilityid + ")");
                qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + availabilityid + ")");
            }

        } else {
            qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + healthid + ")");
            qlist.add("insert into AM_TABLE_ATTRIBUTES values(" + scriptId + "," + tableid + "," + availabilityid + ")");

            qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES (" + healthid + "," + availabilityid + ")");
                if (parentTableHealthID != -1) {
                    qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + parentTableHealthID + "," + healthid + ")");
                } else {
                    qlist.add("insert into AM_ATTRIBUTESDEPENDENCY VALUES(" + mon_healthid + "," + healthid + ")");
                }
        }
                qlist.add(avail_attributes_entry);
                qlist.add(avail_attributes_ext_entry);
                qlist.add(avail_cam_dc_entry);

                qlist.add(health_attributes_entry);
                qlist.add(health_attributes_ext_entry);
                qlist.add(health_cam_dc_entry);

        return qlist;
    }

}
