package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DataCollectionControllerUtil
{

  public static void unmanageEUMParenNode(String childid, ArrayList unmanageNodes)
  {
    ResultSet rst = null;
    boolean unmanage = false;
    try
    {
      // Selects every child of each parent that has this child, including the child itself.
      // childid is passed through parseLongtoStr before being concatenated into the SQL.
      rst = AMConnectionPool.executeQueryStmt("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+AMSecurityUtil.parseLongtoStr(childid, false)+")");
      int parentId = -1;
      Vector childIds = new Vector();
      while (rst.next())
      {
        parentId = rst.getInt("PARENTID");
        int cId = rst.getInt("CHILDID");
        childIds.addElement(""+cId);
      }
      // The parent is unmanaged when no sibling other than this child is still managed, or when
      // this child is its only child. An empty result leaves parentId at -1, so nothing is queued.
      if (childIds.size() > 1)
      {
        int managedCnt = 0;
        int unManagedCnt = 0;
        for (int i = 0; i < childIds.size(); i++)
        {
          String cid = "" + childIds.get(i);
          if (!cid.equals(childid))
          {
            if (isUnManaged("" + childIds.get(i)))
            {
              unManagedCnt++;
            }
            else
            {
              managedCnt++;
            }
          }
        }
        if (managedCnt == 0)
        {
          unmanage = true;
        }
      }
      else if (childIds.size() == 1)
      {
        unmanage = true;
      }
      // parentId holds the PARENTID of the last row read. An already unmanaged parent is skipped
      // so it is not inserted twice.
      if (unmanage && parentId != -1 && !isUnManaged("" + parentId))
      {
        // The insert goes into the caller's list and is also passed to
        // EnterpriseUtil.addUpdateQueryToFile.
        unmanageNodes.add("insert into AM_UnManagedNodes(resid) values(" + parentId + ")");
        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" + parentId + ")");
        updateAM_MO_DowntimeDataOld(parentId);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      AMConnectionPool.closeResultSet(rst);
    }
  }

  public static void unmanageChildNode(String parentid, ArrayList<String> unmanageNodes, long timestamp, int suppressAlerts)
  {
    String unManage = null;
    // Check for WLS servers, cluster servers (mo enabled), server instances and its mbean apps
    String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
    ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
    String isAgentEnabled = "NO";
    if(conf.getTypeDescription(montypename) != null)
    {
      isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
    }
    // Children are unmanaged only for WebLogic servers, types with a configured child type,
    // agent-enabled types, and RBM. Any other type is a no-op.
    if("WEBLOGIC-server".equals(montypename) || conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM")))
    {
      // Constants.resourceTypes is concatenated directly after IN, so it must be a parenthesised
      // SQL list.
      String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in "+Constants.resourceTypes+" and PARENTID="+Integer.parseInt(parentid);
      if("WEBLOGIC-server".equals(montypename))
      {
        // A WebLogic server only cascades to its WLS-Cluster children, not to the general resource
        // type list.
        childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='WLS-Cluster' and PARENTID="+Integer.parseInt(parentid);
      }
      ResultSet childset = null;
      try
      {
        childset = AMConnectionPool.executeQueryStmt(childmonquery);
        while(childset.next())
        {
          int childid = childset.getInt("CHILDID");
          // To check whether childid is unmanaged or not
          if (!DBUtil.isUnManaged(String.valueOf(childid), false))
          {
            unManage = "insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")";
            // The list check keeps a child from being queued twice across calls that share the
            // same list.
            if(!unmanageNodes.contains(unManage))
            {
              unmanageNodes.add("insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")");
            }
            EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")");
            updateAM_MO_DowntimeDataOld(childid);
          }
          else // childid is present in AM_UnManagedNodes and must set its suppression status correctly.
          {
            // An already unmanaged child keeps its row, but its timestamp and suppression type are
            // overwritten with this request's values.
            unManage = "UPDATE AM_UnManagedNodes SET TIMESTAMP = " + timestamp + ", SUPPRESSTYPE = " + suppressAlerts + " WHERE RESID = " + childid;
            if(!unmanageNodes.contains(unManage))
            {
              unmanageNodes.add("UPDATE AM_UnManagedNodes SET TIMESTAMP = " + timestamp + ", SUPPRESSTYPE = " + suppressAlerts + " WHERE RESID = " + childid);
            }
            EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_UnManagedNodes SET TIMESTAMP = " + timestamp + ", SUPPRESSTYPE = " + suppressAlerts + " WHERE RESID = " + childid);
          }
        }
      }
      catch(Exception exc)
      {
        exc.printStackTrace();
      }
      finally
      {
        AMConnectionPool.closeResultSet(childset);
      }
    }
  }

  public static void checkMaintenanceUpTime(String resid)
  {
    ResultSet select = null;
    // resid is normalised once here and reused in every query below.
    resid = AMSecurityUtil.parseLongtoStr(resid, false);
    String selectQuery = "select AM_MO_DowntimeData.RESID,AM_MO_DowntimeData.DOWNTIME, AM_MO_DowntimeData.UPTIME, AM_MO_DowntimeData.TYPE as moType,AM_ManagedObject.TYPE as resType from AM_MO_DowntimeData,AM_ManagedObject where AM_MO_DowntimeData.RESID= "+ resid + " and AM_MO_DowntimeData.UPTIME =\'0\' and AM_ManagedObject.RESOURCEID=AM_MO_DowntimeData.RESID and AM_MO_DowntimeData.TYPE=\'3\' ";
    try
    {
      select = AMConnectionPool.executeQueryStmt(selectQuery);
      long curTime = System.currentTimeMillis();
      while (select.next())
      {
        String type = select.getString("moType");
        if (type.equals("3"))
        {
          // Matching on DOWNTIME closes only this open maintenance row and leaves other open rows
          // alone.
          String updateQuery = "update AM_MO_DowntimeData set UPTIME="+ curTime + " where RESID = " + resid + " and UPTIME =\'0\' and TYPE= \'3\' and DOWNTIME="+AMSecurityUtil.parseLongtoStr(select.getString("DOWNTIME"), false);
          AMConnectionPool.executeUpdateStmt(updateQuery);
          EnterpriseUtil.addUpdateQueryToFile(updateQuery);
          String query= "select * from AM_UnManagedNodes where  resid='"+resid+"'";
          ResultSet r = null;
          try
          {
            r = AMConnectionPool.executeQueryStmt(query);
            if(r.next())
            {
              // After maintenance ends, a still unmanaged monitor either stays unmanaged with a
              // new TYPE '2' downtime row starting now, or is managed again, depending on this
              // global setting.
              if(DBUtil.getGlobalConfigValueasBoolean("unmanage.monitor.after.maintenance"))
              {
                updateQuery = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('"+resid+"','"+curTime+"','0','2','-1')";
                try
                {
                  AMConnectionPool.executeUpdateStmt(updateQuery);
                  EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                }
                catch(Exception e)
                {
                  e.printStackTrace();
                }
              }
              else
              {
                updateManageMonitors(null, resid);
                getUnmanaged_nodes();
              }
            }
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
          finally
          {
            if(r!=null)
            {
              AMConnectionPool.closeResultSet(r);
            }
          }
        }

        String resType = select.getString("resType");
        // The availability key is the resource id, an underscore, and the type's availability
        // attribute id. For example, resid "123" with id 700 gives "123_700".
        String availid = resid + "_" + AMAttributesCache.getAvailabilityId(resType);
        HashMap availEntitys = FaultUtil.getLatestEvent(availid);
        String availstatusStr = (String) availEntitys.get("SEVERITY");
        // When the latest availability severity is "1", a TYPE '1' downtime row is opened from the
        // same curTime used to close the maintenance row.
        if (availstatusStr.equals("1"))
        {
          String query = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('"+ resid +"','"+ curTime +"','0','1','-1')";
          AMConnectionPool.executeUpdateStmt(query);
          EnterpriseUtil.addUpdateQueryToFile(query);
        }        
      }
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }
    finally
    {
      AMConnectionPool.closeResultSet(select);
    }
  }

  public static Vector deleteMonitorsForType(String type)
  {
    // The default keeps alerts, so deletealerts is false.
    return deleteMonitorsForType(type,false);
  }

  public static Vector deleteMonitorsForType(String type,boolean deletealerts)
  {
    Vector<String> deleteMoList = DBUtil.getResIdsOfGivenResTypes(type);
    if(!deleteMoList.isEmpty())
    {
      try
      {
        // On a managed server, deletion is handed to EnterpriseUtil.handleDeletionInAAM before the
        // local rows are removed.
        if(EnterpriseUtil.isManagedServer())
        {
          EnterpriseUtil.handleDeletionInAAM(new ArrayList(deleteMoList));
        }
        deleteMO("000",deleteMoList,deletealerts);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // The ids are returned even when deletion threw, because the exception is only printed.
    return deleteMoList;
  }

  /*
   * Returns the quoted resource names of the given resourceIDs (server types only, URL monitors skipped).
   * Some tables are deleted from by resourceName instead of resourceID, so the IDs are converted
   * to names for building that condition.
   */
  private static Vector<String> getResourceNameforResourceIDs(Vector v)
  {
    ResultSet rs = null;
    Vector<String> v2 = new Vector<String>();
    try
    {
      String moResourceNameQuery = "SELECT RESOURCENAME,TYPE from AM_ManagedObject where "+getCondition("RESOURCEID", v);
      rs = AMConnectionPool.executeQueryStmt(moResourceNameQuery);
      while(rs.next())
      {
        String type = rs.getString("TYPE");
        // The type check is a case-insensitive substring search in the Constants.serverTypes
        // string, not an exact match against a list.
        if(!type.equals("UrlMonitor") && !type.equals("UrlSeq") && !type.equals("UrlEle") && Constants.serverTypes.toLowerCase().indexOf(type.toLowerCase().trim())!=-1)
        {
          String resName = rs.getString("RESOURCENAME");
          // Single quotes are doubled so the name can sit inside an SQL string literal. For
          // example, Bob's host becomes 'Bob''s host'.
          resName = resName.replace("'", "''");
          v2.add("'"+resName+"'");
        }
      }
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }
    finally
    {
      AMConnectionPool.closeResultSet(rs);
    }
    return v2;
  }

  // parent resource id based deletion of data from the tables given in the list
  private static Map<String ,String> getParResDelTablemapForResIdCriteria()
  {
    Map<String ,String> toReturn = new HashMap<String ,String>();
    toReturn.put("AM_UnManagedNodes", "resid");
    toReturn.put("AM_MYFIELDS_ENTITYDATA", "RESOURCEID");
    toReturn.put("AM_MYFIELDS_LABELDATA", "RESOURCEID");
    toReturn.put("AM_MYFIELDS_LISTDATA", "RESOURCEID");
    toReturn.put("AM_MYFIELDS_TEXTDATA", "RESOURCEID");
    // parentid might dependent child monitors, so delete themn also......
    toReturn.put("AM_DEPENDENTMONITOR", "CHILDID");
    toReturn.put("AM_CONFIGURATION_INFO", "RESOURCEID");
    return toReturn;
  }

  // resource name based deletion of data from the tables given in the list
  private static Map<String ,String> getResDeltableMapForResNameCriteria()
  {
    Map<String ,String> toReturn = new HashMap<String ,String>();
    toReturn.put("CollectData", "RESOURCENAME");
    toReturn.put("HostDetails", "RESOURCENAME");
    toReturn.put("ManagedObject", "NAME");

    toReturn.put("Node", "NAME");
    toReturn.put("TopoObject", "NAME");
    return toReturn;
  }

  // resourceID based deletion of data from the tables given in the list
  private static Map<String ,String> getResDeltableMapForResIdCriteria(boolean deleteAlerts)
  {
    Map<String ,String> toReturn = new HashMap<String ,String>();
    toReturn.put("AM_ATTRIBUTETHRESHOLDMAPPER", "ID");
    toReturn.put("AM_ATTRIBUTEACTIONMAPPER", "ID");
    toReturn.put("AM_RCAMAPPER", "PARENTRESOURCEID");
    toReturn.put("AM_RCAMAPPER", "CHILDRESOURCEID");
    toReturn.put("AM_RCARULESMAPPER", "RESOURCEID");
    toReturn.put("AM_ManagedObjectDataCollectionInfo", "RESOURCEID");
    toReturn.put("AM_ManagedObject", "RESOURCEID");
    toReturn.put("AM_ManagedObjectData", "RESID");
    toReturn.put("AM_ManagedObjectHistoryData", "RESID");
    toReturn.put("AM_MinMaxAvgData", "RESID");
    toReturn.put("AM_MO_DowntimeData", "RESID");
    toReturn.put("AM_PARENTCHILDMAPPER", "PARENTID");
    toReturn.put("AM_PARENTCHILDMAPPER", "CHILDID");
    toReturn.put("AM_NETWORKINTERFACE", "RESID");
    toReturn.put("AM_MONITOR_ERRORS", "RESOURCEID");
    toReturn.put("AM_AssociatedExtDevices", "RESID");
    toReturn.put("AM_ATTRIBUTEACTIONSTATUS", "RESOURCEID");
    toReturn.put("AM_HEALTH_ALERTDATA", "RESID");
    toReturn.put("AM_DataCollectionConfig", "COMPONENTID");
    toReturn.put("AM_HOST_DRIVETYPE", "HOSTID");
    toReturn.put("AM_HOST_DRIVETYPE", "DRIVEID");
    toReturn.put("AM_RESOURCEPOOL_ARGS", "RESOURCEID");
    toReturn.put("AM_VM_GUESTOSMAPPING", "RESID");
    toReturn.put("AM_AssociatedExternalMonitors", "RESID");
    toReturn.put("AM_HOSTINFO", "RESOURCEID");
    toReturn.put("AM_HOSTEVENTLOGSTATUS", "RESOURCEID");
    toReturn.put("AM_EVENTLOGRESOURCESTATUS", "RESOURCEID");
    toReturn.put("AM_TABLE_CONSECUTIVE_POLLSDATA","RESOURCEID");
    toReturn.put("AM_RESOLVED_HOSTS","RESOURCEID");
    // These tables are cleared only on an admin server. ExternalDeviceDetails is left out when
    // Constants.isOPMAddedInAdmin() is true.
    if(EnterpriseUtil.isAdminServer)
    {
	    if(!Constants.isOPMAddedInAdmin()){
      		toReturn.put("ExternalDeviceDetails", "RID");
	    }
      toReturn.put("ExternalDeviceInterfaceDetails", "RID");
      toReturn.put("AM_FLASHVIEW_COORDINATES", "PARENTID");
      toReturn.put("AM_MONITORGROUP_FLASHVIEWCONFIG", "HAID");
      toReturn.put("AM_FLASHVIEW_FILTER", "HAID");
      toReturn.put("AM_TASKIDRESOURCEIDMAPPER", "RESOURCEID");
    }
    return  toReturn;
  }

  // construction of Delete table objects with the table list and criteria given as input, representing the tables and condition to delete data
  private static List<DeleteTable> getDeleteTableList(Map<String ,String> tableMap,String inCriteria)
  {
    List<DeleteTable> toReturn = new ArrayList<DeleteTable>();
    // One DeleteTable is built per entry, all sharing the same inCriteria. Order follows HashMap
    // iteration, so no table is guaranteed to be deleted before another.
    for (Map.Entry<String, String> mapEntry : tableMap.entrySet())
    {
      String tableName = mapEntry.getKey();
      String columnName = mapEntry.getValue();
      DeleteTable deleteTable = new DeleteTable(tableName, columnName, inCriteria);
      toReturn.add(deleteTable);
    }
    return toReturn;
  }

  public static boolean isAgentDisabled(long resid)
  {
    ResultSet rs = null;
    try
    {
      rs =  AMConnectionPool.executeQueryStmt("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resid+"");
      if (rs.next())
      {
        long agentid = rs.getLong(1);
        // The method returns true only for a mapped agent whose status is 3 or -1. No mapping row
        // or a query failure returns false.
        if((AgentUtil.getAgentStatus(agentid)==3)|| (AgentUtil.getAgentStatus(agentid)==-1))  		        
          return true;
        else
          return false;
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      return false;
    }  
    finally
    {
      AMConnectionPool.closeResultSet(rs);
    }
    return false;
  } 
  public static boolean getIsEUMId(String resId)
  {
	  ResultSet rs = null;
	  String eumTypes=Constants.resourceTypesEUM;
	  boolean toreturn=false;
	  try
	  {
		  // Constants.resourceTypesEUM is concatenated directly after IN, so it must be a
		  // parenthesised SQL list. Returns false when the id is not an EUM type or the query
		  // fails.
		  String qry="select RESOURCEID from AM_ManagedObject where RESOURCEID="+AMSecurityUtil.parseLongtoStr(resId, false)+" and TYPE in "+eumTypes;
		  rs = AMConnectionPool.executeQueryStmt(qry);
		  if(rs.next())
		  {
			  toreturn=true;
		  }
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
		  return toreturn;
	  }
	  finally
	  {
		  AMConnectionPool.closeResultSet(rs);
	  }
	  return toreturn;
  }
}
