package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemPool;
import com.ibm.as400.access.SystemStatus;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.SystemValueList;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Gathers AS400 system values and system/pool status into the caller's map. Each public method
 * disconnects all services of the passed connection before it returns.
 */
public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants {
	DataCollectionComponent dcc = new DataCollectionComponent();

	/**
	 * Fills data with a fixed set of system values and returns the same map. Exceptions are caught
	 * and logged, never thrown.
	 */
	public Map<String, Object> systemvalues(AS400 as400,Map<String, Object> data) {
		try {
			SystemValue sv=null;
			SystemValueList svl=new SystemValueList(as400);
			Map<String, Object> p=new HashMap<String, Object>();
			// Reads one group of system values in a single request. Names not in that group give
			// null entries in data.
			Vector v=svl.getGroup(9);
			Enumeration list=v.elements();
			while(list.hasMoreElements()){
				sv=(SystemValue)list.nextElement();
				p.put(sv.getName(),sv.getValue());
			}
			data.put("NAME", (p.get("SYSNAME")));
			data.put("MODEL", p.get("QMODEL") + " " + p.get("QPRCFEAT"));
			data.put("VERSION", "V" + as400.getVersion() + "R" + as400.getRelease() + "M" + as400.getModification());
			data.put("SERIAL", p.get("QSRLNBR"));
			data.put("SECURIY_LEVEL", p.get("QSECURITY"));
			data.put("PREVIOUS_SYSTEM_END", p.get("QABNORMSW"));
			data.put("AUTO_DEVICE_CONFIGURATION", p.get("QAUTOCFG"));
			data.put("SYSTEM_CONSOLE", p.get("QCONSOLE"));
			data.put("JOB_MSGQUEUE_INITIAL_SIZE", p.get("QJOBMSGQSZ"));
			data.put("JOB_MSGQUEUE_MAXIMUM_SIZE", p.get("QJOBMSGQTL"));
			data.put("SPOOLING_CONTROL_INITIAL_SIZE", p.get("QJOBSPLA"));
			data.put("MAXIMUM_JOBS_ALLOWED", p.get("QMAXJOB"));
			data.put("PASSWORD_VALID_DAYS", p.get("QPWDEXPITV"));
			data.put("QUERY_PROCESSING_TIME_LIMIT", p.get("QQRYTIMLMT"));
		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server : "+data.get("hostname")+" with user : "+data.get("hostname") +" due to error : "+e.getMessage());
			e.printStackTrace();
			// Fall back to reading each system value on its own
			try {
				// Each value is read on its own here. The first failure skips every later read,
				// but values already stored stay in data.
				SystemValue sv=new SystemValue(as400,"QABNORMSW");
				data.put("PREVIOUS_SYSTEM_END", sv.getValue());
				// NAME has no per-value read in this path and is set to "-".
				data.put("NAME","-");
				sv=new SystemValue(as400,"QMODEL");
				data.put("MODEL",sv.getValue());
				data.put("VERSION", "V" + as400.getVersion() + "R" + as400.getRelease() + "M" + as400.getModification());
				sv=new SystemValue(as400,"QSRLNBR");
				data.put("SERIAL",sv.getValue());
				sv=new SystemValue(as400,"QSECURITY");
				data.put("SECURIY_LEVEL",sv.getValue());
				sv=new SystemValue(as400,"QAUTOCFG");
				data.put("AUTO_DEVICE_CONFIGURATION",sv.getValue());
				sv=new SystemValue(as400,"QCONSOLE");
				data.put("SYSTEM_CONSOLE",sv.getValue());
				sv=new SystemValue(as400,"QJOBMSGQSZ");
				data.put("JOB_MSGQUEUE_INITIAL_SIZE",sv.getValue());
				sv=new SystemValue(as400,"QJOBMSGQMX");
				data.put("JOB_MSGQUEUE_MAXIMUM_SIZE",sv.getValue());
				sv=new SystemValue(as400,"QJOBSPLA");
				data.put("SPOOLING_CONTROL_INITIAL_SIZE",sv.getValue());
				sv=new SystemValue(as400,"QMAXJOB");
				data.put("MAXIMUM_JOBS_ALLOWED",sv.getValue());
				sv=new SystemValue(as400,"QPWDEXPITV");
				data.put("PASSWORD_VALID_DAYS",sv.getValue());
				sv=new SystemValue(as400,"QQRYTIMLMT");
				data.put("QUERY_PROCESSING_TIME_LIMIT",sv.getValue());
			}
			catch(Exception es){
				AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server(OV)  : "+data.get("hostname")+" with user : "+data.get("hostname") +" due to error : "+es.getMessage());
				es.printStackTrace();
			}
		}
		// Runs after both the normal and the fallback path.
		as400.disconnectAllServices();
		return data;
	}


	/**
	 * Fills data with status figures and queues one AM_AS400_STATUS row, plus one AM_AS400_POOL
	 * row per pool. All rows are written in one batch at the end.
	 */
	public Map<String, Object> systemstatus(AS400 as400,Map<String, Object> data,long collectionTime,String hostname)
	{
		// Status and pool statements share this list, so a failed status read still lets the pool
		// rows be written.
		List<String> toinsert = null;
		try
		{
			toinsert = new ArrayList<String>();
			List<Map<String,Object>> a=new ArrayList<Map<String,Object>>();
			// All status getters below share one try. A single failure means no status row at all
			// for this collection.
			SystemStatus sysstat=new SystemStatus(as400);
			try{
				float sppoll=0;
				float uncpu=0;
				float sppollz=0;
				float uncpuz=0;
				data.put("ASP_PERCENTAGE",sysstat.getPercentSystemASPUsed());
				data.put("ASP_TOTAL",sysstat.getSystemASP());
				data.put("PROCESSINGUNIT_PERCENTAGE",sysstat.getPercentProcessingUnitUsed());
				data.put("PERMANENT_ADDRESS_PERCENTAGE", sysstat.getPercentPermanentAddresses());
				data.put("TEMPORARY_ADDRESS_PERCENTAGE", sysstat.getPercentTemporaryAddresses());
				data.put("CURRENT_UNPROTECTED_USED", sysstat.getCurrentUnprotectedStorageUsed());
				data.put("MAXIMUM_UNPROTECTED", sysstat.getMaximumUnprotectedStorageUsed());
				data.put("MAIN_STORAGE", sysstat.getMainStorageSize());
				data.put("NUMBER_OF_PROCESSORS", sysstat.getNumberOfProcessors());
				data.put("NUMBER_OF_POOLS", sysstat.getPoolsNumber());
				data.put("USERS_SIGNED_ON", sysstat.getUsersCurrentSignedOn());
				data.put("TOTAL_JOBS", sysstat.getJobsInSystem());
				data.put("NO_OF_ACTIVE_JOBS", sysstat.getActiveJobsInSystem());
				data.put("NO_OF_BATCH_JOBS", sysstat.getBatchJobsRunning());
				data.put("JOBS_WAITING_FOR_MSG", sysstat.getBatchJobsWaitingForMessage());
				data.put("ACTIVE_THREADS", sysstat.getActiveThreadsInSystem());
				data.put("BATCHJOBENDENDWITHPRINTEROUTPUT", sysstat.getBatchJobsEndedWithPrinterOutputWaitingToPrint());
				data.put("BATCHJOBSENDING", sysstat.getBatchJobsEnding());
				data.put("BATCHJOBHELDONJOBQUEUE", sysstat.getBatchJobsHeldOnJobQueue());
				data.put("BATCHJOBSHELDWHILERUNNING", sysstat.getBatchJobsHeldWhileRunning());
				data.put("BATCHJOBSONHELDJOBQUEUE", sysstat.getBatchJobsOnAHeldJobQueue());
				data.put("BATCHJOBSONUNASSIGNEDJOBQUEUE", sysstat.getBatchJobsOnUnassignedJobQueue());
				data.put("BATCHJOBSWAITINGTORUN", sysstat.getBatchJobsWaitingToRunOrAlreadyScheduled());
				data.put("NOOFPARTITIONS", sysstat.getNumberOfPartitions());
				data.put("TOTALAUXILZRYSTORAGE", sysstat.getTotalAuxiliaryStorage());
				data.put("USERSIGNOFFPRINTEROUTPUTWTOPRINT", sysstat.getUsersSignedOffWithPrinterOutputWaitingToPrint());
				data.put("USERSUSPENDEDBYGROUPJOB", sysstat.getUsersSuspendedByGroupJobs());
				data.put("USERSUSPENDEDBYSYSTEMREQUEST", sysstat.getUsersSuspendedBySystemRequest());
				data.put("USERSTEMPORARILYSOFF", sysstat.getUsersTemporarilySignedOff());
				data.put("CURRENTPROCESSINGCAPACITY", sysstat.getCurrentProcessingCapacity());
				data.put("CURRENTINTRACTIVEPERFORMANCEPER", sysstat.getPercentCurrentInteractivePerformance());
				data.put("MAXIMUMJOBSINSYSTEM", sysstat.getMaximumJobsInSystem());

				// Negative percentages are stored as zero
				sppoll = sysstat.getPercentSharedProcessorPoolUsed();
				uncpu = sysstat.getPercentUncappedCPUCapacityUsed();
				if(sppoll<0)
					data.put("SHAREDPROCESSINGPOOLPER",sppollz);
				else
					data.put("SHAREDPROCESSINGPOOLPER", sppoll);
				if(uncpu<0)
					data.put("UNCAPPEDCPUCAPACITYPER",uncpuz);
				else
					data.put("UNCAPPEDCPUCAPACITYPER", uncpu);
				// Values carry no column list, so their order must match the columns of
				// AM_AS400_STATUS. A key missing from data, such as DB_PERCENTAGE, which this
				// method never sets, is written as the text null. collectionTime is the last
				// column.
				String systemStatusData = "insert into AM_AS400_STATUS values ("+data.get("resourceid")+","+data.get("ASP_PERCENTAGE")+","+data.get("ASP_TOTAL")+","+data.get("DB_PERCENTAGE")+","+data.get("PROCESSINGUNIT_PERCENTAGE")+","+data.get("PERMANENT_ADDRESS_PERCENTAGE")+","+data.get("TEMPORARY_ADDRESS_PERCENTAGE")+","+data.get("CURRENT_UNPROTECTED_USED")+","+data.get("MAXIMUM_UNPROTECTED")+","+data.get("MAIN_STORAGE")+","+data.get("NUMBER_OF_PROCESSORS")+","+data.get("NUMBER_OF_POOLS")+","+data.get("USERS_SIGNED_ON")+","+data.get("TOTAL_JOBS")+","+data.get("NO_OF_ACTIVE_JOBS")+","+data.get("NO_OF_BATCH_JOBS")+","+data.get("JOBS_WAITING_FOR_MSG")+","+data.get("ACTIVE_THREADS")+","+data.get("BATCHJOBENDENDWITHPRINTEROUTPUT")+","+data.get("BATCHJOBSENDING")+","+data.get("BATCHJOBHELDONJOBQUEUE")+","+data.get("BATCHJOBSHELDWHILERUNNING")+","+data.get("BATCHJOBSONHELDJOBQUEUE")+","+data.get("BATCHJOBSONUNASSIGNEDJOBQUEUE")+","+data.get("BATCHJOBSWAITINGTORUN")+","+data.get("NOOFPARTITIONS")+","+data.get("TOTALAUXILZRYSTORAGE")+","+data.get("USERSIGNOFFPRINTEROUTPUTWTOPRINT")+","+data.get("USERSUSPENDEDBYGROUPJOB")+","+data.get("USERSUSPENDEDBYSYSTEMREQUEST")+","+data.get("USERSTEMPORARILYSOFF")+","+data.get("CURRENTPROCESSINGCAPACITY")+","+data.get("CURRENTINTRACTIVEPERFORMANCEPER")+","+data.get("SHAREDPROCESSINGPOOLPER")+","+data.get("UNCAPPEDCPUCAPACITYPER")+","+data.get("MAXIMUMJOBSINSYSTEM")+","+collectionTime+")";
				toinsert.add(systemStatusData);
			}
			catch(Exception exp1)
			{
				AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server : "+data.get("hostname")+" due to error : "+exp1.getMessage());
				exp1.printStackTrace();
			}
			// Pools are read only when POOLMONITORING is enabled for this resource.
			if(dcc.getStatusforComponent(String.valueOf(data.get("resourceid")),"POOLMONITORING"))
			{
				try{
					// If this loop fails part way, rows for earlier pools stay queued and are
					// still executed, but "systempools" is not put into data.
					Enumeration list=sysstat.getSystemPools();
					while(list.hasMoreElements()){

						Map<String, Object> p=new HashMap<String, Object>();
						SystemPool sp=(SystemPool)list.nextElement();
						sp.loadInformation();
						// resourceid must be an Integer. Any other type throws here and ends the
						// whole pool loop.
						Integer rid = (Integer)data.get("resourceid");
						int pool_id = 0, size = 0, resSize = 0, dbPages = 0, dbfaults = 0, nondbpages = 0, nondbfaults = 0;
						String pool_name="";
						pool_id=sp.getIdentifier();
						p.put("POOL_ID",pool_id);
						pool_name=sp.getName();
						p.put("POOL_NAME",pool_name);
						// Names the pool monitor per host. For host "sys1" and pool "*BASE" the
						// name is "sys1:Pool-*BASE".
						pool_name=hostname+":Pool-"+pool_name;
						// Looks up or creates the pool's own resource id under the parent
						// resource. Its rows are keyed by this id, not by the parent's.
						int poolrid=DataCollectionDBUtil.CheckandinsertAMMO(pool_name,"AS400_pool",pool_name,rid);
						p.put("POOLRID", poolrid);
						// Each pool figure has its own try, so a failing getter records 0 and the
						// pool row is still queued.
						try{
							// Integer division truncates, so 1536 becomes 1 and anything under
							// 1024 becomes 0.
							size=sp.getSize()/1024;
							p.put("SIZE",size);
						}
						catch(Exception e)
						{
							size=0;
							p.put("SIZE",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool Size for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						try{
							resSize=sp.getReservedSize()/1024;
							p.put("RESERVED_SIZE",resSize);
						}
						catch(Exception e)
						{
							resSize=0;
							p.put("RESERVED_SIZE",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool Reserved Size for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}

						try{
							// The cast truncates any fractional part.
							dbPages = (int)sp.getDatabasePages();
							p.put("DB_PAGES",dbPages);
						}
						catch(Exception e)
						{
							dbPages = 0;
							p.put("DB_PAGES",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool DBPages for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						try{
							dbfaults = (int)sp.getDatabaseFaults();
							p.put("DB_FAULTS",dbfaults);
						}
						catch(Exception e)
						{
							dbfaults = 0;
							p.put("DB_FAULTS",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool DBFaults for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						try{
							nondbpages = (int)sp.getNonDatabasePages();
							p.put("NON_DB_PAGES",nondbpages);
						}
						catch(Exception e)
						{
							nondbpages = 0;
							p.put("NON_DB_PAGES",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool Size for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						try{
							nondbfaults = (int)sp.getNonDatabaseFaults();
							p.put("NON_DB_FAULTS",nondbfaults);
						}
						catch(Exception e)
						{
							nondbfaults = 0;
							p.put("NON_DB_FAULTS",0);
							AMLog.debug("AS400 DataCollector : "+" Problem in collecting AS400 Pool NonDbFaults for host : "+data.get("hostname")+" Resource id : "+data.get("resourceid")+" due to error : "+e.getMessage());
							e.printStackTrace();
						}
						a.add(p);
						// Column order is pool rid, pool id, size, reserved size, DB pages, DB
						// faults, non-DB pages, non-DB faults, collection time.
						String SqlStringForDbm="insert into AM_AS400_POOL values("+poolrid+","+pool_id+","+size+","+resSize+","+dbPages+","+dbfaults+","+nondbpages+","+nondbfaults+","+collectionTime+")";
						toinsert.add(SqlStringForDbm);
					}
					data.put("systempools", a);
				}
				catch(Exception exp)
				{
					AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+exp.getMessage());
					exp.printStackTrace();
				}
			}
			try
			{
				if(toinsert!=null && toinsert.size() > 0)
				{
					long l1 = System.currentTimeMillis();
					// A batch failure is only logged. data is returned as filled, whether or not
					// the rows were stored.
					AMBatchStmtExecutor.executeBatch(toinsert);
					AMLog.debug("AS400 DataCollector : Executed batch Statements of System status and pool for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" in "+(System.currentTimeMillis() - l1)+"ms");
				}
			}
			catch(Exception exp)
			{
				AMLog.debug("AS400 DataCollector : Problem in Executing batch Statement of System status and poolfor AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+exp.getMessage());
				exp.printStackTrace();
			}


		}
		catch(Exception e)
		{
			AMLog.debug("AS400 DataCollector : "+" Problem in collecting System Values for AS400 server : "+data.get("hostname")+" resourceid "+data.get("resourceid")+" due to error : "+e.getMessage());
			e.printStackTrace();
		}
		as400.disconnectAllServices();
		return data; 
	}
}
