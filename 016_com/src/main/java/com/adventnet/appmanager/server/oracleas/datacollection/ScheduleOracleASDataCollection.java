/*
 * Schedules periodic collection for an OracleAS monitor and removes one again along with its
 * application tree. Scheduling waits until the framework holds collect data for the name under
 * type ORACLEAS, sets its poll interval, flags the managed-object row and hands the data to the
 * scheduler. Deletion first gathers the ids of the servlets, web apps, EJBs, JMS destinations and
 * direct children below the resource, then deletes their data and structure rows, the parent-child
 * mappings, the schedule, the topology object and the managed objects. getCondition builds the IN
 * clause for the mapping delete.
 */
package com.adventnet.appmanager.server.oracleas.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class ScheduleOracleASDataCollection implements AMDCInf{

	public ScheduleOracleASDataCollection(){}


	/**
	 * Returns true once scheduling succeeds and false if the row update or scheduling throws. A
	 * missing or non-numeric pollinterval makes parseInt throw out of the method before anything
	 * runs.
	 */
	public boolean ScheduleDataCollection(Properties p)
	{
		
		int poll=Integer.parseInt(p.getProperty("pollinterval"));
		String name=p.getProperty("name");
		ApplnDataCollectionAPI api =(ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
		ResourceConfig col = null;
		// wait until the collect data for this resource has been added
		while(col==null)
		{
			// Retries every 300 ms until getCollectData returns a non-null entry. An exception is
			// logged and the loop tries again at once, so the method blocks until the entry
			// exists.
			try
			{
				col = (ResourceConfig) api.getCollectData(name,"ORACLEAS");
				Thread.sleep(300);
			
			}
			catch(Exception e)
			{
				AMLog.fatal("ORACLEAS : Collect Data is not added for this resource:"+name,e);
			}
		}
		AMDataCollectionHandler.getInstance().updateCollectData(name,"ORACLEAS",poll,true);
		
		try {
			
			// Sets DCSTARTED to 2 on the managed-object row, keyed by the resource id of the entry
			// found above.
			AMConnectionPool.executeUpdateStmt("update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='"+col.getresourceID()+"'");
			// The entry is fetched again and cast to CollectData, the type that
			// scheduleDataCollection takes.
			CollectData col1 =(CollectData) api.getCollectData(name,"ORACLEAS");
			AMDataCollectionHandler.scheduleDataCollection(col1,true);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.fatal("ORACLEAS : Datacollection scheduling failed for "+name,e);
			return false;
		}
		AMLog.debug("ORACLEAS : Datacollection scheduling completed for "+name);
		return true;

	}

		/**
		 * Returns false when no managed object has this resid or when any step throws. Steps that
		 * finished before an exception are not undone here.
		 */
		public boolean deleteDataCollection(int resid,Properties properties)
	{
		boolean toret=true;
		ResultSet rs=null;
		Statement s=null;
		try{


				TopoAPI tapi=null;

			String resname=null;
			// The name is needed later, because the schedule and the topology object are removed
			// by name.
			String query="select resourcename from AM_ManagedObject where resourceid="+resid;
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next()){
				resname=rs.getString("resourcename");
			}else
			{
				return false;
			}
			rs.close();
			rs=null;
			// delmos collects every managed-object id to remove, starting with resid. parent
			// collects the ids whose AM_PARENTCHILDMAPPER rows are deleted: resid, each WAR id and
			// each direct child.
			ArrayList parent=new ArrayList();
			parent.add(String.valueOf(resid));
			java.util.Vector delmos=new java.util.Vector();
			delmos.addElement(String.valueOf(resid));
			// The id queries run before any delete because they walk the same joins that the
			// deletes break: resource to mapper child, to EAR, to WAR, to servlet.
			query="select servlet.id as id from AM_WAR war,AM_Servlet servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid;
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String servletid=rs.getString("id");
				delmos.addElement(servletid);
			}
			rs.close();
			rs=null;
			query="select war.warid as id from AM_WAR war,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid;
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String warid=rs.getString("id");
				delmos.addElement(warid);
				parent.add(warid);
			}
			rs.close();
			rs=null;
			query="select ejb.ejbid as id from AM_EJB ejb,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where ejb.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid;
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String ejbid=rs.getString("id");
				delmos.addElement(ejbid);
			}
			rs.close();
			rs=null;
		//jms
		query = "select d1.resourceid from AM_ManagedObject d1,AM_PARENTCHILDMAPPER p1,AM_PARENTCHILDMAPPER p2 where d1.resourceid=p1.childid and p1.parentid=p2.childid and p2.parentid="+resid+" and d1.type='JMSDestination'";
		// JMS destinations sit two mapping levels below the resource, so two AM_PARENTCHILDMAPPER
		// joins are chained and only rows of type JMSDestination are kept.
		rs=AMConnectionPool.executeQueryStmt(query);
		while(rs.next())
		{
			String jmsdesid=rs.getString("resourceid");
			delmos.addElement(jmsdesid);
		}
		rs.close();
		rs=null;

			query="select mo.resourceid as id from AM_ManagedObject mo,AM_PARENTCHILDMAPPER pcm where pcm.childid=mo.resourceid and pcm.parentid="+resid;
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String processid=rs.getString("id");
				delmos.addElement(processid);
				parent.add(processid);
			}
			rs.close();
			rs = null;

			//deleting the config data

				s=AMConnectionPool.getConnection().createStatement();
			//servlet
			s.addBatch("delete AM_OAS_ServletData from AM_OAS_ServletData,AM_WAR war,AM_Servlet servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_ServletData.resourceid=servlet.id and servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
			// Runs after the servlet-data delete, which joins through AM_Servlet; in the reverse
			// order that delete would match nothing. The same data-before-structure order holds
			// for WAR, EJB and EAR.
			s.addBatch("delete AM_Servlet from AM_WAR war,AM_Servlet,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_Servlet.parentid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
			//war
			s.addBatch("delete AM_OAS_WebAppData from AM_OAS_WebAppData,AM_WAR war,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_WebAppData.resourceid=war.warid and war.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
			s.addBatch("delete AM_WAR from AM_WAR,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_WAR.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
			//ejb
			s.addBatch("delete AM_OAS_EJBData from AM_OAS_EJBData,AM_EJB ejb,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_OAS_EJBData.resourceid=ejb.ejbid and ejb.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
			s.addBatch("delete AM_EJB from AM_EJB,AM_EAR ear,AM_PARENTCHILDMAPPER pcm where AM_EJB.parentid=ear.earid and ear.parentid=pcm.childid and pcm.parentid="+resid);
			//ear
			s.addBatch("delete AM_EAR from AM_EAR,AM_PARENTCHILDMAPPER pcm where AM_EAR.parentid=pcm.childid and pcm.parentid="+resid);


			//server tables
			s.addBatch("delete AM_TOMCATRESPONSESTATS from AM_TOMCATRESPONSESTATS where resourceid="+resid);
			// These joins go through AM_PARENTCHILDMAPPER, so the mapping rows are deleted only
			// after executeBatch.
			s.addBatch("delete AM_OAS_JVMData from AM_OAS_JVMData,AM_PARENTCHILDMAPPER pcm where AM_OAS_JVMData.resourceid=pcm.childid and pcm.parentid="+resid);
			s.addBatch("delete AM_OAS_ProcessData from AM_OAS_ProcessData,AM_PARENTCHILDMAPPER pcm where AM_OAS_ProcessData.resourceid=pcm.childid and pcm.parentid="+resid);
			s.addBatch("delete AM_OAS_JMSData from AM_OAS_JMSData,AM_PARENTCHILDMAPPER p1,AM_PARENTCHILDMAPPER p2 where AM_OAS_JMSData.resourceid=p1.childid and p1.parentid=p2.childid and p2.parentid="+resid);


			s.executeBatch();
			s.close();
			// With resid 10, one WAR 501 and one child 502, this deletes where PARENTID in
			// (10,501,502).
			query="delete from AM_PARENTCHILDMAPPER where "+getCondition("PARENTID",parent);
			AMConnectionPool.executeUpdateStmt(query);


			tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			//delete scheduling of the resource
			ApplnDataCollectionHandler.getInstance().deleteDataCollection(resname,"ORACLEAS");
			InetService mo = (InetService) tapi.getByName(resname);
			if (mo != null) {
				tapi.deleteObject(mo, false, false);
			}

			// deleteMO runs last, after the rows and mappings of these ids are gone.
			DataCollectionControllerUtil.deleteMO(String.valueOf(resid),delmos,true);


		}
		catch(Exception e)
		{
			toret=false;
			e.printStackTrace();
		}
		finally
		{
			// Closes a result set or statement left open by the early return or by an exception;
			// errors from close are ignored.
			try{ if(rs!=null) rs.close(); }catch(Exception ex){}
			try{ if(s!=null) s.close(); }catch(Exception ex){}
		}
		return toret;			}


	/**
	 * Joins the values in list order; for PARENTID with 10 and 25 it returns PARENTID in (10,25).
	 * The one caller shown always passes at least resid.
	 */
	public static String  getCondition(String column,ArrayList v)
	{
		StringBuffer condition = new StringBuffer (column + " in (");
		int size = v.size();
		for(int i =0; i<size;i++){
			if (i== size-1)
				condition = condition.append(v.get(i) + ")");
			else
				condition = condition.append(v.get(i) + ",");
		}
		return condition.toString();
	}
	/**
	 * Reports success with a fixed message, without reading the properties or contacting the
	 * server.
	 */
	public Properties CheckAuthentication(Properties properties) {
		Properties toreturn = new Properties();
		toreturn.setProperty("authentication","passed");
		toreturn.setProperty("error","Monitoring Initiated Successfully.");
		return toreturn;
	}	

}
