/*
 * Pushes downtime-schedule changes from this server to each managed server, then reschedules
 * itself to run again five minutes later on the "main" scheduler. Pending rows in
 * AM_MAS_SYNCHDETAILS (TASKTYPE 1, STATUS 'TOSYNCH') drive the work: task details and resource IDs
 * are read from the maintenance tables, and one HTTPS request per task and managed server is sent
 * with the pending action. The XML reply decides whether a row is marked SYNCHED (or removed, for
 * deletes) or only gets a new LASTSYNCHTIME, so failed pairs stay pending and are retried on the
 * next run. UnmanagedSyncThread is a separate start-up pass that reconciles unmanaged periods in
 * AM_MO_DowntimeData.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HttpURLConnection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class DowntimeScheduleSyncThread extends Thread{
	/**
	 * One pass: per-task create/edit/delete requests, then one batched delete request per managed
	 * server, then reschedule. The reschedule runs even when nothing was pending, so the thread
	 * keeps polling.
	 */
	@Override
	public void run(){
		Vector taskToSynch=getTaskToSynch();
		if(taskToSynch!=null && taskToSynch.size()>0)
		{
			ArrayList paramsList=getTaskDetails(taskToSynch);
			Vector masIDs=DowntimeScheduleUtil.getMASIDs();
			// The loops below read masInfoList.get(j) as the entry for masIDs.get(j), so
			// getMASInfo must return one map per ID in the same order; a shorter list throws
			// IndexOutOfBoundsException out of run and skips the reschedule.
			ArrayList masInfoList=DowntimeScheduleUtil.getMASInfo(DowntimeScheduleUtil.getCommaSeperated(masIDs));//No I18N
			Hashtable masIDvsTaskID=getmasIDvsTaskID();
			for(int i=0;i<paramsList.size();i++)
			{
				Map singleTaskHash=(Map)paramsList.get(i);
				for(int j=0;j<masIDs.size();j++)
				{
					String masID=masIDs.get(j).toString();
					Map masInfo=(Map)masInfoList.get(j);
					String key=masInfo.get("ID")+"#"+singleTaskHash.get("TASKID");//No I18N
					
					// Only pairs still pending for this managed server are sent; a server that
					// already holds the task has no entry and is skipped.
					if(masIDvsTaskID.get(key)!=null)
					{
						// The action is written into the shared task map just before each call, so
						// every server gets its own pending action (create, edit or delete).
						singleTaskHash.put("action-method",masIDvsTaskID.get(key).toString());//No I18N
						synchDataToMAS(masInfo,singleTaskHash,key);
					}
				}
			}
			Vector taskToDelete=getTasksToDelete();
			if(taskToDelete!=null && taskToDelete.size()>0)
			{
				Map singleTaskHash=new Hashtable();
				singleTaskHash.put("action-method","delete");//No I18N
				singleTaskHash.put("TASKID",DowntimeScheduleUtil.getCommaSeperated(taskToDelete));//No I18N
				for(int j=0;j<masIDs.size();j++)
				{
					String masID=masIDs.get(j).toString();
					Map masInfo=(Map)masInfoList.get(j);
					// Key with the joined ID list, e.g. "3#41,42"; synchDataToMAS uses the part
					// after '#' in an IN clause to delete all those rows at once.
					String key=masInfo.get("ID")+"#"+DowntimeScheduleUtil.getCommaSeperated(taskToDelete);//No I18N
					synchDataToMAS(masInfo,singleTaskHash,key);
				}
			}
		}
		long currentTime=System.currentTimeMillis();
		// 300 * 1000 ms = 5 minutes until the next pass.
		Date nextScheduleTime=new Date(currentTime + (300 * 1000));
		Scheduler.getScheduler("main").scheduleTask(this,nextScheduleTime);//No I18N
	}

	/**
	 * Task IDs with at least one pending sync row; duplicates appear once per managed server that
	 * is pending.
	 */
	private Vector getTaskToSynch()
	{
		AMConnectionPool.getInstance();
		Vector taskToSynch=new Vector();
		ResultSet rs=null;
		try
		{
				String query="select TASKID from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and STATUS='TOSYNCH'";//No I18N
				rs=AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					taskToSynch.add(rs.getString("TASKID"));
				}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		closeStatement(rs);
		return taskToSynch;
	}

	/**
	 * Builds one map per task with its schedule columns and a RESIDS string. For each task, the
	 * mapped resource IDs are joined with commas; those that are monitor groups (TYPE 'HAI', below
	 * EnterpriseUtil.RANGE) are expanded with ReportUtil.getAllMonitorsInMG and the text of every
	 * group is appended after one comma, e.g. "7,9" plus group text gives "7,9,<group text>".
	 */
	private ArrayList getTaskDetails(Vector taskIDs)
	{
		ArrayList retList=new ArrayList();
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		String query="";
		Hashtable taskIDResIDHash=new Hashtable();
		for(int i=0;i<taskIDs.size();i++)
		{
			Vector residForTask=new Vector();
			StringBuffer moInMG=new StringBuffer();
			query="select RESOURCEID from AM_TASKIDRESOURCEIDMAPPER where TASKID="+taskIDs.get(i).toString();//No I18N
			try
			{
				rs=AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					residForTask.add(rs.getString("RESOURCEID"));
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
			
			query="select RESOURCEID from AM_ManagedObject where TYPE='HAI' and RESOURCEID < "+EnterpriseUtil.RANGE+" and "+DBUtil.getCondition("RESOURCEID",residForTask);//No I18N
			try
			{
				// Closes the previous result set before the variable is reused for the group
				// query.
				closeStatement(rs);
				rs=AMConnectionPool.executeQueryStmt(query);
				while(rs.next())
				{
					String haid=rs.getString("RESOURCEID");
					StringBuffer tempBuffer=ReportUtil.getAllMonitorsInMG(haid,new StringBuffer(),null);
					if(tempBuffer!=null && tempBuffer.length()>0)
						moInMG.append(tempBuffer.toString());
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
			closeStatement(rs);
			String tempResidForTask=DowntimeScheduleUtil.getCommaSeperated(residForTask);
			if(moInMG!=null && moInMG.length()>0)
				tempResidForTask+=","+moInMG.toString();
			taskIDResIDHash.put(taskIDs.get(i).toString(),tempResidForTask);
		}
		// Left outer joins keep tasks that have no daily or custom row; those columns then come
		// back null.
		query="select AM_MAINTENANCECONFIG.TASKID, TASKNAME, TASKDESCRIPTION, STATUS, TYPE, "+  //No I18N
				"AM_DAILYMAINTENANCE.STARTTIME, AM_DAILYMAINTENANCE.ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME, "+ //No I18N
				"AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOMSTARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOMENDTIME "+//No I18N
				"from AM_MAINTENANCECONFIG "+ //No I18N
				"left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID "+ //No I18N
				" left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID where ";//No I18N
		query+=DBUtil.getCondition("AM_MAINTENANCECONFIG.TASKID",taskIDs);//No I18N
		try
		{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				Map retHash=new HashMap();
				retHash.put("TASKID",rs.getString("TASKID"));//No I18N
				retHash.put("TASKNAME",rs.getString("TASKNAME"));//No I18N
				retHash.put("TASKDESCRIPTION",rs.getString("TASKDESCRIPTION"));//No I18N
				retHash.put("STATUS",rs.getString("STATUS"));//No I18N
				retHash.put("TYPE",rs.getString("TYPE"));//No I18N
				retHash.put("STARTTIME",rs.getString("STARTTIME"));//No I18N
				retHash.put("ENDTIME",rs.getString("ENDTIME"));//No I18N
				retHash.put("EFFECTFROMTIME",rs.getString("EFFECTFROMTIME"));//No I18N
				// TYPE is null-checked first because getInt returns 0 for SQL NULL; only TYPE 2
				// (weekly) adds the indexed weekly entries.
				if(rs.getString("TYPE")!=null && rs.getInt("TYPE")==2)//No I18N
				{
					retHash.putAll(getWeeklyMaintenanceTime(rs.getString("TASKID")));//No I18N
				}  
				retHash.put("CUSTOMSTARTTIME",rs.getString("CUSTOMSTARTTIME"));//No I18N
				retHash.put("CUSTOMENDTIME",rs.getString("CUSTOMENDTIME"));//No I18N
				// RESIDS is looked up by the TASKID string used as key in the loop above; it is
				// null if the row's ID string differs.
				retHash.put("RESIDS",taskIDResIDHash.get(rs.getString("TASKID")));//No I18N
				retList.add(retHash);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		closeStatement(rs);
		return retList;
	}
	/**
	 * Maps "MASID#TASKID" to the pending action: LASTTASKACTION 2 gives "edit", 3 gives "delete",
	 * any other value (including 1) gives "create". run builds the same key from the managed
	 * server's "ID" field.
	 */
	private Hashtable getmasIDvsTaskID()
	{
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		String query="select MASID,TASKID,LASTTASKACTION from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and STATUS='TOSYNCH' order by MASID";//No I18N
		Hashtable retHash=new Hashtable();
		try
		{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String lastaction="create";//No I18N
				if(rs.getInt("LASTTASKACTION")==2)//No I18N
				{
					lastaction="edit";
				}
				else if(rs.getInt("LASTTASKACTION")==3)//No I18N
				{
				lastaction="delete";
				}
				retHash.put(rs.getString("MASID")+"#"+rs.getString("TASKID"),lastaction);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		closeStatement(rs);
		return retHash;
	}
	/**
	 * Sends one request and records the outcome in AM_MAS_SYNCHDETAILS. Only the reply text
	 * "Success" marks the rows done; any other reply, or any exception, only stamps LASTSYNCHTIME
	 * and leaves STATUS 'TOSYNCH', so the pair is sent again next pass.
	 */
	private void synchDataToMAS(Map masInfo,Map paramsForDowntimeSchedule,String masVSTaskID)
	{
		AMConnectionPool.getInstance();
		String line=null;
		String[] temp;
		HttpURLConnection con=null;
		BufferedReader br=null;
		try
		{
			String host=(String)masInfo.get("HOST");//No I18N
			String port=(String)masInfo.get("PORT");//No I18N
			String sslport=(String)masInfo.get("SSLPORT");//No I18N
			String serverId=(String)masInfo.get("ID");//No I18N
			String serverType=(String)masInfo.get("SERVERTYPE");//No I18N
			int syServerId=0;
		    if( serverType!=null && serverType.equals("PY")){//No I18N
			   syServerId = Integer.parseInt(serverId) +10000;
		    }
		    else if( serverType!=null && serverType.equals("SY")){//No I18N
			   syServerId = Integer.parseInt(serverId) -10000;
		    }
			
			String urlParams=HClient.getQueryString(paramsForDowntimeSchedule);
			System.out.println("Enterprise : DowntimeScheduleSyncThread : "+"Before sending request to MAS ");
			final String servletUrl = "/servlet/DowntimeScheduler";//No I18N
			// The request goes over HTTPS to the SSL port; the plain PORT value is not used in the
			// URL.
			final String url = "https://"+host+":"+sslport+servletUrl+urlParams;//No I18N
			System.out.println("Enterprise : DowntimeScheduleSyncThread : "+"===============url = "+url);
			final URL server = new URL(url);
			con = new HttpURLConnection(server);
			con.setRequestProperty("Content-Type", "text/xml");//No I18N
			// 120000 ms = 2 minutes allowed to open the connection.
			con.setConnectTimeout(120000);
			br=new BufferedReader(new InputStreamReader(con.getInputStream()));
			line=null;
			String prevLine=decodeResponse(con.getInputStream());
			// Splits the key back into server and task parts, e.g. "3#41" gives "3" and "41".
			temp=masVSTaskID.split("#");//No I18N
			if(prevLine!=null && "Success".equals(prevLine))
			{
				try{
					// For create/edit the key holds one task ID, so TASKID= is used.
					String updateQuery="update AM_MAS_SYNCHDETAILS set LASTSYNCHTIME="+System.currentTimeMillis()+", STATUS='SYNCHED' where TASKTYPE=1 and MASID="+temp[0]+" and TASKID="+temp[1];//No I18N
					if(paramsForDowntimeSchedule.get("action-method")!=null && "delete".equals(paramsForDowntimeSchedule.get("action-method").toString()))
					{	
						// Delete removes the rows instead of marking them, so they are not picked
						// up by the next pass.
						updateQuery="delete from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and MASID="+temp[0]+" and TASKID in ("+temp[1]+")";//No I18N
					}	
					System.out.println("Enterprise : DowntimeScheduleSyncThread : "+"===============AM_MAS_SYNCHDETAILS updateQuery = "+updateQuery);
					AMConnectionPool.executeUpdateStmt(updateQuery);
					System.out.println("Enterprise : DowntimeScheduleSyncThread : "+" Update AM_MAS_SYNCHDETAILS table");
				}
				catch (Exception eee)
				{
					eee.printStackTrace();
				}
			}
			else
			{
				try{
					String updateTimeQuery="update AM_MAS_SYNCHDETAILS set LASTSYNCHTIME="+System.currentTimeMillis()+" where TASKTYPE=1 and MASID="+temp[0]+" and TASKID in ("+temp[1]+")";//No I18N
	                AMConnectionPool.executeUpdateStmt(updateTimeQuery);
				}
				catch (Exception eee)
				{
					eee.printStackTrace();
				}
			}
		}
		catch(Exception exc)
		{
			try{
				temp=masVSTaskID.split("#");//No I18N
				// Reached for connection, HTTP or URL failures; the row stays pending for retry.
				String updateTimeQuery="update AM_MAS_SYNCHDETAILS set LASTSYNCHTIME="+System.currentTimeMillis()+" where TASKTYPE=1 and MASID="+temp[0]+" and TASKID in ("+temp[1]+")";//No I18N
                AMConnectionPool.executeUpdateStmt(updateTimeQuery);
			}
			catch (Exception eee)
			{
				eee.printStackTrace();
			}
			exc.printStackTrace();
		}
		finally
		{
			try{
				if(br!=null)
				{
					br.close();
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
			// Disconnect runs whether or not the request succeeded.
			if(con!=null)
			{
				con.disconnect();
			}
		}
	}
	/**
	 * Pending delete task IDs in ascending order; run joins them into one comma list for the
	 * batched request.
	 */
	private Vector getTasksToDelete()
	{
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		Vector retVector=new Vector();
		String query="select TASKID from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and STATUS='TOSYNCH'and LASTTASKACTION=3 order by TASKID";//No I18N
		try
		{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				retVector.add(rs.getString("TASKID"));
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		closeStatement(rs);
		return retVector;
	}
	/**
	 * Flattens the weekly rows into indexed keys: two rows give startDay(0)..endTime(0),
	 * startDay(1)..endTime(1) and "numbers"=2. "numbers" is stored as an Integer and is absent if
	 * reading fails part way.
	 */
	private Map getWeeklyMaintenanceTime(String taskID)
	{
		AMConnectionPool.getInstance();
		ResultSet rs=null;
		Map retMap=new HashMap();
		String query="select * from AM_WEEKLYMAINTENANCE where TASKID="+taskID;//No I18N
		int i=0;
		try
		{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				retMap.put("startDay("+i+")",rs.getString("STARTDAY"));//No I18N
				retMap.put("startTime("+i+")",rs.getString("STARTTIME"));//No I18N
				retMap.put("endDay("+i+")",rs.getString("ENDDAY"));//No I18N
				retMap.put("endTime("+i+")",rs.getString("ENDTIME"));//No I18N
				i++;
			}
			retMap.put("numbers",i);//No I18N
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		closeStatement(rs);
		return retMap;
	}
	/**
	 * Closes without letting a close failure stop the caller; errors are only printed.
	 */
	private void closeStatement(ResultSet rs)
	{
		try{
			AMConnectionPool.closeStatement(rs);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	/**
	 * Returns the text of the first child of the last error element, or null when there is none or
	 * the reply can't be parsed; parse errors are caught here despite the throws clause.
	 */
	private String decodeResponse(InputStream bAIStream) throws SAXException, ParserConfigurationException,
	IOException
	{
		String errorText=null;
		try{
			final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// the response comes from a remote server, so DTDs and external entities are refused
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//No I18N
			docBuilderFactory.setExpandEntityReferences(false);
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			final Document doc = docBuilder.parse(bAIStream);
			doc.getDocumentElement().normalize();
			final Element root = doc.getDocumentElement();
			final NodeList errorNode = root.getElementsByTagName("error");//No I18N
			final int totalElements=errorNode.getLength(); 
			// Each iteration overwrites errorText, so with several error elements the last one
			// wins.
			for(int i=0;i<totalElements;i++)
		{
			final Node root2 = errorNode.item(i);
			// An empty error element has no child; the resulting exception is caught below and the
			// value from any earlier element is returned.
			final Node errorRoot=root2.getFirstChild();
			errorRoot.normalize();
			errorText=errorRoot.getNodeValue();
		}
	    }
		catch (Exception exc)
	    {
			exc.printStackTrace();
	    }
	    return errorText;
	}

	/**
	 * Run once at start: brings the unmanaged periods of AM_MO_DowntimeData (TYPE 2) in line with
	 * AM_UnManagedNodes, which a stop between the two updates can leave apart. An unmanaged
	 * monitor gets its open period; a managed monitor's open period is closed now.
	 */
	public final class UnmanagedSyncThread extends Thread{
		/**
		 * Names the thread for thread dumps. As a non-static inner class it needs an enclosing
		 * DowntimeScheduleSyncThread instance to be built, and it uses that class's
		 * closeStatement.
		 */
		public UnmanagedSyncThread(){
			super("UnmanagedSyncThread");//No I18N
		}

		@Override
		public void run(){
			ResultSet rs=null;
			Vector unmanagedIDs=new Vector();
			try
			{
				// Collected first and the result set closed before the per-monitor updates, which
				// may run their own queries.
				rs=AMConnectionPool.executeQueryStmt("select RESID from AM_UnManagedNodes");//No I18N
				while(rs.next())
				{
					unmanagedIDs.add(rs.getString("RESID"));
				}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
			closeStatement(rs);
			for(int i=0;i<unmanagedIDs.size();i++)
			{
				// Each unmanaged monitor is handled before the bulk close below, so the close only
				// touches monitors that are managed now.
				DataCollectionControllerUtil.updateAM_MO_DowntimeDataOld(unmanagedIDs.get(i).toString());
			}
			PreparedStatement ps=null;
			try
			{
				// UPTIME=0 marks an open period; it is closed with the current time for every TYPE
				// 2 row whose monitor is no longer in AM_UnManagedNodes.
				ps=AMConnectionPool.getPreparedStatement("update AM_MO_DowntimeData set UPTIME=? where TYPE=2 and UPTIME=0 and RESID not in (select RESID from AM_UnManagedNodes)");//No I18N
				ps.setLong(1,System.currentTimeMillis());
				ps.executeUpdate();
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
}
