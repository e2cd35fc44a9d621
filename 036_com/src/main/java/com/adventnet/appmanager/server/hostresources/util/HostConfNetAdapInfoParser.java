/*
 * Parses collected network interface output into one attribute map per adapter, keyed by the names
 * in netInterAttrbs. parseNetAdapInfo takes the NET_ADAP_INFO output. It sends telnet or ssh
 * output from Linux hosts to an ifconfig-style parser, and WMI or SNMP output to a caret-delimited
 * parser. Invalid output, other modes and non-Linux telnet or ssh hosts give null.
 */
package com.adventnet.appmanager.server.hostresources.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class HostConfNetAdapInfoParser extends HostConfInfoGeneric
{
	 public HostConfNetAdapInfoParser() {

	}

	public ArrayList<HashMap<String, String>> parseNetAdapInfo(String resType, String mode, HashMap<String, Vector<String>> cmdOutputs) {

		ArrayList<HashMap<String, String>> results = null;

		String key = "NET_ADAP_INFO";
		/* Check whether outputs are obtained with the given key*/
		Vector<String> outputs = cmdOutputs.get(key);
		/*Check whether the get values are proper or null values. If it is null or empty we have to return from the function */
		if (!isValid(outputs)) {
			return results;
		}

		if (mode.equalsIgnoreCase("telnet") || mode.equalsIgnoreCase("ssh")) {
			if (resType.equalsIgnoreCase("linux")) {
				results = parseLinuxNetAdapInfo(outputs);
			}
		} else if (mode.equalsIgnoreCase("wmi") || mode.equalsIgnoreCase("snmp")) {
			results = parseNetAdapInfo(outputs);
		}
		return results;
	}

	/**
	 * Each line becomes one map whose values are matched to netInterAttrbs by position.
	 * StringTokenizer drops empty fields between carets, so a blank field moves every later value
	 * to the previous key. If a line has more fields than there are names, the exception is caught
	 * and the rows already added are still returned.
	 */
	private ArrayList<HashMap<String, String>> parseNetAdapInfo(Vector<String> outputs) {
		ArrayList<HashMap<String, String>> results = null;
                try{
                    results = new ArrayList<HashMap<String, String>>();
                    for(int i = 0; i < outputs.size(); i++){
                        String line = outputs.get(i);
                        StringTokenizer tokens = new StringTokenizer(line, "^");
                        HashMap<String, String> hm = new HashMap<String, String>();
                        int count = 0;
                        while(tokens.hasMoreTokens()){
                            String tok = tokens.nextToken().trim();
                            // A leading bracketed prefix on the first field is removed, so "[2]
                            // eth0" is stored as "eth0".
                            if(count == 0 && tok.startsWith("[")){
                                int index = tok.indexOf("]");
                                tok = tok.substring(index + 1).trim();
                            }
                            hm.put(netInterAttrbs[count++], tok);
                        }
                        results.add(hm);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

		return results;
	}

	/**
	 * Reads ifconfig-style blocks: an unindented line starts an adapter and indented lines add
	 * details to the most recent one. Every adapter gets all eight slots, with hyphen in any slot
	 * not filled later.
	 */
	private ArrayList<HashMap<String, String>> parseLinuxNetAdapInfo(Vector<String> ifconfigList) {

		
		int beginIndex;
		int endIndex;
		int index;
		String strLine = null;
		StringTokenizer strTokens = null;

		String strAdapterName = "-";
		String strAdapterType = "-";
		String strIPAddr = "-";
		String strMacAddr = "-";
		String strBCastAddr = "-";
		String strMTU = "-";
		String strStatus = "-";
		ArrayList<HashMap<String, String>> results = null;
                try{

                    results = new ArrayList<HashMap<String, String>>();

                    boolean isVirtualIntface = false;
                    HashMap<String, String> inner = null;
                    for (int i = 0; i < ifconfigList.size(); i++) {
                        strLine = ifconfigList.get(i);
                        if (!strLine.startsWith(" ")) {
                            // Parsing ends at the first header line starting with lo, returning
                            // only the adapters listed before it.
                            if (strLine.startsWith("lo")) {
                                return results;
                            }

                            strLine = strLine.trim();
                            
                            if (strLine.length() == 0) {
                                continue;
                            }
                            index = strLine.indexOf(" ");
                            strAdapterName = strLine.substring(0, index).trim();
                            //We are skipping the virtual interface information
                            if (strAdapterName.indexOf(":") > 0) {
                                isVirtualIntface = true;
                                continue;
                            }
                            isVirtualIntface = false;
                            inner = new HashMap<String, String>();
                            results.add(inner);
                            inner.put(netInterAttrbs[0], strAdapterName);
                            // From a header like "eth0 Link encap:Ethernet HWaddr <mac>", the type
                            // is the text from the first colon to the next space ("Ethernet") and
                            // the MAC is the last space-separated token.
                            strLine = strLine.substring(index + 1).trim();
                            index = strLine.indexOf(":");
                            int endIdx = strLine.indexOf(" " ,index);
                            strAdapterType = strLine.substring(index + 1, endIdx);
                            inner.put(netInterAttrbs[3], strAdapterType);
                            index = strLine.lastIndexOf(" ");
                            strMacAddr = strLine.substring(index + 1).trim();
                            inner.put(netInterAttrbs[4], strMacAddr);
                            inner.put(netInterAttrbs[1], hyphen);
                            inner.put(netInterAttrbs[2], hyphen);
                            inner.put(netInterAttrbs[5], hyphen);
                            inner.put(netInterAttrbs[6], hyphen);
                            inner.put(netInterAttrbs[7], hyphen);
                        } else if(!isVirtualIntface){
                            strLine = strLine.trim();

                            if (strLine.length() == 0) {
                                continue;
                            }

                            if (strLine.startsWith("inet addr:")) {
                                beginIndex = strLine.indexOf(":");
                                endIndex = strLine.indexOf(" ", beginIndex);
                                strIPAddr = strLine.substring(beginIndex + 1, endIndex);
                                // inner is null only when detail lines come before any adapter
                                // header, in which case they are ignored.
                                if(inner != null){
                                    inner.put(netInterAttrbs[1], strIPAddr);
                                }
                                strLine = strLine.substring(endIndex + 1).trim();
                                beginIndex = strLine.indexOf(":");
                                endIndex = strLine.indexOf(" ", beginIndex);
                                strBCastAddr = strLine.substring(beginIndex + 1, endIndex);
                                if(inner != null){
                                    inner.put(netInterAttrbs[7], strBCastAddr);
                                }
                            } else if (strLine.startsWith("UP")) {
                                // On the flags line, RUNNING sets the status to "running" and a
                                // token like "MTU:1500" stores "1500"; without RUNNING the status
                                // stays hyphen.
                                strTokens = new StringTokenizer(strLine, " ");
                                while (strTokens.hasMoreTokens()) {
                                    String tok = strTokens.nextToken();
                                    if (tok.equals("RUNNING")) {
                                        strStatus = tok.toLowerCase();
                                        if(inner != null){
                                            inner.put(netInterAttrbs[6], strStatus);
                                        }
                                    } else if (tok.startsWith("MTU:")) {
                                        int idx = tok.indexOf(":");
                                        strMTU = tok.substring(idx + 1, tok.length());
                                        if(inner != null){
                                            inner.put(netInterAttrbs[2], strMTU);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
		return results;
	}

	public static void main(String args[]) {
	}
}
