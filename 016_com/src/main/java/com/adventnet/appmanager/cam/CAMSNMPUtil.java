/*
 * Static helpers that query SNMP agents and read MIB definitions so that chosen OIDs can be stored
 * as monitoring attributes. Agent queries (isAgentRunning, getScalarVal, getTableVal) each build a
 * fresh SnmpTarget from host, port, community and the global SNMP version setting. Most MIB
 * lookups go through one lazily built, process-wide MibOperations that loads every file under
 * ./mibs on first use and keeps it until destroyMibOps clears it. handleOIDAction classifies an
 * OID as scalar, table or subtree and records attributes through CAMDBUtil, recursing into
 * subtrees. getOIDDiagnosis classifies the same way but only returns a localized message.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CAMSNMPUtil {

	private CAMSNMPUtil(){
	}
	
	/**
	 * True only when the global SNMP version setting is exactly "v2c"; with any other value,
	 * targets keep their default version.
	 */
	public static boolean isSnmpV2c() {
		boolean snmpv2c = false;
		snmpv2c = Constants.snmpVersion.equals("v2c") ? true : false;
		return snmpv2c;
	}
	/**
	 * Probes with the community string "public".
	 */
	public static boolean isAgentRunning(String host, int port) {
		return isAgentRunning(host,port,"public");
	}
	 boolean isSnmpV2c = Constants.snmpVersion.equals("v2c") ? true : false;

	/**
	 * Sends a single GET for a fixed OID with a timeout of 30. The fetched value is ignored; only
	 * the target's error code after the call is judged.
	 */
	public static boolean isAgentRunning(String host, int port, String community) {
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(host);
		if(isSnmpV2c())
		{
		target.setSnmpVersion(1);
		}
		target.setTargetPort(port);
		target.setTimeout(30);
		target.setCommunity(community);
		String oid = ".1.3.6.1.4.1.2162.216233.2162";
		target.setObjectID(oid);
		target.snmpGet();
		int respCode = target.getErrorCode();
		AMLog.debug("CAM : SNMP response code "+respCode);
		// any response other than these error codes means an agent answered
		if(respCode != 22 && respCode != 43 && respCode != 36 && respCode != 38 && respCode != 35 && respCode != 36)
		{	
			return true;

		}
		return false;
	}
	public static  String getScalarVal(String host, int port, String community, int timeout, String oid) throws Exception {
		// Scalar instances are addressed with a trailing .0, so ".1.3.6.1.2.1.1.1" becomes
		// ".1.3.6.1.2.1.1.1.0"; an OID already ending in .0 is left as is.
		if(!oid.endsWith(".0")){
			oid = oid+".0";
		}
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(host);
		target.setTargetPort(port);
		if(isSnmpV2c())
		{
		target.setSnmpVersion(1);
		}
		target.setTimeout(timeout);
		target.setCommunity(community);
		target.setObjectID(oid);
		String retValue = target.snmpGet();
		return retValue;
	}

	/**
	 * Fetches a table as a Vector of row Vectors, one string per requested column. Columns come
	 * from columnarIDs when given; with null, the column names are read from the table's MIB node
	 * through the target's own MIB operations, not the shared cache.
	 */
	public static  Vector getTableVal(String host, int port, String community, int timeout, String tableOID, String[] columnarIDs) throws Exception {
		Vector toReturn = new Vector();
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(host);
		target.setTargetPort(port);
		if(isSnmpV2c())
		{
		target.setSnmpVersion(1);
		}
		target.setTimeout(timeout);
		target.setCommunity(community);
		String[] oids = null;
		if(columnarIDs == null){		
			MibOperations mibops = target.getMibOperations();
			SnmpOID snmptableoid = mibops.getSnmpOID(tableOID);
			MibNode tablenode = mibops.getMibNode(snmptableoid);
			Vector columns = tablenode.getTableItems();
			System.out.println("\n\nCAMSNMPUtil - getTableVal - THIS METHOD IS NO MORE USED ? ");
			// Null table items stop the call with an exception that names the OID.
			if(columns==null) throw new Exception("Improper OID \""+tableOID+"\" encountered when getting value for SNMP table");
			oids = new String[columns.size()];
			for(int i=0;i<oids.length;i++){
				oids[i] = (String)columns.elementAt(i);
			}
		}else{
			oids = columnarIDs;
		}
		target.setObjectIDList(oids);
		String[][] result = target.snmpGetAllList();
		// When the fetch returns nothing, one placeholder row is built with "No Data" in every
		// column. For example, three columns give a single row of three "No Data" cells, so
		// callers still get a row.
		if(result==null){
			result = new String[1][oids.length];
			int size = oids.length;
			for(int i=0; i<size; i++){
				result[0][i] = "No Data";
			}
			AMLog.debug("CAM : OID "+tableOID+" error encountered when getting value for SNMP table");
		}
		for(int j=0;j<result.length;j++){
			Vector oneRow = new Vector();
			for(int i=0; i<result[j].length; i++){
				oneRow.add(result[j][i]);
			}
			toReturn.add(oneRow);
		}	
		return toReturn;
	}
	
	/**
	 * Splits a table's columns by readability using the shared MIB cache. Result keys:
	 * "stringnodes" (column names left after read-only ones are removed), "oidnodes" (numbered
	 * prefixes of readable columns) and "readonlynodes" (names of unreadable columns).
	 */
	public static Map getTableColumnDetails(String host, int port, String tableOID) throws Exception {
		MibOperations mibops = getMibOperations();
		SnmpOID snmptableoid = mibops.getSnmpOID(tableOID);
		MibNode tablenode = mibops.getMibNode(snmptableoid);
		MibNode entryNode = null;
		// Only a table node with exactly one child is handled, and that child is taken as the
		// entry; any other shape returns an empty map.
		if(tablenode.getChildList().size()==1){
			entryNode = (MibNode)tablenode.getChildList().get(0);
		}
		if(entryNode==null){
			return new HashMap();
		}
		Vector stringNodes = tablenode.getTableItems();
		Vector oidNodes = new Vector();
		Vector readOnlyNodes = new Vector();
		for(int i=0;i<stringNodes.size();i++){
			MibNode colNode = mibops.getMibNode((String)stringNodes.get(i));
			// A column name that does not resolve is only logged; it stays in stringnodes but
			// appears in neither other list.
			if(colNode == null)
			{
				AMLog.debug("CAM : SNMP MibNode is null "+ "tableOID  "+ tableOID + " Node name  " + stringNodes.get(i)+"  stringNodes "+stringNodes);									
			} 
			else
			if(colNode.isReadable()){
				// Joins table OID, entry sub-id and column sub-id; e.g. table ".1.3.6.1.2.1.2.2",
				// entry 1 and column 2 give ".1.3.6.1.2.1.2.2.1.2".
				oidNodes.add(tableOID+"."+entryNode.getSubID()+"."+colNode.getSubID());
			}else{
				readOnlyNodes.add(stringNodes.get(i));
			}
		}
		// Removal waits until after the scan so that indexes into stringNodes do not shift during
		// the loop above.
		for(int i=0,size = readOnlyNodes.size();i<size;i++){
			stringNodes.remove(readOnlyNodes.get(i));
		}
		Map toReturn = new HashMap();
		toReturn.put("stringnodes",stringNodes);
		toReturn.put("oidnodes",oidNodes);
		toReturn.put("readonlynodes",readOnlyNodes);
		return toReturn;
	}
	
	/**
	 * Resolves the OID against the shared MIB cache; an OID with no MIB node counts as not scalar,
	 * and isTableOID below treats it the same way.
	 */
	public static boolean isScalarOID(String host, int port, String oid) throws Exception{
		MibOperations mibops = getMibOperations();
		SnmpOID snmptableoid = mibops.getSnmpOID(oid);
		MibNode node = mibops.getMibNode(snmptableoid);
		if(node!=null){
			return node.isScalar();
		}
		return false;
	}
	public static boolean isTableOID(String host, int port, String oid) throws Exception{
		MibOperations mibops = getMibOperations();
		SnmpOID snmptableoid = mibops.getSnmpOID(oid);
		MibNode node = mibops.getMibNode(snmptableoid);
		if(node!=null){
			return node.isTable();
		}
		return false;
	}	

	/**
	 * Returns 0 when the node's syntax type byte is one of the four listed codes, and 1 for any
	 * other syntax or when the OID has no MIB node. addSnmpTableAttributes stores these as types 3
	 * and 2.
	 */
	public static int getType(String oid) throws Exception{
		MibOperations mibops = getMibOperations();
		SnmpOID snmptableoid = mibops.getSnmpOID(oid);
		MibNode node = mibops.getMibNode(snmptableoid);
		if(node!=null){
			Byte type = new Byte(node.getSyntax().getType());
			if(type.equals(new Byte((byte) 65)) || type.equals(new Byte((byte) 70)) || type.equals(new Byte((byte) 2)) || type.equals(new Byte((byte) 66))){
				return 0;
			}
		}
		return 1;
	}	
	
	/**
	 * Records the attributes an OID stands for and reports how it was classified. Branches that
	 * store attributes read camID, screenID, RESOURCEID, hostName, port, TYPE and RESOURCENAME
	 * from info. Every call needs a mutable List under attributesAdded, which collects display
	 * names across recursive calls. The returned map holds oidType and noAttributeAdded as the
	 * text "true" or "false".
	 */
	public static Map handleOIDAction(Map info, String mibName, String oid, String oidDisplayName, boolean isRecursionMode) throws Exception{
		Map retMap = new HashMap();
		MibOperations mibops = getMibOperations();
		SnmpOID soid = mibops.getSnmpOID(oid);
		MibNode node = mibops.getMibNode(soid);
		String oidType = "";
		// The literal "nill" is taken to mean no MIB name.
		if("nill".equals(mibName)){
			mibName = null;
		}
		if(node==null){
			retMap.put("oidType","Unknown");
			retMap.put("message","MibNode returned is null");
		}else{
			// A scalar is stored as one attribute whose type comes from getType.
			if(node.isScalar()){
				oidType = "Scalar";
				CAMDBUtil.addSnmpAttributes(
						Integer.parseInt(info.get("camID").toString()),
						Integer.parseInt(info.get("screenID").toString()),
						Integer.parseInt(info.get("RESOURCEID").toString()),
						oid,
						oidDisplayName,
						getType(oid),
						info.get("hostName").toString(),
						Integer.parseInt(info.get("port").toString()),
						info.get("TYPE").toString(),
						(String)info.get("RESOURCENAME")						
				);	
				((List)info.get("attributesAdded")).add(oidDisplayName);
			}else if(!isRecursionMode && (node.isTable() || node.isTableEntry())){
				// Outside recursion, a table or entry is not stored; its column details are
				// returned under SNMP_TABLE_MAP for the caller to choose from. An entry is first
				// replaced by its parent table, and info's snmpOID is set to that table's numbered
				// OID.
				if(node.isTableEntry()){
					node = node.getParent();
					soid = mibops.getSnmpOID(node.getNumberedOIDString());
					info.put("snmpOID",node.getNumberedOIDString());	
					oid = node.getNumberedOIDString();
				}				
				Map tabMap = getTableColumnDetails(info.get("hostName").toString(), Integer.parseInt(info.get("port").toString()), oid.toString());				
				retMap.put("SNMP_TABLE_MAP",tabMap);
				oidType = "Table";				
			}else if(isRecursionMode && node.isTable()){
					((List)info.get("attributesAdded")).add(oidDisplayName);
					// In recursion mode, a table is stored at once with every column. The first
					// child is taken as the entry, and each column is resolved as the entry's OID
					// string plus the column name.
					Vector tableItems = node.getTableItems();
					Vector columnDisplayNames = new Vector();
					String[] columnarOIDs = new String[tableItems.size()];
					MibNode entryNode = (MibNode)node.getChildList().elementAt(0);		
					for(int i=0,size = tableItems.size();i<size;i++){
						String colName = (String)tableItems.elementAt(i);
						String colOIDStr = entryNode.getOIDString()+"."+colName;
						MibNode colNode = mibops.getMibNode(colOIDStr);
						columnarOIDs[i] = colNode.getNumberedOIDString();
						columnDisplayNames.add(colNode.toString());
					}				
					addSnmpTableAttributes(
						Integer.parseInt(info.get("camID").toString()),
						Integer.parseInt(info.get("screenID").toString()),
						Integer.parseInt(info.get("RESOURCEID").toString()),
						oid,
						oidDisplayName,
						info.get("hostName").toString(),
						Integer.parseInt(info.get("port").toString()),
						info.get("TYPE").toString(),
						(String)info.get("RESOURCENAME"),
						columnarOIDs,
						columnDisplayNames,
						mibops
				);	
			}else{
				// Remaining cases, such as a subtree node or a column, walk every node defined in
				// the module named by mibName, or else in the module that defines node. Two
				// enumerations are fetched because each pass consumes one.
				oidType = "Add All Valid scalars and tables on your own - Automatic mode";	
				Enumeration enumeration = null;
				Enumeration enumeration1 = null;
				if(mibName != null && mibops.getMibModule(mibName) != null) {
					enumeration = mibops.getMibModule(mibName).getDefinedNodes();				
					enumeration1 = mibops.getMibModule(mibName).getDefinedNodes(); 
				}
				else {
					enumeration = mibops.getMibModule(node).getDefinedNodes();				
					enumeration1 = mibops.getMibModule(node).getDefinedNodes(); 
				}
				List tempArrLst = new ArrayList();
				MibNode mibNT = null;	
				while (enumeration.hasMoreElements()) {					
					mibNT = (MibNode) enumeration.nextElement();
					// Each descendant scalar or table goes through a recursive call in recursion
					// mode, so descendant tables are stored with all their columns rather than
					// returned for selection.
					if ((mibNT.isScalar()|| mibNT.isTable()) && node.isAncestorOf(mibNT)) {
						handleOIDAction(info, mibName, mibNT.getNumberedOIDString(), mibNT.toString(),true);
					}										
				}
				while(enumeration1.hasMoreElements()){
					mibNT = (MibNode) enumeration1.nextElement();
					// An entry that is an ancestor of node means node is a column. That entry is
					// stored as a table attribute with this single column under the given display
					// name.
					if(mibNT.isTableEntry() && mibNT.isAncestorOf(node)) {
						Vector columnDisplayNames = new Vector();
						String[] columnarOIDs = new String[1];						
						columnarOIDs[0] = node.getNumberedOIDString();											
						columnDisplayNames.add(oidDisplayName);
						addSnmpTableAttributes(
								Integer.parseInt(info.get("camID").toString()),
								Integer.parseInt(info.get("screenID").toString()),
								Integer.parseInt(info.get("RESOURCEID").toString()),
								mibNT.getNumberedOIDString(),
								mibNT.toString(),
								info.get("hostName").toString(),
								Integer.parseInt(info.get("port").toString()),
								info.get("TYPE").toString(),
								(String)info.get("RESOURCENAME"),
								columnarOIDs,
								columnDisplayNames,
								mibops
						);  
					}               
				}
			}
		}
		// Counts everything in the shared list, including names added by recursive calls or
		// earlier calls that reused the same info map.
		boolean noAttributeAdded = ((List)info.get("attributesAdded")).size() == 0;
		retMap.put("oidType",oidType);
		retMap.put("noAttributeAdded",noAttributeAdded+"");
		return retMap;
	}
	
	
	/**
	 * Manual entry point that walks .1.3 under RFC1213-MIB in recursion mode and then exits the
	 * JVM.
	 */
	public static void main(String[] args) throws Exception{
		String mibsToLoad = getMibsToLoad();
		Map map = new HashMap();
		String oid = ".1.3";
		map.put("snmpOID",oid);		
		map.put("attributesAdded",new ArrayList());		
		Map rMap = handleOIDAction(map, "RFC1213-MIB", oid, "Test oid", true);
		System.exit(0);
	}
	
	/**
	 * Joins the paths of all entries in ./mibs, each preceded by a space, e.g. " ./mibs/A
	 * ./mibs/B". ./mibs must exist as a directory, since listFiles returns null otherwise.
	 */
	public static String getMibsToLoad(){
		String mibsToLoad = "";
		File dir = new File("./mibs");
		File[] files = dir.listFiles();
		for(int i=0;i<files.length;i++){
			mibsToLoad = mibsToLoad+" "+files[i];
		}		
		return mibsToLoad;
	}
	
	
	
	/**
	 * Overload that passes no MibOperations.
	 */
	public static boolean addSnmpTableAttributes(
			           int camID, 
			           int screenID, 
					   int resourceID, 
					   String tableoid, 
					   String  displayName, 
					   String hostName, 
					   int port, 
					   String clientType, 
					   String resourceName,
					   String[] columnOIDs,
					   Vector columnDisplayNames
					 ) throws Exception{						 	
		return addSnmpTableAttributes(camID, screenID, resourceID, tableoid, displayName, hostName, port, clientType, resourceName, columnOIDs, columnDisplayNames,null);
	}
	
	/**
	 * Stores a table under a new group keyed by its OID. One table attribute (type 5) is mapped to
	 * the screen, then one attribute per column is mapped to both the screen and the table.
	 * columnDisplayNames must be index-aligned with columnOIDs.
	 */
	public static boolean addSnmpTableAttributes(
					   int camID, 
					   int screenID, 
					   int resourceID, 
					   String tableoid, 
					   String  displayName, 
					   String hostName, 
					   int port, 
					   String clientType, 
					   String resourceName,
					   String[] columnOIDs,
					   Vector columnDisplayNames,
					   MibOperations mibops
	   ) throws Exception{
		String resourceType = CAMDBUtil.getCorrespResourceType(clientType);				
		
		int groupID = CAMDBUtil.addGroup(tableoid,resourceID);
		int tableAttributeID = CAMDBUtil.addAttribute(-1, camID, tableoid, 5, 0, groupID, resourceID, "SNMP", displayName, "");
		boolean tableAdded = CAMDBUtil.mapScreenAndAttribute(screenID, tableAttributeID);
		boolean screenColMapped = false;
		boolean tableColMapped = false;
		for(int j=0; j<columnOIDs.length; j++){
			int type = getType(columnOIDs[j]);
			// getType's 1 is stored as 2 and its 0 as 3; e.g. columns typed 1 and 0 are saved with
			// types 2 and 3.
			if(type == 1){
				type = 2; 
			}else if(type == 0){
				type = 3;
			}					
			int columnAttributeID = CAMDBUtil.addAttribute(
					-1,
					camID, 
					columnOIDs[j], 
					type, 
					0, 
					groupID, 
					resourceID, 
					"SNMP", 
					(String)columnDisplayNames.get(j), 
					""
			);
			// Both flags are overwritten on each pass, so the result reflects only the last
			// column's mappings. With no columns they stay false, and the method returns false.
			screenColMapped = CAMDBUtil.mapScreenAndAttribute(screenID, columnAttributeID);
			tableColMapped = CAMDBUtil.mapTableAndColumn(tableAttributeID, columnAttributeID);		
		}
		CAMDBUtil.checkAndAddDepencecy(camID, resourceID);
		return tableAdded && screenColMapped && tableColMapped;
	}
	/**
	 * Process-wide MIB cache shared by the static lookups here; null means it is not yet loaded or
	 * was cleared by destroyMibOps.
	 */
	private static MibOperations mibops = null;
	/**
	 * Canonicalizes ./mibs and the requested name and rejects names that resolve outside the
	 * directory, e.g. "../x". The path returned is the uncanonicalized ./mibs/<name>.
	 */
	private static String getMibFilePath(String mibName) throws IOException{
		File base = new File("./mibs").getCanonicalFile();
		File target = new File(base, mibName).getCanonicalFile();
		if(!target.toPath().startsWith(base.toPath())){
			throw new IOException("MIB file not found in mibs directory: "+mibName);
		}
		return new File("./mibs/"+mibName).getPath();
	}
	/**
	 * Unload errors are swallowed, so the field is always reset and the next getMibOperations
	 * reloads from disk.
	 */
	public static void destroyMibOps(){
		try{mibops.unloadAllMibModules();}catch(Exception e){}
		mibops=null;
	}
	public static MibOperations getMibOperations() throws Exception{
		// Each file in ./mibs is loaded on its own, so an unparsable MIB is printed and skipped
		// without stopping the rest.
		if(mibops==null){
			mibops = new MibOperations();		
			File dir = new File("./mibs");
			File[] files = dir.listFiles();
			for(int i=0;i<files.length;i++){
				try{
					mibops.loadMibModules(files[i].getPath());
				}catch(Exception e){
					System.out.println("****************** Exception while loading the Mib: "+files[i].getName()+" ******************");
					e.printStackTrace();
				}
			}
		}
		return mibops;
	}
	/**
	 * Builds a localized, user-facing message describing an OID without storing anything. Returns
	 * null when a subtree has defined nodes but none below it is a scalar or table.
	 */
	public static String getOIDDiagnosis(String oid, String oidDisplayName, String mibName) throws Exception{
		StringBuffer retMsg = null;
		Map retMap = new HashMap();
		MibOperations mibops = getMibOperations();
		SnmpOID soid = mibops.getSnmpOID(oid);
		MibNode node = null;
		String oidType = "";
		if(mibName != null) {
			MibModule mod =  mibops.getMibModule(mibName);
			// A name that is neither a loaded module nor among the loaded module names triggers a
			// load attempt from ./mibs. On this path the parsing-error message is returned either
			// way, carrying the exception text or an empty string.
			if(mod == null) {
				Enumeration e = mibops.getMibModuleNames();            		
				boolean error = true;
				while(e.hasMoreElements()) {
					String temp = (String)e.nextElement();
					if(temp.equals(mibName)) {
						error = false;
						break;
					}
				}
				if(error) {
					String exception = "";
					try {
						mibops.loadMibModules(getMibFilePath(mibName));
					} catch(Exception exp) {
						exception = exp.getMessage();
					}
					retMsg = new StringBuffer();            		
					retMsg.append(FormatUtil.getString("am.webclient.cam.mibparsingerror",new String[]{mibName,exception,OEMUtil.getOEMString("company.troubleshoot.link")}));
					return retMsg.toString();
				}
			}
			// When the module was found, the OID is resolved inside it; otherwise it is resolved
			// across all loaded MIBs.
			if(mod != null) {
				node = (MibNode) mod.getMibNode(soid);
			}
			else {
				node = mibops.getMibNode(soid);
			}
		}
		else {
			node = mibops.getMibNode(soid);
		}    		 
		if(node==null){
			retMsg = new StringBuffer();
			retMsg.append(FormatUtil.getString("am.webclient.cam.oidnotfound",new String[]{mibName,oidDisplayName})+" <a href='/help/monitors/snmp-agent-monitoring.html'>"+FormatUtil.getString("am.webclient.hostdiscovery.moreinfo")+"</a>");
		}else{
			if(node.isScalar()){
				oidType = "Scalar";					
				retMsg = new StringBuffer();
				retMsg.append(FormatUtil.getString("am.webclient.cam.scalaroid",new String[]{node.getModuleName()}));
			}else if(!node.isTable() && !node.isTableEntry()){
					// A node that is neither scalar, table nor entry is described by listing its
					// descendant scalars and tables, comma-separated; e.g. three matches give "x,
					// y, z".
					oidType = "Add All Valid scalars and tables on your own - Automatic mode";						
					Enumeration enumeration = null;
					if(mibName != null && mibops.getMibModule(mibName) != null)
					enumeration = mibops.getMibModule(mibName).getDefinedNodes();
					else
					enumeration = mibops.getMibModule(node).getDefinedNodes();
					if(enumeration!=null && enumeration.hasMoreElements())
					{
						String tmpStr = "";	
						MibNode mibNT = null;		
						boolean addMessage = false;	
						while (enumeration.hasMoreElements()) {					
							mibNT = (MibNode) enumeration.nextElement();
							if ((mibNT.isScalar()|| mibNT.isTable()) && node.isAncestorOf(mibNT)) {								
								if(tmpStr.trim().length()>0){
										tmpStr = tmpStr + ", ";	
									}
								tmpStr = tmpStr+mibNT;								
								addMessage = true;								
							}							
						}
						if(addMessage){
								retMsg = new StringBuffer();		
								retMsg.append(FormatUtil.getString("am.webclient.cam.oidchild"));								
								retMsg.append(tmpStr);
							}						
					}				
				else
				{
					// A module with no defined nodes yields the not-valid message.
					retMsg = new StringBuffer();
					retMsg.append(FormatUtil.getString("am.webclient.cam.oidnotvalid"));
				}
			} else{
				// Tables and entries share the table message.
				retMsg = new StringBuffer();
				retMsg.append(FormatUtil.getString("am.webclient.cam.tableoid",new String[]{node.getModuleName()}));
				oidType = "Table";					
			}				
		}
		if(retMsg !=null) return retMsg.toString();
		else return null;
	}
}
