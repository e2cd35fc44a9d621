/*
 * Runs a repeating ping check for one monitored resource and records what it finds. Each run reads
 * the host name, timeout and poll interval from the database and pings the host unless the
 * resource is unmanaged or under maintenance. It then stores packet counts, loss and round-trip
 * time, applies thresholds and root-cause health, and reschedules itself on the "URLMonitor"
 * scheduler while active. pingData returns a map of strings (sent, recvd, loss, rtt, errormsg)
 * that insertPingData reads, and the exact errormsg text decides what is stored and which
 * availability is reported. addMonitors registers a new host by pinging it once, and only on
 * success calls createMO and adds the AM_PING settings row.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.AppManagerPing;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.management.scheduler.Scheduler;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The same instance is passed back to the scheduler on every run, so its fields carry over between
 * runs, and collectiontime is shared by run, pingData and insertPingData.
 */
public class AMPingDataCollector implements Runnable 
{
	/**
	 * Kept as a string and parsed with Integer.parseInt at every database call, so it must hold a
	 * decimal integer.
	 */
	private String resourceid=null;
	public String collecttime="";
	private String resourcename=null;
	protected Scheduler schedular=null;
	private String type=null;
	/**
	 * Epoch milliseconds of the next scheduled run, as a decimal string, set at the end of each
	 * active run.
	 */
	public String nextdc="";
	AMConnectionPool cp=AMConnectionPool.getInstance();
	/**
	 * When false, run does nothing at all, including the rescheduling in its finally block, so the
	 * task drops out of the schedule.
	 */
	private boolean enabled = true;
	/**
	 * Only controls rescheduling: a run still collects, but does not queue the next run when this
	 * is false.
	 */
	private boolean active = true;
	
	private AMThresholdApplier thresholdobj=new AMThresholdApplier();
	/**
	 * Set at the start of each run and used as the timestamp for every data row and threshold
	 * written by insertPingData.
	 */
	private long collectiontime=-1l;
	private long time =0l;


	/**
	 * Used both for the maintenance check in run and as the attribute ID for the availability
	 * threshold in insertPingData.
	 */
	private int availabilityID=9000;

	private static Log log = LogFactory.getLog("DataCollection.script");

	public AMPingDataCollector(){
		
	}
	public AMPingDataCollector(String resourceid){
			this.resourceid=resourceid;
	}	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * The database lookup has its own try, so a failed query still leads to a ping using the
	 * defaults below.
	 */
	public void run()
	{
		if (isEnabled()) {
		
		// Default of 5 seconds, kept when no row matches or the query fails; converted to
		// milliseconds after the lookup.
		int pollinterval=5;
		collectiontime=System.currentTimeMillis();
		try{
			ResultSet rs=null;
			String slctqry="select RESOURCENAME,TIMEOUT,POLLINTERVAL from AM_ManagedObject,AM_PING where AM_ManagedObject.RESOURCEID=AM_PING.RESOURCEID and AM_ManagedObject.RESOURCEID=?";	
			String hostname=null;
			String timeout="5";
                        HashMap values = new HashMap();

			PreparedStatement selectStmt=null;
			try{
				selectStmt=cp.getConnection().prepareStatement(slctqry);
				selectStmt.setInt(1,Integer.parseInt(resourceid));
				rs=selectStmt.executeQuery();
				// Only the first matching row is read; with no row, hostname stays null and
				// timeout stays "5".
				if(rs.next())
				{
					hostname=rs.getString("RESOURCENAME");
					timeout=rs.getString("TIMEOUT");
					pollinterval=rs.getInt("POLLINTERVAL");
				}
				rs.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				try{
					if(rs!=null) rs.close();
					if(selectStmt!=null) selectStmt.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			// The stored interval is in seconds, e.g. POLLINTERVAL 300 becomes 300000 ms.
			pollinterval= pollinterval*1000;
			

			// Checked against the current time on every run, so the ping and all storage are
			// skipped while unmanaged or under maintenance, but rescheduling still happens.
			if(!DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceid)) &&  !DataCollectionControllerUtil.underMaintenance(resourceid,availabilityID,System.currentTimeMillis()))
                    {
                        values = pingData(hostname,timeout);
                        insertPingData(resourceid, values);
                    }
                }catch(Exception ee){
			ee.printStackTrace();
		}
                finally {
		    // In finally, so the next run is queued even when collection threw.
		    if(isActive()){
						long curtime=System.currentTimeMillis();
                    	// Measured from the end of this run, e.g. curtime 1000000 with 300000
                    	// gives 1300000, so the time a run takes is added to each gap.
                    	time=curtime+pollinterval;
                    	String time1=String.valueOf(time);
						nextdc=time1;
						time1=FormatUtil.formatDT(time1);
                    	schedular=Scheduler.getScheduler("URLMonitor");
                    	schedular.scheduleTask(this, time);
		            }
        }
		}
	}

