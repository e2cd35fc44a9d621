/*
 * Sets up and tears down polling for SAP monitors. ScheduleDataCollection waits until the
 * collection framework holds a record for the named resource. It then marks the managed object,
 * saves the connection settings in AM_SAP_Config, and hands the re-fetched record to the
 * scheduler. deleteDataCollection reads the resource's type and removes its config rows, plus its
 * metric rows when the type is "SAP". It then removes child mappings and managed objects, and for
 * "SAP-CCMS" it unschedules the in-memory collector. CheckAuthentication always reports success
 * without contacting the system.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.cam.CAMDBUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMUrlMonitorProcess;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class ScheduleSAPDataCollection implements AMDCInf
{
	/**
	 * Returns false if any step after the wait loop throws. "pollinterval" is parsed outside every
	 * try, so a missing or non-numeric value raises NumberFormatException to the caller.
	 */
	public boolean ScheduleDataCollection(Properties props)
	{
		int poll=Integer.parseInt(props.getProperty("pollinterval"));
		String name=props.getProperty("name");
		ApplnDataCollectionAPI api=(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		ResourceConfig col=null;
		// Retries every 300 ms with no limit, also when the lookup throws, so the method blocks
		// until the framework has registered the resource under type "SAP".
		while(col==null)
		{
			try
			{
				col=(ResourceConfig)api.getCollectData(name,"SAP");
				Thread.sleep(300);	
			}
			catch(Exception e)
			{
				AMLog.fatal("ScheduleSAPDataCollection : Collect Data is not added for this resource:"+name,e);
				try
				{
					Thread.sleep(300);
				}
				catch(InterruptedException ie){}
			}
		}
		// The poll interval is pushed to the framework before any database write, so it is applied
		// even if saving the config fails below.
		AMDataCollectionHandler.getInstance().updateCollectData(name,"SAP",poll,true);
		try
		{
			// The DCSTARTED flag is written before the config row, so a later failure leaves the
			// flag set.
			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
			
			String resid=props.getProperty("id");
			String username=props.getProperty("username");
			String password=props.getProperty("password");
			String logonClient=props.getProperty("logonClient");
			String language=props.getProperty("language");
			String systemNumber=props.getProperty("systemNumber");
			String givenhost=props.getProperty("givenhost");
			String query="";
			ResultSet rs = null;
			PreparedStatement ps = null;
			try{
				// A non-numeric "id" throws here; the inner catch rethrows it, and the outer catch
				// turns it into a false return.
				long resourceId = Long.parseLong(resid);
				rs = AMConnectionPool.executeQueryStmt("select * from AM_SAP_Config where resourceid="+resourceId);
				// An existing row for the resource is updated, otherwise one is inserted. The two
				// statements bind username at different positions: second in the update, fifth in
				// the insert.
				if(rs.next())
				{
					query="update AM_SAP_Config set HOST=?,USERNAME=?,PASSWORD="+DBQueryUtil.encode(password)+",CLIENT=?,LANGUAGE=?,SYSTEMNUMBER=? where resourceid="+resourceId;
					ps = AMConnectionPool.getConnection().prepareStatement(query);
					ps.setString(1,givenhost);
					ps.setString(2,username);
					ps.setString(3,logonClient);
					ps.setString(4,language);
					ps.setString(5,systemNumber);
					ps.executeUpdate();
				}
				else
				{
					query="insert into AM_SAP_Config (RESOURCEID,HOST,CLIENT,LANGUAGE,SYSTEMNUMBER,USERNAME,PASSWORD) values ("+resourceId+",?,?,?,?,?,"+DBQueryUtil.encode(password)+")";
					ps = AMConnectionPool.getConnection().prepareStatement(query);
					ps.setString(1,givenhost);
					ps.setString(2,logonClient);
					ps.setString(3,language);
					ps.setString(4,systemNumber);
					ps.setString(5,username);
					ps.executeUpdate();
				}	
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
				// Rethrowing lets the outer handler log and return false, while the finally block
				// still closes the result set and statement.
				throw exp;
			}
			finally
			{
				try{
					AMConnectionPool.closeStatement(rs); 
				}catch(Exception exp){exp.printStackTrace();}
				try{
					if(ps!=null)
					{
						ps.close();
					}
				}catch(Exception exp){exp.printStackTrace();}
			}
			// The record is fetched again rather than reusing col, so the scheduler receives the
			// framework's current copy after updateCollectData.
			CollectData col1=api.getCollectData(name,"SAP");		
			AMDataCollectionHandler.scheduleDataCollection(col1,true);							
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.fatal("ScheduleSAPDataCollection : Datacollection scheduling failed for "+name,e);
			return false;
		}
		AMLog.debug("ScheduleSAPDataCollection : Datacollection scheduling completed for "+name);
		return true;
	}
	
	/**
	 * Returns false when AM_ManagedObject has no row for resid or the lookup throws. It returns
	 * true unless a later step throws, except the child-id query and the custom-attribute cleanup,
	 * which only log their failures.
	 */
	public boolean deleteDataCollection(int resid, Properties props)
	{
		boolean toret=true;
		long t1 = System.currentTimeMillis();
		try 
		{
			String resname=null;
			// The "SAP" default is overwritten by the row's type; the method returns before the
			// default could be used.
			String type="SAP",query="select resourcename,type from AM_ManagedObject where resourceid="+resid;
			ResultSet rs = null;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next())
				{
					resname=rs.getString("resourcename");
					type=rs.getString("type");
				}
				else return false;
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
				return false;
			}
			finally
			{
				try{
					AMConnectionPool.closeStatement(rs); 
				}catch(Exception exp){exp.printStackTrace();}
			}
			AMLog.debug("ScheduleSAPDataCollection : Deletion started for "+type+" with resourceid : "+resid);
			Statement s=AMConnectionPool.getConnection().createStatement();
			try {
			// The config row is removed for every type, but the metric tables are cleared only for
			// plain "SAP".
			s.addBatch("delete from AM_SAP_Config where resourceid="+resid);
			
			if(type.equals("SAP"))
			{
				s.addBatch("delete from AM_SAP_BackgroundInfo where resourceid="+resid);
				// Buffer rows are keyed by child ids and are reached through AM_PARENTCHILDMAPPER.
				// This join must run before the mapper rows are deleted further down, or these
				// rows could no longer be matched to the parent.
				s.addBatch("delete AM_SAP_BufferInfo from AM_SAP_BufferInfo ,AM_PARENTCHILDMAPPER  where AM_PARENTCHILDMAPPER.childid=AM_SAP_BufferInfo.resourceid and AM_PARENTCHILDMAPPER.parentid="+resid);
				s.addBatch("delete from AM_SAP_DialogInfo where resourceid="+resid);
				s.addBatch("delete from AM_SAP_EnqueueInfo where resourceid="+resid);
				s.addBatch("delete from AM_SAP_OSInfo where resourceid="+resid);
				s.addBatch("delete from AM_SAP_SpoolInfo where resourceid="+resid);
				s.addBatch("delete from AM_SAP_Alerts where resourceid="+resid);
			}
			s.executeBatch();
			} finally {
			s.close();			
			}
			// Child ids are collected before their mapping rows are deleted. If this query fails,
			// deletion continues with only the parent id.
			Vector todel=new Vector();
			query="select childid from AM_PARENTCHILDMAPPER where parentid="+resid;
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					todel.addElement(rs.getString("childid"));
				}				
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			finally
			{
				try{
					AMConnectionPool.closeStatement(rs); 
				}catch(Exception exp){exp.printStackTrace();}
			}		
			
			AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where parentid="+resid);
			// The parent is appended so deleteMO removes it together with its children.
			todel.addElement(String.valueOf(resid));
			if(type.equals("SAP"))
			{	
				// SAP monitors are registered with the framework and topology by resource name, so
				// cleanup looks them up by resname. Errors deleting the topology object are
				// discarded.
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname,"SAP");
				
				TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
				InetService mo = (InetService) tapi.getByName(resname);
				if (mo != null) {
					try {
						tapi.deleteObject(mo, false, false);
					}
					catch(Exception e){}
				}
			}
			else{
				try{
					CAMDBUtil.deleteAttributesOfResource(resid);
				}
				catch(Exception exp)
				{
					System.out.println("SAP_CCMS : Error occured while deleting custom attributes for CCMS monitor with resource id "+resid+". Error message  : "+exp.getMessage());
					exp.printStackTrace();
				}
			}
			DataCollectionControllerUtil.deleteMO(String.valueOf(resid),todel,true);	
			if(type.equals("SAP-CCMS"))
			{
				// CCMS collectors are kept in AMUrlMonitorProcess.instances under the resource id
				// as a string. The collector is taken off the "URLMonitor" scheduler before its
				// map entry is removed.
				SAPCCMSDataCollector ccmsd =(SAPCCMSDataCollector) AMUrlMonitorProcess.instances.get(String.valueOf(resid));
				Scheduler schedular = Scheduler.getScheduler("URLMonitor");
				schedular.removeTask(ccmsd);
				AMUrlMonitorProcess.instances.remove(String.valueOf(resid));
			}
		}
		catch(Exception e) 
		{
			AMLog.fatal("Exception while deleting SAP monitor",e);
			e.printStackTrace();
			toret = false;
		}		
		AMLog.debug("ScheduleSAPDataCollection : Deletion completed for resourceid : "+resid+" after "+(System.currentTimeMillis() - t1)+" ms. Status Message : "+toret);		
		return toret;
	}
	
	/**
	 * Ignores its input and always returns "passed" with a success message.
	 */
	public Properties CheckAuthentication(Properties prop)
	{
		Properties toreturn =  new Properties();
		toreturn.setProperty("authentication", "passed");
		toreturn.setProperty("error", "Monitoring Initiated Successfully.");
		return toreturn;
	}
}
