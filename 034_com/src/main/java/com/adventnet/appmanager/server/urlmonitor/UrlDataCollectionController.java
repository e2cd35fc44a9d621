package com.adventnet.appmanager.server.urlmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.UrlMonitor;
import com.adventnet.appmanager.server.framework.datacollection.UrlSequence;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * The purpose of this class is to handle data collection activities done for URLMonitor.java
 */


public class UrlDataCollectionController implements AMDCInf
{



	/**
	 * No data collection schedule is needed for URL monitors.
	 * @param parent
	 * @return always true
	 *
	 */
	@Override
	public boolean ScheduleDataCollection(Properties parent)
	{
	   AMLog.debug("URLMonitor : Data Collection Schedule not necessary");
		return true;
	}

	/**
	 * No authentication check is done for URL monitors.
	 * @param resource
	 * @return empty properties
	 *
	 */
	@Override
	public Properties CheckAuthentication(Properties resource)
	{
	   AMLog.debug("URLMonitor : Returning empty properties for authentication check");
	   return new Properties();
	}


	/**
	 * Stops monitoring of the URL monitor or sequence and its children,
	 * removes their URL data and credential mappings and deletes the managed object.
	 */
	@Override
	public boolean deleteDataCollection(int resourceid, Properties childs)
	{
		try
		{
			Vector v= new Vector(5);
			AMDataCollectionHandler handler=AMDataCollectionHandler.getInstance();
			boolean isUrlSeq = checkUrlSequence(resourceid);
			if(isUrlSeq){
				System.out.println("### Hashtable of Sequences before deleting==>"+UrlSequence.getSequences());
				UrlSequence.stopMonitoringForSequence(resourceid);
			}
			else{
				System.out.println("### Hashtable of Sequences before deleting==>"+UrlMonitor.getUrlmonitors());
				UrlMonitor.stopMonitoring(resourceid);
			}
			v.add(String.valueOf(resourceid));
			String query ="select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+resourceid;
			ArrayList rows = handler.getRows(query);
			CredentialManagerUtil cmObj=new CredentialManagerUtil();
			ArrayList row = null;
			String childid = null;
			for( int i =0; i<rows.size(); i++)
			{
				 row = (ArrayList) rows.get(i);

				 childid = (String) row.get(0);
				 v.add (childid);
				if(isUrlSeq){
					UrlSequence.stopMonitoringForSequence(Integer.parseInt(childid));
				}
				else{
					UrlMonitor.stopMonitoring(Integer.parseInt(childid));
				}

				handler.executeUpdateStmt("delete from AM_URLData where URLID="+childid);
				handler.executeUpdateStmt("delete from AM_URL where URLID="+childid);
				cmObj.removeFromMapping(String.valueOf(childid));

			}
			handler.executeUpdateStmt("delete from AM_URLData where URLID="+resourceid);
			handler.executeUpdateStmt("delete from AM_URL where URLID="+resourceid);
			handler.executeUpdateStmt("delete from AM_URLSequence where URLSEQID="+resourceid);
			cmObj.removeFromMapping(String.valueOf(resourceid));
			if(isUrlSeq)
				System.out.println("### Hashtable of Sequences after deleting==>"+UrlSequence.getSequences());
			else
				System.out.println("### Hashtable of Sequences after deleting==>"+UrlMonitor.getUrlmonitors());
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),v,true);
		}
		//if some sql problem comes when deleting the updates mentioned, we can ignore. A failed type
		//lookup (checkUrlSequence) ends here too, before anything is stopped or deleted.
		catch(Exception e)
		{
			e.printStackTrace();
			return true;
		}
	}
	
	public boolean checkUrlSequence(int resourceid){
		
		AMConnectionPool dbConn = AMConnectionPool.getInstance();
		String resourcetype = "UrlMonitor";
		boolean urlseqChk = false;
		ResultSet rs = null;
		try{
			String query = "select type from AM_ManagedObject where Resourceid="+resourceid;
			rs = dbConn.executeQueryStmt(query);
			if(rs.next()){
				resourcetype = rs.getString("type");
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			try{
				if(rs != null){
					dbConn.closeStatement(rs);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		if(!resourcetype.equals("UrlMonitor")){
			urlseqChk = true;
		}
		return urlseqChk;
	}
}
