package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.QSYSObjectPathName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants {

	ArrayList<String> toinsertbat = null;

	
	public Map<String, Object > jobdetails(AS400 as400, Map<String, Object> data,long collectionTime,Map as400Props,ArrayList<String> toinsertbat){
		
		List<Map<String,Object>> jobdetails = new ArrayList<Map<String,Object>>();
		String hostname =  (String) data.get("hostname");
		
		int i=0;
		JobList joblist = null;
		try{
			String jobtype="";
			String status="";
			// These defaults (one job, key 11002, descending) apply when the properties are
			// missing or unparsable. jobsLimit is read first, so it can still take effect when the
			// sort setting fails.
			int jobLimit = 1;
			int jobAttrValue = 11002;
			String jobAttrToSorton = "";
			boolean isAscending = false;
			Job[] jobs = null;
			
			try {
				jobLimit = Integer.parseInt(as400Props.get("jobsLimit").toString());
				jobAttrToSorton = as400Props.get("jobAttrToSorton").toString();
				// The first matching name wins; an unrecognised or empty setting keeps 11002.
				jobAttrValue = jobAttrToSorton.contains("CPU_TIME_USED") ? 304 : jobAttrToSorton.contains("JOB_NAME") ?
						11001 : jobAttrToSorton.contains("USER_NAME") ? 11006 : 11002;
				// Only a ":ASC" suffix sorts ascending; anything else sorts descending.
				isAscending = jobAttrToSorton.contains(":ASC") ? true: false;
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			joblist = new JobList(as400);
			joblist.clearJobSelectionCriteria();
			joblist.clearJobAttributesToRetrieve();
			joblist.clearJobAttributesToSortOn();
			// only active jobs, none waiting on a job queue or output queue
			joblist.addJobSelectionCriteria(5, Boolean.TRUE);
			joblist.addJobSelectionCriteria(6, Boolean.FALSE);
			joblist.addJobSelectionCriteria(7, Boolean.FALSE);
			// job attribute keys loaded for each listed job
			int[] jobAttributeList = new int[] {1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 1307};
			for (int jobAttribute : jobAttributeList) {
				joblist.addJobAttributeToRetrieve(jobAttribute);
			}
			// Sort key 1307 descending is added before the configured attribute, which sorts
			// within it.
			joblist.addJobAttributeToSortOn(1307, Boolean.FALSE);
			joblist.addJobAttributeToSortOn(jobAttrValue, isAscending);
			jobs = joblist.getJobs(0, jobLimit);
			AMLog.debug("AS400 DataCollector : J0b List length for host "+hostname+":"+jobs.length+"("+joblist.getLength()+"). Attribute to sort "+jobAttrValue+":"+isAscending);
			for(Job j : jobs){
				Map<String, Object> jobDetail = new HashMap<String,Object>();
				String name = "", number = "", user_name="", queue = "", function = "", subsystem = "";
				int poolId = 0, cpuused = 0, priority = 0, threads = 0;
				long uptime = -1L;
				// Jobs whose number is in monjobinstancelist are skipped and not counted, so IDs
				// stay contiguous from 1.
				if(!data.containsKey("monjobinstancelist") || !((ArrayList)data.get("monjobinstancelist")).contains(j.getNumber()) ){

					if(j.getType().equals(""))
						jobtype="Not Valid";
					else if(j.getType().equals("A"))
						jobtype="Autostart";
					else if(j.getType().equals("B"))
						jobtype="Batch";
					else if(j.getType().equals("I"))
						jobtype="Interactive";
					else if(j.getType().equals("M"))
						jobtype="Subsystem";
					else if(j.getType().equals("R"))
						jobtype="Spooled Reader";
					else if(j.getType().equals("S"))
						jobtype="System";
					else if(j.getType().equals("W"))
						jobtype="Spooled Writer";
					else if(j.getType().equals("X"))
						jobtype="Source PF System";

					i=i+1;
					jobDetail.put("ID",i);
					try{
						jobDetail.put("NAME", j.getName());
						name = j.getName();
					}catch(Exception e){
						jobDetail.put("NAME", "-");
						name = "-";
					}

					try{
						user_name = j.getUser();
						jobDetail.put("USER", j.getUser());
					}catch(Exception e){
						user_name = "-";
						jobDetail.put("USER", "-");
					}

					try{
						jobDetail.put("NUMBER", j.getNumber());
						number = j.getNumber();
					}catch(Exception e){
						jobDetail.put("NUMBER", "-");
						number = "-";
					}
					try{
						jobDetail.put("TYPE", jobtype);
					}catch(Exception e){
						jobDetail.put("TYPE", "-");
					}

					//if its active then its status will be available else it will be throwing a exception
					try{
						status = (String)j.getValue(101);
						status=status.trim();
						if( status.equals("") || status.equals(" "))
							status="NONE";
						jobDetail.put("STATUS",status);
					}catch(Exception e){
						jobDetail.put("STATUS","-");
						status = "-";
					}

					try{
						poolId=j.getPoolIdentifier();
						jobDetail.put("POOL_ID", poolId);
					}catch(Exception e){
						poolId=0;
						jobDetail.put("POOL_ID", 0);
					}
					try{
						function = j.getFunctionName();
						jobDetail.put("FUNCTION", function);
					}catch(Exception e){
						function = "-";
						jobDetail.put("FUNCTION", "-");
					}
					try{
						priority=j.getRunPriority();
						jobDetail.put("PRIORITY", priority);
					}catch(Exception e){
						priority=0;
						jobDetail.put("PRIORITY", 0);
					}
					try{
						threads = (Integer)j.getValue(2008);
						jobDetail.put("THREADS", threads);
					}catch(Exception e){
						threads = 0;
						jobDetail.put("THREADS", 0);
					}

					try
					{
						queue = j.getQueue();
						jobDetail.put("QUEUE", queue);
						// The map keeps the raw queue path, while the insert gets OBJECT-LIBRARY;
						// for example, /QSYS.LIB/QGPL.LIB/QBATCH.JOBQ becomes QBATCH-QGPL.
						if(queue.contains(".JOBQ"))
						{
							QSYSObjectPathName path = new QSYSObjectPathName(queue);
							queue = path.getObjectName() +"-"+ path.getLibraryName();
						}
					}
					catch(Exception e)
					{
						queue= "-";
						jobDetail.put("QUEUE", "-");
					}
					try
					{
						String sub = "";
						subsystem = j.getSubsystem();
						jobDetail.put("SUBSYSTEM", subsystem);
						if(subsystem.contains(".SBSD"))
						{
							QSYSObjectPathName path = new QSYSObjectPathName(subsystem);
							sub += path.getObjectName() +"-"+ path.getLibraryName() ;
						}
						// A subsystem value without .SBSD is stored as an empty string in the
						// insert, though the map keeps the raw value.
						subsystem = sub+"";
					}
					catch(Exception e)
					{
						subsystem= "-";
						jobDetail.put("SUBSYSTEM", "-");
					}
					try
					{
						cpuused = j.getCPUUsed();
						jobDetail.put("CPU_USED", cpuused);
					}
					catch(Exception e)
					{
						cpuused= 0;
						jobDetail.put("CPU_USED", 0);
					}
					
					try
					{
						Calendar jobActiveDate = Calendar.getInstance();
						jobActiveDate.setTime(j.getJobActiveDate());
						// Elapsed time is measured against the AS400's own clock rather than the
						// local one. It is converted to minutes, rounded to two places, then
						// truncated by longValue; for example, 150000 ms gives 2.50 and then 2. On
						// failure the stored uptime stays -1.
						uptime = (AS400Util.getAS400ServerTime(as400).getTimeInMillis() - jobActiveDate.getTimeInMillis());
						uptime = new BigDecimal(uptime).divide(new BigDecimal(60000),2,RoundingMode.HALF_UP).longValue();
						jobDetail.put("UPTIME", uptime);
					}
					catch(Exception e)
					{
						jobDetail.put("UPTIME", -1);
					}
					jobdetails.add(jobDetail);
					// The values must follow the AM_AS400_JOBS column order. Text fields go
					// through sqlText, while numbers and the fixed jobtype labels are inserted as
					// they are.
					String SqlStringForDbm = "insert into AM_AS400_JOBS values("+data.get("resourceid")+","+i+",'"+sqlText(name)+"','"+sqlText(user_name)+
							"','"+sqlText(number)+"','"+jobtype+"','"+sqlText(status)+
							"','"+poolId+"','"+sqlText(function)+"',"+priority+","+threads+",'"+
							sqlText(queue)+"',"+collectionTime+",'"+sqlText(subsystem)+"',"+cpuused+","+uptime+")";
					toinsertbat.add(SqlStringForDbm);
				}
			}
			AMLog.debug("AS400 DataCollector : JOB Count for host "+hostname+":"+i);
			// Set only when the whole listing succeeds.
			data.put("jobdetails",jobdetails);
		}
		catch(Exception ex){
			AMLog.debug("AS400 DataCollector : Problem in collecting Job Details for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+ex.getMessage());
			ex.printStackTrace();
		}
		finally {
			try {
				// joblist is still null if the failure came before it was created; the resulting
				// exception is caught here.
				joblist.close();
			} catch (Exception ex) {
				AMLog.debug("AS400 DataCollector : Problem in closing job list for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+ex.getMessage());
			}
			// Every call ends by disconnecting all services of the passed AS400 object.
			as400.disconnectAllServices();
		}
		
		return data;
	}

	private static String sqlText(String value) {
		// Doubles single quotes so the value fits inside a quoted SQL literal.
		return value == null ? null : value.replace("'", "''");
	}

}
