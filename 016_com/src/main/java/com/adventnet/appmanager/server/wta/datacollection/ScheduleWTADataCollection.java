/*
 * Schedules, deletes and authenticates WTA-type monitoring for one resource through the AMDCInf
 * callbacks. Scheduling waits until the data collection API returns a collect-data entry for the
 * resource name, stores the poll interval, marks the managed object as started and hands the entry
 * to the scheduler. Deletion reads the resource name by id and batch-deletes the WTA rows
 * reachable from the resource through AM_PARENTCHILDMAPPER. It then removes the mapper rows and
 * drops the collect data, the topology object and the managed-object records for the resource and
 * its children. getCondition builds the IN clause used for the mapper delete.
 */
package com.adventnet.appmanager.server.wta.datacollection;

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
import java.util.Vector;

public class ScheduleWTADataCollection implements AMDCInf {

    /**
     * Expects "pollinterval" as an integer string and "name" as the resource name in p; parseInt
     * throws NumberFormatException if pollinterval is missing or not numeric. Returns false only
     * when the status update or the scheduling call throws.
     */
    public boolean ScheduleDataCollection(Properties p) {
        int pollinterval = Integer.parseInt(p.getProperty("pollinterval"));
        String name = p.getProperty("name");
        ApplnDataCollectionAPI dcapi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
        ResourceConfig col = null;
        // Repeats until getCollectData yields a ResourceConfig. A null result waits 300 ms before
        // the next try, while an exception, including a failed cast, is logged and retried at once
        // without the sleep.
        while (col == null) {
            try {
                col = (ResourceConfig) (dcapi.getCollectData(name, "WTA"));
                Thread.sleep(300);
            } catch (Exception e) {
                AMLog.fatal("WTA : Collect Data is not added for this resource:" + name, e);
            }
        }

        // Pushes the poll interval into the stored collect data before the entry is read again and
        // scheduled below.
        AMDataCollectionHandler.getInstance().updateCollectData(name, "WTA", pollinterval, true);
        try {
            // DCSTARTED is set to 2 for the resource id taken from the config obtained in the loop
            // above.
            AMConnectionPool.executeUpdateStmt(
                    "update AM_ManagedObject  set  DCSTARTED=2 where RESOURCEID='" + col.getresourceID() + "'");
            // Read again after updateCollectData ran, rather than reusing col, and this object is
            // what gets scheduled.
            CollectData c = dcapi.getCollectData(name, "WTA");
            AMDataCollectionHandler.scheduleDataCollection(c, true);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.fatal("WTA : Datacollection scheduling failed for " + name, e);
            return false;
        }
        AMLog.debug("WTA : Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Returns true only when every step completes. Returns false if the id has no AM_ManagedObject
     * row, if that lookup throws, or if any later delete or cleanup step throws.
     */
    public boolean deleteDataCollection(int resid, Properties p) {
		
		boolean toret =true;
		
		try{
		long start=System.currentTimeMillis();
		TopoAPI tapi=null;
		ResultSet rs=null;
		// Selects which delete form is used below for the MethodIdentifier and MethodInstance
		// rows.
		String DBType=System.getProperty("am.dbserver.type");
		String urlid, query=null;
		

		String resourcedetails=p.getProperty("RESOURCENAME"); 
		
		String resourcedetails1 = "select * from AM_ManagedObject where RESOURCEID=" + resid;
		ResultSet rs1 = null;
		try{
		rs1 = AMConnectionPool.executeQueryStmt(resourcedetails1);
		// The stored resource name replaces the one passed in p. A missing row returns false
		// before anything is deleted.
		if(rs1.next()){
			resourcedetails=rs1.getString("RESOURCENAME");
			}//if block end
			else{
				return false;
				}
			if(rs1 != null ){
				rs1.close();
				}
			}//try end
			
		catch(Exception e){
			e.printStackTrace();
			return false;
			}//catch end
		finally{
			if(rs1 != null ){
				rs1.close();
				}
			}
	     
		
        // The statement is closed in the finally block whether or not the batch succeeds.
        Statement stat = AMConnectionPool.getConnection().createStatement();
		try{
		// Most of these deletes find their rows by joining from the resource through
		// AM_PARENTCHILDMAPPER, AM_WTA_Transaction and AM_WTA_MethodInstance. So argument values,
		// SQL mappings, arguments, method trees, class types and stats must be removed before
		// identifiers, instances and transactions, or the later joins would match nothing.
		stat.addBatch("delete AM_WTA_ArgumentValue from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_MethodInstance,AM_WTA_ArgumentValue where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_MethodInstance.TRANSACTIONID and AM_WTA_MethodInstance.ID=AM_WTA_ArgumentValue.METHODINSTANCEID");
		stat.addBatch("delete from AM_WTA_Config where RESOURCEID="+resid);
		stat.addBatch("delete AM_WTA_MethodIdentifierToSQL from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_MethodInstance,AM_WTA_MethodIdentifierToSQL where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_MethodInstance.TRANSACTIONID and AM_WTA_MethodInstance.METHODIDENTIFIERID=AM_WTA_MethodIdentifierToSQL.METHODIDENTIFIERID");
	    stat.addBatch("delete AM_WTA_Argument from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_MethodInstance,AM_WTA_MethodIdentifier,AM_WTA_Argument where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_MethodInstance.TRANSACTIONID and AM_WTA_MethodInstance.METHODIDENTIFIERID=AM_WTA_MethodIdentifier.ID and AM_WTA_MethodIdentifier.ARGID=AM_WTA_Argument.ARGID and AM_WTA_Argument.ARGID<>0");
        stat.addBatch("delete AM_WTA_MethodTree from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_MethodInstance,AM_WTA_MethodTree where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_MethodInstance.TRANSACTIONID and AM_WTA_MethodTree.PARENTID=AM_WTA_MethodInstance.ID"); 
        stat.addBatch("delete AM_WTA_ClassToClassType from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_MethodInstance,AM_WTA_MethodIdentifier,AM_WTA_ClassToClassType where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_MethodInstance.TRANSACTIONID and AM_WTA_MethodInstance.METHODIDENTIFIERID=AM_WTA_MethodIdentifier.ID and AM_WTA_MethodIdentifier.PACKAGEID=AM_WTA_ClassToClassType.PACKAGEID and AM_WTA_MethodIdentifier.CLASSID=AM_WTA_ClassToClassType.CLASSID");
        stat.addBatch("delete AM_WTA_TransactionStats from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_TransactionStats where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_TransactionStats.TRANSACTIONID");				
        // On mssql a DELETE takes a single target table, so AM_WTA_MethodIdentifier and then
        // AM_WTA_MethodInstance are removed in separate statements. Other servers delete
        // MethodIdentifier and MethodInstance rows in one statement.
        if(DBType.equals("mssql"))	{
			stat.addBatch("delete AM_WTA_MethodIdentifier from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_MethodInstance,AM_WTA_MethodIdentifier where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_MethodInstance.TRANSACTIONID and AM_WTA_MethodInstance.METHODIDENTIFIERID=AM_WTA_MethodIdentifier.ID");
			stat.addBatch("delete AM_WTA_MethodInstance from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_MethodInstance where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_MethodInstance.TRANSACTIONID");
        } else{    
			stat.addBatch("delete AM_WTA_MethodIdentifier,AM_WTA_MethodInstance from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction,AM_WTA_MethodInstance,AM_WTA_MethodIdentifier where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID and AM_WTA_Transaction.TRANSACTIONID=AM_WTA_MethodInstance.TRANSACTIONID and AM_WTA_MethodInstance.METHODIDENTIFIERID=AM_WTA_MethodIdentifier.ID");
	         }
        // Transactions go after every delete that joins through them, and the mapper rows these
        // joins start from are only removed after the batch.
        stat.addBatch("delete AM_WTA_Transaction from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_WTA_Transaction where AM_ManagedObject.RESOURCEID="+resid+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and AM_PARENTCHILDMAPPER.CHILDID=AM_WTA_Transaction.URLID");	
		stat.addBatch("delete from AM_MANAGEDOBJECT_TO_WTA where WTARESOURCEID="+resid);
        stat.addBatch("delete from AM_WTA_Config where RESOURCEID="+resid);   
        // Packages are deleted through the map before the map rows themselves, since the map is
        // the only link from a package to this resource.
        stat.addBatch("delete AM_WTA_Config_Package from AM_WTA_Config_Package,AM_WTA_Config_Package_Map where AM_WTA_Config_Package_Map.RESOURCEID="+resid+" and AM_WTA_Config_Package_Map.PACKAGEID=AM_WTA_Config_Package.ID");
        stat.addBatch("delete AM_WTA_Config_Package_Map from AM_WTA_Config_Package_Map where AM_WTA_Config_Package_Map.RESOURCEID="+resid);
        stat.executeBatch();
		}finally{
        stat.close();
		}

		// Collects the resource id plus every child id as strings, for deleteMO at the end.
		Vector globalVector=new Vector();
		globalVector.addElement(String.valueOf(resid));
 
		// This query must run after the batch, because the batch joins still needed these mapper
		// rows.
		query = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID="+resid;
		rs = AMConnectionPool.executeQueryStmt(query);
		ArrayList temp=new ArrayList();
		while(rs.next()){
           urlid=String.valueOf(rs.getInt("CHILDID"));
           temp.add(urlid);
           globalVector.add(urlid);
		}
		rs.close();	
		// Skipped when there are no children, since getCondition on an empty list yields "CHILDID
		// in (" with no closing parenthesis.
		if(temp.size()>0){
		   query="delete from AM_PARENTCHILDMAPPER where "+getCondition("CHILDID",temp);
           AMConnectionPool.executeUpdateStmt(query);
           temp=null;
		}
		tapi=(TopoAPI) NmsUtil.getAPI("TopoAPI");

		if(resourcedetails!= null ){
		ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcedetails,"WTA");
		}
		// The topology object is looked up by the stored resource name and deleted only if it
		// exists.
		InetService mo=(InetService) tapi.getByName(resourcedetails);
		if(mo != null ){
		tapi.deleteObject(mo,false, false);
		}
		// Receives the parent id and the full id list built above, parent first, then each child
		// URL id.
		DataCollectionControllerUtil.deleteMO(String.valueOf(resid),globalVector,true);
		long end=System.currentTimeMillis();
		System.out.println("WTADataCollector: Time for deleting "+(end-start));
	}
	catch(Exception e){
        toret=false;
		e.printStackTrace();
	    }
	return toret;
	}


	/**
	 * Joins the values unquoted into an IN clause, for example column "CHILDID" with values
	 * ["5","7"] gives "CHILDID in (5,7)". Callers must pass a non-empty list, because the closing
	 * parenthesis is only appended with the last element.
	 */
	public static String getCondition(String column,ArrayList values){
	   StringBuffer condition=new StringBuffer(column+" in (");
	   int size=values.size();
	   for(int i=0;i<size;i++){
		   if(i==size-1){
			   condition=condition.append(values.get(i)+")");
		   }
		   else{
            condition=condition.append(values.get(i)+",");
		   }
	   }
	   return condition.toString();
	}

	/**
	 * Ignores p and always reports authentication as passed, with a fixed success message.
	 */
	public Properties CheckAuthentication(Properties p) {
		Properties toreturn = new Properties();
		toreturn.setProperty("authentication", "passed");
		toreturn.setProperty("error","Monitoring Initiated Successfully.");
		return toreturn;
	}

}
