/*
 * Collects per-interface network statistics for a host and stores each reported interface as a new
 * AM_NETWORKINTERFACE sample; it also provides helpers for process lists, alert checks and
 * resource id lookup. getNetworkInterface resolves each interface's managed-object id through
 * getresourceID and compares the new raw counters with the latest stored sample. From that
 * comparison it derives deltas through Delta, bit rates and utilization, and passes them to
 * AMThresholdApplier. Interfaces stored for the host but missing from the current report come from
 * getinterfaceInDB and are reported in the caller's error buffer.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf,HostResourceConstants
{
	 
	 /**
	  * Static, so all instances share it; getProcess fetches it on first need and reuses it
	  * afterwards.
	  */
	 private static ApplnDataCollectionAPI dcApi = null; 

	/**
	 * Each element of networkInterface is an ArrayList of strings: index 0 name, 1 speed, 2 bytes,
	 * 3 and 4 packet counts that are summed, 5 discards, 6 errors, 7 bytes, 8 and 9 packet counts
	 * that are summed, 10 discards, 11 errors, 12 status. A value of -1 marks a counter as
	 * unavailable. An exception on one interface is printed and the loop moves on to the next
	 * interface.
	 */
	public void getNetworkInterface(Vector networkInterface, int resourceid,
			Properties hostProps, HostDetails hostDls, long coltime, StringBuffer hostErrorMsg) {
		AMLog.info(hostDls.getResourceName() + "*" + networkInterface);
		// Names already stored for this host. Each reported name is removed below, so whatever
		// remains after the loop is an interface that is no longer reported.
		Vector<String> netInterfaces = getinterfaceInDB(resourceid);
		try
		{
			
			AMConnectionPool.getInstance();
			AMThresholdApplier apply = new AMThresholdApplier();
			networkInterface.size();
			for (int i = 0; i < networkInterface.size(); i++) {
				try {
				ArrayList temp = (ArrayList) networkInterface.get(i);
				// The child resource key joins the host name, the loop index and the interface
				// name, e.g. "host1:NetInterface 0 -eth0". Because the index is part of the key,
				// the same interface reported at another position maps to another resource.
				int NetInterfaceId = getresourceID(hostProps.getProperty("resourceName")+ ":NetInterface " + i + " -"+ temp.get(0),"NetInterface");
				netInterfaces.remove(temp.get(0)+"");
				// No resource exists yet, so one is created and its id is read back. The first
				// sample then holds only raw counters, because there is no earlier sample to diff
				// against.
				if (NetInterfaceId == -1) {
					insertAMMO(hostProps.getProperty("resourceName")+ ":NetInterface " + i + " -" + temp.get(0), resourceid);
					int NetId = getresourceID(hostProps.getProperty("resourceName")+ ":NetInterface " + i + " -" + temp.get(0),"NetInterface");
				
					PreparedStatement ni = AMConnectionPool.getConnection()
							.prepareStatement(
									"insert into AM_NETWORKINTERFACE(RESID, COLLECTIONTIME, NAME, SPEED, STATUS, BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

					ni.setInt(1, NetId);
					ni.setLong(2, coltime);
					ni.setString(3, (String) temp.get(0));
					long speed_raw =  Long.parseLong((String) temp.get(1));
					
					// Integer division by 1,000,000: a raw speed of 100,000,000 is stored as 100,
					// and 500,000 is stored as 0.
					long speed = speed_raw/1000000;
					ni.setLong(4, speed);
					double bytes_rx = Double.parseDouble((String) temp.get(2));
					ni.setDouble(6, bytes_rx);
					long pkts_rx = Long.parseLong((String) temp.get(3))
							+ Long.parseLong((String) temp.get(4));
					ni.setLong(7, pkts_rx);
					ni.setLong(8, Long.parseLong((String) temp.get(5)));
					ni.setLong(9, Long.parseLong((String) temp.get(6)));
					double bytes_tx = Double.parseDouble((String) temp.get(7));
					ni.setDouble(10, bytes_tx);
					long pkts_tx = Long.parseLong((String) temp.get(8))
							+ Long.parseLong((String) temp.get(9));
					ni.setLong(11, pkts_tx);
					ni.setLong(12, Long.parseLong((String) temp.get(10)));
					ni.setLong(13, Long.parseLong((String) temp.get(11)));

					String status = (String)temp.get(12);
					int net_status = 0;
					// "up(1)", "1" and "5" map to 1; "down(2)", "2", "6" and "7" map to 2;
					// "testing(3)" and "3" map to 3; any other text also maps to 2. A null status
					// throws here, and the per-interface handler catches it.
					if ((status.equals("up(1)"))|| ("1".equals(status))|| ("5".equals(status))) {
						net_status = 1;
					} else if ((status.equals("down(2)"))||("2".equals(status))||("6".equals(status))||("7".equals(status))) {
						net_status = 2;
					} else if ((status.equals("testing(3)"))||("3".equals(status))) {
						net_status = 3;
					}else {
							net_status = 2;
					}
	
					ni.setInt(5, net_status);
					
					ni.executeUpdate();
					ni.close();

				} else {
	        
					// Fetches the most recent stored sample for this interface; getTopNValues
					// limits the ordered query to one row in the current database's syntax.
					String query = "select BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX, COLLECTIONTIME from AM_NETWORKINTERFACE where RESID="+ NetInterfaceId + " order by COLLECTIONTIME desc";
					query = DBQueryUtil.getTopNValues(query, "1");
					ResultSet result = null;		
					try {
					result = AMConnectionPool.executeQueryStmt (query);
					// With a previous sample, the 23-value insert below has no column list, so
					// values bind in the table's column order. Each raw counter is followed by its
					// delta or rate, and each direction ends with a utilization value.
					if ( result.next() )
					{
					double bytesraw_rx = result.getLong("BYTESRAW_RX");
					long pktsraw_rx = result.getLong("PKTSRAW_RX");
					long discardedraw_rx = result.getInt("DISCARDEDRAW_RX");
					long errorraw_rx = result.getLong("ERRORRAW_RX");
					double bytesraw_tx = result.getLong("BYTESRAW_TX");
					long pktsraw_tx = result.getLong("PKTSRAW_TX");
					long discardedraw_tx = result.getInt("DISCARDEDRAW_TX");
					long errorraw_tx = result.getInt("ERRORRAW_TX");
				
					long collectiontime = result.getLong("COLLECTIONTIME");
					double rx_utilization=0.0,tx_utilization=0.0;
					String unicastPktsTX ="", nonUnicastPktsTX ="", unicastPktsRX ="", nonUnicastPktsRX ="";

					PreparedStatement ni = AMConnectionPool.getConnection()
							.prepareStatement(
									"insert into AM_NETWORKINTERFACE values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					
					ni.setInt(1, NetInterfaceId);
					ni.setLong(2, coltime);
					ni.setString(3, (String) temp.get(0));
					// The elapsed interval is the difference between coltime and the stored time,
					// integer-divided by 1000; for example, a difference of 60,000 gives 60.
					collectiontime = coltime - collectiontime;
					collectiontime = collectiontime/1000;
					
					long speed_raw = Long.parseLong((String) temp.get(1));
					long speed = speed_raw/1000000;
					ni.setLong(4, speed);
					
					double bytes_rx = Double.parseDouble((String) temp.get(2));
					// Example: previous 1,000,000 bytes and current 1,750,000 over an interval of
					// 60 give a delta of 750,000. Times 8 that is 6,000,000, and divided by 60 it
					// is 100,000, which is stored. Attribute 732 receives 100,000/1000 = 100.
					if ( bytes_rx != -1)
					{
						ni.setDouble(6, bytes_rx);
						
						if( bytesraw_rx != -1)
						{
							bytes_rx = Delta(bytes_rx, bytesraw_rx);
							bytes_rx = (bytes_rx * 8)/collectiontime;
							ni.setDouble(7, bytes_rx);
							apply.applyThreshold(NetInterfaceId,732,(bytes_rx/1000), coltime);
						}
						
						else
						{	
							// The previous raw value was unavailable, so no rate can be formed and
							// -1 is stored in its place.
							ni.setDouble(7,-1);
						}	
					}
					else
					{
						ni.setDouble(6, bytes_rx);
						ni.setDouble(7, bytes_rx);
					}		
					unicastPktsTX=(String)temp.get(3);
					nonUnicastPktsTX=(String)temp.get(4);
					// If both packet parts are unavailable, both raw and delta are stored as -1.
					// If only one part is unavailable, it counts as 0, so the other part still
					// gives a total.
					if( unicastPktsTX.equals("-1") && nonUnicastPktsTX.equals("-1") ) 
					{
						ni.setLong(8, -1);
						ni.setLong(9, -1);
					}
					else
					{
						if( unicastPktsTX.equals("-1") ) {
							unicastPktsTX = "0";
						}
						if( nonUnicastPktsTX.equals("-1") ) {
							nonUnicastPktsTX = "0";
						}
						long pkts_rx = Long.parseLong(unicastPktsTX) + Long.parseLong(nonUnicastPktsTX);
						ni.setLong(8, pkts_rx);
						if( pktsraw_rx != -1 )
						{
							pkts_rx = Delta(pkts_rx, pktsraw_rx);
							ni.setLong(9, pkts_rx);	
						}
						else
						{
							ni.setLong(9, -1);	
						}
					}	

					long discards_rx = Long.parseLong((String) temp.get(5));
					// Discards and errors follow the same rule. A raw value of -1 stores -1 for
					// both the raw value and the delta. A previous raw value of -1 stores the new
					// raw value but -1 for the delta.
					if( discards_rx != -1 )
					{
						ni.setLong(10, discards_rx);
						if( discardedraw_rx !=-1 )
						{
							discards_rx = Delta(discards_rx, discardedraw_rx);
							ni.setLong(11, discards_rx);
						}
						else
						{
							ni.setLong(11, -1);
						}	
					}
					else
					{
						ni.setLong(10, -1);
						ni.setLong(11, -1);
							
					}
					long error_rx = Long.parseLong((String) temp.get(6));
					if( error_rx != -1 )
					{
						ni.setLong(12, error_rx );
						if( errorraw_rx !=-1 )
						{		
							error_rx = Delta(error_rx, errorraw_rx);
							ni.setLong(13, error_rx);		
						}
						else
						{
							ni.setLong(13, -1);
						}
					}
					else
					{
						ni.setLong(12, -1 );
						ni.setLong(13, -1);	
					}	
					// Utilization is the rate as a percentage of speed_raw; for example, 100,000
					// against 10,000,000 gives 1.0. When speed is 0, which happens whenever
					// speed_raw is below 1,000,000, utilization is set to 0 and no division
					// happens.
					if (speed == 0)
						rx_utilization = 0;
					else
						rx_utilization = (bytes_rx * 100) / (speed_raw);
					// Values outside 0 to 100 are reset to 0. Rounding the value times 100 and
					// dividing by 100 keeps two decimals, so 12.3456 becomes 12.35.
					if (rx_utilization > 100 || rx_utilization < 0) {
						rx_utilization = 0.0;
					}
					rx_utilization = (double) (Math.round( (rx_utilization * 100) )) / 100;
					// The threshold for attribute 734 is applied even when speed_raw is -1; in
					// that case only the stored column is replaced by -1.
					apply.applyThreshold(NetInterfaceId,734,rx_utilization, coltime);
					if( speed_raw == -1 )
					{
						ni.setDouble(14, -1);
					}
					else
					{	
						ni.setDouble(14, (double) rx_utilization );
					}
					// The transmit side repeats the receive logic: attribute 733 gets the rate
					// divided by 1000, and attribute 735 gets the utilization.
					double bytes_tx = Double.parseDouble((String) temp.get(7));
					if( bytes_tx != -1)
					{
						ni.setDouble(15, bytes_tx);
						if( bytesraw_tx != -1)
						{
							bytes_tx = Delta(bytes_tx, bytesraw_tx);
							bytes_tx = (bytes_tx * 8)/collectiontime;
							ni.setDouble(16, bytes_tx);
							apply.applyThreshold(NetInterfaceId,733,(bytes_tx/1000), coltime);
						}
						else
						{
							ni.setDouble(16, -1);
						}	
					}
					else
					{
						ni.setDouble(15, -1);
						ni.setDouble(16, -1);
					}		

					// Indices 8 and 9 form the second packet total, with the same -1 handling as
					// indices 3 and 4.
					unicastPktsRX=(String)temp.get(8);
					nonUnicastPktsRX=(String)temp.get(9);
					if( unicastPktsRX.equals("-1") && nonUnicastPktsRX.equals("-1") ) 
					{
						ni.setDouble(17, -1);
						ni.setDouble(18, -1);
					}
					else
					{
						if( unicastPktsRX.equals("-1") ) {
							unicastPktsRX = "0";
						}
						if( nonUnicastPktsRX.equals("-1") ) {
							nonUnicastPktsRX = "0";
						}
						long pkts_tx = Long.parseLong(unicastPktsRX) + Long.parseLong(nonUnicastPktsRX);
						ni.setDouble(17, pkts_tx);
						
						if( pktsraw_tx != -1)
						{
							pkts_tx = Delta(pkts_tx, pktsraw_tx);
							ni.setDouble(18, pkts_tx);
						}
						else
						{
							ni.setDouble(18, -1);
						}
				         }	
					long discards_tx = Long.parseLong((String) temp.get(10));
					if (discards_tx != -1)
					{	
						ni.setLong(19, discards_tx);
			
						if (discardedraw_tx != -1)
						{
							discards_tx = Delta(discards_tx, discardedraw_tx);
							ni.setLong(20, discards_tx);
						}
						else
						{
							ni.setLong(20, -1);
						}
					}
					else
					{	
						ni.setLong(19, -1);
						ni.setLong(20, -1);
					}
					long errors_tx = Long.parseLong((String) temp.get(11));
					if (errors_tx != -1)
					{
						ni.setLong(21, errors_tx);
						if (errorraw_tx != -1)
						{
							errors_tx = Delta(errors_tx, errorraw_tx);
							ni.setLong(22, errors_tx);
						}
						else
						{
							ni.setLong(22, -1);
						}	
					}
					else
					{	
						ni.setLong(21, -1);
						ni.setLong(22, -1);
					}
					// Same status mapping as for a first sample.
					String status = (String)temp.get(12);
					int net_status = 0;
					if ((status.equals("up(1)"))|| ("1".equals(status))|| ("5".equals(status))) {
						net_status = 1;
					} else if ((status.equals("down(2)"))||("2".equals(status))||("6".equals(status))||("7".equals(status))) {
						net_status = 2;
					} else if ((status.equals("testing(3)"))||("3".equals(status))) {
						net_status = 3;
					}else {
							net_status = 2;
					}
					ni.setInt(5, net_status);
					
					// Same zero-speed, clamping and two-decimal rounding as the receive
					// utilization.
					if( speed == 0)
						tx_utilization =0;
					else
					tx_utilization = (bytes_tx * 100) / (speed_raw);
					if ( tx_utilization > 100 || tx_utilization <0)
						tx_utilization = 0;
					tx_utilization = (double) (Math.round( (tx_utilization * 100) )) / 100;
					apply.applyThreshold(NetInterfaceId,735,tx_utilization, coltime);
					if( speed_raw == -1 )
					{	
						ni.setDouble(23, -1);
					}
					else
					{
						ni.setDouble(23, (double) tx_utilization);
					}

					ni.executeUpdate();
					ni.close();
				} else {
					// The resource exists but has no stored sample yet. Its id is read again and a
					// raw-only row is inserted, as for a new interface.
					NetInterfaceId = getresourceID(hostProps.getProperty("resourceName")+ ":NetInterface " + i + " -"+ temp.get(0),"NetInterface");
					PreparedStatement ni = AMConnectionPool.getConnection()
							.prepareStatement(
									"insert into AM_NETWORKINTERFACE(RESID, COLLECTIONTIME, NAME, SPEED, STATUS, BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

					ni.setInt(1, NetInterfaceId);
					ni.setLong(2, coltime);
					ni.setString(3, (String) temp.get(0));
					long speed_raw = Long.parseLong((String) temp.get(1));
					long speed = (speed_raw)/1000000;
					ni.setLong(4, speed);
					double bytes_rx = Double.parseDouble((String) temp.get(2));
					
					ni.setDouble(6, bytes_rx);
					long pkts_rx = Long.parseLong((String) temp.get(3))
							+ Long.parseLong((String) temp.get(4));
					ni.setLong(7, pkts_rx);
					ni.setLong(8, Long.parseLong((String) temp.get(5)));
					ni.setLong(9, Long.parseLong((String) temp.get(6)));
					double bytes_tx = Double.parseDouble((String) temp.get(7));
					
					ni.setDouble(10, bytes_tx);
					long pkts_tx = Long.parseLong((String) temp.get(8))
							+ Long.parseLong((String) temp.get(9));
					ni.setLong(11, pkts_tx);
					ni.setLong(12, Long.parseLong((String) temp.get(10)));
					ni.setLong(13, Long.parseLong((String) temp.get(11)));

					String status = (String)temp.get(12);
					int net_status = 0;
					if ((status.equals("up(1)"))|| ("1".equals(status))|| ("5".equals(status))) {
						net_status = 1;
					} else if ((status.equals("down(2)"))||("2".equals(status))||("6".equals(status))||("7".equals(status))) {
						net_status = 2;
					} else if ((status.equals("testing(3)"))||("3".equals(status))) {
						net_status = 3;
					}else {
							net_status = 2;
					}
					ni.setInt(5, net_status);
					
					ni.executeUpdate();
					ni.close();

				}
					} finally {
				// Closes the latest-sample result set on every path through this branch, including
				// when an exception is thrown.
				AMConnectionPool.closeStatement(result);
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(hostProps.getProperty("resourceName")+ "************************" + e.getMessage()+ "******************");
				}
			
			}
			// Each leftover name appends one localized removal message to hostErrorMsg; this
			// buffer is the only way the caller learns of removed interfaces.
			for(String unpluggedInterface : netInterfaces){
				hostErrorMsg.append(FormatUtil.getString("am.servermonitor.interface.removed", new String[]{unpluggedInterface}));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(hostProps.getProperty("resourceName")+ "************************" + e.getMessage()+ "******************");
		}


	}

	/**
	 * Returns distinct interface names stored under any child of resourceid in
	 * AM_PARENTCHILDMAPPER. On an SQLException it returns whatever names were read before the
	 * failure, possibly none.
	 */
	private Vector<String> getinterfaceInDB(int resourceid){
		Vector<String> toReturn = new Vector<String>();
		ResultSet result =null; 
		 try {
			result = AMConnectionPool.executeQueryStmt("select name from AM_NETWORKINTERFACE,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_NETWORKINTERFACE.resid=AM_PARENTCHILDMAPPER.childid group by name");
			while (result.next()) {
				  toReturn.add(result.getString("name"));
			  }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}

		return toReturn;
	}
	
	
	/**
	 * The difference is clamped at zero. For example, a current value of 100 and a previous value
	 * of 250 give 0, so a counter that went down never produces a negative delta or rate. The long
	 * and int overloads behave the same way.
	 */
	public double Delta(double current, double pre){
		
		current = current - pre;
		if ( current < 0) {
			current = 0;
		}
		return current;
	}
	
	public long Delta(long current, long pre){
		
		current = current - pre;
		if ( current < 0) {
			current = 0;
		}
		return current;
	}
	
	public int Delta(int current, int pre){
		
		current = current - pre;
		if ( current < 0) {
			current = 0;
		}
		return current;
	}
	
	/*Retrieves the process list*/
	public String getProcess( String resourceName, int resourceid, Vector processVector){
		// Whether any processes are configured for the host decides which mode the four-argument
		// version runs in.
		Vector configuredprocesses = getConfiguredProcessForHost(resourceid+"");
		if(configuredprocesses.size() >0){
			return getProcess(resourceName, resourceid, processVector, true); //returns configured processes only
		}else{
			return getProcess(resourceName, resourceid, processVector, false); //returns running processes
		}		
	}
	
	/**
	 * When resourceName is null, it is looked up by id and flag is set true before being passed to
	 * getProcessList.
	 */
	public String getProcess( String resourceName, int resourceid, Vector processVector, boolean isProcConfigured){
		
		boolean flag =false;
		String toReturn = "";
		try{
		
			if(resourceName==null){
				flag=true;
				AMConnectionPool.getInstance();
				String query = "Select RESOURCENAME from AM_ManagedObject where RESOURCEID="+ resourceid;
				ResultSet result = AMConnectionPool.executeQueryStmt(query);
				if(result.next()){
					resourceName = result.getString(1);
				}
				AMConnectionPool.closeStatement(result);
			}
			// Only two combinations produce a list: configured with a supplied vector, or not
			// configured with no vector. Every other combination, and any exception, returns an
			// empty string.
			if(isProcConfigured && (processVector != null)){
				toReturn = GenURLForHTML.getProcessList(processVector, resourceName, flag);
			}else if(!isProcConfigured && processVector ==null){
				if(dcApi == null){
					dcApi = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
				}
				// Running processes come from the host data the data collection API holds for this
				// name under the "HOST" type.
				HostDetails host = (HostDetails) dcApi.getCollectData(resourceName, "HOST");
				Vector process = getRunningProcessInHost(host);
				toReturn = GenURLForHTML.getProcessList(process, resourceName, flag);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return toReturn;
	}
        /**
         * Returns true only when curValue is above the map's CRITICALTHRESHOLDVALUE and the latest
         * event for the "resourceid_attributeid" key is missing or has a severity other than 1.
         * For example, with a limit of 90, a value of 95 and a latest severity of 1 give false,
         * while severity 4 gives true. A null map or a parse error gives false.
         */
        public boolean checkAlert(int resourceid,int attributeid,long curValue,HashMap<String,String> thresholdResource) {
        boolean check=false;
        try{
            int severity=-1;
            if(thresholdResource!=null) {
                int criticalLimit = Integer.parseInt(thresholdResource.get("CRITICALTHRESHOLDVALUE"));  
                if(curValue>criticalLimit) {
                    HashMap<String,String> latestEvent =FaultUtil.getLatestEvent(resourceid+"_"+attributeid);
                    if(latestEvent!=null){
                        severity=Integer.parseInt(latestEvent.get("SEVERITY"));
                    }
                    // The combined test is equivalent to severity differing from 1, so a missing
                    // event (still -1) also counts.
                    if(severity==-1 || severity!=1){
                        check=true;    
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return check;
    }

	/**
	 * Looks up RESOURCEID by exact name and type. It returns -1 when nothing matches, the last id
	 * read when several rows match, and -2 for duplicate Disk entries.
	 */
	public int getresourceID(String name, String type){

		PreparedStatement ps = null;
		int id = -1;
		ResultSet rs = null;
		try{
			AMConnectionPool.getInstance();
			String qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE=?";
			
			// On MySQL the extra binary comparison makes the name match exact byte for byte, so
			// the name is bound twice and the type moves to the third parameter.
			if (DBQueryUtil.getDBType().equals("mysql")) {
				qry = "select RESOURCEID from AM_ManagedObject where AM_ManagedObject.RESOURCENAME =? and binary AM_ManagedObject.RESOURCENAME =? and AM_ManagedObject.TYPE=?";
			}

			ps = AMConnectionPool.getConnection().prepareStatement(qry);
			
			ps.setString(1, name);
			if (DBQueryUtil.getDBType().equals("mysql")) {
				ps.setString(2, name);
				ps.setString(3, type);
			} else {
				ps.setString(2, type);}
			
			rs = ps.executeQuery();
			int rowCount =0;
			Vector ids = new Vector();
			// Each matching id is collected so the Disk duplicate branch can delete all of them.
			while (rs.next()) {
    			    rowCount++;
    			    ids.add(rs.getInt(1)+"");
    			    id = rs.getInt(1);
    			}
			// More than one Disk resource with this name and type: all of them are deleted from
			// AM_ManagedObject, AM_RCAMAPPER and AM_PARENTCHILDMAPPER. -2 is returned whether or
			// not the deletes succeed.
			if(type.equals("Disk") && rowCount>1){
				try{
				AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where "+DataCollectionControllerUtil.getCondition("RESOURCEID", ids));
				AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where "+DataCollectionControllerUtil.getCondition("CHILDRESOURCEID", ids));
				AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where "+DataCollectionControllerUtil.getCondition("CHILDID", ids));
				return -2;
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
				return -2;
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// If preparing the statement failed, ps is still null, and the resulting exception
			// from close is caught and printed here.
			try {
				AMConnectionPool.closeStatement(rs);
				ps.close();
			} catch (Exception rsexc) {
				rsexc.printStackTrace();
			}
		}
		return id;
	}

	
}
