package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants {
    ArrayList<String> toinsertbat = null;
    DataCollectionComponent dcc = new DataCollectionComponent();

	/**
	 * This method is used to get the monitored job details by retriving the job details based on their selection
	 * @param as400 - AS400 object
	 * @param data - the AS400 data as map to colect the details
	 * @param collectionTime1 - collection time
	 * @param toinsertbat - the list that collects the job instance insert queries
	 * @return the data map
	 */
    public Map<String, Object> monJobDetails(AS400 as400, Map<String, Object> data, long collectionTime1, ArrayList<String> toinsertbat) {
    	List<Map<String, Object>> monJobList = new ArrayList<Map<String, Object>>(); //summary
    	List<Map<String, Object>> jobInstanceList = new ArrayList<Map<String, Object>>(); // instance list
    	String SqlStringForDbm = "insert into AM_AS400_MONITOREDJOBS values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    	Integer resid = (Integer)data.get("resourceid");
    	AMThresholdApplier apply=new AMThresholdApplier();
    	int monjobcount = 0,totact = 0,totJobq = 0,totOutq = 0;
    	ResultSet rs = null;
    	Enumeration list = null;
    	boolean isJobEnabled = true;
    	int jobsProcessed = 0;
    	PreparedStatement batchInsertStatement = null;
    	try {
    		batchInsertStatement = AMConnectionPool.getPreparedStatement(SqlStringForDbm);
    		String hostname = (String)data.get("hostname");
    		String jobtype="";
    		HashMap<Integer,Map<String, String>> monJobs = new HashMap<Integer,Map<String, String>>();
    		List<String> monJobInstances = new ArrayList<String>();
    		JobList joblist = null;
    		//Fetch the monitored jobs configured under this server
    		String query = "select DISTINCT(mo.RESOURCENAME),mo.DISPLAYNAME,mo.RESOURCEID from "
    				+"AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo where mo.RESOURCEID=pcm.CHILDID and mo.TYPE='AS400_MonJob' and pcm.PARENTID="+resid;
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while(rs.next()){
    			monjobcount++;
    			Map<String,String> job = new HashMap<String, String>();
    			job.put("RESOURCENAME", rs.getString("RESOURCENAME"));
    			job.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
    			job.put("RESOURCEID", rs.getString("RESOURCEID"));
    			// The 1-based position in the query result. It becomes column 2 of the summary row
    			// and the suffix of each instance key.
    			job.put("ID", ""+monjobcount);
    			monJobs.put(monjobcount,job);
    		}
    		AMConnectionPool.closeStatement(rs);
    		// Decides which data key receives the instance list after the loop.
    		isJobEnabled = dcc.getStatusforComponent(String.valueOf(data.get("resourceid")),"JOBMONITORING");
    		//Iterate across the user specified jobs one by one
    		for(Map<String,String> monJob : monJobs.values()){
				int jobrid = 0,jobcount = 0,id = 0;
				String[] jobResName = new String[4];
    			String jobname = "", username = "", toRemove = "-", subsystem = "", job_name = "", disp_name = "";
				String jobSelType = "*",sub = "",queue = "",sublib = "";
				StringBuilder status = new StringBuilder(), jobnumbers = new StringBuilder(), uptimes = new StringBuilder();
				//RESOURCENAME holds ":JOB-" followed by jobname-username-subsystem-jobtype
				job_name = monJob.get("RESOURCENAME"); 
				jobrid = Integer.parseInt(monJob.get("RESOURCEID"));
				try{
					//finding username, jobname, subsystem and jobtype from resourcename
					String str1 = ":JOB-", str2 = "";
					str2 = job_name.substring(job_name.indexOf(str1)+str1.length())+"";
					// The limit of 4 keeps any further "-" inside the job type. For example
					// ":JOB-A-B-C-Batch" gives A, B, C and Batch.
					jobResName = str2.split(toRemove,4);
				}catch(Exception e){
					// Reached when the resource name is null. Subsystem "NONE" here turns off the
					// subsystem check below.
					jobResName = new String[] {"JOBNAME","USERNAME","NONE","JOBTYPE"};
					AMLog.debug("AS400 DataCollector : Problem while getting job details by splitting the res name for job : "+job_name+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage()+".So setting default "+jobResName[0]);
				}
				jobname = jobResName[0]; username = jobResName[1]; subsystem = jobResName[2]; jobtype = jobResName[3];
				id = Integer.parseInt(monJob.get("ID"));
    			long jt1 = System.currentTimeMillis();
    			try {
    				int activejob = 0,job_queue = 0,out_queue = 0;
    				long cpu_used = 0, threads_used = 0, temp_storage = 0;
    				
    				// Flags to control selection properties
    				boolean jobname_flag = true, username_flag = true, jobtype_flag = true, subsystem_flag = true ;// identifiers
    				Map<String,Object> map1 = new HashMap<String,Object>();
    				
    				// Identifiers
    				jobname_flag = dcc.getStatusforComponent(jobrid+"","JOBNAME");
    				username_flag = dcc.getStatusforComponent(jobrid+"","USERNAME");
    				jobtype_flag = dcc.getStatusforComponent(jobrid+"","JOBTYPE");
    				subsystem_flag = dcc.getStatusforComponent(jobrid+"","SUBSYSTEM");
    				        				    				
    				joblist = new JobList(as400);
    				joblist.clearJobSelectionCriteria();
    				joblist.clearJobAttributesToRetrieve(); //All attributes not required for performance
    				
    				// Select only active jobs
    				joblist.addJobSelectionCriteria(5, Boolean.TRUE); 
    				joblist.addJobSelectionCriteria(6, Boolean.FALSE);
    				joblist.addJobSelectionCriteria(7, Boolean.FALSE);
    				// Only these attributes are fetched. The getValue reads of 101, 2008 and 2009
    				// below depend on those IDs staying in this list.
    				int attributestoretrieve[] = {1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 2009};
    				for(int attribute : attributestoretrieve){
    					joblist.addJobAttributeToRetrieve(attribute);
    				}
    				//Add username and jobname to job list. Only when flag is set it gets added
    				if(username_flag)
    					joblist.setUser(username);
    				if(jobname_flag)
    					joblist.setName(jobname);
    				// Maps the stored job type to the one-letter selection code. "Not Valid"
    				// selects with an empty code, and any unlisted type keeps "*".
    				if(jobtype.equals("Not Valid"))
    					jobSelType = "";
    				else if(jobtype.equals("Autostart"))
    					jobSelType = "A";
    				else if(jobtype.equals("Batch"))
    					jobSelType = "B";
    				else if(jobtype.equals("Interactive"))
    					jobSelType = "I";
    				else if(jobtype.equals("Subsystem"))
    					jobSelType = "M";
    				else if(jobtype.equals("Spooled Reader"))
    					jobSelType = "R";
    				else if(jobtype.equals("System"))
    					jobSelType = "S";
    				else if(jobtype.equals("Spooled Writer"))
    					jobSelType = "W";
    				else if(jobtype.equals("Source PF System"))
    					jobSelType = "X";
    				//Add jobtype to job list
    				if(jobtype_flag)
    					joblist.addJobSelectionCriteria(4, jobSelType);
    				
    				/* Enumeration to get the joblist details for monitored jobs based on job name, username and jobtype. */
    				activejob = joblist.getLength();
                	list = joblist.getJobs();
        			while(list.hasMoreElements()){    					
    					Job j = (Job)list.nextElement();
    					try {
    						sub = j.getSubsystem();
    						// A subsystem given as a path with ".SBSD" is reduced to its object
    						// name, and its library is kept for the instance row.
    						if(sub.contains(".SBSD")) { //check the subsystem format
    							QSYSObjectPathName path = new QSYSObjectPathName(sub); //get the exact subsystem name
								sub = path.getObjectName();
								sublib = path.getLibraryName();
    						}else if(sub.length() < 1)
    							sub = "NONE";
    					}catch(Exception e) { sub = "NONE"; }
    					// A job is skipped only when its subsystem and the configured one are both
    					// known, they differ, and the subsystem identifier is on. "NONE" on either
    					// side matches any subsystem.
    					if (!sub.equals(subsystem) && !(sub.equals("NONE")) && !(subsystem.equals("NONE")) && subsystem_flag){ //To check which job in this subsystem
    						AMLog.debug("AS400 DataCollector : Subsystem "+subsystem+" of monitored job : "+job_name+" is not same for this job "+j.getNumber()+" so assuming its running in different subsystem:"+sub+".");
    						continue;
    					}
    					// Counts only jobs that passed the subsystem check. It also serves as the
    					// instance ID and as the prefix of the instance key.
    					jobcount++; //Keeping track of the active jobs, to check whether the job is running in the subsystem. It will increment 
    					//only if the job belongs to the subsystem specified
    					String jobnumber1 = "";
    					String status1 = "" ,function = "";
    					int cpuUsed=0, threads=0, poolId=0, priority=0, tempStorage=0;
    					long uptime = 0;
    					try{
    						jobnumber1 = j.getNumber();
    						monJobInstances.add(jobnumber1);
    					}catch(Exception e){ e.printStackTrace(); }
    					try{
    						status1 = j.getStatus();
    						// A plain *ACTIVE status is replaced by the detailed active status. A
    						// blank value is stored as "NONE".
    						if (status1.equals("*ACTIVE")){
    							status1 = (String) j.getValue(101);//Retrieve the active job status
    							status1 = status1.trim();
    							if(status1.equals("") || status1.length() < 1)
    								status1 = "NONE";
    						}
    						cpuUsed = j.getCPUUsed();                											
    						cpu_used += (long)cpuUsed;
    						threads = (Integer)j.getValue(2008);
    						threads_used += (long)threads;
    						tempStorage = (Integer)j.getValue(2009);
    						temp_storage += (long)tempStorage;
    						poolId = j.getPoolIdentifier();
    						function = j.getFunctionName();
    						priority = j.getRunPriority();
    						try{
    							Calendar jobActiveDate = Calendar.getInstance();
    							jobActiveDate.setTime(j.getJobActiveDate());
    							uptime = AS400Util.getAS400ServerTime(as400).getTimeInMillis() - jobActiveDate.getTimeInMillis();
    							// Converts milliseconds to minutes. The quotient is rounded to two
    							// places and longValue then drops the fraction, so 150,000 ms
    							// gives 2.50 and then 2. Uptime stays 0 if the date or the server
    							// time can't be read.
    							uptime = new BigDecimal(uptime).divide(new BigDecimal(60000), 2, RoundingMode.HALF_UP).longValue();
    						} catch(Exception e){e.printStackTrace();}
    					}catch(Exception e){
    						status1 = "-";
    						AMLog.debug("AS400 DataCollector : Problem in getting attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
    					}
    					// The first matched job gets no leading comma, so status, job numbers and
    					// uptimes stay parallel lists, for example "RUN,MSGW".
    					if(jobcount == 1){ status.append(status1); jobnumbers.append(jobnumber1); uptimes.append(uptime); }
    					else { status.append(","+status1);jobnumbers.append(","+jobnumber1); uptimes.append(","+uptime); }
    					
    					try{
    						queue = j.getQueue();
    						// A job queue path is reduced to "name-library". Any failure leaves
    						// "-".
    						if(queue.contains(".JOBQ")) {
    							QSYSObjectPathName path = new QSYSObjectPathName(queue); //get exact job queue
    							queue = path.getObjectName()+"-"+path.getLibraryName();
    						}
    					}catch(Exception e){ queue = "-"; }
    					//For Instance Table
    					Map<String, Object> map2 = new HashMap<String,Object>();            					
    					map2.put("ID", jobcount);
    					map2.put("NAME", jobname);
    					map2.put("USER", username);
    					map2.put("NUMBER", jobnumber1);
    					map2.put("TYPE", jobtype);
    					map2.put("STATUS", status1);
    					map2.put("POOL_ID",poolId);
    					map2.put("FUNCTION", function);
    					map2.put("PRIORITY",priority);
    					map2.put("THREADS", threads);
    					map2.put("QUEUE", queue);
    					map2.put("SUBSYSTEM", subsystem);
    					map2.put("CPU_USED", cpuUsed);
    					map2.put("UPTIME",uptime);
    					jobInstanceList.add(map2);
						// The second column joins jobcount and the monitored job's ID as text, not
						// as a sum: instance 3 of monitored job 12 gives 312. Text values are
						// single-quoted with embedded quotes doubled by escapeSqlLiteral.
						String jobInstance="insert into AM_AS400_JOBS values("+ data.get("resourceid")+","+jobcount+""+id+",'"+escapeSqlLiteral(jobname)+"','"+escapeSqlLiteral(username)+"','"+escapeSqlLiteral(jobnumber1)+"','"+escapeSqlLiteral(jobtype)+"','"+escapeSqlLiteral(status1)+"','"+poolId+"','"+escapeSqlLiteral(function)+"',"+priority+","+threads+",'"+escapeSqlLiteral(queue)+"',"+collectionTime1+",'"+escapeSqlLiteral(subsystem+"-"+sublib)+"',"+cpuUsed+","+uptime+")";  
    					toinsertbat.add(jobInstance);
    				}
    				//Retrieve the job queue details
    				try {
    					// The same list is reused to count queued jobs. The old filter is cleared,
    					// the identifier filters are applied again, and only the length is read.
    					joblist.clearJobSelectionCriteria(); //clear the old filter
    					joblist.addJobSelectionCriteria(5, Boolean.FALSE);
    					joblist.addJobSelectionCriteria(6, Boolean.TRUE);
    					joblist.addJobSelectionCriteria(7, Boolean.FALSE);
    					//For Identifiers
        				if(jobtype_flag)
        					joblist.addJobSelectionCriteria(4, jobSelType);
        				if(username_flag)
        					joblist.setUser(username);
        				if(jobname_flag)
        					joblist.setName(jobname);
    					job_queue = joblist.getLength(); //Get the length of the filtered job queue
    				}catch(Exception e) {
    					e.printStackTrace();
    					AMLog.debug("AS400 DataCollector : Problem in getting job queue attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
    				} 
    				//Retrieve the output queue details
    				try {
    					joblist.clearJobSelectionCriteria();
    					joblist.addJobSelectionCriteria(5, Boolean.FALSE);
    					joblist.addJobSelectionCriteria(6, Boolean.FALSE);
    					joblist.addJobSelectionCriteria(7, Boolean.TRUE);
    					//For Identifiers
        				if(jobtype_flag)
        					joblist.addJobSelectionCriteria(4, jobSelType);
        				if(username_flag)
        					joblist.setUser(username);
        				if(jobname_flag)
        					joblist.setName(jobname);
    					out_queue = joblist.getLength(); //Get the length of the filtered output queue
    				}catch(Exception e) {
    					e.printStackTrace();
    					AMLog.debug("AS400 DataCollector : Problem in getting out queue attributes of monitored job : "+job_name+" job resource id : "+jobrid+" due to error : "+e.getMessage());
    				}                				                				
					//Scale the total CPU time down by 1000
					cpu_used = cpu_used/1000;
					map1.put("NAME", jobname);
					map1.put("USERNAME", username);
					map1.put("NUMBER", jobnumbers.toString());
					map1.put("TYPE", jobtype);
					map1.put("SUBSYSTEM", subsystem);
					map1.put("ACTIVE_JOBS", jobcount);
					map1.put("JOBQ_JOBS", job_queue);
					map1.put("OUTQ_JOBS", out_queue);
					map1.put("STATUS", status.toString());
					// Holds the queue of the last matched job, or "" when no job matched.
					map1.put("QUEUE", queue);
					map1.put("CPU_USED", cpu_used);
					map1.put("THREADS", threads_used);
					map1.put("TEMP_STORAGE", temp_storage);
					map1.put("UPTIME", uptimes.toString());
					monJobList.add(map1);
					// When active, job queue and output queue counts are all zero, availability is
					// set to 0 (ended). Otherwise it is set to 1.
					if(jobrid != -1){// Based on the job count decide the availability: if active jobs, jobq jobs and outq jobs are all zero, the job is treated as ended. Otherwise up
						try{
							if(jobcount<=0 && job_queue <= 0 && out_queue<=0){
								AMLog.debug("AS400 DataCollector : No active jobs are running for the Monitored job "+jobrid+" for host "+data.get("hostname")+". So considering the job "+job_name+" as ended");
								apply.applyThreshold(jobrid,2841,0L,collectionTime1);
							}else
								apply.applyThreshold(jobrid,2841,1L,collectionTime1);
						}catch(Exception av){
							AMLog.debug("AS400 DataCollector : Problem in applying availability for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+av.getMessage());
						}
						//Adding to summary table
						batchInsertStatement.setInt(1, jobrid);
						batchInsertStatement.setInt(2, id);
						batchInsertStatement.setString(3,username);
						batchInsertStatement.setString(4,jobtype);
						batchInsertStatement.setString(5,subsystem);
						batchInsertStatement.setString(6, queue);
						batchInsertStatement.setInt(7, jobcount);
						batchInsertStatement.setInt(8, job_queue);
						batchInsertStatement.setInt(9, out_queue);
						batchInsertStatement.setLong(10, cpu_used);
						batchInsertStatement.setLong(11, threads_used);
						batchInsertStatement.setLong(12, temp_storage);
						batchInsertStatement.setLong(13, collectionTime1);
						batchInsertStatement.addBatch();
						jobsProcessed++;
					}
					AMLog.debug("AS400 DataCollector : For monjob "+jobname+" "+jobcount+" of "+activejob+" running actively in subsystem "+subsystem+" . Total in jobq ,outq "+job_queue+","+out_queue+". Identifiers JN:"+jobname_flag+"JU:"+username_flag+"JT:"+jobtype_flag+"S:"+subsystem_flag);
					totact = totact + activejob; totJobq = totJobq + job_queue; totOutq = totOutq + out_queue;
				}catch(AS400Exception ase){
					AMLog.debug("AS400 DataCollector : Problem in retrieving Job Details of the Monitored job "+jobrid+" for host "+data.get("hostname")+"due to Error: "+ase.getMessage()+". So considering the job "+jobname+" as ended");
					apply.applyThreshold(jobrid,2841,0L,collectionTime1,"Error: "+ase.getMessage());
					new AMRCAnalyser().applyRCA(jobrid,2840,collectionTime1);
				}catch(Exception j){
					AMLog.debug("AS400 DataCollector : Problem in collecting Job Details of the Monitored job for host "+data.get("hostname")+"due to Error: "+j.getMessage());
					j.printStackTrace();
				}finally{
					AMLog.debug("AS400 DataCollector : Time taken to retrieve job details for job: "+job_name+" in subsystem "+subsystem+" of type "+jobtype+" is "+(System.currentTimeMillis() - jt1)+" ms");
				}                		
    		}//end of for loop
			AMLog.debug("AS400 DataCollector : Monitored JOB Count for host "+hostname+":"+monjobcount+". Total job instances A:"+totact+" Jq:"+totJobq+" Oq:"+totOutq);            		
    		// Keys are added only when at least one monitored job exists. With job monitoring off
    		// the instances go under "jobdetails", otherwise under "monjobinstancedetails"
    		// together with the job number list.
    		if (monjobcount > 0){
    			data.put("monjobdetails", monJobList); //summary table
    			if(!isJobEnabled){
	    			data.put("jobdetails", jobInstanceList); // instance table
    			}else{
    				data.put("monjobinstancedetails", jobInstanceList); // instance table
    				data.put("monjobinstancelist",monJobInstances);
    			}
    		}
    		try {
    			if(joblist != null){
    				joblist.close();
    			}
    		}catch(Exception e){
    			AMLog.debug("AS400 DataCollector : Problem in closing job list in monitored jobs for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+ e.getMessage());
    		}
    		try{
    			if(jobsProcessed > 0 ){
    				long l1 = System.currentTimeMillis();
        			AMConnectionPool.executeBatch(batchInsertStatement);
        			AMLog.debug("AS400 DataCollector : Executed batch Statements - mon jobs for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" in "+(System.currentTimeMillis() - l1)+"ms");
    			}
    		}catch (Exception exp) {
    			AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements - mon jobs for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+ exp.getMessage());
    			exp.printStackTrace();
    		}
    	}catch (Exception e) {
    		AMLog.debug("AS400 DataCollector : Problem in collecting Monitored Job Details for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
    		e.printStackTrace();
    		// On an outer failure the data map returns without the new keys. The finally block
    		// still disconnects and closes.
    		return data;
    	}finally {
            // Runs on every exit, so the caller's AS400 object is disconnected from all services
            // after this method.
            as400.disconnectAllServices();
            AMConnectionPool.closeResultSetandPrepStmt(rs, batchInsertStatement);
        }
        return data;
    }

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
