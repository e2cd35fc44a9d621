/*
 * Implements AMDCInf for the web service monitor. Scheduling and authentication checks always
 * succeed, and deleteDataCollection removes a monitored service together with its child instances.
 * It reads the config row to name the monitor's directory, collects the child IDs and purges them
 * through deleteInstanceOperations, and batch-deletes the parent's rows. It then unschedules its
 * collector, deletes the directory, and finally calls DataCollectionControllerUtil.deleteMO.
 * Errors are printed, and they never stop that final deleteMO call.
 */
package com.adventnet.appmanager.server.wsm.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.management.scheduler.Scheduler;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public class DeleteWSMMonitor implements AMDCInf 
{
	/**
	 * Relative path, so it resolves against the process working directory.
	 */
	String monitorName =  "users"+File.separator+"WSM";

	/**
	 * Nothing to schedule here; it always reports success.
	 */
	public boolean ScheduleDataCollection(Properties properties) {
		
		return true;
	}
	public boolean deleteDataCollection(int resourceid,Properties p) {
		
		 	String resid = String.valueOf(resourceid);
			// v holds the parent ID first and then the children for deleteMO; arr holds only the
			// children.
			Vector v= new Vector();
			v.add(resid);
                        ArrayList arr = new ArrayList();
			try {

                        String query = "select host,port from AM_WSM_Config where resourceid="+resid;
                        ResultSet rs = AMConnectionPool.executeQueryStmt(query);
			// name of the monitor's directory under users/WSM
			String prefix = "";
			if(rs.next()){
				// For example, host h, port 8080 and resource 10001 give "h_8080_10001". With no
				// config row the prefix stays empty and the directory step is skipped.
				prefix = rs.getString("host")+"_"+rs.getString("port")+"_"+resid;
			}
			rs.close();
                        query = "select childid from AM_PARENTCHILDMAPPER where parentid="+resid;
                         rs = AMConnectionPool.executeQueryStmt(query);
                        while (rs.next() ) {
                            v.addElement(rs.getString("childid")) ;
                            arr.add(rs.getString("childid"));
                        }
                        DeleteWSMMonitor.deleteInstanceOperations(arr);
                        Statement s=  AMConnectionPool.getConnection().createStatement();
                        s.addBatch( "delete od from AM_WSM_OperationData od where od.INSTANCEID in (select a.id from AM_WSM_Instance a , AM_PARENTCHILDMAPPER b where b.CHILDID=a.ID and b.PARENTID=" +resid +")");
                        s.addBatch( "delete ami from AM_WSM_Instance ami , AM_PARENTCHILDMAPPER pcm where ami.ID=pcm.CHILDID and pcm.PARENTID="+resid);
                        s.addBatch("delete amo from AM_WSM_Operation amo , AM_WSM_OperationWSDLMap ab where amo.id=ab.operationid and ab.resourceid=" +resid);
                        s.addBatch("delete am from AM_ManagedObject am where am.resourceid in (select a.id from AM_WSM_Instance a , AM_PARENTCHILDMAPPER b where b.CHILDID=a.ID and b.PARENTID=" +resid +")");
                        s.addBatch("delete from AM_PARENTCHILDMAPPER where parentid="+resid);
                        s.addBatch("delete from AM_WSM_Config where resourceid="+resid);
			s.addBatch("delete from AM_WSM_OperationWSDLMap where resourceid="+resid);
			s.addBatch("delete from AM_WSM_WebServiceData where resourceid="+resid);
                        s.addBatch("delete from AM_ManagedObject where resourceid="+resid);
                        s.addBatch("delete from AM_RESOURCECONFIG where RESOURCEID="+resid);
                        try{
                            // Batch failures are printed, and the collector and directory cleanup
                            // below still run.
                            s.executeBatch();
                        }catch(Exception e){
                            e.printStackTrace();
                        }finally{
                            try{ s.close();}catch(Exception ex){ex.printStackTrace();}


                            // This is the child-ID result set; the config one was closed earlier.
                            if ( rs!=null ){ try{ rs.close();}catch(Exception ex){ex.printStackTrace();}}
                        
                         }
			Scheduler sch = Scheduler.getScheduler("WebService_Monitor");
			// datacollectorMap is keyed by Integer, and the int value autoboxes for both get and
			// remove.
			sch.removeTask((WSMDataCollector)WSMProcess.datacollectorMap.get(Integer.parseInt(resid)));
			WSMProcess.datacollectorMap.remove(Integer.valueOf(Integer.parseInt(resid)));
			if(prefix.length() > 0){
				FileUtil.deleteFile(new File(monitorName+File.separator+prefix));
			}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Runs whatever happened above, with the parent and child IDs gathered in v.
		return DataCollectionControllerUtil.deleteMO(resid,v,true);
	}
        /**
         * Queues, for each instance ID string, deletes of its managed object, operation data,
         * instance row, Event and Alert rows, parent link, RCA mapper rows and archive rows.
         * Everything runs as one batch at the end. A null list executes nothing; an empty list
         * executes an empty batch. Closing the statement twice is harmless under JDBC.
         */
        public static void deleteInstanceOperations(ArrayList instances){

            Statement s = null;
            try{
				s=  AMConnectionPool.getConnection().createStatement();
				if( instances != null ){
                                int len = instances.size();
				for(int i=0; i < len ; i++ ){
					String instance = (String)instances.get(i);
					s.addBatch("delete from AM_ManagedObject where RESOURCEID="+instance);
					s.addBatch("delete from AM_WSM_OperationData where instanceid="+instance);
					s.addBatch("delete from AM_WSM_Instance where id="+instance);
					// Entity strings join the instance ID and an attribute number with an
					// underscore; instance "20" gives "20_3504".
					s.addBatch("delete from Event where ENTITY='"+instance+"_3504'");
					s.addBatch("delete from Alert where ENTITY='"+instance+"_3504'");
					s.addBatch("delete from Event where ENTITY='"+instance+"_3505'");
					s.addBatch("delete from Alert where ENTITY='"+instance+"_3505'");
					s.addBatch("delete from Event where ENTITY='"+instance+"_3506'");
					s.addBatch("delete from Alert where ENTITY='"+instance+"_3506'");
					s.addBatch("delete from Event where ENTITY='"+instance+"_3507'");
					s.addBatch("delete from Alert where ENTITY='"+instance+"_3507'");
					s.addBatch("delete from Event where ENTITY='"+instance+"_3507'");
					s.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID="+instance);
					s.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID="+instance+" and CHILD_RESOURCEATTRIBUTEMAPPERID=3504");
					s.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID="+instance+" and CHILD_RESOURCEATTRIBUTEMAPPERID=3505");
					s.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID="+instance+" and CHILD_RESOURCEATTRIBUTEMAPPERID=3506");
					s.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID="+instance+" and CHILD_RESOURCEATTRIBUTEMAPPERID=3507");
					// Each archive table named for the resource is cleared by its RESID column.
					ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(instance);
			        if(list!=null){
			            for(String tableName : list){
			                s.addBatch("delete from "+tableName+" where RESID="+instance);
			            }
			        }
				}
				try{
                                    s.executeBatch();
                                    
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }finally{
                                    try{
                                    	s.close();
                                    }catch(Exception ex){ex.printStackTrace();}
                                }
			}
            }catch(Exception exe){
                exe.printStackTrace();
            }finally{
                if( s != null ){ try{ s.close();}catch(Exception ex){ex.printStackTrace();}}
            }
    }

	/**
	 * Always reports "passed" without checking anything.
	 */
	public Properties CheckAuthentication(Properties properties) {
		Properties p = new Properties();
		p.setProperty("authentication","passed");
		return p;
	}

}
