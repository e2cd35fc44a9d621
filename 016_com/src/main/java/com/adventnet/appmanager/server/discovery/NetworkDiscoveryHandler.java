/*
 * Turns client-supplied network entries into discovery requests on the topology API, and reads
 * network entries back out of the seed file as table rows. initiateNetworkDiscovery walks the
 * Properties entries under "NETWORK_CONFIG". An entry with both a start and an end address gets a
 * range discovery. An entry without them is handled as a whole network: it is re-enabled if it
 * exists, or added if it does not. getSeedFileDetails asks SeedFileParser for its "NET_DATA" list
 * and flattens each entry into a row vector. Neither method throws: failures are printed, and the
 * caller sees false or a shorter vector.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class NetworkDiscoveryHandler {
    
    public NetworkDiscoveryHandler() {
    }
    
    /**
     * Returns true once the loop finishes, even if single entries failed, because per-entry
     * exceptions are caught inside the loop. It returns false only when an exception escapes, such
     * as a failed TopoAPI lookup or an element that is not Properties. A missing "NETWORK_CONFIG"
     * key also returns true, with nothing done.
     */
    public boolean initiateNetworkDiscovery(Hashtable dataFromClient) {
        boolean toReturn = false;
        try {
            TopoAPI tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            Vector networkConfig = (Vector)dataFromClient.get("NETWORK_CONFIG");
            if (networkConfig != null) {
                Enumeration en = networkConfig.elements();
                boolean netExists = false;
                while(en.hasMoreElements()) {
                    Properties netProps = (Properties)en.nextElement();
                    if (netProps != null) {
                        String allZero = "0.0.0.0";
                        String networkIP =  netProps.getProperty("NETWORK_ADDR" , allZero);
                        String netmask = netProps.getProperty("SUBNET_MASK" , allZero);
                        String startIP = netProps.getProperty("START_IP" , allZero);
                        String endIP = netProps.getProperty("END_IP" , allZero);
                        if (!startIP.equals(allZero) && !endIP.equals(allZero)) {
                            try {
                                Network net = tapi.getNet(networkIP);
                                if (net != null) {
                                    // A known network whose discover flag is off has the flag
                                    // turned on and saved before its range is set. Otherwise,
                                    // known and unknown networks get the same range call.
                                    if (!net.getDiscover()) {
                                        net.setDiscover(true);
                                        tapi.updateObject(net,false,false);
                                        tapi.setAddressRangeToDiscover(startIP ,endIP ,networkIP ,netmask );
                                    } else {
                                        tapi.setAddressRangeToDiscover(startIP ,endIP ,networkIP ,netmask );
                                    }
                                } else {
                                    tapi.setAddressRangeToDiscover(startIP ,endIP ,networkIP ,netmask );
                                }
                            } catch (Exception e) {
                                // Only this entry is lost; the loop goes on with the next one.
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Network net = tapi.getNet(networkIP);
                                if (net != null) {
                                    // Only status values 1, 3 and 4 switch discovery back on; any
                                    // other status leaves the existing network untouched.
                                    int status = net.getDiscoveryStatus();
                                    if (status == 1 || status == 3 || status == 4) {
                                        tapi.setDiscover(networkIP,true);
                                    }
                                } else {
                                    tapi.addNetwork( networkIP,netmask);
                                }
                            } catch (Exception ex) {
                                AMLog.fatal(" Exception when adding network "+ networkIP,ex);
                            }
                        }
                    }
                }
            }
            toReturn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }
    
    /*
     * Gets the seedFileDetails with the ipAddress,NetMask,StartIp and endIp.
     * @return  data  A vector data which contains the ipAddress,NetMask,StartIp and endIp.
     * @see Vector
     */
    
	public Vector getSeedFileDetails() {
		// With no extra columns, each row holds exactly four values.
		return this.getSeedFileDetails(null, null);
	}
    
    /*
     * Gets the seedFileDetails with the ipAddress,NetMask,StartIp and endIp and return a vector data.
     * @param firstElement The string first Element.
     * @param lastElement The string last Element.
     * @return  data  A vector data which contains the ipAddress,NetMask,StartIp and endIp.
     * @see Vector
     */
    
    public Vector getSeedFileDetails(String firstElement, String lastElement) {
        // Each row is the optional firstElement, then NETWORK_ADDR, START_IP, END_IP, SUBNET_MASK,
        // then the optional lastElement. Rows therefore hold four to six values; for example,
        // firstElement "x" with a null lastElement gives five. Note that the mask comes after the
        // range, not after the address.
        Vector data = new Vector();
        try {
            SeedFileParser parser = new SeedFileParser();
            Hashtable seedFileDetails = parser.getNets();
            ArrayList netArray = (ArrayList)seedFileDetails.get("NET_DATA");
            // getNets leaves out "NET_DATA" when the seed file has no net elements, so this case
            // returns an empty vector.
            if (netArray != null ) {
                for (int i =0;i < netArray.size();i++) {
                    Properties props = (Properties)netArray.get(i);
                    Vector rowVector = new Vector();
                    if (firstElement != null) {
                        rowVector.add(firstElement);
                    }
                    rowVector.add(props.get("NETWORK_ADDR"));
                    rowVector.add(props.get("START_IP"));
                    rowVector.add(props.get("END_IP"));
                    rowVector.add(props.get("SUBNET_MASK"));
                    if (lastElement != null) {
                        rowVector.add(lastElement);
                    }
                    data.add(rowVector);
                }
            }
        } catch (Exception e) {
            // A parse or cast failure yields an empty or partly filled vector instead of an
            // exception.
            e.printStackTrace();
        }
        return data;
    }
}
