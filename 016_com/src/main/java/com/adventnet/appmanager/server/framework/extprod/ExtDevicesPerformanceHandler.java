/*
 * Copies the availability and health of external devices linked to monitored resources into
 * AM_ManagedObjectData, once an hour. run performs a single pass and then hands itself to the
 * "main" scheduler for the next one. collectAndSynchData finds the linked resource ids and asks
 * getExtResourceHealthAndAvaValues for all their statuses in one query. It then queues one insert
 * per id on a single Statement that is opened first and closed at the end.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class ExtDevicesPerformanceHandler  extends Thread  {


	/**
	 * The finally block reschedules even when the pass throws, so one failed pass does not stop
	 * the hourly cycle.
	 */
	public void run() {   	
		try
		{
			collectAndSynchData();
		}
		finally
		{
			try
			{
				Date date = new Date();
				// 60 * 60 * 1000 = 3,600,000 ms, which is one hour after the pass ends.
				date = new Date(date.getTime() + (60 * 60 * 1000));	
				Scheduler.getScheduler("main").scheduleTask(this, date);
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}

	/**
	 * One pass: copies the current availability and health of the associated external devices
	 * into AM_ManagedObjectData.
	 */
	public static void collectAndSynchData() {
		AMLog.debug("ExtDevicesPerformanceHandler started...");
		ArrayList resIdsList = new ArrayList();
		ArrayList attIdsList = new ArrayList();
		Statement stmt = null;
		try
		{
			AMConnectionPool.getInstance();
			// The statement is created before the lookup so inserts can be queued on it as batch
			// entries. If this step fails, stmt stays null, each addBatch fails in its own catch,
			// and nothing is executed.
			stmt = AMConnectionPool.getConnection().createStatement();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{		
			// Returns one row per resource and per attribute of TYPE 2 for that resource's type,
			// limited to devices associated with PRODUCTID 1.
			String selectQuery = "select RESOURCENAME,RESOURCEID,ATTRIBUTEID from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES"+
			" where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID"+
			" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE"+
			" and AM_ATTRIBUTES.TYPE=2"+
			" and AM_AssociatedExtDevices.PRODUCTID=1";

			if(Constants.isIt360 && EnterpriseUtil.isManagedServer)
			{
				// On an IT360 managed server, the product is matched by the name OpManager in
				// AM_IntegratedProducts instead of by a fixed id.
				selectQuery = "select RESOURCENAME,RESOURCEID,ATTRIBUTEID from AM_ManagedObject,AM_AssociatedExtDevices,AM_ATTRIBUTES,AM_IntegratedProducts"+
					" where AM_ManagedObject.RESOURCEID=AM_AssociatedExtDevices.RESID"+
					" and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE"+
					" and AM_ATTRIBUTES.TYPE=2"+
					" and AM_IntegratedProducts.ID=AM_AssociatedExtDevices.PRODUCTID"+
					" and AM_IntegratedProducts.PRODUCT_NAME='OpManager'"; 
			} 

			AMConnectionPool.getInstance();
			ResultSet set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next())
			{
				// A resource with several matching attributes appears several times in this list,
				// and each entry gets its own insert below.
				resIdsList.add(set.getInt("RESOURCEID"));
				attIdsList.add(set.getInt("ATTRIBUTEID"));
			}
			set.close();
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

		try 
		{
			// This check also meets the precondition of getExtResourceHealthAndAvaValues, which
			// cannot build its id list from empty input.
			if( !resIdsList.isEmpty() ) {
				Properties resIdsVsHealthAvailValues = getExtResourceHealthAndAvaValues(resIdsList);
				if( !resIdsVsHealthAvailValues.isEmpty() )
				{
					for(int i=0;i< resIdsList.size();i++)
					{
						String resId = resIdsList.get(i).toString();
						String healtAndAvailValues = resIdsVsHealthAvailValues.getProperty(resId);
						String availStatus = "";
						String healthStatus = "";
						// The value has the form "AVA,HEALTH". The first character of each part
						// is the status, e.g. "1,5" gives avail "1" and health "5". A null column
						// and ids with no row get empty strings.
						if( healtAndAvailValues != null ) 
						{
							String[] statusParts = healtAndAvailValues.split(",", -1);
							availStatus = "null".equals(statusParts[0]) ? "" : Character.toString(statusParts[0].charAt(0));
							healthStatus = "null".equals(statusParts[1]) ? "" : Character.toString(statusParts[1].charAt(0));
						}
						try 
						{
							// The columns are the resource id, availability, health, a fixed '-1',
							// and the current time in ms.
							stmt.addBatch("insert into AM_ManagedObjectData values('"+resId+"','"+availStatus+"','"+healthStatus+"','-1','"+System.currentTimeMillis()+"')");
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
			}
			try 	
			{
				if( stmt != null )
				{
					// Every queued insert is sent to the database in this one call, made once per
					// pass after the loop.
					stmt.executeBatch();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				if( stmt != null )
				{
					stmt.close();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	public static Properties getExtResourceHealthAndAvaValues(ArrayList resIds)
	{
		Properties props = new Properties();
		ResultSet rs = null;
		
		// Joins the ids into an IN list. For example, [12, 15] gives "12,15,", and the trailing
		// comma is then cut to give "12,15".
		String resIdsString = "";
		for( int i = 0; i < resIds.size(); i++ )
		{
			resIdsString += resIds.get(i).toString()+",";
		}
		// Requires a non-empty list, because substring(0, -1) throws on an empty string.
		resIdsString = resIdsString.substring(0, resIdsString.length()-1);
		AMLog.debug("resIdsString ::: "+resIdsString );
		
		try 
		{
			String query = "select AM_ManagedObject.RESOURCEID, ExternalDeviceDetails.AVASTATUS, ExternalDeviceDetails.HEALTHSTATUS from ExternalDeviceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME = ExternalDeviceDetails.NAME where AM_ManagedObject.RESOURCEID in ("+resIdsString+")";
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs != null)
			{
				while(rs.next())
				{
					// String concatenation turns a null column into the text "null", which
					// collectAndSynchData maps back to an empty status. When several rows match
					// one id by name, the last row wins.
					props.setProperty(rs.getString("RESOURCEID"), rs.getString("AVASTATUS")+","+rs.getString("HEALTHSTATUS"));
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				if(rs != null)
				{
					AMConnectionPool.closeStatement(rs);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return props;
	}
}
