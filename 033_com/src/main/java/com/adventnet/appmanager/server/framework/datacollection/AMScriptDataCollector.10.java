package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collects script monitor data and keeps the mappings between VM datastores and disks in
 * AM_PARENTCHILDMAPPER.
 */
public class AMScriptDataCollector implements AMMonitorInf {

	/**
	 * Attribute ids to leave out when building and reading raw value queries.
	 */
	public ArrayList configidList = null;
	public HashMap<String, Properties> previousRawValues = null;
	/**
	 * Ids of pooled prepared statements; each is fetched from AMConnectionPool and returned in a
	 * finally block.
	 */
	private static int psIdSelectVMDisks;
	private static int psIdSelectVMDataStore;
	private static int psIdSelectVMDataStores;
	private static int psIdDeleteDataStoreDiskMapping;
	private static int psIdDeleteDSVsDiskMapping;
	   
	
	public String getQueryforRawAttr(String monType, String tableName,
	                                  ArrayList attrList, boolean isChildTable,
	                                  int resourceid, String dcComponentName) {
		StringBuffer sb = new StringBuffer();
		long collectionTime = -1L;
		if(dcComponentName != null) {
			collectionTime = DifferentialPollingUtil.getLastCollectedTime(String.valueOf(resourceid), dcComponentName);
		}
		sb.append("SELECT RESOURCEID,");
		for (Object attID : attrList) {
			// Attribute ids in configidList are left out of the column list and, in the same way,
			// out of the parsed values.
			if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
				continue;
			}
			sb.append(ConfMonitorUtil.getSpecialCharToAppend());
			sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + ""));
			sb.append(ConfMonitorUtil.getSpecialCharToAppend());
			// The comma after the last attribute is closed off by COLLECTIONTIME on the next line.
			sb.append(",");
		}
		sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
		// A child table holds grandchildren, so the parent mapping is followed two levels down.
		if(isChildTable) {
			sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid + ")");
		} else {
			sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
		}
		if(DBQueryUtil.isMssql()) {
			// With no stored collection time (-1), rows are limited to the latest collection time
			// of the same children; MSSQL needs TOP 1 where the other databases use LIMIT 1.
			if(collectionTime != -1) {
				sb.append(" AND COLLECTIONTIME = ").append(collectionTime);
			} else {
				sb.append(" AND COLLECTIONTIME = (SELECT TOP 1 COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
				if(isChildTable) {
					sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid + ")");
				} else {
					sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
				}
				sb.append(" ORDER BY COLLECTIONTIME DESC)");
			}
		} else {
			if(collectionTime != -1) {
				sb.append(" AND COLLECTIONTIME = ").append(collectionTime);
			} else {
				sb.append(" AND COLLECTIONTIME = (SELECT COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
				if(isChildTable) {
					sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid + ")");
				} else {
					sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid + ")");
				}
				sb.append(" ORDER BY COLLECTIONTIME DESC LIMIT 1)");
			}
		}
		return sb.toString();
	}
	

	
	/**
	 * previousRawValues must be set before calling; rows are added to it and entries with the same
	 * key are replaced.
	 */
	private void executeQueryToGetRawValues(String monType, String query, ArrayList attrIds) {
		ResultSet rs = null;
		try {
			AMLog.debug("getTabularRawValues : Query to execute : " + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				for (Object attID : attrIds) {
					if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
						continue;
					}
					// Keys take the form attributeId_resourceId, e.g. attribute 702 on resource
					// 10001 gives "702_10001".
					StringBuffer key = new StringBuffer();
					key.append(attID);
					key.append("_");
					key.append(rs.getString("RESOURCEID"));
					Properties props = new Properties();
					props.setProperty("value", rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, attID + "")) + "");
					props.setProperty("collectiontime", rs.getLong("COLLECTIONTIME") + "");
					previousRawValues.put(key.toString(), props);
				}
			}
		}
		catch (Exception exc) {
			AMLog.debug("Excpetion in getting the attributes for the resource -->" + exc.getMessage());
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	public static  HashMap parseAttributes(int resourceid,ArrayList attributes,Properties p){
		HashMap toreturn=new HashMap();
		ResultSet rs = null;
		String query="select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DISPLAYNAME,TYPE from AM_ATTRIBUTES, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+"  and AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID";
		try{	
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String att=rs.getString(2);
				String type=rs.getString(4);
				// Types 0, 8 and 6 map to numeric, 7 to float, anything else to string.
				if(type.equals("0") || type.equals("8") || type.equals("6")){
					type="numeric";
				}else{
					if(type.equals("7")){
						type="float";
					}else{
						type="string";
					}
				}

				// The attributes list and p (name to id) are filled as side effects, alongside the
				// returned name-to-type map.
				attributes.add(att);
				toreturn.put(att,type);
				p.setProperty(rs.getString(2), rs.getString(1));
			}
		}catch(Exception exc){
			AMLog.debug("Excpetion in getting the attributes for the resource -->"+resourceid);
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toreturn;

	}

	public static HashMap parseString(String output,char delimiter,String attributes[]){
		HashMap toreturn=new HashMap();
		StringTokenizer st=new StringTokenizer(output,"\n");
		StringTokenizer st1=null;
		int i = 0;
		while(st.hasMoreTokens()){
			String nextString=st.nextToken();
			try{
				st1=new StringTokenizer(nextString,String.valueOf(delimiter));
				// A line without a delimiter throws before a slot is used, so it is skipped and
				// the next line takes its place; attributes must have room for every valid line.
				String att=st1.nextToken();
				String type=st1.nextToken();
				// The literal text "null" is treated as an empty type.
				if(type==null|| type.equals("null"))
					type="";
				attributes[i++] = att;
				toreturn.put(att,type);
			}catch(Exception exc){
				exc.printStackTrace();
			}
		}
		return toreturn;
	}

	public static int char_occurance(String arguements,char delimiter){
		int count=0;
		// A blank string returns -1, not 0.
		if(arguements.trim().equals(""))
			return -1;
		if(delimiter != '\n'){
			for(int j=0;j<arguements.length();j++){			
				if(arguements.charAt(j) == delimiter){
					count++;
				}
			}
		}
		else{
			// For newlines, a run of consecutive newlines counts as one, so "a\n\nb" gives 1,
			// while "a,,b" with ',' gives 2.
			for(int j=0;j<arguements.length();j++){
				if(j != 0)
				{
					// consecutive newlines count only once
					if(arguements.charAt(j) == delimiter && arguements.charAt(j-1) == delimiter){
					}
					else if(arguements.charAt(j) == delimiter){
						count++;
					}
					
				}
				else{
					if(arguements.charAt(j) == delimiter){
						count++;
					}
					
				}
			}
		}
		return count;
	}
	
	// Splits on spaces, keeping quoted parts together
	public ArrayList parseArg(String s){
		// The trailing space flushes the last token; spaces inside double quotes are kept and the
		// quotes stay in the token, so a "b c" d gives [a, "b c", d]. Repeated spaces give empty
		// entries.
		s+=" ";
		int length = s.length();
		boolean odd = true;
		String temp="";
		ArrayList<String> list = new ArrayList<String>();
		for ( int i=0; i<length;i++ ){
			char c=s.charAt(i);
			if ((c == ' ' || c == '"')){
				if(c == ' '){
					if ( odd == true ){
						list.add(temp.trim());
						temp="";
					}
					else{
						temp+=c;
					}
				}
				else if (c == '"'){
				temp+=c;
				odd = !odd;
				}
			}
			else{
				temp +=c;
			}
		}
		AMLog.debug("Args List "+list);
		return list;
	}
	
	/**
	 * Parser for tokenizing a string
	 * @param arguements
	 * @param delimiter
	 * @return the tokens, or null for a null or empty string
	 */
	public static String [] parseArguements(String arguements,char delimiter){
		String [] ret_arr = null;
		int i=0;
		if(arguements!=null && !arguements.equals("")){
			int delim_count = char_occurance(arguements,delimiter);
			// The array is sized by delimiter count plus one, but StringTokenizer skips empty
			// tokens, so "a,,b" gives {"a","b",null}.
			ret_arr = new String[delim_count+1];
			StringTokenizer st=new StringTokenizer(arguements,String.valueOf(delimiter));
			while(st.hasMoreTokens()){
				String nextString=st.nextToken();
				ret_arr[i++] = nextString;				
			}
			return ret_arr;
		}
		return null;
	}
	
	/**
	 * When a VM is added using vcenter, appropriate parent-child mapping has to be done
	 * @param esxID
	 * @param vmID
	 */
	private void associateVMforVC(int esxID,int vmID){
		// Only the first parent group of type 1009 or 1010 is used, the lower type first.
		String upperParentQuery = "select HAID,GROUPTYPE from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where CHILDID="+esxID+" and PARENTID=HAID and GROUPTYPE in (1009,1010) order by GROUPTYPE";
		ResultSet rs = null;
		try
		{
			boolean isDiscoveredThroughVC=false;
			String haid="";
			String []resources=new String[1];
			rs = AMConnectionPool.executeQueryStmt(upperParentQuery);
			if(rs.next()){
				haid=rs.getString("HAID");
				resources[0]=String.valueOf(vmID);
				isDiscoveredThroughVC=true;
			}else{
				AMLog.logDiscoveryInfo("no result");
			}
			
			if(isDiscoveredThroughVC){
				String crossCheckQuery="select * from AM_PARENTCHILDMAPPER where CHILDID="+vmID+"  and PARENTID= "+Long.parseLong(haid);
				rs = AMConnectionPool.executeQueryStmt(crossCheckQuery);
				// The VM is mapped only when it is not already a child of that group.
				if(!rs.next()){
					AMLog.debug("AMScriptDataCollector : associateVMforVC : ASSOCIATING PARENT AS "+haid+" FOR "+vmID);
					// The display name passed here is not read by
					// updateManagedApplicationResources.
					updateManagedApplicationResources(haid,"xyz",resources, new Vector());
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	  
	
	/**
	 * This method is used to add resources to an application and to apply RCA on it.
	 *
	 * @param	applicationname Representing the id name of the application used by the server.
	 * @param	displayname Representing the name of the application used for display.
	 * @param	resourcesArg Holding the list of resource id to be added to the application
	 * @param	vect Collects the insert queries for the added mappings
	 * @throws  SQLException If any error occurs during DB transactions.
	 * @return Status of the operation. Returns 1 if success, -404 otherwise.
	 */
	public int updateManagedApplicationResources(String applicationname, String displayname, String[] resourcesArg, Vector vect ) throws SQLException {
		try {
			// Create a Vector to hold the list of resourceids
			Vector resources = new Vector ();
			// Copy resources from Resources Array and remove
			// duplicates.

			for (int i = 0; (resourcesArg != null && i<resourcesArg.length) ; i++) {
				// Duplicates are dropped with the first order kept.
				if (!resources.contains(resourcesArg[i])) {
					resources.add(resourcesArg[i]);
				}
			}
			String query = "";
			// Insert in AM_PARENTCHILDMAPPER

			for(int i=0;i<resources.size();i++){

				String resource = (String) resources.get(i);

				/*This check will dis-allow the monitors to be added to a different site if its already added to a site*/
				if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)){
					AMLog.debug(resource+"is already added to a Site. So Will not be added again to a different site.");
				}
				else{
					// applicationname and every resource must parse as integers; a failure returns
					// -404 and leaves any mappings inserted before it in place.
					long id =DBUtil.insertParentChildMapper(Integer.parseInt(applicationname),Integer.parseInt(resource));
					if(vect!=null){
						query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+applicationname+","+resource+" )";
						vect.add(query);
					}
				}
			}
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			for(int i=0;i<resources.size();i++){
				if(!DBUtil.isSiteId(applicationname) || !DBUtil.isChildAlreadyAdded((String)resources.get(i))) {
					adder.addDependentAttributes(Integer.parseInt(applicationname), Integer.parseInt((String)resources.get(i)));
				}
			}

			// RCA is applied to the application after all mappings and dependencies are added.
			new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 17, System.currentTimeMillis(), true, true, 1);
			new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname), 18, System.currentTimeMillis(), true, false, 2);

			return 1;
		}
		catch (Exception e) {
			e.printStackTrace();
			vect = null;
			return -404;
		}
	}

		private void findNewDataStoreVsDiskRelation(String line,String tablename,StringTokenizer newliner,Properties tableerror,Hashtable<String,ArrayList<String>>newDSvsDiskMap) {
			try {

				// The datastore name is the text after the first ':' of the table name, e.g.
				// "DS:store1" gives "store1".
				String dataStore = tablename.substring(tablename.indexOf(":") + 1,tablename.length());
				ArrayList<String> diskList = new ArrayList<String>();
				// The datastore is registered before any rows are read, so it appears in the map
				// even with no disks.
				newDSvsDiskMap.put(dataStore, diskList);

				while (newliner.hasMoreTokens()) {

					String rowLine = newliner.nextToken();

					// Reading stops at the end marker naming this table; lines after it stay in
					// the shared tokenizer for the caller.
					if (rowLine.indexOf("<--table") != -1 && rowLine.indexOf("ends-->") != -1 && rowLine.indexOf(tablename) != -1) {
						tableerror.setProperty(tablename, "COMPLETED");
						break;
					}

					StringTokenizer diskTokenizer = new StringTokenizer(rowLine,"|");

					// Each row alternates disk name and disk type, e.g. "d1|ssd|d2|hdd" adds d1
					// and d2; an odd token count throws, which ends parsing with a partial list.
					while (diskTokenizer.hasMoreTokens()) {
						String diskName = diskTokenizer.nextToken().trim();
						// skip the disk type column
						diskTokenizer.nextToken().trim();
						diskList.add(diskName);
					}

				}
				AMLog.info("AMScriptDataCollector-findNewDataStoreVsDiskRelation diskList for datastore " + dataStore + " is: " + diskList);
			}

			catch( Exception e)
			{
				e.printStackTrace();
			}

		}
	
	

		private void handleDataStoreVsDiskRelation(int scriptid,Hashtable<String,ArrayList<String>> newDSvsDiskMap) {
		AMLog.info("AMScriptDataCollector Scriptid inside handleDataStoreVsDiskRelation is:" + scriptid);
		ResultSet rsDisk = null;
		PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDataStoreDiskMapping);
		PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
		PreparedStatementWrapper psw4 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDSVsDiskMapping);
		try {
			Hashtable<String, Hashtable> oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);
			// With no stored relations, every new datastore and disk is mapped in one pass and the
			// diff below is skipped.
			if (oldMap.isEmpty() && !newDSvsDiskMap.isEmpty()) {
				AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");
				persistDataStoreDiskRelationship(scriptid,newDSvsDiskMap);
				return;
			}
			
			PreparedStatement ps1 = psw1.getPreparedStatement();
			PreparedStatement ps2 = psw2.getPreparedStatement();
			PreparedStatement ps4 = psw4.getPreparedStatement();

			// Only datastores already on record are walked here, so a datastore that is new in
			// this poll gets no mappings on this path.
			for (Iterator it = oldMap.keySet().iterator(); it.hasNext();) {
				String dataStoreName = (String) it.next();
				Hashtable oldEntry = oldMap.get(dataStoreName);
				ArrayList<String> newDiskList = null;
				Integer dataStoreId = (Integer) oldEntry.get("DATASTOREID");
				if ((newDiskList = newDSvsDiskMap.get(dataStoreName)) == null) {
					AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation This dataStore " + dataStoreName + " is missing from new map..so going to delete.." + dataStoreId);
					ps1.setInt(1, dataStoreId);
					ps1.addBatch();
					continue;
				}

				ArrayList<String> oldDiskList = (ArrayList) oldEntry.get("DISKLIST");
				for (String newDisk : newDiskList) {
					if (!oldDiskList.contains(newDisk)) {
						ps2.setString(1, newDisk);
						rsDisk = ps2.executeQuery();
						Integer newDiskId = -1;
						
						if(rsDisk.next()){
							newDiskId = rsDisk.getInt("RESOURCEID");
						}
							// A disk name with no matching resource is skipped rather than mapped.
							if(newDiskId != -1){
							DBUtil.insertParentChildMapper(dataStoreId,newDiskId);
						AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: " +dataStoreId+" diskId:"+newDiskId);
							}
					} else {
						// Removing each matched disk leaves only the disks that vanished, which
						// the loop below deletes.
						oldDiskList.remove(newDisk);
					}

				}
				// disks left in the old list are no longer present
				for (String oldDiskToCleanse : oldDiskList) {
					ps4.setInt(1, dataStoreId);
					ps4.setString(2, oldDiskToCleanse);
					AMLog.info("handleDataStoreVsDiskRelation AMScriptDataCollector deleteing mnissing disks.. dataStoreId: " + dataStoreId + "oldDiskToCleanse: " + oldDiskToCleanse);
					ps4.addBatch();
				}

			}
			
			// Deletes are only batched inside the loop and run here, after all inserts for new
			// disks have already been made.
			ps1.executeBatch();
			ps1.clearBatch();
			ps4.executeBatch();
			ps4.clearBatch();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rsDisk);
			AMConnectionPool.returnPreparedStatement(psw1);
			AMConnectionPool.returnPreparedStatement(psw2);
			AMConnectionPool.returnPreparedStatement(psw4);		
		}
	}

	private void persistDataStoreDiskRelationship(int scriptid, Hashtable<String, ArrayList<String>> newDSvsDiskMap) {
		ResultSet dsRs = null;
		ResultSet diskRs = null;
		PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStore);
		PreparedStatementWrapper psw2  = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
		Iterator it = newDSvsDiskMap.keySet().iterator();
		try {
			PreparedStatement ps1 = psw1.getPreparedStatement();
			PreparedStatement ps2 = psw2.getPreparedStatement();

			while (it.hasNext()) {
				String dataStoreName = (String) it.next();
				ps1.setInt(1, scriptid);
				ps1.setString(2, dataStoreName);
				dsRs = ps1.executeQuery();
				// Every datastore resource of this script with that name gets mappings to every
				// disk resource matching each disk name.
				while (dsRs.next()) {
					Integer dsId = dsRs.getInt("RESOURCEID");
					ArrayList<String> diskList = newDSvsDiskMap.get(dataStoreName);

					for (String disk : diskList) {
						ps2.setString(1, disk);

						diskRs  = ps2.executeQuery();
						
						while(diskRs.next()){
							DBUtil.insertParentChildMapper(dsId,diskRs.getInt("RESOURCEID"));
						AMLog.info("AMScriptDataCollector persistDataStoreDiskRelationship dsId: " + dsId + " diskId: " + diskRs.getInt("RESOURCEID"));
						}
					}
				}
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{
				if(dsRs!=null)
				{ 
					dsRs.close();
				}
				if(diskRs!=null)
				{ 
					diskRs.close();
				} 
			}
			
			catch(Exception ee)
			{ 
				ee.printStackTrace();
			}
			
			AMConnectionPool.returnPreparedStatement(psw1);
			AMConnectionPool.returnPreparedStatement(psw2);
		}	
	}
		private Hashtable<String,Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid) {
	
		AMLog.info("AMScriptDataCollector fetchExistingDataStoreVsDiskRelation:scriptid " + scriptid);
		ResultSet rsDS = null;
		Hashtable<String, Hashtable> oldMap = new Hashtable<String, Hashtable>();
		Hashtable datastoreProps = null;
		ArrayList<String> diskList = null;
		PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStores);
		PreparedStatement ps = null;

		try {
			ps = psw.getPreparedStatement();  

			ps.setInt(1, scriptid);
			rsDS = ps.executeQuery();

			while (rsDS.next()) {

				Integer diskId = rsDS.getInt("DISKID");
				String disk = rsDS.getString("DISK");
				Integer datastoreId = rsDS.getInt("DATASTOREID");
				String datastore = rsDS.getString("DATASTORE");
				AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: " + diskId+" disk: "+disk+"datastoreId: "+datastoreId+" datastore: " + datastore);
				// Disks are always added to the list created for the most recent new datastore, so
				// all rows of one datastore must arrive together in the result set.
				if ((datastoreProps = oldMap.get(datastore)) == null){
						oldMap.put(datastore, (datastoreProps = new Hashtable<String,Hashtable>()));
						datastoreProps.put("DATASTOREID",datastoreId);
						datastoreProps.put("DISKLIST",(diskList = new ArrayList<String>()));
					}

				if (!diskList.contains(disk)) {
					diskList.add(disk);
					}

				}

				AMLog.info("AMScriptDataCollector Existing dsVsDiskLMapping: " + oldMap);

			} catch (Exception e) {

				e.printStackTrace();
			} finally {
			AMConnectionPool.closeResultSet(rsDS);
			AMConnectionPool.returnPreparedStatement(psw);	
		}

		return oldMap;

	}
}
