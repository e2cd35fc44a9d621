package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.VMReportUtilities;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class AMScriptDataCollector implements AMMonitorInf
{
	/**
	 * Static, so shared by all instances: child ResourceID to its last loaded display name.
	 */
	public static HashMap displayNameMap;

	protected long collectiontime=-1;
	protected AMThresholdApplier thresholdobj=null;

	// "-1" means no availability status is pending for a child monitor
	private String availStatus = "-1";
	private String rcaMessage = "";
	
	private boolean monitorVMs = true;
	
	/**
	 * Static caches from resource type to the availability (here) and health attribute ids.
	 */
	public static HashMap availabilityKeys;
	
	public static HashMap healthKeys;
	
	/**
	 * Attribute values waiting to be stored against the next child monitor resolved.
	 */
	public Properties attriValueProp = new Properties();
 
	/** This method is used to get the resourceID for the Child monitor to associate with the parent monitor.
	 * @param childresourcename Name of the Child monitor.
	 * @param childresourcetype Type of Child monitor.
	 * @param parentid The ResourceID of the Parent Monitor.
	 * @param newDisplayname Display name of the Child monitor.
	 * @param argsprops Properties used to look up an existing child monitor by its unique parameters.
	 * @param isConfMonitor true if the childmonitor is Configuration Monitor
	 * @return the ResourceID of Child Monitor.
	 */
	private int getChildMonitorResourceId(String childresourcename,String childresourcetype,int parentid,String newDisplayname,Properties argsprops,boolean isConfMonitor)
	{
		ResultSet checkmonitorset=null;
		PreparedStatement ps=null;
		int childId=-1;
		boolean checkIfExist=false;
		boolean uniqueExist=false;
		try
		{
		      if(isConfMonitor && null != argsprops)
		      {
			  ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(childresourcetype);
			  if(null != uniqueParams && !uniqueParams.isEmpty())
			  {
				  uniqueExist = true;
			  }
		      }
		      // checking for already existing monitors
		      if(uniqueExist)
		      {
			  checkIfExist = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, childresourcetype, false, true, parentid, false);
			  if(checkIfExist)
			  {
				  // Reached only when the lookup reports a match; the existing ResourceID is then
				  // read from argsprops under EXISTING-RESID.
				  childId = Integer.parseInt(argsprops.getProperty("EXISTING-RESID"));
			  }
		      }
		      else if(isConfMonitor)
		      {
			  // Without unique params a configuration child is matched by exact name and type,
			  // only among children of this parent.
			  String checkquery = "select RESOURCEID from AM_ManagedObject join AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID=? and RESOURCENAME=? and TYPE=?";
			  ps=AMConnectionPool.getPreparedStatement(checkquery);
			  ps.setInt(1, parentid);
			  ps.setString(2, childresourcename);
			  ps.setString(3,childresourcetype);
			  checkmonitorset=ps.executeQuery();
			  if(checkmonitorset.next())
			  {
				  childId=checkmonitorset.getInt("RESOURCEID");
				  AMLog.info("AMScriptDataCollector :: Parent ResourceID  : "+parentid + " and Existing Child Monitor ResourceID is : "+childId);
			  }
		      }
		      else
		      {
			  // Other children are matched on upper-cased name and type across all monitors,
			  // whatever their parent.
			  String checkquery="select RESOURCEID from AM_ManagedObject  where Upper(RESOURCENAME)=? and TYPE=?";
			  PreparedStatement pss = AMConnectionPool.getConnection().prepareStatement(checkquery);
			  pss.setString(1,childresourcename.toUpperCase());
			  pss.setString(2,childresourcetype);
			  checkmonitorset=pss.executeQuery();
			  if(checkmonitorset.next())
			  {
				  childId=checkmonitorset.getInt(1);
			  }
		      }
		      // end of checking for already existing monitors
		      
		      if(childId!=-1)
		      {
			  if(displayNameMap == null || displayNameMap.get(childId) == null) {
				  loadDisplayName(childId , newDisplayname);
			  }
			  
			  // Re-checked because loadDisplayName adds an entry only when the row exists.
			  if(displayNameMap != null && displayNameMap.get(childId) != null)
			  {
				  String oldDisplayName = (String) displayNameMap.get(childId);
				  if(!oldDisplayName.equals(newDisplayname))
				  {
					  changeDisplayName(childId , newDisplayname);
					  // Reload after the rename so the cached name equals newDisplayname and the
					  // next call does not rename again.
					  loadDisplayName(childId , newDisplayname);
				  }
			  }
			  // && binds tighter than ||, so this reads as: DC state not 5 and either the monitor
			  // is managed, or VM monitoring is off and it is not under maintenance.
			  if(DBUtil.getDCStarted(childId) != 5 && (!DBUtil.isUnManaged(String.valueOf(childId)) || !monitorVMs && !DataCollectionControllerUtil.underMaintenance(childId)))
			  {
				  updatechildAvailability(childresourcetype,String.valueOf(childId));
			  }
			  
			  // store the attribute values collected for the child monitor
			  if(!attriValueProp.isEmpty())
			  {
				  NewMonitorUtil.insertChildAttributes(attriValueProp,childId);
				  // Cleared after storing so the next child resolved by this instance does not
				  // receive this child's attribute values.
				  attriValueProp.clear();
			  }
			  
			  // associate the virtual machine with its parent
			  if("VirtualMachine".equals(childresourcetype)){
				  associateVMforVC(parentid,childId);
			  }
		      }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{	
			AMConnectionPool.closeStatement(checkmonitorset);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return childId;
	}
	
	private void loadDisplayName(int childId , String displayName)
	{
		ResultSet rs = null;
		try
		{
			String query = "select DISPLAYNAME from AM_ManagedObject where resourceid="+childId;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				displayNameMap.put(childId , rs.getString(1));
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{	
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	/**
	* Method getAvailabilityId.
	* Gets the AttributeID of availability for a resource type and caches the availability and health AttributeIDs.
	* @param resourcetype String
	* @return String
	*/
	public String getAvailabilityId(String resourcetype)
	{
		// The cache is keyed by resource type. A type with no availability row stays null and is
		// queried again on every call.
		String availabilityId = (String)availabilityKeys.get(resourcetype);
		PreparedStatement psQuery =null;
		if(availabilityId==null)
		{
			String qry ="select ATTRIBUTEID,TYPE from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE in(1,2)";
			ResultSet rs = null;
			try{	
					psQuery = AMConnectionPool.getPreparedStatement(qry);
					psQuery.setString(1,resourcetype);
					rs = AMConnectionPool.executeQuery(psQuery);
				while(rs.next()){
					String type = rs.getString(2);
					// TYPE 1 is cached as availability and any other returned type (only 2 is
					// selected) as health, so one query fills both caches.
					if(type.equals("1")){
						availabilityId = rs.getString(1);
						availabilityKeys.put(resourcetype,availabilityId);
					}else{
						healthKeys.put(resourcetype,rs.getString(1));
					}
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
				return availabilityId;
			}
			finally
			{
				try{
				AMConnectionPool.closeStatement(rs);
				}catch(Exception e){
					e.printStackTrace();
				}
				AMConnectionPool.closePreparedStatement( psQuery );
			}
		}
		return availabilityId;
	}
	/** This method is used to update the availability of a child monitor.
	 * @param childresourcetype type of the child monitor.
	 * @param childId ResourceID of the child monitor.
	 */
	private void updatechildAvailability(String childresourcetype,String childId)
	{

		try
		{
			// A status is applied to one child only; both fields are reset afterwards. If parsing
			// or applying throws, they stay pending for the next child.
			if(!availStatus.equals("-1"))
			{
				thresholdobj=new AMThresholdApplier();
				String availabilityId = getAvailabilityId(childresourcetype);
				String healthId = (String)healthKeys.get(childresourcetype);
				long collectiontime = System.currentTimeMillis();
				thresholdobj.applyThreshold(Integer.parseInt(childId), Integer.parseInt(availabilityId), Integer.parseInt(availStatus), collectiontime,rcaMessage);
				availStatus="-1";
				rcaMessage = "";
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/** This method is used to change the display name of a monitor.
	 * @param childId ResourceID of the monitor.
	 * @param displayName New display name of the monitor.
	 */
	private void changeDisplayName(int childId , String displayName)
	{
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set displayname=? where resourceid =?");
			ps.setString( 1, displayName );
			ps.setInt( 2,childId );
			AMConnectionPool.executeUpdateStmt(ps);

			ps1 = AMConnectionPool.getPreparedStatement("update AM_ScriptArgs set displayname=? where resourceid =?");
			ps1.setString( 1, displayName );
			ps1.setInt( 2,childId );
			AMConnectionPool.executeUpdateStmt(ps1);
			
			// The database gets the raw name; only the log line and the managed-server query file
			// get the escaped name.
			displayName = VMReportUtilities.escape(displayName,true);
			AMLog.debug("New Displayname updated ="+displayName);
			if(EnterpriseUtil.isManagedServer()){
			    EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set displayname=? where resourceid =?"
				    ,new String[]{displayName,String.valueOf(childId)},new String[]{"string","int"});
			    EnterpriseUtil.addUpdateQueryToFile("update AM_ScriptArgs set displayname=? where resourceid =?"
				    ,new String[]{displayName,String.valueOf(childId)},new String[]{"string","int"});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/** This method is used to obtain the Child monitor type from the script output line.
	 * @param childtypeline Line which contain the type of Child monitor.
	 * @return type of Child monitor.
	 */
	private String getChildMonitorType(String childtypeline)
	{
		// Example: <-- childresource "VirtualMachine" starts --> becomes VirtualMachine. Each
		// marker is removed once, at its first occurrence.
		String toreturn=childtypeline.replaceFirst("<--","");
		toreturn=toreturn.replaceFirst("-->","");
		toreturn=toreturn.trim();
		toreturn=toreturn.replaceFirst("childresource","");
		toreturn=toreturn.replaceFirst("starts","");
		toreturn=toreturn.replaceFirst("ends","");
		toreturn=toreturn.trim();
		toreturn=toreturn.replaceFirst("\"","");
		toreturn=toreturn.replaceFirst("\"","");
		toreturn=toreturn.trim();
		return toreturn;
	}
	
	protected boolean updateTableErrors(Properties tableerror,int resourceid,ArrayList tablenames)
	{
		boolean toreturn=true;
		AMConnectionPool.getInstance();
		PreparedStatement psQuery=null;
		try
		{
		   for(int i=0 ; i< tablenames.size() ; i++)
		   {
			// Tables with no entry in tableerror are marked COMPLETED. An exception stops the
			// loop, leaving later tables unchanged.
			String error = "COMPLETED";
			if(tableerror.getProperty((String)tablenames.get(i)) != null)
			{
				error = tableerror.getProperty((String)tablenames.get(i));
			}
			psQuery = AMConnectionPool.getPreparedStatement( "update AM_SCRIPT_TABLES SET ERROR=? WHERE TABLENAME=? AND SCRIPTID = ?" );
			psQuery.setString( 1,error);
			psQuery.setString( 2,(String)tablenames.get(i));
		   	psQuery.setLong( 3,resourceid);
			psQuery.executeUpdate();
		   }
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		// Always true, even when an update failed.
		return toreturn;
	}
 
	protected static ArrayList getTables(int resourceid)
	{
	   // Base id 0 is added to the IN list alongside resourceid.
	   return getTables(resourceid,0);
	}
	
	private static ArrayList getTablesForConfMonitors(String monType)
	{
	    HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
	    // Order follows the HashMap key set, so it is not fixed.
	    ArrayList tablesList = new ArrayList(tableidMap.keySet());
	    return tablesList;
	}

	
	/** This method is used to get the list of tables associated with a ResourceID.
	 * @param resourceid ResourceID of the monitor.
	 * @param baseid second ScriptID whose tables are also included.
	 * @return the list of tables.
	 */
	private static ArrayList getTables(int resourceid,int baseid)
	{
		ArrayList toreturn=new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		try
		{
			// Both ids are ints, so concatenation cannot break the query. Names listed under both
			// ids appear twice.
			String qry="SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+")";
			rs=AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				toreturn.add(rs.getString(1).trim());
			}
		}
		catch(Exception exc)
		{ 
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet( rs );
		}
		AMLog.debug("toreturn in getTables:"+toreturn);
		return toreturn;
	}
	
	private boolean checkWhetherColumnNameExists(ArrayList list, String colName)
	{
	    for(Object element : list)
		{
			// Case-insensitive match on each element's toString().
			if(element.toString().equalsIgnoreCase(colName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the map's own spelling of key, e.g. key "cpu" with map key "CPU" gives "CPU";
	 * returns "" when nothing matches.
	 */
	public static String getColumnName(HashMap<String, String> map, String key)
	{
		for (String k : map.keySet())
		{
			if (key.toLowerCase().equals(k.toLowerCase()))
			{
				return k;
			}
		}
		return "";
	}
}
