package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Class Responsible for all the communication
 * actions related to M@AS and M@MS
 * When rescheduling is enabled the task runs again every 5 minutes
 */
public class CommunicationTaskManager extends Thread {

	/**
	 * Defaults to true, so the no-arg constructor schedules another run after each pass.
	 */
	boolean reschedule = true;

	public CommunicationTaskManager() {}

	public CommunicationTaskManager(boolean rescheduling) {
		reschedule = rescheduling;
	}

	public void run() {
		AMLog.debug("Inside run method");
		
		// Each TOSYNCH row adds one entry, so a TASKID shared by several MASIDs appears several
		// times. Each MASID's row is SYNCHED when the task succeeds for it, so the later duplicate
		// entries find only MASIDs still TOSYNCH, and none once all have succeeded.
		Vector taskId = getTaskToSynch();//containing all the task ids for which tasks are to be synched
		AMLog.debug("taskId##################"+taskId);
	    
		//iterating over all the task ids from which latest values are to be fetched for a particular task type
		int taskSize=taskId.size();
		for(int i=0;i<taskSize;i++)
		{
			String taskID =(String)taskId.get(i);
			//This method will use the task ID to get the task properties from the table.
			Properties taskProps=getTaskProps(taskID);
			 
			//Gets the list of MASIDs for which this task is still to be synched
			Vector masIDs = getMASListForTask(taskID); 
			//This return ArrayList containing Map which contains MASDetails for each MASID
			ArrayList masInfoList = DowntimeScheduleUtil.getMASInfo(DowntimeScheduleUtil.getCommaSeperated(masIDs));
			
			for(int j=0;j<masIDs.size();j++)
			{
				String masID = masIDs.get(j).toString();//traversing all the masids for which tasks are to be executed
				// Pairs by index, so getMASInfo must return one map per MASID, in the same order
				// as masIDs.
				Map masInfo =(Map)masInfoList.get(j);//Map containing MAS Details for the respective MASID
				
				AMLog.debug("taskProps#################"+taskProps);
				// The same Properties object is reused for every MASID, so masDetails is replaced
				// on each iteration before the task runs.
				taskProps.put("masDetails",masInfo); //Added MASDetails to taskProps
				String implClassName =(String)taskProps.get("IMPLClass"); //TO create the instace of Implementation class
				try{
			      	// With no TOSYNCH rows left, IMPLClass is null and Class.forName throws. That
			      	// is caught below like any other task failure.
			      	Class implObject=Class.forName(implClassName);
			      	SynchTask synchTaskObj=(SynchTask)implObject.newInstance();
				
			       	AMLog.debug("Calling Interface Class###########");
			       	
			       	//Executing the task for the current MASID
			       	boolean taskResult=synchTaskObj.executeTask(taskProps);//returns true if the respective task is executed successfully
			       	AMLog.debug("taskResult################"+taskResult);
			       	if(taskResult)//the row is marked SYNCHED if the task executes successfully for this MASID
			       	{
			       		// Marks only the current MASID's row of this TASKID as SYNCHED.
			       		// The remaining MASIDs in this loop still run because their list was read
			       		// before.
			       		markSynched(taskID, masID);//updates the status table to SYNCHED
			       	}

			    }
                catch(Exception exx)
                {
				 	exx.printStackTrace();
				 	AMLog.debug("Unable to Instantiate the Implementation class");
          	
				}
			}
		}
		// Runs after all tasks and removes every SYNCHED row, including rows marked in this pass.
		cleanupCompletedTasks();
		if (reschedule) {
			long currentTime = System.currentTimeMillis();
			// 300000 ms is 5 minutes from the end of this pass.
			Date nextScheduleTime = new Date(currentTime+300000L);
			// Schedules this same instance again on the "main" scheduler.
			Scheduler.getScheduler("main").scheduleTask(this,nextScheduleTime);
		}
	}

	
	private boolean markSynched(String taskId, String masId) {
		String updateQuery = "UPDATE AM_MAS_COMM_DETAILS SET "
			+"STATUS='SYNCHED' WHERE TASKID=? AND MASID=?";
		PreparedStatement stmt = null;
		try {
			stmt = AMConnectionPool.getPreparedStatement(updateQuery);
			stmt.setString(1, taskId);
			stmt.setString(2, masId);
			AMConnectionPool.executeUpdateStmt(stmt);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}

	private void cleanupCompletedTasks() {
		try {
			String deleteTaskQuery = "DELETE FROM AM_MAS_COMM_DETAILS WHERE STATUS='SYNCHED'";
			AMConnectionPool.getInstance().executeUpdateStmt(deleteTaskQuery);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This Method would update the STATUS of all the rows of a taskID to SYNCHED
	 * @param  taskProps containing TASKID and LASTTASKACTION
	 */
	public boolean updateTaskDetails(Properties taskProps) {
		AMLog.debug("###########Inside UpdateTaskDetails########");
		String taskId=taskProps.getProperty("TASKID");
		String lastTaskAction=taskProps.getProperty("LASTTASKACTION");
		AMLog.debug("taskId#########"+taskId);
		AMLog.debug("lastTaskAction#########"+lastTaskAction);
		
		String updateQuery = "UPDATE AM_MAS_COMM_DETAILS SET "
			+"STATUS='SYNCHED' WHERE TASKID='"+taskId+"'";
		
        try{
        	AMConnectionPool.getInstance().executeUpdateStmt(updateQuery);
        	return true;
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	return false;
        }
        
	}
    
    
    
    /**
     * This Method would populate a Properties object with the respective TASKPROPERTIES for a particular TASKID
     * This contains TASKID,TASKTYPE,IMPLClass,PARAMETERS,MASID,LASTTASKACTION 
     * @param TASKID
     * @return Proeprties
     */
	public Properties getTaskProps(String taskId) {
		AMConnectionPool authConnectPool = AMConnectionPool.getInstance();
		ResultSet rs = null;

		String taskProps1="SELECT TASKID,AM_MAS_TASKDETAILS.TASKTYPE,PARAMETERS,MASID,IMPLCLASS,LASTTASKACTION FROM  "
			+"AM_MAS_TASKDETAILS,AM_MAS_COMM_DETAILS WHERE AM_MAS_COMM_DETAILS.TASKID='"+taskId+"'"
			+" AND AM_MAS_TASKDETAILS.TASKTYPE=AM_MAS_COMM_DETAILS.TASKTYPE AND STATUS='TOSYNCH'";
		
		Properties taskProps = new Properties();
		AMLog.debug("taskProps#######################"+taskProps1);
		try {
			rs = authConnectPool.executeQueryStmt(taskProps1);
			// There is one row per MASID, and each row overwrites the same keys, so the result
			// holds the last row's MASID. A null column keeps the value from an earlier row, and
			// no TOSYNCH rows yields empty Properties.
			while (rs.next()) {
				String TASKID=rs.getString("TASKID");
				String TASKTYPE=rs.getString("TASKTYPE");
				String TASKIMPLCLASS=rs.getString("IMPLCLASS");
				String TASKPARAMETERS=rs.getString("PARAMETERS");
				String MASID=rs.getString("MASID");
				String LASTTASKACTION=rs.getString("LASTTASKACTION");
				
				if(TASKID != null){
					taskProps.setProperty("TASKID",TASKID);
				}
				if(TASKTYPE != null){
					taskProps.setProperty("TASKTYPE",TASKTYPE);
				}
				if(TASKIMPLCLASS != null){
					taskProps.setProperty("IMPLClass",TASKIMPLCLASS);
				}
				if(TASKPARAMETERS != null){
					taskProps.setProperty("PARAMETERS",TASKPARAMETERS);
				}
				if(MASID != null){
					taskProps.setProperty("MASID",MASID);
				}
				if(LASTTASKACTION != null){
					taskProps.setProperty("LASTTASKACTION",LASTTASKACTION);
				}
				
				
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			closeStatement(rs);
		}
		return taskProps;
	}

	
	private static void closeStatement(java.sql.ResultSet rs) {
        try {
            AMConnectionPool.closeStatement(rs);
        } 
        catch (Exception ee) {
             ee.printStackTrace();
        }
    }
	
	/**
	    Gets All the task id for which the tasks are to be executed
	 * @return Vector
	 * containing the task ids of all the rows for which tasks are to be executed
	 */
	 private Vector getTaskToSynch() {
			AMConnectionPool authConnectPool = AMConnectionPool.getInstance();
			Vector taskToSynch = new Vector();
			String query ;
			ResultSet rs = null;
	        try {
	        	query = 
	            		"select TASKID from AM_MAS_COMM_DETAILS WHERE STATUS='TOSYNCH'" ;
	        	rs = authConnectPool.executeQueryStmt(query);
	             while(rs.next()){
	            	 taskToSynch.add(rs.getString("TASKID"));
	             }
	        } catch(Exception ee) {
	              ee.printStackTrace();
	         }  finally {
	            closeStatement(rs);
	           }
	        return taskToSynch;
		 }
	
	/**
	 * This Method would return all the MASIDs for which a particular task id is to be executed
	 * @param TASKID
	 * @return vector
	 */
	   private Vector getMASListForTask(String taskID) {
		   AMConnectionPool authConnectPool = AMConnectionPool.getInstance();
		   Vector masIDs = new Vector();
		   String query ;
		   ResultSet rs = null;
		   try {
			   // Only rows still TOSYNCH are returned, so MASIDs already synched for this task are
			   // skipped.
			   query = "select MASID from AM_MAS_COMM_DETAILS WHERE STATUS='TOSYNCH' AND TASKID='"+taskID+"'";
			   rs = authConnectPool.executeQueryStmt(query);
			   while(rs.next()){
				   masIDs.add(rs.getString("MASID"));
			   }	
		   } catch(Exception ee) {
			   ee.printStackTrace();
		   }  finally {
			   closeStatement(rs);
		   }
		   return masIDs;
	   }
	   
	   
	   /**
		 * @param path
		 * @return
		 * @throws IOException
		 */
		public static InputStream openFile(File path) throws IOException {
		    // The caller owns the returned stream and must close it.
		    InputStream ret = null;
		        ret = new FileInputStream(path);
		    return ret;
		}
		
		/**
		 * Function to populate Table With TaskDetails
		 * Reads the task Details from conf/SynchTask.xml
		 */
		public boolean populateTaskDetails()
		{
			// The file is read from webnms.rootdir/conf/SynchTask.xml, and the method returns false
			// if the file cannot be opened, otherwise true whenever it completes.
			String amHome = System.getProperty("webnms.rootdir");
			String filename = amHome + File.separator + "conf" + File.separator + "SynchTask.xml";
			File file = new File(filename);
			InputStream is = null;
			try {
				is = openFile(file);
			}catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			XMLNode rootNode;
			try {
				XMLDataReader xdrNode = new XMLDataReader(is);
				rootNode = xdrNode.getRootNode();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Vector childNodes = rootNode.getChildNodes();
			
			int size = childNodes.size();
			XMLNode child = null;
			for(int i=0; i<size; i++) 
			{
				child = (XMLNode)childNodes.elementAt(i);
				AMLog.debug("child##############"+child);
				// Only leaf children are passed on, and populateData then keeps only TASK-DETAILS
				// nodes.
				if (child.isLeaf()) 
				{
					AMLog.debug("inside populateTaskDetails");
					populateData(child);
				}
			}
			return true;
		}
		
		
		
		private void populateData(XMLNode node){
			if(node.getNodeName().equalsIgnoreCase("TASK-DETAILS")){
				try{
					Hashtable h = new Hashtable();
					h=node.getAttributeList();
					
					String taskType = (String)h.get("tasktype");
					String taskName = (String)h.get("taskname");
					String implClass = (String) h.get("implclass");
					AMLog.debug("taskName##############"+taskName);
					// tasktype is inserted unquoted, so it must be numeric. A failed insert is
					// logged and that node is skipped.
					String taskTypeQuery="INSERT INTO AM_MAS_TASKDETAILS VALUES ("+taskType+",'"+taskName+"','"+implClass+"')";
					AMLog.debug("taskTypeQuery##############"+taskTypeQuery);
					AMConnectionPool.getInstance().executeUpdateStmt(taskTypeQuery);
				
				}catch(Exception e){
					AMLog.debug("Error While populating TASK-DETAILS "+e.getMessage());
				}
			}
			return;
			
		}
		
		 /**
		 * This Method would return all the MASIDs available in the AM_MAS_SERVER Table
		 * @return vector containing all the MASIDs
		 */
		   public  static Vector getMASIDs() {
			   AMConnectionPool authConnectPool = AMConnectionPool.getInstance();
			   ResultSet rs = null;
			   // Ordered by ID. An empty Vector is returned if the query fails.
			   String query="select ID from AM_MAS_SERVER order by ID";
			   Vector retList = new Vector();
		        try {
		             rs=authConnectPool.executeQueryStmt(query);
		             while(rs.next()){
		              retList.add(rs.getString("ID"));
		             }
		        }catch(Exception ee){
		               ee.printStackTrace();
		          } finally{
		        	  closeStatement(rs);
		            
		           }
		        return retList;
		   }
		
		 /**
		 * Generic Function to create Task
		 * Inserts a row for the TaskType with the Parameters for each MASID for which the task is to be executed
		 * If no MASIDs are given, all the MASIDs are used
		 * @return always true
		 */
		public static boolean createTask(String taskType, String taskName, Properties parameters, String resourceId) {
			return createTask(taskType, taskName, parameters, resourceId, null) ;
		}

		/**
		 * All rows from one call share a single TASKID, one row per MASID, each starting as
		 * TOSYNCH with LASTTASKACTION '3'. A null masIDs means every server in AM_MAS_SERVER; an
		 * empty Vector inserts nothing.
		 */
		public static boolean createTask(String taskType, String taskName, Properties parameters, String resourceId, Vector<String> masIDs) {
			AMConnectionPool authConnectPool = AMConnectionPool.getInstance();
			PreparedStatement stmt = null;
			try {
				String insertQuery = "insert into AM_MAS_COMM_DETAILS "
					+"(MASID,TASKTYPE,TASKID,PARAMETERS,LASTTASKACTION,STATUS) values "
					+"(?,?,?,?,'3','TOSYNCH')";
				stmt = authConnectPool.getConnection().prepareStatement(insertQuery);
				int taskId=getIncrementedID("TASKID", "AM_MAS_COMM_DETAILS");
				if(masIDs==null)
				{
					masIDs=getMASIDs();
				}
				JSONObject paramsObj = new JSONObject(parameters);
				String params = paramsObj.toString();
				for (int i=0; i< masIDs.size(); i++) {
					String MASID = masIDs.get(i).toString();

					stmt.setString(1, MASID);
					stmt.setString(2, taskType);
					stmt.setString(3, String.valueOf(taskId));
					stmt.setString(4, params);
					AMLog.debug("insertQuery#################"+insertQuery+" MASID="+MASID+" TASKTYPE="+taskType+" TASKID="+taskId);
					stmt.addBatch();
				}
				stmt.executeBatch();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Returns true even when the insert fails, since the exception is only printed.
			return true;
		}

		public static boolean createTask(String taskType, String taskName) {
			return createTask(taskType, taskName, null, null);
		}

	
	private static int getIncrementedID(String columnName,String tablename)	{
	int tableid=-1;
	AMConnectionPool authConnectPool = AMConnectionPool.getInstance();
	ResultSet rs = null;
	try {
	// Example: a highest TASKID of 41 gives 42, and an empty table gives NULL, which becomes 1.
	// Returns -1 if the query fails.
	String qry = "select max("+columnName+")+1 as tableid from "+tablename;
	rs = authConnectPool.executeQueryStmt(qry);
	if(rs.next())
	{
	String val=rs.getString(1);
	if(val==null || val.equals("NULL"))
	{
	tableid=1;
	}
	else
	{
	tableid=Integer.parseInt(val);
	}
	}
	} catch (Exception exc) {
	exc.printStackTrace();
	} finally {
	closeStatement(rs);
	}
	return tableid;
	}
	

}
