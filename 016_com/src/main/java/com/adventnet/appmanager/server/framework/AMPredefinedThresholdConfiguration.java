package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.Constants;

import java.sql.ResultSet;

public class AMPredefinedThresholdConfiguration {

	public static void updateThreshold(String resourceType, int resourceId) {
		java.sql.ResultSet attributesSet = null, thresholdSet = null;
		try {
			AMConnectionPool.getInstance();
			String attributesQuery = null;
			String thresholdQuery = null;
			int min = -1;
			int max = -1;
			attributesQuery = "select min(ATTRIBUTEID) as min, max(ATTRIBUTEID) as max from AM_ATTRIBUTES where RESOURCETYPE='" + resourceType + "'";
			attributesSet = AMConnectionPool.executeQueryStmt(attributesQuery);
			if(attributesSet.next()) {
				min = attributesSet.getInt(1);
				max = attributesSet.getInt(2);
			}
			attributesSet.close();
			thresholdQuery = "select * from AM_PredefinedThreshold where ATTRIBUTEID between "+min+" and "+max;
			thresholdSet = AMConnectionPool.executeQueryStmt(thresholdQuery);
			if(thresholdSet.next()) {
				int attributeId = thresholdSet.getInt(1);
				int thresholdConfId = thresholdSet.getInt(2);
				attributesSet = AMConnectionPool.executeQueryStmt("select * from AM_ATTRIBUTETHRESHOLDMAPPER where ID="+resourceId+" and ATTRIBUTE="+attributeId);
				if(!attributesSet.next()) {
					String mapperQuery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceId+","+attributeId+","+thresholdConfId+")";
					AMConnectionPool.executeUpdateStmt(mapperQuery);
					AMCacheHandler.setThresholdconfiguration((resourceId+"_"+attributeId),String.valueOf(thresholdConfId));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(attributesSet!=null) {
					attributesSet.close();
				}
				if(thresholdSet!=null) {
					thresholdSet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static void updateThreshold(int resourceId) {
		java.sql.ResultSet attributesSet = null, thresholdSet = null;
		try {
			AMConnectionPool.getInstance();
			String thresholdQuery = null;
			thresholdQuery = "select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES,AM_ManagedObject where AM_PredefinedThreshold.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.type and AM_ManagedObject.resourceid="+resourceId;
			thresholdSet = AMConnectionPool.executeQueryStmt(thresholdQuery);
			if(thresholdSet.next()) {
				int attributeId = thresholdSet.getInt(1);
				int thresholdConfId = thresholdSet.getInt(2);
				String mapperQuery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceId+","+attributeId+","+thresholdConfId+")";
				AMConnectionPool.executeUpdateStmt(mapperQuery);
				AMCacheHandler.setThresholdconfiguration((resourceId+"_"+attributeId),String.valueOf(thresholdConfId));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(thresholdSet!=null) {
					thresholdSet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void updateScriptThreshold(int resourceId, String attributeids) {
		java.sql.ResultSet attributesSet = null, thresholdSet = null;
		System.out.println("Inside the method updateScriptthreshold");
		try {
			AMConnectionPool.getInstance();
			String thresholdQuery = null;
			thresholdQuery = "select AM_PredefinedThreshold.* from AM_PredefinedThreshold,AM_ATTRIBUTES where AM_PredefinedThreshold.ATTRIBUTEID in ("+attributeids+")  and AM_ATTRIBUTES.attributeid=AM_PredefinedThreshold.ATTRIBUTEID";
			System.out.println("the query2:"+thresholdQuery);
			thresholdSet = AMConnectionPool.executeQueryStmt(thresholdQuery);
			while(thresholdSet.next()) {
				try {
				int attributeId = thresholdSet.getInt(1);
				int thresholdConfId = thresholdSet.getInt(2);
				String mapperQuery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID,ATTRIBUTE,THRESHOLDCONFIGURATIONID) values ("+resourceId+","+attributeId+","+thresholdConfId+")";
				AMConnectionPool.executeUpdateStmt(mapperQuery);
				Constants.addThresholdEntry(String.valueOf(attributeId),String.valueOf(resourceId));
				AMCacheHandler.setThresholdconfiguration((resourceId+"_"+attributeId),String.valueOf(thresholdConfId));
				System.out.println("the query3:"+mapperQuery);
				
				/* Assign the corresponding actions for thresholds of script monitors */
				
				String sltqry="select SEVERITY,ACTIONID from AM_ATTRIBUTEACTIONMAPPER where ATTRIBUTE="+ attributeId +" group by SEVERITY,ACTIONID";
				System.out.println("the sltqry:"+sltqry);
				try
						    {
					              attributesSet = AMConnectionPool.executeQueryStmt(sltqry);
							      while(attributesSet.next())
							      {
							    	int actionid=attributesSet.getInt("ACTIONID");
							    	int severity=attributesSet.getInt("SEVERITY");
							    	
							    	  String instqry="insert into AM_ATTRIBUTEACTIONMAPPER values("+resourceId+","+attributeId+","+ severity +","+ actionid +")";
									  System.out.println("the instqry:"+instqry);
							    	  AMConnectionPool.executeUpdateStmt(instqry);
							    	 
								  }
							    
							}
							catch(Exception ex)
							{
								
								ex.printStackTrace();
							}
				
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if(thresholdSet!=null) {
					thresholdSet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