    /**
     * The result map depends on the path: native ping success gives rtt with sent, recvd and loss
     * of "-1" plus an errormsg. Parsed system ping success gives the four numbers and no errormsg,
     * and any failure gives only errormsg.
     */
    public HashMap pingData(String hostname,String timeout){
               
                String pac_sent="-1";
				String pac_recvd="-1";
				String pacloss="-1";
				String rtt="-1";
				// insertPingData matches this exact text, so changing it changes what is stored
				// and which availability is reported.
				String errmsg="Exception while parsing the Ping Output";
                HashMap values = new HashMap();
                Properties result = new Properties();
				if(PingTestConstants.NATIVEPING_TESTS_ENABLED){
					AppManagerPing nativePing = new AppManagerPing();
					// A timeout that is not an integer throws NumberFormatException out of
					// pingData, which run catches.
					result = nativePing.ping(hostname,0,1,Integer.parseInt(timeout));
					System.out.println("the result in nativeping:"+result);
					if(result.getProperty("result").equals("true")){
						try{
							if (result.getProperty("responseTime") != null){
							rtt = result.getProperty("responseTime");
							// Text containing "Packet Statistics" makes insertPingData store the
							// row and report availability 1.
							errmsg="Packet Statistics is supported only if the ping output is in English";
							}
							else {
								System.out.println("Unable to get the output using nativePing due to AccessDeniedException");
								// This text contains "Ping output", so insertPingData still stores
								// a row with rtt "-1". It does not match the availability rule,
								// though, so availability is reported as 0.
								errmsg="Unable to get the Ping output in required format";
							}
							values.put("rtt",rtt.trim());
							values.put("sent", "-1");
							values.put("recvd","-1");
							values.put("loss", "-1");
							values.put("errormsg", errmsg);
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
					}
					else{
						try{
						// If the name resolves, the host is reported as down; if the lookup
						// throws, it is reported as an invalid host.
						InetAddress inetIP = InetAddress.getByName(hostname);
						String name = inetIP.getHostName();
						errmsg = FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
						}catch(Exception e){
							errmsg = FormatUtil.getString("am.webclient.hostdiscovery.invalidhost");
						}
						values.put("errormsg", errmsg);
					}
				}
				else{
					AppManagerPing javaPing = new AppManagerPing();
					result = javaPing.getExecPingProps(hostname,Integer.parseInt(timeout));
					System.out.println("the result obtained:"+result);
					 if(result.getProperty("result").equals("true")){
						 String output = "";
                                try{
                                    output = result.getProperty("output");
					                String osname = System.getProperty("os.name");
					  	            // The two branches parse the Windows ping summary and the
					  	            // "packets transmitted" summary format.
					  	            if(osname.startsWith("Windows") || osname.startsWith("windows")){
					  		              if(output.indexOf("statistics") != -1){
                                                // All searches below run on the text from the first
                                                // "statistics" onward.
                                                String stats = output.substring(output.indexOf("statistics"));
					  			            if(stats.indexOf("Sent") != -1){
					  				            // Takes the two characters six past "Sent", e.g. "
					  				            // 4" from "Sent = 4,", trimmed when stored.
					  				            pac_sent = stats.substring(stats.indexOf("Sent")+6,stats.indexOf("Sent")+8);
					  				            if(stats.indexOf("Received") != -1){
					  					            // Same fixed offset idea: the two characters ten
					  					            // past "Received", e.g. " 4" from "Received = 4,".
					  					            pac_recvd = stats.substring(stats.indexOf("Received")+10,stats.indexOf("Received")+12);
					  					            if(stats.indexOf("Lost") != -1){
					  						            // The loss percentage is the number just before the
					  						            // first "%", e.g. "0" from "Lost = 0 (0% loss)".
					  						            pacloss = percentBefore(stats,stats.indexOf("%"));
					  						            if(stats.indexOf("Average") != -1){
					  					                        rtt = stats.substring(stats.indexOf("Average"));
					  					       		if(rtt.indexOf("=") != -1 && rtt.indexOf("ms") != -1){
					  							        // Takes the text between the first "=" and the first
					  							        // "ms" after "Average", e.g. " 12" from "Average =
					  							        // 12ms".
					  							        rtt = rtt.substring(rtt.indexOf("=")+1,rtt.indexOf("ms"));
					  							        values.put("sent",pac_sent.trim());
					  							        values.put("recvd",pac_recvd.trim());
					  							        values.put("loss",pacloss.trim());
					  							        values.put("rtt",rtt.trim());
					  					                 }else{
					  					         	        System.out.println("unable to fing the words '=' 'ms' in the ping output:"+rtt);
					  						                values.put("errormsg",errmsg);
					  					                }			
					  					            }else{
					  					                System.out.println("unable to find the word 'Average' in the ping output:"+stats);
					  							        values.put("errormsg",errmsg);
					  					            }		
					  					       }else{
					  					            System.out.println("Unable to find the word 'Lost' in the ping output:"+stats);
					  					            values.put("errormsg",errmsg);
					  					        }
					  			                }else{
					  					    System.out.println("unable to find the word 'Received' in the ping output:"+stats);
					  					    values.put("errormsg",errmsg);
					  					}
					  			   }else{
					  					System.out.println("unable to find the word 'Sent' in the ping output:"+stats);
					  					values.put("errormsg",errmsg);
					  				}								 
					  		}else{
					  				System.out.println("Exception in reading the output:"+output);
							                values.put("errormsg",errmsg);
					  		}
                                        }else{
					  		String stats = "";
					  		if(output.indexOf("statistics") != -1){
					                      stats = output.substring(output.indexOf("statistics"));
					         		if(stats.indexOf("packets") != -1){
					        			// Takes the two characters before "packets", e.g. "4 "
					        			// from "4 packets transmitted".
					        			pac_sent = stats.substring(stats.indexOf("packets")-2,stats.indexOf("packets"));
					         		    	if(stats.indexOf("received") != -1){
					         				// Takes the three characters before "received", e.g. "
					         				// 4 " from ", 4 received".
					         				pac_recvd = stats.substring(stats.indexOf("received")-3,stats.indexOf("received"));
					         				if(stats.indexOf("%") != -1){
					         					// The whole number before "%" is read, e.g.
					         					// "25" from "25% packet loss".
					         					pacloss = percentBefore(stats,stats.indexOf("%"));
					         					if(stats.indexOf("mdev") != -1){
					         						String rrtline = stats.substring(stats.indexOf("mdev"));
					         						// Splitting "mdev = 0.1/0.2/0.3/0.4 ms" on "/" gives
					         						// "mdev = 0.1" and then "0.2", and the loop stops at
					         						// that second token, the average.
					         						StringTokenizer st = new StringTokenizer(rrtline,"/");
					         						int i=0;
					         						while(st.hasMoreTokens()){
					         							i++;
					         							rtt = st.nextToken();
					         							if(i==2){
					         								break;
					         							}
					         						}
						         					values.put("sent",pac_sent.trim());
						         					values.put("recvd",pac_recvd.trim());
						         					values.put("loss",pacloss.trim());
						         					values.put("rtt",rtt.trim());			         			
					         					}else{
					         						System.out.println("Exception in reading 'mdev' in the line:"+stats);
					         						values.put("errormsg",errmsg);
					         					}
					         				}else{
					         					System.out.println("Exception in reading '%' in the line:"+stats);
					         					values.put("errormsg",errmsg);
					         				}	
					         						 
					         			}else{
					          				System.out.println("Exception in reading 'received' in the line:"+stats);
					              				values.put("errormsg",errmsg);
					              			}	
					                      }else{
					    				System.out.println("Exception in reading 'packets' in the line:"+stats);
					                        	values.put("errormsg",errmsg);
					    			}
					       		}else{
					                    System.out.println("Exception in reading the output:"+output);
					                    values.put("errormsg",errmsg);
					        }
                                        }
                                        

                                }catch(Exception ex){
                        	// Any runtime failure while parsing, such as an index out of range or
                        	// null output, ends in the generic parse error message.
                        	System.out.println("Exception in reading the Ping Output");
                        	ex.printStackTrace();
                        	values.put("errormsg",errmsg);
                            }
                        }else{
						try{
						InetAddress inetIP = InetAddress.getByName(hostname);
						String name = inetIP.getHostName();
						errmsg = FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
						}catch(Exception e){
							errmsg = FormatUtil.getString("am.webclient.hostdiscovery.invalidhost");
						}
						values.put("errormsg", errmsg);
                        }
				}
				return values;
}	
    /**
     * The two phases have separate try blocks, so a failure while storing statistics still lets
     * the availability and health row be written.
     */
    public void insertPingData(String resourceid,HashMap values){
                
                try {
                	// Collect Data from the monitor
                	AMConnectionPool.getInstance();
					String error=" ";
						// Statistics are stored when there is no error or the message has "Packet
						// Statistics" or "Ping output". The values must then parse as numbers, and
						// an empty or missing value throws and skips both the row and the ERRORMSG
						// update.
						if((values.get("errormsg") == null || (((String)values.get("errormsg")).indexOf("Packet Statistics") != -1 || (((String)values.get("errormsg")).indexOf("Ping output") != -1) ))){
								 String pack_sent=(String)values.get("sent");
								 String pack_recvd=(String)values.get("recvd");
								 String pack_loss=(String)values.get("loss");
								 String rtt=(String)values.get("rtt");
				
								 PreparedStatement ps=cp.getConnection().prepareStatement("insert into AM_PINGDATA(RESOURCEID,PACK_SENT,PACK_RCVD,PACKLOSS_PERCENT,RTT,COLLECTIONTIME) values(?,?,?,?,?,?)");
				
						 ps.setInt(1,Integer.parseInt(resourceid));
						 ps.setInt(2,Integer.parseInt(pack_sent));
						 ps.setInt(3,Integer.parseInt(pack_recvd));
						 ps.setInt(4,Integer.parseInt(pack_loss));
						 ps.setFloat(5,Float.parseFloat(rtt));
						 ps.setLong(6,collectiontime);
						 // A single space is written when there is no message, replacing any
						 // earlier error in AM_PING.
						 if(values.get("errormsg")!= null)
						 {
							 error=(String)values.get("errormsg");
						 }
						 ps.executeUpdate();
						 ps.close();
						 // A loss of "-1" means it was not measured, so that threshold is skipped;
						 // the rtt threshold is applied even when rtt is "-1".
						 if(!pack_loss.equals("-1")){
								thresholdobj.applyThreshold(Integer.parseInt(resourceid),9002,Integer.parseInt(pack_loss),collectiontime);	
						}
						thresholdobj.applyThreshold(Integer.parseInt(resourceid),9003,Float.parseFloat(rtt),collectiontime);
						ps=cp.getConnection().prepareStatement("update AM_PING set ERRORMSG=? where RESOURCEID=?");
						ps.setString(1,error);
						ps.setInt(2,Integer.parseInt(resourceid));
						ps.executeUpdate();
						ps.close();
					}
					else{
							error=(String)values.get("errormsg");
							// Only the generic parse error is written to AM_PING.ERRORMSG; host
							// down and invalid host messages are not stored there.
							if(error.equals("Exception while parsing the Ping Output")){
								try{
									PreparedStatement updStmt=cp.getConnection().prepareStatement("update AM_PING set ERRORMSG=? where RESOURCEID=?");
									updStmt.setString(1,error);
									updStmt.setInt(2,Integer.parseInt(resourceid));
									updStmt.executeUpdate();
									updStmt.close();
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}						
					}	
                }catch (Exception ex) {
                	ex.printStackTrace();
                	
                }	
           
                // Updating AM_ManagedObjectData table for RCA 
                try {
					 int healthID	     =  9001;	 			 
 					 int availability    =  1;
					 // The response time column of the availability row is always -1.
					 int responseTime    =  -1;
	
					 String errmsg=null;
					 if(values.get("errormsg") != null){
                                 errmsg=(String)values.get("errormsg");			
                                // Availability is 1 with no error, with the generic parse error or
                                // with "Packet Statistics". Any other message is 0, e.g. host
                                // down, invalid host or the "Ping output" message.
                                if(errmsg.equals("Exception while parsing the Ping Output") || errmsg.indexOf("Packet Statistics") != -1)
								{
									availability=1;
								}
								else{
									availability=0;
								}
					}
					else{
							availability = 1;
							errmsg = "The Resource is Available";
					     }       
					
				   thresholdobj.applyThreshold(Integer.parseInt(resourceid),availabilityID, availability, collectiontime, FormatUtil.getString(errmsg));
				   				   
				   // A result of -1 from the analysis is stored as 5.
				   int health=new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), healthID, collectiontime);
				   if(health==-1){
					   health=5;
				   }
				   					
				   // Positional insert, so the values must follow the table's column order:
				   // resource, availability, health, response time, time.
				   PreparedStatement dataStmt=cp.getConnection().prepareStatement("insert into AM_ManagedObjectData values(?,?,?,?,?)");
				   dataStmt.setInt(1,Integer.parseInt(resourceid));
				   dataStmt.setInt(2,availability);
				   dataStmt.setInt(3,health);
				   dataStmt.setInt(4,responseTime);
				   dataStmt.setLong(5,collectiontime);
				   dataStmt.executeUpdate();
				   dataStmt.close();
					
					
					
			   }catch (Exception ex) {
                   ex.printStackTrace();
           }
		   
		   	  
		// Elapsed time since collectiontime, which covers the whole run when called from run.
		long diff=System.currentTimeMillis() - collectiontime;
		System.out.println("the datacollection started at:"+FormatUtil.formatDT(String.valueOf(collectiontime)));
		System.out.println("and took:"+diff+"ms");
                     	 
}
/**
 * Walks left from the "%" over digits and dots, then drops any fraction, e.g. "12.5% loss" gives
 * "12.5" and then "12". Returns an empty string when no digit comes before the "%".
 */
private static String percentBefore(String stats, int pct){
	int start=pct;
	while(start>0 && (Character.isDigit(stats.charAt(start-1)) || stats.charAt(start-1)=='.')){
		start--;
	}
	String num=stats.substring(start,pct);
	return num.indexOf(".")!=-1 ? num.substring(0,num.indexOf(".")) : num;
}
/**
 * Reads the string keys pollinterval, Timeout and givenhost. Those two numbers are parsed before
 * the try, so a bad value throws to the caller. Always returns successful, resid, errormsg and
 * discovery, with resid "-1" and errormsg set whenever discovery is "Failure".
 */
public HashMap addMonitors(HashMap pingProp)
{
	int resid=-1;
	HashMap returnprop=new HashMap();
	String host=null;
	String discovery=null;
	String errormsg=null;
	String hostInvalid=FormatUtil.getString("am.webclient.hostdiscovery.invalidhost");
	String hostDown=FormatUtil.getString("am.webclient.hostdiscovery.systemdown");
	boolean successful=false;
	AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
	
	int pollinterval=Integer.parseInt((String)pingProp.get("pollinterval"));
	int timeout=Integer.parseInt((String)pingProp.get("Timeout"));
        String hostname=(String)pingProp.get("givenhost");
        String hostIp=hostname;
	try{
		InetAddress inetIP = InetAddress.getByName(hostIp);
		// A name that cannot be resolved throws here, giving "Failure" with the invalid host
		// message.
		host=inetIP.getHostName();
		AppManagerPing ping = new AppManagerPing();
		Properties result = new Properties();
		result = ping.ping(hostIp);
		// Get the result flag
		String setFlag=result.getProperty("result");
		// A ping that gets no reply gives "Failure" with the host down message and creates
		// nothing.
		if(setFlag.equals("true")==true){
				discovery="Success";
				successful=true;
				resid = createMO(hostIp);
				adder.addInterDependentAttributes(resid);				
				//Insert in to AM_PING table 
				try{
					// run multiplies POLLINTERVAL by 1000, so it is read as seconds; ERRORMSG
					// starts empty.
					PreparedStatement ps=cp.getConnection().prepareStatement("insert into AM_PING(RESOURCEID,TIMEOUT,POLLINTERVAL,ERRORMSG) values(?,?,?,?)");				
					ps.setInt(1,resid);
					ps.setInt(2,timeout);
					ps.setInt(3,pollinterval);
					ps.setString(4,"");
					ps.executeUpdate();	
				}catch(Exception e){
					e.printStackTrace();
				}			
		}else{
			discovery="Failure";
			errormsg=hostDown;								
		}
	}catch(Exception ee){
		discovery="Failure";
		errormsg=hostInvalid;
		ee.printStackTrace();
	}
	returnprop.put("successful",String.valueOf(successful));
	returnprop.put("resid",String.valueOf(resid));
	returnprop.put("errormsg",errormsg);
	returnprop.put("discovery",discovery);
	return returnprop;
}
/**
 * Creates a "Ping Monitor" managed object named after the host and reads back the RESOURCEID that
 * dao.create gives it. Returns -1 if creation or the dependency setup throws.
 */
public int createMO(String  hostIp){
	int resourceid=-1;
	try{			
		//Insert into AM_MANAGEDOBJECT
		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
		AMManagedObject ammo=new AMManagedObject();
		ammo.setRESOURCENAME(hostIp);
		ammo.setType("Ping Monitor");
		ammo.setDISPLAYNAME(hostIp);
		ammo.setDESCRIPTION("Ping Monitor");
		dao.create(ammo);
		resourceid=ammo.getRESOURCEID();			
		AMAttributesDependencyAdder adder=new AMAttributesDependencyAdder();
		adder.addDependentAttributes(4,resourceid);			
	}catch(Exception e){
		e.printStackTrace();
	}
	return resourceid;

}

}
