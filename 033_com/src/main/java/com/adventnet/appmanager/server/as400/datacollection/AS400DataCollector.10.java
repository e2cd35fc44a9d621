package com.adventnet.appmanager.server.as400.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Turns one AS400 poll into stored rows and alerts. It handles the "problem" list first and then
 * the "disk" list. A failure in the problem part is caught on its own and does not stop disk
 * processing.
 */
public class AS400DataCollector implements ApplnDataCollectionInf,HostResourceConstants
{
	Hashtable<String, Properties> configuredAttributes = new Hashtable<String, Properties>();
	ArrayList<String> toinsertbat = null;
	
	/**
	 * Returns the same data map it was given, with DB_* and DISK_TOTAL_SIZE entries added for the
	 * overall disk figures.
	 */
	public  Map<String, Object> prbdisk (Map<String, List<Map<String, String>>>  datagetdp, long collectionTime1, Map<String, Object> data, ArrayList<String> toinsertbat) {
			
			AMThresholdApplier apply = new AMThresholdApplier();
			String hostname = data.get("hostname").toString();
			Integer resid = (Integer)data.get("resourceid");
			List<String> toinsert = null;
			String query = "";
			String query2 = "";
																				
			PreparedStatement psQuery = null;
		    ResultSet rs = null;
		    ResultSet rs2 = null;
			
			Calendar lastPrb = Calendar.getInstance();
			Calendar curPrb = Calendar.getInstance();
			Calendar prbModified = Calendar.getInstance();	
			SimpleDateFormat ft = new SimpleDateFormat("yyMMdd' 'HHmmss");
			
			String problemseverity = "";  
			StringBuffer sbproblemseverity = new StringBuffer();
			
			long prbSevVal = 0;
			long prbSevCriVal = 0;
			long prbSevWarVal = 0;
			long prbSevClrVal = 0;
			
			boolean isCritical = false;
			boolean isWarning = false;
			boolean isClear = false;
			boolean isUnknown = false;
			
			try {
				
			// Problem collection Process Starts from here.
			try {
				
				 String[] prevProblemSeverityStatus = apply.getStatusForFileMonitor(resid,2750);
		         String prevProblemSeverity = prevProblemSeverityStatus[0];			
			     String title = FormatUtil.getString("am.webclient.as400.debuginfo.title",new String[] {FormatUtil
							.formatDT(String.valueOf(collectionTime1)),FormatUtil.getString("am.webclient.as400innertabs.Problem"),(String)data.get("hostname")});  
			     
				if( datagetdp.containsKey("problem") && datagetdp.get("problem") != null)
				{				
					sbproblemseverity.append("<tr class='heading-txt'><td>"+FormatUtil.getString("am.webclient.as400.problemid")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.problemseverity")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.problemtype")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.status")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.dateopened")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.timeopened")+"</td>"
							+ "<td >"+FormatUtil.getString("am.webclient.as400.userprepared")+"</td></tr>");		
				List<Map<String, String>> prbList = datagetdp.get("problem");
				AMLog.debug("AS400 DataCollector : Problem details check is empty :" + prbList.isEmpty());
				if( !prbList.isEmpty() )	{		    
						
						   try {
								// The newest stored problem is found in two steps: the latest
								// DATE_OPENED, then the latest TIME_OPENED on that date. Both are
								// strings in the "yyMMdd HHmmss" layout.
								query = "Select max(DATE_OPENED) as DATE_OPENED from AM_AS400_PROBLEMS where RESOURCEID = " + resid;
						    	String maxDateOpened = "";
						    	String maxTimeOpened = "";
						    	rs = AMConnectionPool.executeQueryStmt(query);							 
						    	
						    	while (rs.next()) {
						    		maxDateOpened = rs.getString("DATE_OPENED");
				    			 }
						    	
						    	query2 = "select max(TIME_OPENED) as TIME_OPENED from AM_AS400_PROBLEMS where DATE_OPENED =? and RESOURCEID = ?";
				    			psQuery = AMConnectionPool.getPreparedStatement(query2);
				    			psQuery.setString(1,maxDateOpened);
				    			psQuery.setLong(2,resid);
				    			rs2 = AMConnectionPool.executeQuery(psQuery);	
				    			
				    			while (rs2.next()) {
						    		maxTimeOpened = rs2.getString("TIME_OPENED");
				    			 }
				    			
						    	lastPrb.setTime(ft.parse(maxDateOpened+" "+maxTimeOpened));	 	  			    			
								
						} catch (Exception e) {
								// With no stored rows, or an unparsable value, lastPrb falls back
								// to "000101 000101", so every incoming problem counts as newer.
								try {
									lastPrb.setTime(ft.parse("000101 000101"));
								}catch (Exception ex) {
										 AMLog.debug("AS400 DataCollector : Problem in getting the time of last problem collected  : " + e.getMessage());
										 e.printStackTrace();
								}
						} finally {
							AMConnectionPool.closePreparedStatement(psQuery);
						}
						   
						String[] prevStatus = apply.getStatusForFileMonitor(resid, 2750); 
				        // A previous status of "-1" forces thresholds onto every problem in this
				        // poll.
				        if(prevStatus[0].equals("-1")) 
				           isUnknown = true;			   
				        AMLog.debug("AS400 DataCollector :previous status-" + prevStatus[0] + ",isUnknown " + isUnknown +
				               "| last prb opened" + lastPrb.getTime() + "| prb mod set to" + prbModified.getTime() + " for host: " + hostname);
							
				  for(int j=0; j< prbList.size();j++) {
					  
							Map<String,String> prb = prbList.get(j);
							boolean applyThreshold = false;
							
							// curPrb ends as the latest of the opened, analyzed, prepared, sent,
							// answered, verified and closed times. An empty field falls back to
							// "000101 000101", which never beats a real time. prbModified is
							// reused for each step, so after the chain it holds the closed time.
							curPrb.setTime(ft.parse(prb.get("DATE_OPENED") + " " + prb.get("TIME_OPENED")));
							AMLog.info("AS400 DataCollector : curprb opened at " + curPrb.getTime());	
											
							if(prb.get("DATE_ANALYZED") != null && !prb.get("DATE_ANALYZED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_ANALYZED") + " " + prb.get("TIME_ANALYZED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector :prb analyzed at" + curPrb.getTime());
									
							if(prb.get("DATE_PREPARED") != null && !prb.get("DATE_PREPARED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_PREPARED") + " " + prb.get("TIME_PREPARED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb prepared" + curPrb.getTime());
							
							if(prb.get("DATE_SEND") != null && !prb.get("DATE_SEND").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_SEND") + " " + prb.get("TIME_SEND"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb send" + curPrb.getTime());
							
							if(prb.get("DATE_ANSWERED") != null && !prb.get("DATE_ANSWERED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_ANSWERED") + " " + prb.get("TIME_ANSWERED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb answered" + curPrb.getTime());
							
							if(prb.get("DATE_VERIFIED") != null && !prb.get("DATE_VERIFIED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_VERIFIED") + " " + prb.get("TIME_VERIFIED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb verified" + curPrb.getTime());
							
							if(prb.get("DATE_CLOSED") != null && !prb.get("DATE_CLOSED").trim().equals("") ) {
							     prbModified.setTime(ft.parse(prb.get("DATE_CLOSED") + " " + prb.get("TIME_CLOSED"))); 
							}else{							
								prbModified.setTime(ft.parse("000101 000101")); 
							}							
						
							if(prbModified.after(curPrb)){
								   	curPrb.setTime(prbModified.getTime());
							}
							AMLog.info("AS400 DataCollector : prb closed" + curPrb.getTime());
							
							// A threshold applies only when attribute 2750 is configured and
							// either the previous status was unknown or the problem's latest
							// activity is after the newest stored opening time. A problem that was
							// opened earlier but closed since the last poll still counts.
							if(configuredAttributes.containsKey(resid +"_2750") && (isUnknown || curPrb.after(lastPrb))){
								applyThreshold = true;
							}
						
							AMLog.debug("AS400 DataCollector :curprb set to " + curPrb.getTime() + " | prb mod " + prbModified.getTime() +
									" | last prb opened " + lastPrb.getTime() + " for prb:" + prb.get("PROBLEM_ID") + 
									".So applythresholds: " + applyThreshold);
							
							if(applyThreshold && prb.get("PROBLEM_SEVERITY") != null ){
								
								// A non-numeric severity throws here. That ends problem processing
								// for the rest of the list, but the disk section still runs.
								long prbsev = Long.valueOf(prb.get("PROBLEM_SEVERITY"));
								if(configuredAttributes.containsKey(resid +"_2750")){	
                                    Properties p = configuredAttributes.get(resid +"_2750");
									// Critical is tested first, then warning, then clear, so each
									// problem lands in at most one level. Only critical and
									// warning rows are added to the HTML table.
									if(apply.doesThresholdMatch(prbsev,p.getProperty("criticalcondition"),Long.parseLong(p.getProperty("criticalvalue")))){
										prbSevCriVal = prbsev;
										isCritical = true;
										sbproblemseverity.append("<tr class='whitegrayrightalign-process' style='background-color:#fea0a0;'><td >"+prb.get("PROBLEM_ID")+"</td>"
												+ "<td>"+prbsev+"</td><td>"+prb.get("PROBLEM_TYPE")+"</td><td>"+prb.get("PROBLEM_STATUS")+"</td>"
												+ "<td>"+prb.get("DATE_OPENED")+"</td><td>"+prb.get("TIME_OPENED")+"</td><td>"+prb.get("USER_PREPARED")+"</td></tr>");
									}else if(apply.doesThresholdMatch(prbsev,p.getProperty("warningcondition"),Long.parseLong(p.getProperty("warningvalue")))){
										prbSevWarVal = prbsev;
										isWarning = true;
										sbproblemseverity.append("<tr class='whitegrayrightalign-process' style='background-color:#ffc88d;'><td >"+prb.get("PROBLEM_ID")+"</td>"
												+ "<td>"+prbsev+"</td><td>"+prb.get("PROBLEM_TYPE")+"</td><td>"+prb.get("PROBLEM_STATUS")+"</td>"
												+ "<td>"+prb.get("DATE_OPENED")+"</td><td>"+prb.get("TIME_OPENED")+"</td><td>"+prb.get("USER_PREPARED")+"</td></tr>");
									}else if(apply.doesThresholdMatch(prbsev,p.getProperty("clearcondition"),Long.parseLong(p.getProperty("clearvalue")))){
										isClear =true;
										prbSevClrVal = prbsev;
									}
								}
							}

							PreparedStatement prbPs = null;
							try {
								// Every problem is stored whether or not a threshold applied. A
								// failure on one row is logged and the loop goes on.
								// String.valueOf turns a missing field into the text "null".
								prbPs = AMConnectionPool.getPreparedStatement("insert into AM_AS400_PROBLEMS values(?,?,?,?,?,?,?,?,?)");
								prbPs.setLong(1, resid);
								if (prb.get("PROBLEM_ID") != null) {
									prbPs.setBigDecimal(2, new BigDecimal(prb.get("PROBLEM_ID").trim()));
								} else {
									prbPs.setNull(2, Types.NUMERIC);
								}
								if (prb.get("PROBLEM_SEVERITY") != null) {
									prbPs.setBigDecimal(3, new BigDecimal(prb.get("PROBLEM_SEVERITY").trim()));
								} else {
									prbPs.setNull(3, Types.NUMERIC);
								}
								prbPs.setString(4, String.valueOf(prb.get("PROBLEM_TYPE")));
								prbPs.setString(5, String.valueOf(prb.get("PROBLEM_STATUS")));
								prbPs.setString(6, String.valueOf(prb.get("DATE_OPENED")));
								prbPs.setString(7, String.valueOf(prb.get("TIME_OPENED")));
								prbPs.setString(8, String.valueOf(prb.get("USER_PREPARED")));
								prbPs.setLong(9, collectionTime1);
								AMConnectionPool.executeUpdateStmt(prbPs);
							} catch (Exception ex) {
								AMLog.debug("AS400 DataCollector : Problem in inserting problem details : " + ex.getMessage());
								ex.printStackTrace();
							} finally {
								AMConnectionPool.closePreparedStatement(prbPs);
							}
					} 
					  
					// Critical outranks warning, and warning outranks clear. The value reported is
					// the severity of the last problem that matched that level, not the highest.
					if(isCritical) {
						prbSevVal = prbSevCriVal;
					}else if(isWarning) {
						prbSevVal = prbSevWarVal;
					}else if (isClear) {
						prbSevVal = prbSevClrVal;
					}
					
					if(configuredAttributes.containsKey(resid +"_2750") && (isCritical || isWarning || isClear)) {
					    problemseverity =  GenURLForHTML.genURLAS400(sbproblemseverity,hostname,"AS400","MatchedProblems",title);
						apply.applyThreshold(resid,2750,prbSevVal,collectionTime1,problemseverity);
					}	
									
				}else {
					// With no problems in this poll, a configured alert is cleared unless the
					// previous status is "-1" or "5", or alerts are suppressed for maintenance.
					if(configuredAttributes.containsKey(resid +"_2750")){
					    if(!("-1").equals(prevProblemSeverity) && !("5").equals(prevProblemSeverity)) {
								if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resid))){		
									FaultUtil.clearAlert(resid +"_2750");
							}
					   }
					}
					
				}
							
		  } else {
				// The same clearing rule applies when the poll has no problem entry at all.
				if(configuredAttributes.containsKey(resid +"_2750")){
					if(!("-1").equals(prevProblemSeverity) && !("5").equals(prevProblemSeverity)) {
							if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resid))){		
								FaultUtil.clearAlert(resid +"_2750");
						}
				   }
				}
			}
			
			}catch (Exception e) {
					AMLog.debug("AS400 DISK : Problem in Processing AS400/iSeries Problem Data: " + e.getMessage());
					e.printStackTrace();
			}
	
			       
