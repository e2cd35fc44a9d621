/*
 * Reads configuration and live status from an IBM i server through the jt400 AS400 connection and
 * records the results in the caller's data map. systemvalues fills identity and configuration
 * fields from system values, and if reading the whole group fails it reads each value on its own
 * instead. systemstatus copies system-wide counters into the same map and, when pool monitoring is
 * enabled for the resource, registers each storage pool as a child resource, applies thresholds
 * and root-cause analysis per pool, and queues one insert row per pool on the caller's Statement.
 * Both methods end by disconnecting all services on the connection, and both return the map they
 * were given.
 */
package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AS400DataCollector implements ApplnDataCollectionInf, HostResourceConstants
{
	 /**
	  * Used only in systemstatus, to ask whether the POOLMONITORING component is switched on for
	  * the resource id found in the data map.
	  */
	 DataCollectionComponent dcc = new DataCollectionComponent();
	 
	 //AS400 SystemValues
	  	public Map systemvalues(AS400 as400,  Map data,long collectionTime1 ){
		  
	 	 	try{
		 
		 	 	// This instance is overwritten by each element of the list before it is read.
		 	 	SystemValue sv=new SystemValue();
				
		 	 	SystemValueList svl = new SystemValueList(as400);
				// Maps each system value name to its value, so the fields below can be looked up
				// by name whatever order the group returns them in.
				Map p = new HashMap();
		 	 	Vector v=(Vector) svl.getGroup(9);
   		 	 
				
				Enumeration list=v.elements();
				
				while(list.hasMoreElements()){
			 		sv=(SystemValue)list.nextElement();
			 			 		
			 		p.put(sv.getName(),sv.getValue());
			 	 	}
					
					// A name absent from the group gives null here; in the string joins below it
					// becomes the text "null".
					data.put("NAME",p.get("SYSNAME"));
					// The model and processor feature are joined with one space, e.g. model "A"
					// and feature "B" give "A B".
					data.put("MODEL", p.get("QMODEL")+" "+p.get("QPRCFEAT"));
					// Built from the connection, not from system values; e.g. version 7, release
					// 3, modification 0 give "V7R3M0".
					data.put("VERSION", "V"+as400.getVersion()+"R"+as400.getRelease()+"M"+as400.getModification());
					data.put("SERIAL", p.get("QSRLNBR"));
					data.put("SECURIY_LEVEL", p.get("QSECURITY"));
					data.put("PREVIOUS_SYSTEM_END", p.get("QABNORMSW"));
					data.put("AUTO_DEVICE_CONFIGURATION", p.get("QAUTOCFG"));
					data.put("SYSTEM_CONSOLE", p.get("QCONSOLE"));
					data.put("JOB_MSGQUEUE_INITIAL_SIZE", p.get("QJOBMSGQSZ"));
					data.put("JOB_MSGQUEUE_MAXIMUM_SIZE", p.get("QJOBMSGQMX"));
					data.put("SPOOLING_CONTROL_INITIAL_SIZE", p.get("QJOBSPLA"));
					data.put("MAXIMUM_JOBS_ALLOWED", p.get("QMAXJOB"));
					data.put("PASSWORD_VALID_DAYS", p.get("QPWDEXPITV"));
					data.put("QUERY_PROCESSING_TIME_LIMIT", p.get("QQRYTIMLMT"));
				
				}
				catch(Exception e){
						// The hostname entry is printed twice, including in the user slot.
						AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server : "
			 	 	  								+data.get( "hostname" ) +" with user : "+ data.get( "hostname" )+" due to error : "+e.getMessage());
					 e.printStackTrace();

					try{
						
						// Fallback path: each system value is fetched by name on its own. All of
						// them share one try, so the first failure stops the rest, and keys
						// already written stay in the map.
						SystemValue sv=new SystemValue();
						Map p = new HashMap();
						sv=new SystemValue(as400,"QABNORMSW");
						
						data.put("PREVIOUS_SYSTEM_END", sv.getValue());
						// No name lookup is done on this path, so NAME is set to "-".
						data.put("NAME","-");
						sv=new SystemValue(as400,"QMODEL");
						// Unlike the group path, QPRCFEAT is not read, so MODEL holds only the
						// QMODEL value.
						data.put("MODEL",sv.getValue());
						data.put("VERSION", "V"+as400.getVersion()+"R"+as400.getRelease()+"M"+as400.getModification());	
						sv=new SystemValue(as400,"QSRLNBR");
				
						data.put("SERIAL", sv.getValue());
						sv=new SystemValue(as400,"QSECURITY");	
						data.put("SECURIY_LEVEL", sv.getValue());
						sv=new SystemValue(as400,"QAUTOCFG");	
						data.put("AUTO_DEVICE_CONFIGURATION", sv.getValue());
						sv=new SystemValue(as400,"QCONSOLE");	
						data.put("SYSTEM_CONSOLE", sv.getValue());
						sv=new SystemValue(as400,"QJOBMSGQSZ");	
						data.put("JOB_MSGQUEUE_INITIAL_SIZE", sv.getValue());
						sv=new SystemValue(as400,"QJOBMSGQMX");	
						data.put("JOB_MSGQUEUE_MAXIMUM_SIZE", sv.getValue());
						sv=new SystemValue(as400,"QJOBSPLA");	
						data.put("SPOOLING_CONTROL_INITIAL_SIZE", sv.getValue());
						sv=new SystemValue(as400,"QMAXJOB");	
						data.put("MAXIMUM_JOBS_ALLOWED", sv.getValue());
						sv=new SystemValue(as400,"QPWDEXPITV");	
						data.put("PASSWORD_VALID_DAYS", sv.getValue());
						sv=new SystemValue(as400,"QQRYTIMLMT");	
						data.put("QUERY_PROCESSING_TIME_LIMIT", sv.getValue());

		
				}
				catch(Exception es){
						
						AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server(OV)  : "
			 	 	  								+data.get( "hostname" ) +" with user : "+ data.get( "hostname" )+" due to error : "+es.getMessage());
						es.printStackTrace();
				}
				}
				
				// Runs after both the group and fallback paths, since every exception from them is
				// caught above.
				as400.disconnectAllServices();
				
		return data;
			}
	  	
	  	
	  //AS400 SystemStatus
		public Map systemstatus(AS400 as400, Map data,long collectionTime1,String hostname,Statement toinsertbat ){
		  
		 	 try{
			 	 
    // Collects one map per storage pool; filled only on the pool monitoring branch.
    List a=new ArrayList();
		
		 	 // One status object serves both the counters below and the pool enumeration, so a
		 	 // failure in the counters still lets pool monitoring run.
		 	 SystemStatus sysstat=new SystemStatus(as400);
		 	 try{
				// sppollz and uncpuz stay 0 and replace negative readings.
				float sppoll=0;
				float uncpu=0;
				float sppollz=0;
				float uncpuz=0;
				
				 	 
				 	 // Every counter shares this one try, so a failing getter skips all keys after
				 	 // it while keeping those already written.
				 	 data.put("ASP_PERCENTAGE",sysstat.getPercentSystemASPUsed());
				 	 data.put("ASP_TOTAL",sysstat.getSystemASP());

					 data.put("PROCESSINGUNIT_PERCENTAGE",sysstat.getPercentProcessingUnitUsed());
					 data.put("PERMANENT_ADDRESS_PERCENTAGE",sysstat.getPercentPermanentAddresses());
					 data.put("TEMPORARY_ADDRESS_PERCENTAGE",sysstat.getPercentTemporaryAddresses());
					 data.put("CURRENT_UNPROTECTED_USED",sysstat.getCurrentUnprotectedStorageUsed());
					 data.put("MAXIMUM_UNPROTECTED",sysstat.getMaximumUnprotectedStorageUsed());
					 data.put("MAIN_STORAGE",sysstat.getMainStorageSize());
					 data.put("NUMBER_OF_PROCESSORS",sysstat.getNumberOfProcessors());
					 data.put("NUMBER_OF_POOLS",sysstat.getPoolsNumber());
					 data.put("USERS_SIGNED_ON",sysstat.getUsersCurrentSignedOn());
					 data.put("TOTAL_JOBS",sysstat.getJobsInSystem());
					 data.put("NO_OF_ACTIVE_JOBS",sysstat.getActiveJobsInSystem());
					 data.put("NO_OF_BATCH_JOBS",sysstat.getBatchJobsRunning());
					 data.put("JOBS_WAITING_FOR_MSG",sysstat.getBatchJobsWaitingForMessage());
					 data.put("ACTIVE_THREADS",sysstat.getActiveThreadsInSystem());
					 data.put("BATCHJOBENDENDWITHPRINTEROUTPUT",sysstat.getBatchJobsEndedWithPrinterOutputWaitingToPrint());
					 data.put("BATCHJOBSENDING",sysstat.getBatchJobsEnding());
					 data.put("BATCHJOBHELDONJOBQUEUE",sysstat.getBatchJobsHeldOnJobQueue());
					 data.put("BATCHJOBSHELDWHILERUNNING",sysstat.getBatchJobsHeldWhileRunning());
					 data.put("BATCHJOBSONHELDJOBQUEUE",sysstat.getBatchJobsOnAHeldJobQueue());
					 data.put("BATCHJOBSONUNASSIGNEDJOBQUEUE",sysstat.getBatchJobsOnUnassignedJobQueue());
					 data.put("BATCHJOBSWAITINGTORUN",sysstat.getBatchJobsWaitingToRunOrAlreadyScheduled());
					 data.put("NOOFPARTITIONS",sysstat.getNumberOfPartitions());
					 data.put("TOTALAUXILZRYSTORAGE",sysstat.getTotalAuxiliaryStorage());
					 data.put("USERSIGNOFFPRINTEROUTPUTWTOPRINT",sysstat.getUsersSignedOffWithPrinterOutputWaitingToPrint());
					 data.put("USERSUSPENDEDBYGROUPJOB",sysstat.getUsersSuspendedByGroupJobs());
					 data.put("USERSUSPENDEDBYSYSTEMREQUEST",sysstat.getUsersSuspendedBySystemRequest());
					 data.put("USERSTEMPORARILYSOFF",sysstat.getUsersTemporarilySignedOff());
					 data.put("CURRENTPROCESSINGCAPACITY",sysstat.getCurrentProcessingCapacity());
					 data.put("CURRENTINTRACTIVEPERFORMANCEPER",sysstat.getPercentCurrentInteractivePerformance());
					 data.put("MAXIMUMJOBSINSYSTEM",sysstat.getMaximumJobsInSystem());
					 sppoll=sysstat.getPercentSharedProcessorPoolUsed();
					 uncpu=sysstat.getPercentUncappedCPUCapacityUsed();
					// A negative shared pool percentage is stored as 0, e.g. -1 becomes 0.
					if(sppoll<0f)
						data.put("SHAREDPROCESSINGPOOLPER",sppollz);
					else
						data.put("SHAREDPROCESSINGPOOLPER",sppoll);
					// A negative uncapped CPU percentage is likewise stored as 0.
					if(uncpu<0f)
						data.put("UNCAPPEDCPUCAPACITYPER",uncpuz);
					else
					 data.put("UNCAPPEDCPUCAPACITYPER",uncpu);
				 	 
	
		 	 	 }
		 	 catch(Exception exp1){
		 	 			// The message says system values although this block collects system
		 	 			// status.
		 	 			AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server : "+data.get( "hostname" ) + " due to error : "+exp1.getMessage());
		 	 	 exp1.printStackTrace();
			 
	 	 }
		//----For Pools Monitoring --------
		if(dcc.getStatusforComponent(String.valueOf(data.get("resourceid")),"POOLMONITORING"))
		{
			try{
				// One applier is reused for every pool and metric in the loop.
				AMThresholdApplier apply=new AMThresholdApplier();
				 Enumeration list=sysstat.getSystemPools();
				 while(list.hasMoreElements()){
				 		
				 		Map p = new HashMap();
				 		 		
				 		SystemPool sp=(SystemPool)list.nextElement();
				 		// Loads pool details before the getters below read them.
				 		sp.loadInformation();
				 		 
				 		// The resourceid must be an Integer; any other type throws here and ends
				 		// pool processing for all pools.
				 		Integer rid=(Integer) data.get("resourceid");
				 				 		 
				 		p.put("POOL_ID", sp.getIdentifier());
				 		
				 		String pool_name = sp.getName();			 		
						 
						
				        // The pool resource name has the form host:Pool-name, e.g. host "h1" and
				        // pool "P" give "h1:Pool-P"; it serves as both name and display name.
				        pool_name = hostname+":"+"Pool"+"-"+pool_name;						
						// Registers the pool as an AS400_pool resource under the parent resource
						// and returns its resource id, which keys both the thresholds and the
						// table row.
						int poolrid = DataCollectionDBUtil.CheckandinsertAMMO(pool_name, "AS400_pool", pool_name,rid.intValue());
				 		 
						p.put("POOLRID",poolrid);
				 		
				 		try{
				 		 // Stored size is divided by 1024, e.g. 2048 becomes 2, while the
				 		 // threshold below gets the undivided value.
				 		 p.put("SIZE",sp.getSize()/1024);
				 		 }
				 		catch(Exception e){
								// Each metric has its own try, so one failing getter stores 0 for
								// that metric and the others are still read.
								p.put("SIZE",0);
								AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Size for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				    e.printStackTrace();
					}
				 	
				 		try{
				 		p.put("RESERVED_SIZE",sp.getReservedSize()/1024);
				 	}
					catch(Exception e){
								p.put("RESERVED_SIZE",0);
								AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Reserved Size for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();
					}
				 		
				 		try{
				 		p.put("DB_PAGES",sp.getDatabasePages());
				 		   }
				 		catch(Exception e){
								p.put("DB_PAGES",0);
								AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool DBPages for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();
					}
				 		
				 		try{
				 		p.put("DB_FAULTS",sp.getDatabaseFaults());
				 		  }
				 		catch(Exception e){
								p.put("DB_FAULTS",0);
								AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool DBFaults for host: "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();
					}
					
						try{
				 		p.put("NON_DB_PAGES",sp.getNonDatabasePages());
				 		   }
				 		catch(Exception e){
								p.put("NON_DB_PAGES",0);
								AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Size for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();

					}
				 		try{
				 		p.put("NON_DB_FAULTS",sp.getNonDatabaseFaults());
				 		   }
				 	catch(Exception e){
						   		p.put("NON_DB_FAULTS",0);
								AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool NonDbFaults for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();

					}
				 		
				 		// Added before thresholds run, so the row is kept even if a threshold step
				 		// fails.
				 		a.add(p);

						// Each metric's threshold is applied under its own fixed number; the
						// pairing with the getter must stay as written.
						try{
				 		apply.applyThreshold(poolrid,2734, sp.getSize(), collectionTime1);
				 		  }
				 		  catch(Exception e){
				 		  		// When a getter fails, 0 is passed as the value. An exception
				 		  		// thrown by this fallback call is not caught here and ends the
				 		  		// loop for all remaining pools.
				 		  		apply.applyThreshold(poolrid,2734, 0L, collectionTime1);
								AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Size for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				    e.printStackTrace();
					  }
				
						try{
				 		apply.applyThreshold(poolrid,2735, sp.getReservedSize(), collectionTime1);
				 		}
				 	catch(Exception e){
						 apply.applyThreshold(poolrid,2735, 0L, collectionTime1);
								AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool Reservedsize for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();
					}					
						try{
				 		apply.applyThreshold(poolrid,2737, sp.getDatabaseFaults(), collectionTime1);
				 		}
				 		catch(Exception e){
				 		apply.applyThreshold(poolrid,2737, 0L, collectionTime1);
				AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool DBFaults for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();
				 					
					}
					
					try{
				 		apply.applyThreshold(poolrid,2736, sp.getDatabasePages(), collectionTime1);
				 		}
				 	catch(Exception e){
						apply.applyThreshold(poolrid,2736, 0L, collectionTime1);
					AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool DBPages for host : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();
					}
					
					try{
							 		apply.applyThreshold(poolrid,2739, sp.getNonDatabaseFaults(), collectionTime1);
				 		}
						 catch(Exception e){
							 apply.applyThreshold(poolrid,2739, 0L, collectionTime1);
							AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool NonDBFaults for host  : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();
					}
					try{
							 		apply.applyThreshold(poolrid,2738, sp.getNonDatabasePages(), collectionTime1);
				 		}
				 	catch(Exception e){
					apply.applyThreshold(poolrid,2738, 0L, collectionTime1);
					AMLog.debug("AS400 DataCollector :  Problem in collecting AS400 Pool NonDBPages for host  : "+data.get( "hostname" ) +" Resource id : "+data.get( "resourceid" ) + " due to error : "+e.getMessage());
				  e.printStackTrace();
					}
					// Root-cause analysis runs after all six thresholds for this pool have been
					// applied.
					new AMRCAnalyser().applyRCA(poolrid,2800,collectionTime1);
					}

				// Reached only if every pool was handled; a failure in any pool skips this line,
				// so no pool rows are queued.
				data.put("systempools", a);
				// k is the same list as a.
				List k=(ArrayList)data.get("systempools");

	 	for(int j=0;j<k.size();j++)
			{
			Map p1 = new HashMap();

			// The map created just above is replaced by the pool's map.
			p1=(HashMap)a.get(j);

	 String SqlStringForDbm=null;
			 // Values are joined unquoted in positional order: pool resource id, pool id, size,
			 // reserved size, DB pages, DB faults, non-DB pages, non-DB faults and collection
			 // time; this order must match the table's columns.
			 SqlStringForDbm ="insert into AM_AS400_POOL values("+
							  p1.get("POOLRID")+","+p1.get("POOL_ID")+","+p1.get("SIZE")+","+
							  p1.get("RESERVED_SIZE")+","+p1.get("DB_PAGES")+
							  ","+p1.get("DB_FAULTS")+","+p1.get("NON_DB_PAGES")+","+
							  p1.get("NON_DB_FAULTS")+","+
							  collectionTime1+")";
							  // Only queues the row; nothing in this method runs the batch.
							  toinsertbat.addBatch(SqlStringForDbm);
			

			}
			
		}
		catch(Exception exp){
		 
		 		// An exception from a pool, a registration or a batch add lands here and skips the
		 		// remaining pools and rows.
		 		AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server : "+data.get( "hostname" ) + " due to error : "+exp.getMessage());
		 	 	exp.printStackTrace();
		 
		}
		}
	        }
		 
		 	catch(Exception e){
							// Catches failures outside the inner blocks, such as creating the
							// SystemStatus object.
							AMLog.debug("AS400 DataCollector :  Problem in collecting System Values for AS400 server : "+data.get( "hostname" ) + " due to error : "+e.getMessage());
			e.printStackTrace();
			}
			// Runs whether status collection succeeded or not, since every exception above is
			// caught.
			as400.disconnectAllServices();
		return data;
	}

}
