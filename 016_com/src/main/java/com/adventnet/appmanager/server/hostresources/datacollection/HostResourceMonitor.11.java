/*
 * Records one collection cycle of network interface counters for a monitored host in
 * AM_NETWORKINTERFACE and reports interfaces that have disappeared. The interfaces already known
 * for the host are read first, each collected row is matched to one of them by name, and the name
 * is then removed from that map. Each row is stored in one of three ways: a new MO with its raw
 * counters, a known interface with no previous raw data with raw counters only, or a known
 * interface with previous raw data with per-interval rates and utilizations, which are also passed
 * to AMThresholdApplier. Whatever names are left in the map after the loop are unplugged
 * interfaces and are added to the host error message.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Collects host resource data through ApplnDataCollectionInf; the network interface method below
 * is the part that writes per-interface rows.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {

	/**
	 * Built once per instance from the IgnoreNetworks system property; each entry is matched
	 * case-insensitively as a substring of an interface name, both when storing rows and when
	 * listing removed interfaces.
	 */
	ArrayList<String> ignoreNetworks = FormatUtil.getIgnoredDisks(System.getProperty("IgnoreNetworks"));
	
	/**
	 * Stores the collected network interface data in AM_NETWORKINTERFACE, applies the thresholds
	 * and reports the interfaces that are no longer present.
	 * @param networkInterface
	 * @param resourceid
	 * @param hostProps
	 * @param hostDls
	 * @param coltime
	 * @param hostErrorMsg
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "resource" })
	public void getNetworkInterface(Vector networkInterface, int resourceid, Properties hostProps, HostDetails hostDls, long coltime,StringBuffer hostErrorMsg)
	{
		// Two entries are read from the result: "ExistingNetIntMODetails" maps an interface name
		// to its MO id, and "ExistingNetIntMOPreviousRawData" maps the name to the last stored raw
		// counters and COLLECTIONTIME.
		HashMap<String,HashMap<String,Object>> exisitngNetInterfacesDetails=getinterfaceInDB(resourceid);
		HashMap<String,Object> existingnetInterfaces=exisitngNetInterfacesDetails.get("ExistingNetIntMODetails");
		try {
			AMConnectionPool.getInstance();
			AMThresholdApplier    apply             = new AMThresholdApplier();
			
			for (int i = 0; i < networkInterface.size(); i++) {
				ArrayList temp = (ArrayList) networkInterface.get(i);
				PreparedStatement ni = null;

				// Each row is a list whose index 0 is the interface name; with an ignore entry of
				// "lo", a name such as "Loopback" is lowercased, contains "lo", and the row is
				// skipped.
				List<String>  result = ignoreNetworks.stream().filter(e2 -> ( (String) temp.get(0)).toLowerCase().trim().contains(e2.toLowerCase())).collect(Collectors.toList());
				if(result.size() >0) { continue;}
				long NetInterfaceId=-1;
				
				//If the existing network interface contains the temp.get(0) interface,then it is retrieved from MO.
				//As we delete the exisitng network intefaces from the exisitngNetInt(Map) to get the unplugged
				//we are removing those network interfaces from the map.
				if(existingnetInterfaces!=null && existingnetInterfaces.containsKey(temp.get(0))){
				// The MO name includes the loop index i. When the interface has moved to another
				// position in the collected list, the MO stored for its name is taken instead, so
				// no second MO is created for it.
				NetInterfaceId=getresourceID(hostProps.getProperty("resourceName") +":NetInterface " + i+" -" + temp.get(0), "NetInterface");
				// Only the id assignment depends on this check; the remove below runs for every
				// matched name.
				if(NetInterfaceId == -1)
					NetInterfaceId=(Long)existingnetInterfaces.get(temp.get(0));
					existingnetInterfaces.remove((temp.get(0)+""));
				}
				
				// An id of -1 here means the name was not in the map, so a new MO is created and
				// only raw counters are stored, because no earlier values exist to compute rates
				// from.
				if (NetInterfaceId == -1) {
					try {
						// The MO name joins the resource name, the loop index and the interface
						// name, for example "srv:NetInterface 2 -eth0".
						NetInterfaceId = insertAMMO(hostProps.getProperty("resourceName") +":NetInterface "+ i+" -" + temp.get(0), resourceid);
						ni = AMConnectionPool.getConnection().prepareStatement("insert into AM_NETWORKINTERFACE(RESID, COLLECTIONTIME, NAME, SPEED, STATUS, BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX) " +
								"values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
						ni.setLong(1, NetInterfaceId);
						ni.setLong(2, coltime);
						ni.setString(3, (String) temp.get(0));
						long speed_raw = Long.parseLong(((String) temp.get(1)));
						// Integer division turns bits per second into Mbps, for example 1000000000
						// becomes 1000; a raw value of -1 gives 0, because division truncates
						// toward zero.
						long speed = speed_raw / 1000000;
						ni.setLong(4, speed);
						
						double bytes_rx = Double.parseDouble(((String) temp.get(2)));
						ni.setDouble(6, bytes_rx);
											
						// The packet column is the sum of indices 3 and 4, the unicast and
						// non-unicast counts for received traffic.
						long pkts_rx = Long.parseLong(((String) temp.get(3))) + Long.parseLong(((String) temp.get(4)));
						ni.setLong(7, pkts_rx);
						
						ni.setLong(8, Long.parseLong(((String) temp.get(5))));
						
						ni.setLong(9, Long.parseLong(((String) temp.get(6))));
						
						double bytes_tx = Double.parseDouble(((String) temp.get(7)));
						ni.setDouble(10, bytes_tx);
						
						long pkts_tx = Long.parseLong((String) temp.get(8)) + Long.parseLong((String) temp.get(9));
						ni.setLong(11, pkts_tx);
						
						ni.setLong(12, Long.parseLong((String) temp.get(10)));
						
						ni.setLong(13, Long.parseLong((String) temp.get(11)));
						String status = (String) temp.get(12);
						int net_status = 0;
						// Status text or numeric codes map to 1, 2 or 3; "up(1)", "1" and "5" give
						// 1, "testing(3)" and "3" give 3, and every other value, such as "4",
						// falls through to 2.
						if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
						{
							net_status = 1;
						}
						else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
							{
								net_status = 2;
							}
							else if (status.equals("testing(3)") || "3".equals(status))
								{
									net_status = 3;
								}
								else
									net_status = 2;

						ni.setInt(5, net_status);
						
						// A parse failure in any counter is caught below, so that interface gets
						// no row this cycle and the loop continues with the next one.
						ni.executeUpdate();
					} catch (Exception e) {
						e.printStackTrace();
					}finally
					{
					 	try
					 	{
					 		if(ni!=null)
					 			ni.close();
					 	}
					 	catch(Exception e)
					 	{}
					}
				} 
				else		// Updation
				{
					try 
					{
						
						// The previous raw counters decide which branch runs: with them present,
						// rates can be derived; without them, only raw values are written.
						HashMap<String, Object> previousRawDataForNetInterfaces = (HashMap<String, Object>) exisitngNetInterfacesDetails.get("ExistingNetIntMOPreviousRawData").get(temp.get(0)); //To get the previous rawdata values. 
						if(previousRawDataForNetInterfaces!=null)
						{
							long bytesraw_rx = (Long)previousRawDataForNetInterfaces.get("BYTESRAW_RX");
							long pktsraw_rx = (Long)previousRawDataForNetInterfaces.get("PKTSRAW_RX");
							long discardedraw_rx = (Long)previousRawDataForNetInterfaces.get("DISCARDEDRAW_RX");
							long errorraw_rx = (Long)previousRawDataForNetInterfaces.get("ERRORRAW_RX");
							double bytesraw_tx = (Double)previousRawDataForNetInterfaces.get("BYTESRAW_TX");
							long pktsraw_tx = (Long)previousRawDataForNetInterfaces.get("PKTSRAW_TX");
							long discardedraw_tx = (Long)previousRawDataForNetInterfaces.get("DISCARDEDRAW_TX");
							long errorraw_tx = (Long)previousRawDataForNetInterfaces.get("ERRORRAW_TX");
							long collectiontime = (Long)previousRawDataForNetInterfaces.get("COLLECTIONTIME");
							
							double rx_utilization = 0.0D;
							double tx_utilization = 0.0D;
							
							String unicastPktsTX = "";		// unicast packets received(RX)
							String nonUnicastPktsTX = "";	// non-unicast packets received(RX)
							String unicastPktsRX = "";		// unicast packets sent(TX)
							String nonUnicastPktsRX = "";	// non-unicast packets sent(TX)

							// This statement binds all 24 columns by position, so the parameter
							// numbers must follow the table's column order, not the shorter column
							// list used by the raw-only inserts.
							ni = AMConnectionPool.getConnection().prepareStatement(
									"insert into AM_NETWORKINTERFACE values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
							ni.setLong(1, NetInterfaceId);
							ni.setLong(2, coltime);
							ni.setString(3, (String) temp.get(0));	// Name

							// The gap between the two collections, divided by 1000, is the
							// interval in seconds used to turn counter deltas into per-second
							// rates, for example 60000 becomes 60.
							collectiontime = (coltime - collectiontime) / 1000;		// find the difference in time

							long speed_raw = Long.parseLong((String) temp.get(1));
							long speed = speed_raw / 1000000;
							ni.setLong(4, speed);

							// Column 24 is always written as -1 in this branch.
							ni.setLong(24, -1);
							
							long bytes_rx = Long.parseLong((String) temp.get(2));	// ifHCInOctets(RX), ifInOctets(RX)
							// A counter value of -1 means the agent did not report it; then both
							// the raw column and the rate column are stored as -1 and no threshold
							// is applied.
							if(bytes_rx!=-1)// check whether the 'no of bytes received' is available
							{	ni.setLong(6, bytes_rx);
								if((bytesraw_rx!=-1))
								{	bytes_rx = Delta(bytes_rx, bytesraw_rx);	// find the difference in value
									// For example, a delta of 3000000 bytes over 60 seconds gives
									// 3000000*8/60 = 400000 bits per second, and 400 is passed to
									// threshold 732, since the long division by 1000 truncates.
									bytes_rx = (bytes_rx*8)/collectiontime;		// value converted to bits per second
									ni.setLong(7, (bytes_rx));					// Throughput(RX)
									apply.applyThreshold((int) NetInterfaceId, 732, bytes_rx/1000, coltime);
								}
								else
									ni.setLong(7, -1);	// Throughput(RX)
							}
							else
							{
								ni.setLong(6, (bytes_rx));	// ifHCInOctets(RX), ifInOctets(RX)
								ni.setLong(7, (bytes_rx));	// Throughput(RX)
							}

							unicastPktsTX = (String) temp.get(3);
							nonUnicastPktsTX = (String) temp.get(4);
							// Only when both packet counters are missing are the columns set to
							// -1; if one is missing it counts as 0, so "120" and "-1" store 120.
							if (unicastPktsTX.equals("-1") && nonUnicastPktsTX.equals("-1"))
							{
								ni.setLong(8, -1);
								ni.setLong(9, -1);
							} 
							else
							{
								if(unicastPktsTX.equals("-1"))
									unicastPktsTX = "0";
								if(nonUnicastPktsTX.equals("-1"))
									nonUnicastPktsTX = "0";

								long pkts_rx = Long.parseLong(unicastPktsTX) + Long.parseLong(nonUnicastPktsTX);
								ni.setLong(8, pkts_rx);				// packets received(RX)
								// The rate column is written only when the previous raw value
								// exists, that is, when it is not -1.
								if(!(pktsraw_rx ==-1))
								{
									pkts_rx = Delta(pkts_rx, pktsraw_rx);	// find the difference in value
									ni.setLong(9, pkts_rx);		// Packet Speed (RX)
								}
								else
									ni.setLong(9, -1);			// Packet Speed (RX)
							}

							long discards_rx = Long.parseLong((String) temp.get(5));	// ifInDiscards
							if(discards_rx!=-1)
							{
								ni.setLong(10, discards_rx);	// packets discarded(RX) -- Raw
															
								if(!(discardedraw_rx ==-1))
								{
									discards_rx = Delta(discards_rx, discardedraw_rx);	// find the difference in value
									ni.setLong(11, discards_rx);	// discard speed(RX)
								}
								else
									ni.setLong(11, -1);	// discard speed(RX)
							}
							else
							{
								ni.setLong(10, -1);	// packets discarded(RX)
								ni.setLong(11, -1);	// discard speed(RX)
							}

							long error_rx = Long.parseLong((String) temp.get(6));	// ifInErrors
							if(error_rx!=-1)
							{
								ni.setLong(12, error_rx);
								if(!(errorraw_rx ==-1))
								{
									error_rx = Delta(error_rx, errorraw_rx);	// find the difference in value
									ni.setLong(13, error_rx);
								}
								else
									ni.setLong(13, -1);
							}
							else
							{
								ni.setLong(12, -1);
								ni.setLong(13, -1);
							}

							// Zero speed, which also covers a raw speed of -1, avoids dividing by
							// zero and forces 0 percent.
							if (speed == 0)
							{
								rx_utilization = 0.0D;
							}
							else
							{
								// Utilization is the bits-per-second value over the raw link
								// speed, for example 25000000 on a 100000000 link gives 25.0.
								rx_utilization = (double) (bytes_rx * 100) / speed_raw;
							}
							// Values outside 0 to 100, such as 150 after a counter jump, are
							// stored as 0 instead of the out-of-range percentage.
							if (rx_utilization > 100.0D || rx_utilization < 0.0D)
							{
								rx_utilization = 0.0D;
							}
							// Rounds to two decimals, for example 33.3333 becomes 3333 after
							// rounding and then 33.33.
							rx_utilization = Math.round(rx_utilization * 100) / 100D;
							apply.applyThreshold((int) NetInterfaceId, 734, rx_utilization, coltime);
							// When the speed is unknown, the column stores -1, while the threshold
							// above still receives the 0 computed for it.
							if(speed_raw==-1)
							{
								ni.setDouble(14,-1);
							}
							else
							{
								ni.setDouble(14, rx_utilization);				// RX Utilization
							}

							// Sent bytes are handled as doubles, so the same check, delta and
							// bits-per-second conversion run in floating point and the rate is not
							// truncated.
							double bytes_tx = Double.parseDouble(((String) temp.get(7)));		// ifHCOutOctets(TX), ifOutOctets(TX)
							if(!(bytes_tx==-1.0))// check whether the 'no of bytes sent' is available
							{	ni.setDouble(15, bytes_tx);
								if(!(bytesraw_tx ==-1.0))
								{
									bytes_tx = Delta(bytes_tx, bytesraw_tx);	// find the difference in value
									bytes_tx = (bytes_tx*8)/collectiontime;		// value converted to bits per second
									ni.setDouble(16, (bytes_tx));					// Throughput(TX)
									apply.applyThreshold((int) NetInterfaceId, 733, bytes_tx/1000, coltime);
								}
								else
									ni.setDouble(16, -1.0);							// Throughput(TX)
							}
							else
							{
								ni.setDouble(15, -1.0);							// ifHCOutOctets(TX), ifOutOctets(TX)
								ni.setDouble(16, -1.0);							// Throughput(TX)
							}

							unicastPktsRX = (String) temp.get(8);
							nonUnicastPktsRX = (String) temp.get(9);
							if (unicastPktsRX.equals("-1") && nonUnicastPktsRX.equals("-1"))
							{
								ni.setDouble(17, -1);
								ni.setDouble(18, -1);
							} 
							else
							{
								if(unicastPktsRX.equals("-1"))
									unicastPktsRX = "0";
								if(nonUnicastPktsRX.equals("-1"))
									nonUnicastPktsRX = "0";

								long pkts_tx = Long.parseLong(unicastPktsRX) + Long.parseLong(nonUnicastPktsRX);
								// The packet and packet-rate columns for sent traffic are bound as
								// doubles, while the matching received columns use setLong.
								ni.setDouble(17, pkts_tx);			// packets sent(TX)							
								if(!(pktsraw_tx ==-1))
								{
									pkts_tx = Delta(pkts_tx, pktsraw_tx);	// find the difference in value
									ni.setDouble(18, pkts_tx);	// Packet Speed (TX)
								}
								else
									ni.setDouble(18, -1.0);	// Packet Speed (TX)
							}
							long discards_tx = Long.parseLong((String) temp.get(10));
							if(!(discards_tx==-1))
							{
								ni.setLong(19, discards_tx);	// packets discarded(TX)							
								if(!(discardedraw_tx ==-1))
								{
									discards_tx = Delta(discards_tx, discardedraw_tx);	// find the difference in value
									ni.setLong(20, discards_tx);	// discard speed(TX)
								}
								else
									ni.setLong(20, -1);	// discard speed(TX)
							}
							else
							{
								ni.setLong(19, -1);	// packets discarded(TX)
								ni.setLong(20, -1);	// discard speed(TX)
							}
							long errors_tx = Long.parseLong((String) temp.get(11));
							if(errors_tx!=-1)
							{
								ni.setLong(21, errors_tx);
								if(!(errorraw_tx ==-1))
								{
									errors_tx = Delta(errors_tx, errorraw_tx);	// find the difference in value
									ni.setLong(22, errors_tx);		// Error Speed (TX)
								}
								else
									ni.setLong(22, -1);			// Error Speed (TX)
							}
							else
							{
								ni.setLong(21, -1);		// errors(TX)
								ni.setLong(22, -1);		// Error Speed (TX)
							}
							// The status is mapped after the sent counters but is bound to column
							// 5, because parameters are bound by index and the order of the set
							// calls does not matter.
							String status = (String) temp.get(12);
							int net_status = 0;
							if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
								net_status = 1;
							else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
									net_status = 2;
								else if (status.equals("testing(3)") || "3".equals(status))
										net_status = 3;
									else
										net_status = 2;

							ni.setInt(5, net_status);
							
							// Same zero-speed guard, clamping and rounding as for received
							// utilization, applied to the sent bits-per-second value and to
							// threshold 735.
							if (speed == 0) {
								tx_utilization = 0.0D;
							} else {
								tx_utilization = (bytes_tx * 100) / speed_raw;
							}
							if (tx_utilization > 100.0D || tx_utilization < 0.0D) {
								tx_utilization = 0.0D;
							}
							tx_utilization = Math.round(tx_utilization * 100) / 100D;
							apply.applyThreshold((int) NetInterfaceId, 735, tx_utilization, coltime);
							if(speed_raw==-1)
							{
								ni.setDouble(23,-1);
							}
							else
							{
								ni.setDouble(23, tx_utilization);				// TX Utilization
							}
							
							// All 24 parameters must be bound before this call; the branches above
							// set either a value or -1 for each one.
							ni.executeUpdate();
						}
						else
						{
							// The ID is looked up again under the same positional name only when it
							// is not known yet, so the ID stored for a moved interface is kept.
							if(NetInterfaceId == -1)
								NetInterfaceId=getresourceID(hostProps.getProperty("resourceName") +":NetInterface " + i+" -" + temp.get(0), "NetInterface");
							// Without previous raw data no deltas can be computed, so the same
							// raw-only row as for a new interface is written under the existing
							// id.
							ni = AMConnectionPool.getConnection().prepareStatement("insert into AM_NETWORKINTERFACE(RESID, COLLECTIONTIME, NAME, SPEED, STATUS, BYTESRAW_RX, PKTSRAW_RX, DISCARDEDRAW_RX, ERRORRAW_RX, BYTESRAW_TX, PKTSRAW_TX,  DISCARDEDRAW_TX, ERRORRAW_TX) " +
									"values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
							ni.setLong(1, NetInterfaceId);
							ni.setLong(2, coltime);
							ni.setString(3, (String) temp.get(0));
							long speed_raw = Long.parseLong(((String) temp.get(1)));
							long speed = speed_raw / 1000000;
							ni.setLong(4, speed);
							double bytes_rx = Double.parseDouble(((String) temp.get(2)));
							ni.setDouble(6, bytes_rx);
							long pkts_rx = Long.parseLong(((String) temp.get(3))) + Long.parseLong(((String) temp.get(4)));
							ni.setLong(7, pkts_rx);
							ni.setLong(8, Long.parseLong(((String) temp.get(5))));
							ni.setLong(9, Long.parseLong(((String) temp.get(6))));
							double bytes_tx = Double.parseDouble(((String) temp.get(7)));
							ni.setDouble(10, bytes_tx);
							long pkts_tx = Long.parseLong((String) temp.get(8)) + Long.parseLong((String) temp.get(9));
							ni.setLong(11, pkts_tx);
							ni.setLong(12, Long.parseLong((String) temp.get(10)));
							ni.setLong(13, Long.parseLong((String) temp.get(11)));
							String status = (String) temp.get(12);
							int net_status = 0;
							if (status.equals("up(1)") || "1".equals(status) || "5".equals(status))
							{
								net_status = 1;
							}
							else if (status.equals("down(2)") || "2".equals(status) || "6".equals(status) || "7".equals(status))
								{
									net_status = 2;
								}
								else if (status.equals("testing(3)") || "3".equals(status))
									{
										net_status = 3;
									}
									else
										net_status = 2;

							ni.setInt(5, net_status);
							ni.executeUpdate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally
					{
						// The statement is closed on both success and failure, so each iteration
						// releases the statement it prepared.
						AMConnectionPool.closePreparedStatement(ni);
					}
				}
			}
			
			// When this flag is off, the method returns before the leftover names are examined,
			// and no removal message is produced.
			boolean showNwIntRemovedAlert = HostUtil.showAlertInError("NETINTER_REMOVED_ALERT");

			StringBuilder unpluggedInterfaces=new StringBuilder();
			if (!showNwIntRemovedAlert) {
				return;
			}
				// After the loop, the map holds only the names that were not collected this cycle,
				// because every matched name was removed above.
				Iterator it=existingnetInterfaces.entrySet().iterator();
				String prefix="";
				while(it.hasNext())
				{
					Map.Entry eachUnpluggedInterface=(Map.Entry)it.next();
					// Null names and names matching the ignore list are left out, so ignored
					// interfaces never appear as removed.
					if(eachUnpluggedInterface.getKey()!=null && ignoreNetworks.stream().filter(e2 -> ( (String) eachUnpluggedInterface.getKey()).toLowerCase().trim().contains(e2.toLowerCase())).collect(Collectors.toList()).size() <=0 )
					{
						// The empty prefix before the first name gives a plain comma list, for
						// example "eth1,eth2".
						unpluggedInterfaces.append(prefix);
						unpluggedInterfaces.append((eachUnpluggedInterface.getKey()));
						prefix=",";
					}
				}
				if(showNwIntRemovedAlert && unpluggedInterfaces!=null && unpluggedInterfaces.length() > 0)
				{
						// The localized message for am.servermonitor.interface.removed gets the
						// name list as its argument and is appended to the caller's buffer, not
						// returned.
						hostErrorMsg.append(FormatUtil.getString("am.servermonitor.interface.removed",new String[]{unpluggedInterfaces.toString()}));
				}
				
		} catch (Exception e) {
			// Any failure outside the per-interface blocks ends processing for the remaining rows
			// and the removal check, and it is logged with the resource name.
			e.printStackTrace();
			System.out.println(hostProps.getProperty("resourceName") + "************************" + e.getMessage() + "******************");
		}
	}

}