/////////////////////Disk Utilization Data processing starts here///////////////////////////////////////.
			
			toinsert = new ArrayList<>();
			//Variables Declared for Overall Disk Utilization
			long total = 0;
			long free = 0;
			long usePer = 0;
            long freePer = 0;
            long used = 0;
			
			if(datagetdp.containsKey("disk") && datagetdp.get("disk") != null ){
				    List<Map<String, String>> diskList = datagetdp.get("disk");					
					int diskrid = 0;
					for(int j=0; j < diskList.size(); j++){
						
						Map<String,String> disk = diskList.get(j);
												
						int us =0;// for the threshold polling 						
						//for the thershold polling 
						 long brd = 0;
						 long bw  = 0;
											
						Integer rid = (Integer)data.get("resourceid");
						
						String disk_name = disk.get("DISK_ARM_NUMBER");
							   // Each disk becomes its own child resource, named
							   // "<host>:DiskUtilization-<arm number>". Thresholds below are
							   // applied to that child, not to the host.
							   disk_name = hostname+":DiskUtilization-"+disk_name;
						diskrid = DataCollectionDBUtil.CheckandinsertAMMO(disk_name,"AS400_disk",disk_name,rid);		
						 
						brd = Long.parseLong(disk.get("BLOCKS_READ"));
						bw  = Long.parseLong(disk.get("BLOCKS_WRITE"));
						us  = Integer.parseInt(disk.get("UNIT_STATUS"));
												
						BigDecimal total1 = new BigDecimal(disk.get("DRIVE_CAPACITY"));
						BigDecimal free1 = new BigDecimal(disk.get("DRIVE_AVAILABLE_SPACE"));			
											
						//For calculating overall Disk Utilization
						total += total1.longValue();
						free += free1.longValue();
						
						// Divides by 1048576 (1024*1024) to get MB at 2 decimals; for example,
						// 2147483648 becomes 2048.00.
						BigDecimal total1mb = total1.divide(new BigDecimal(1048576),2,RoundingMode.HALF_UP);
						BigDecimal free1mb = free1.divide(new BigDecimal(1048576),2,RoundingMode.HALF_UP);
						BigDecimal used1 = total1.subtract(free1);
						
						BigDecimal used1mb = used1.divide(new BigDecimal(1048576),2,RoundingMode.HALF_UP);
						
						BigDecimal smpl = new BigDecimal(disk.get("SAMPLES_TAKEN"));
						BigDecimal ntbsy = new BigDecimal(disk.get("TIMES_ARM_NOT_BUSY"));					
						// Arm utilization is (samples - not busy) / samples at 4 decimals.
						// Example: 200 samples with 150 not busy gives 0.2500, shown as 25.0000. A
						// zero sample count throws ArithmeticException, which ends the disk
						// section and skips the batch.
						BigDecimal dsutl = smpl.subtract(ntbsy).divide(smpl,4,RoundingMode.HALF_UP);					
						BigDecimal dsutlper = dsutl.multiply(new BigDecimal(100));
						
						AMLog.info("AS400 DISK : disk name "+disk_name+" SAMPLES_TAKEN: " + disk.get("SAMPLES_TAKEN") + " TIMES_ARM_NOT_BUSY: " + disk.get("TIMES_ARM_NOT_BUSY") + " arm util: " + dsutl + " arm per: " + dsutlper);		
						
						// Used percent is rounded to a whole number and free percent is 100 minus
						// it, so the two always add to 100. Example: 1000 total with 250 free
						// gives 75 and 25. A zero capacity throws as above.
						BigDecimal used1Per = (total1.subtract(free1)).multiply(new BigDecimal(100)).divide(total1,0, RoundingMode.HALF_UP);						
						BigDecimal free1Per = new BigDecimal(100).subtract(used1Per);							
						
						apply.applyThreshold(diskrid, 2746, brd, collectionTime1);
						apply.applyThreshold(diskrid, 2747, bw, collectionTime1);						
						apply.applyThreshold(diskrid,2748,total1mb.doubleValue(),collectionTime1);
						apply.applyThreshold(diskrid,2755,free1mb.doubleValue(),collectionTime1);						
						apply.applyThreshold(diskrid,2756,us,collectionTime1);
						apply.applyThreshold(diskrid, 2835, dsutlper.doubleValue(),collectionTime1);
						apply.applyThreshold(diskrid,2839,free1Per.doubleValue(),collectionTime1);
						apply.applyThreshold(diskrid,2838,used1Per.doubleValue(),collectionTime1);
						
						// Root cause analysis runs for the disk and for the host after each disk's
						// thresholds are set.
						new AMRCAnalyser().applyRCA(diskrid, 2745, collectionTime1);
						new AMRCAnalyser().applyRCA(resid,2777, collectionTime1);
						
						try{
							// Per-disk rows are only queued here and run in one batch at the end.
							// The column order is used MB, used %, free MB, free %, time, total
							// MB.
							String SqlStringForDbm = "insert into HostDiskUtilDataCollected values ("+diskrid+","+used1mb+","+used1Per+","+free1mb+","+free1Per+","+collectionTime1+","+total1mb+")";				
                            toinsert.add(SqlStringForDbm);
						}catch(Exception ep){
							AMLog.debug("AS400 DISK :" + ep.getMessage());
						}	
						//////////////Inserting datas to DataBase table am_as400_disk. /////////////////////
						PreparedStatement ps = null;
						try {
							// Unlike the queued rows, this insert runs at once, so it stays stored
							// even if the later batch fails.
							ps = AMConnectionPool.getPreparedStatement("insert into AM_AS400_DISK values(?,?,?,?,?,?,?,?,?,?,?,?)");							
							ps.setInt(1, diskrid);
							ps.setString(2, disk.get("DISK_DRIVE_TYPE"));
							ps.setLong(3, Long.parseLong(disk.get("BLOCKS_READ")));
							ps.setLong(4, Long.parseLong(disk.get("BLOCKS_WRITE")));
							ps.setBigDecimal(5, total1mb);
							ps.setBigDecimal(6, free1mb);
							ps.setBigDecimal(7, used1Per);
							ps.setLong(8, Long.parseLong(disk.get("ASP_NUMBER")) );
							ps.setLong(9, Long.parseLong(disk.get("UNIT_STATUS")) );
							ps.setLong(10, Long.parseLong(disk.get("DISK_WAIT_TIME")) );
							ps.setLong(11, collectionTime1);
							ps.setBigDecimal(12, dsutlper);
							AMConnectionPool.executeUpdateStmt(ps);
						} catch (Exception ex) {
							  ex.printStackTrace();
						}finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// Guards the divisions; with zero total capacity all overall figures stay 0.
					if(total > 0){
							// Order matters here: the used value and the percentage must be
							// computed from byte values before total and free are overwritten with
							// their MB values below. Example: 3000 MB total with 750 MB free gives
							// usePer 75 and freePer 25.
							usePer = BigDecimal.valueOf((total-free)*100).divide(BigDecimal.valueOf(total),0, RoundingMode.HALF_UP).longValue();
							freePer = 100-usePer;
							used = BigDecimal.valueOf(total-free).divide(new BigDecimal(1048576),0, RoundingMode.HALF_UP).longValue();
							total = BigDecimal.valueOf(total).divide(new BigDecimal(1048576),0, RoundingMode.HALF_UP).longValue();
							free = BigDecimal.valueOf(free).divide(new BigDecimal(1048576),0, RoundingMode.HALF_UP).longValue();
						}
						
					// DB_TOTAL holds the used MB, not the capacity; the capacity goes into
					// DISK_TOTAL_SIZE.
					data.put("DB_TOTAL",used);
					data.put("DB_PERCENTAGE",usePer);
					data.put("DB_FREE",free);
					data.put("DB_FREE_PER",freePer);
					data.put("DISK_TOTAL_SIZE",total);	
					
					// The overall row uses the host resource id in the same table as the per-disk
					// rows.
					String totalDiskdata = "insert into HostDiskUtilDataCollected values ("+resid+","+data.get("DB_TOTAL")+","+data.get("DB_PERCENTAGE")+","+data.get("DB_FREE")+","+data.get("DB_FREE_PER")+","+collectionTime1+","+data.get("DISK_TOTAL_SIZE")+")";	
				    toinsert.add(totalDiskdata);
											
			}else{
				// Without disk data only DB_PERCENTAGE is set, and it is 0.
				data.put("DB_PERCENTAGE",usePer);
			}						
			
			try {
			    // A batch failure is logged only; the stored problem and disk rows are kept.
			    if(toinsert != null && toinsert.size()>0){ 	
			    	long l1 = System.currentTimeMillis();
			    	AMBatchStmtExecutor.executeBatch(toinsert);
			    	AMLog.debug("AS400 DataCollector : Executed batch Statements of disk for AS400 server : " + data.get("hostname") + " resourceid " + data.get("resourceid")  +" in "+(System.currentTimeMillis()-l1) + "ms");
			    }
			 } catch (Exception exp) {
			    	AMLog.debug("AS400 DataCollector : Problem in Executing batch Statements of disk for AS400 server : " + data.get("hostname")  + " resourceid " + data.get("resourceid")  + " due to error : " + exp.getMessage());
			    	exp.printStackTrace();						    	
			}			
	   		    								
		}catch (Exception e) {
			AMLog.debug("AS400 DataCollector : Problem in Problem Disk Details : " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
		    	 // The result sets are closed here, after all processing; the prepared statement
		    	 // for the max time was already closed inside the problem section.
		    	 AMConnectionPool.closeStatement(rs);
		    	 AMConnectionPool.closeStatement(rs2);
				}catch(Exception exp){    		    		   		   		
					exp.printStackTrace();
				}				
		}
			
			return data;		
	}

}
