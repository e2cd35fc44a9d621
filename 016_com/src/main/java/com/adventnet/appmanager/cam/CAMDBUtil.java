/*
 * Reads and writes the database rows behind custom application monitors. It creates a monitor with
 * its screen and mapping rows, gathers a resource's connection settings into a map keyed by column
 * name, and records chosen attributes against a screen. It also rolls child availability up into
 * the parent's data and reshapes columnar values into one table per group. Every method builds SQL
 * by concatenating strings, runs it through the inherited cp and closes each ResultSet by hand.
 * updateScreenAttributes relies on the inherited addGroup, addAttribute and mapScreenAndAttribute,
 * and only after all attributes are stored does it check dependencies and schedule the collection
 * job.
 */
package com.adventnet.appmanager.cam;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.CAMServerDBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Static helpers layered on CAMServerDBUtil; no instance state is kept, and the shared cp
 * connection access comes from the superclass.
 */
public  class CAMDBUtil extends CAMServerDBUtil {
	/**
	 * Creates a Custom-Application managed object through the DAO, then writes its screen details,
	 * fixed rule and mapper rows, and dependent attributes. haid is used only when it parses as an
	 * int: "12" adds parent-child and mapper rows linking 12 to the new monitor, while "null" or
	 * "" skips them. Returns the new resource ID.
	 */
	public static int create(String camname, String camdesc, String haid)throws Exception {
		AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
		AMManagedObject ammo = new AMManagedObject();
		ammo.setRESOURCENAME(camname);
		ammo.setType("Custom-Application");
		ammo.setDISPLAYNAME(camname);
		ammo.setDESCRIPTION(camdesc);
		dao.create(ammo);
		// The resource ID is read only after dao.create, because the ID becomes available only
		// once the row is created; every later insert keys on it.
		int caID = ammo.getRESOURCEID();
		int screenType=0;
		String description="";
		insertCAMScreenDetails(camname, camdesc, screenType, caID);
		String insertQry = "insert into AM_RCARULESMAPPER values ("+caID+",2501,1)";cp.executeUpdateStmt(insertQry);
		insertQry = "insert into AM_RCAMAPPER values ("+caID+",2501,"+caID+",2500)";cp.executeUpdateStmt(insertQry);
		insertQry = "insert into AM_RCAMAPPER values ("+caID+",2501,"+caID+",2502)";cp.executeUpdateStmt(insertQry);
		AMAttributesDependencyAdder ada = new AMAttributesDependencyAdder();
		ada.addDependentAttributes(6,caID);
		// Integer.parseInt only validates haid; the original string, not the parsed int, is what
		// gets concatenated into the inserts below.
		boolean isHANull = false;
		try {
			Integer.parseInt(haid);
		} catch(NumberFormatException e) {
			isHANull = true;
		}
		if (!isHANull) {
				String appaddquery = "insert into AM_PARENTCHILDMAPPER (PARENTID, CHILDID) values ("+haid+","+caID+")";
				cp.executeUpdateStmt(appaddquery);
				insertQry = "insert into AM_RCAMAPPER values ("+haid+",18,"+caID+",2501)";cp.executeUpdateStmt(insertQry);
		}
		return caID;
	}
	/**
	 * Returns a map of column name to string value. Later queries overwrite keys from the first
	 * one, such as TARGETNAME and POLLINTERVAL for SAP-CCMS or PORTNO for WebSphere. If no managed
	 * object row matches, type stays "" and only the AM_RESOURCECONFIG lookup runs, so the map may
	 * come back empty.
	 */
	public static Map getAMMOInfo(int resourceID) throws Exception {
		String qry = "SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.TYPE, AM_ManagedObject.DISPLAYNAME, DESCRIPTION, COALESCE(PROTOCOLVERSION,'') as PROTOCOLVERSION, ManagedObject.POLLINTERVAL POLLINTERVAL, COALESCE(InetService.PORTNO,'') as PORTNO, InetService.TARGETNAME FROM AM_ManagedObject left outer join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME left outer join ManagedObject on ManagedObject.NAME=AM_ManagedObject.RESOURCENAME where AM_ManagedObject.RESOURCEID="+resourceID;;
		Map ammon = new HashMap();
		String type = "";
		ResultSet rs = cp.executeQueryStmt(qry);
		// If the outer joins yield several rows, the values of the last row win because each put
		// replaces the previous one.
		while(rs.next()){
			ammon.put("RESOURCENAME",rs.getString("RESOURCENAME"));
			ammon.put("TYPE",rs.getString("TYPE"));
			type = rs.getString("TYPE");
			ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
			ammon.put("DESCRIPTION",rs.getString("DESCRIPTION"));
			ammon.put("PROTOCOLVERSION",rs.getString("PROTOCOLVERSION"));
			ammon.put("POLLINTERVAL",rs.getString("POLLINTERVAL"));
			ammon.put("TARGETNAME",rs.getString("TARGETNAME"));
			ammon.put("PORTNO",rs.getString("PORTNO"));
		}
		rs.close();
		
		// SAP-CCMS takes host, client, credentials and poll interval from AM_SAP_Config; every
		// other type takes USERNAME and PASSWORD from AM_RESOURCECONFIG.
		if(type.equals("SAP-CCMS")){
			qry = "SELECT HOST, CLIENT, LANGUAGE, SYSTEMNUMBER, USERNAME,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD, MONITORSET, POLLINTERVAL FROM AM_SAP_Config where RESOURCEID="+resourceID;
			rs = cp.executeQueryStmt(qry);
			while(rs.next()){
				ammon.put("TARGETNAME",rs.getString("HOST"));
				ammon.put("CLIENT",rs.getString("CLIENT"));
				ammon.put("LANGUAGE",rs.getString("LANGUAGE"));
				ammon.put("SYSTEMNUMBER",rs.getString("SYSTEMNUMBER"));
				ammon.put("USERNAME",rs.getString("USERNAME"));
				ammon.put("PASSWORD",rs.getString("PASSWORD"));
				ammon.put("MONITORSET",rs.getString("MONITORSET"));
				ammon.put("POLLINTERVAL",rs.getString("POLLINTERVAL"));
			}
			
		}
		else{
			qry = "SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME,AM_RESOURCECONFIG.USERNAME, "+DBQueryUtil.decode("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD " +
			" FROM AM_ManagedObject," +
			" AM_RESOURCECONFIG where AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID " +
			"and AM_ManagedObject.RESOURCEID="+resourceID;
			rs = cp.executeQueryStmt(qry);
			while(rs.next()) {
				ammon.put("USERNAME",rs.getString("USERNAME"));
				ammon.put("PASSWORD",rs.getString("PASSWORD"));
			}
		}
		// Closes whichever ResultSet the branch above left open; the SAP-CCMS loop does not close
		// its own.
		rs.close();
		if(type.equals("JBOSS-server")){
			// The default of "false" is stored first so the key is present even when no
			// AM_JBOSS_AUTHINFO row exists.
			ammon.put("sslenabled", "false");
			qry = "select SSLENABLED from AM_JBOSS_AUTHINFO where resourceid ="+resourceID;
			rs = cp.executeQueryStmt(qry);
			while(rs.next()) {
				ammon.put("sslenabled", rs.getString("SSLENABLED"));
			}
			rs.close();
		}
		if(type.equals("SNMP")){
			qry = "SELECT "+DBQueryUtil.decode("COMMUNITYSTRING")+" as COMMUNITYSTRING, TIMEOUT FROM AM_SNMP_EXT_INFO where RESOURCEID ="+resourceID;
			rs = cp.executeQueryStmt(qry);
			while(rs.next()){
				ammon.put("TIMEOUT",rs.getString("TIMEOUT"));
				ammon.put("COMMUNITYSTRING",rs.getString("COMMUNITYSTRING"));
			}
			rs.close();
			// A null TIMEOUT means no usable AM_SNMP_EXT_INFO row. The defaults of 5 and "public"
			// then stand unless the InetService and AM_HOSTINFO join returns a row, which
			// overrides both.
			if(ammon.get("TIMEOUT") == null)
			{
				ammon.put("TIMEOUT","5");
				ammon.put("COMMUNITYSTRING", "public");
				qry = "SELECT InetService.TIMEOUT, AM_HOSTINFO.SNMPCOMMUNITY FROM InetService, AM_HOSTINFO, AM_ManagedObject where AM_ManagedObject.RESOURCEID = "+resourceID+" AND AM_ManagedObject.RESOURCENAME = InetService.NAME and AM_ManagedObject.RESOURCEID = AM_HOSTINFO.RESOURCEID"; 
				rs = cp.executeQueryStmt(qry);
				while(rs.next())
				{
					ammon.put("TIMEOUT",rs.getString("TIMEOUT"));
					ammon.put("COMMUNITYSTRING",rs.getString("SNMPCOMMUNITY"));
				}
				rs.close();
			}
		}
		else if(type.equals("JMX1.2-MX4J-RMI")){
			qry = "SELECT JNDIURL FROM AM_MX4J_EXT_INFO where RESOURCEID ="+resourceID;
			rs = cp.executeQueryStmt(qry);
			while(rs.next()){
				ammon.put("JNDIPATH",rs.getString("JNDIURL"));
			}
			rs.close();
		}
		else if(type.equals("WebSphere-server"))
		{
			String query="select * from AM_WAS_DEPLOYMENT where ID="+resourceID;
			rs = cp.executeQueryStmt(query);
			String mode="BASE";
			// With a deployment row whose MODE is "ND", PORTNO and TARGETNAME come from the
			// network deployer columns. Any other mode, or no deployment row at all, takes PORTNO
			// from SOAPPORT in AM_WAS_ConnectionProp.
			if(rs.next())
			{		  
				    if(rs.getString("MODE").equals("ND")){
					ammon.put("PORTNO",rs.getString("NETWORKDEPLOYERPORT"));
					ammon.put("TARGETNAME",rs.getString("NETWORKDEPLOYERHOST"));
				}
				else
				{
					qry = "select SOAPPORT from AM_WAS_ConnectionProp where ID="+resourceID;
					ResultSet rs1 = cp.executeQueryStmt(qry);
					while(rs1.next()){
						ammon.put("PORTNO",rs1.getString("SOAPPORT"));
					}
					rs1.close();
				}
				rs.close();
			}
			else{
				rs.close();
				qry = "select SOAPPORT from AM_WAS_ConnectionProp where ID="+resourceID;
				rs = cp.executeQueryStmt(qry);
				while(rs.next()){
					ammon.put("PORTNO",rs.getString("SOAPPORT"));
				}
			}
			rs.close();
			
			query="select USERNAME ,"+DBQueryUtil.decode("PASSWORD")+" as PASSWORD from AM_WAS_ConnectionProp where ID="+resourceID;			
			rs = cp.executeQueryStmt(query);
			if(rs.next())
			{   	
			    ammon.put("USERNAME",rs.getString("USERNAME"));
				ammon.put("PASSWORD",rs.getString("PASSWORD"));
			}
			rs.close();
			// PROTOCOLVERSION arrives through COALESCE, so a missing version is "" and is
			// rewritten to "5.0" along with any value other than 5.1, 5.0 or 6. For example, "7"
			// becomes "5.0".
			String version=(String)ammon.get("PROTOCOLVERSION");
			if(version!=null)
			{
				if(!version.equals("5.1") && !version.equals("5.0") && !version.equals("6")){
					ammon.put("PROTOCOLVERSION","5.0");
				}
			}
			
		}
		return ammon;
		
	}
	/**
	 * Each array entry is "group|name|type", or for table type 4 optionally
	 * "group|name|4|column|columnType". For example, "Memory|Heap|3" adds one plain attribute
	 * under group Memory. A missing token throws NoSuchElementException, and a non-numeric type
	 * throws NumberFormatException; both propagate. Returns true once every entry is stored.
	 */
	public static boolean updateScreenAttributes(int camID, int screenID, int resourceID, int dispType, String[] mbeanAttribsArr, String hostName,int port, String clientType, String resourceName,String displayname)throws Exception {
	           
		// Falls back to clientType itself when getCorrespResourceType has no mapping for it.
		String resourceType=getCorrespResourceType(clientType);
	           if(resourceType==null){
		 	   resourceType=clientType;
	           }
		int size = mbeanAttribsArr.length;
		Map groupsReceived = new HashMap();
		String tmpStr = "";
		StringTokenizer st = null;
		String groupName = null;
		int groupID = -1;
		String aName = null, aType = null, colName=null;
		int colType = -1;
		int attributeID = -1;
		String query = "";
		size = mbeanAttribsArr.length;
		for(int i=0;i<size;i++){
			tmpStr = mbeanAttribsArr[i];
			st = new StringTokenizer(tmpStr,"|");
			groupName = st.nextToken();
			aName = st.nextToken();
			aType = st.nextToken();
			// groupsReceived caches group IDs for this call, so addGroup runs once per distinct
			// group name in the array. The ID is stored as a string and parsed back below.
			if(!groupsReceived.containsKey(groupName)){
				groupID = addGroup(groupName, resourceID);
				
				groupsReceived.put(groupName,String.valueOf(groupID));
			}
			groupID = Integer.parseInt((String)groupsReceived.get(groupName));
			// type 4 is a table attribute; its columns follow as extra tokens
			if(Integer.parseInt(aType) == 4){
			    	int tableAttributeID = -1;
			    	// Looks for an existing table attribute with this name in the group; single
			    	// quotes in the name are doubled so they stay inside the SQL literal.
			    	query = "select ATTRIBUTEID,GROUPNAME from AM_CAM_DC_ATTRIBUTES,AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.GROUPID="+groupID+" AND AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID AND TYPE=4  and AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME='"+aName.replace("'", "''")+"'";
			    	ResultSet res = cp.executeQueryStmt(query);
				while (res.next()){
					String gName = res.getString(2);
					if(gName.equals(groupName)){
						tableAttributeID = res.getInt(1);
						break;
					}		
				}
				res.close();
				
				// A table attribute is added and mapped to the screen only when none exists. As a
				// result, several entries that name the same table, one per column, share a single
				// table attribute.
				if(tableAttributeID==-1){
					// A displayname of "default" reuses the attribute name as its display name.
					// Any other value becomes the display name of every attribute added in this
					// call.
					if(displayname.equals("default")){
						tableAttributeID = addAttribute(-1, camID, aName, 4, dispType, groupID, resourceID, resourceType, aName,aName);
					}
					else{
						tableAttributeID = addAttribute(-1, camID, aName, 4, dispType, groupID, resourceID, resourceType, aName,displayname);
					}
					mapScreenAndAttribute(screenID, tableAttributeID);
				}
				// Column tokens are optional. When present, the column is added with the table
				// attribute as its parent, then mapped to both the screen and the table.
				if(st.hasMoreTokens()){
					colName = st.nextToken();
					colType = Integer.parseInt(st.nextToken());
					
					int columnAttributeID = -1;
					
					if(displayname.equals("default")){
						columnAttributeID = addAttribute(tableAttributeID, camID, colName, colType, dispType, groupID, resourceID, resourceType, colName,colName);
					}
					else{
						columnAttributeID = addAttribute(tableAttributeID, camID, colName, colType, dispType, groupID, resourceID, resourceType, colName,displayname);
					}
					
					mapScreenAndAttribute(screenID, columnAttributeID);
					mapTableAndColumn(tableAttributeID, columnAttributeID);
				}
			}else{
				if(displayname.equals("default")){
					attributeID = addAttribute(-1, camID, aName, Integer.parseInt(aType), dispType, groupID, resourceID, resourceType, aName,aName);
				}
				else{
					attributeID = addAttribute(-1, camID, aName, Integer.parseInt(aType), dispType, groupID, resourceID, resourceType, aName,displayname);
				}
				mapScreenAndAttribute(screenID, attributeID);
			}			
		}
		// Dependency checks and job scheduling run only after the loop, once all attribute rows
		// exist.
		checkAndAddDepencecy(camID, resourceID);
		CAMServerUtil.checkAndScheduleCAMJob(resourceID);
		return true;
	}
	
	/**
	 * Inserts the table-to-column pair only if it is absent, so repeated calls leave a single row.
	 * Any exception is printed and the method returns false instead of throwing.
	 */
	public static boolean mapTableAndColumn(int tableAttributeID, int columnAttributeID) {
		try{
			String existsQuery = "select TABLEATTRIBUTEID from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID="+tableAttributeID+" and COLUMNATTRIBUTEID="+columnAttributeID;
			ResultSet r = cp.executeQueryStmt(existsQuery);
		
			if(!r.next()){
			String insertQry = "insert into  AM_CAM_TABLE_COLUMN_MAPPER values ("+tableAttributeID+","+columnAttributeID+")";
			cp.executeUpdateStmt(insertQry);
			}
			r.close();
			return true;
		}catch(Exception sq){
			sq.printStackTrace();
			}
		return false;
	}
	/**
	 * Sets the monitor's availability from its children in AM_PARENTCHILDMAPPER and always appends
	 * one AM_ManagedObjectData row. With no children, no threshold is applied and the row records
	 * availability 1, health 5 and response time -1.
	 */
	public static boolean doDBBasedDataCollectionForResource(int camID, long pollingTimeStamp, Map moInfo) throws Exception{
			String allDependentMOsQry = "select CHILDID RESOURCEID from  AM_PARENTCHILDMAPPER where PARENTID="+camID;
			List allMOs = getRowsMap(allDependentMOsQry);
			
			boolean atleastOnePresent = false;
			Map row = null;
			String inClause = "";
			int size = allMOs.size();
			// Joins the child IDs with commas for the IN clause; for example, children 101 and 102
			// give "101,102" with no trailing comma.
			for(int i=0;i<size;i++){
				row = (Map)allMOs.get(i);
				inClause = inClause + row.get("RESOURCEID");
				atleastOnePresent = true;
				if(i<(size-1)){
					inClause= inClause +",";
				}
			}
			int avail = 1,health=5,responseTime=-1;

			if(atleastOnePresent){
				String oldqry = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, COALESCE(min(Alert.SEVERITY),5) AVAILABILITY " +
 		    			"from AM_ManagedObject "+
						"join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE "+ 
						"left outer join Alert on SOURCE=AM_ManagedObject.resourceid and CATEGORY =CAST(AM_ATTRIBUTES.ATTRIBUTEID AS CHAR) where  AM_ManagedObject.RESOURCEID IN ("+inClause+") " +
		 				" and "+
		 				" AM_ATTRIBUTES.ATTRIBUTE='Availability' "+
						"group by AM_ManagedObject.resourceid,AM_ManagedObject.DISPLAYNAME";
				// COALESCE turns a child with no matching Availability alert into 5, so that child
				// counts as up below.
				String qry = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, COALESCE(min(Alert.SEVERITY),5) AVAILABILITY " +
		 		    			"from AM_ManagedObject "+
								"join AM_ATTRIBUTES on AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedObject.TYPE "+ 
								" left outer join Alert on SOURCE=resourceid and CATEGORY =CAST(AM_ATTRIBUTES.ATTRIBUTEID AS CHAR) where  AM_ManagedObject.RESOURCEID IN ("+inClause+") " +
				 				" and "+
				 				" AM_ATTRIBUTES.ATTRIBUTE='Availability' "+
								"group by AM_ManagedObject.resourceid,AM_ManagedObject.DISPLAYNAME";
				// The older and current query strings are both passed to
				// FormatUtil.printQueryChange, and only qry is executed.
				FormatUtil.printQueryChange("CAMDBUtil.java", oldqry, qry);
				Map resourceVsAvailability = new HashMap();
				ResultSet rs = cp.executeQueryStmt(qry);
				String resourcesDown = "";
				while(rs.next()){
					int tmpAvail = rs.getInt("AVAILABILITY"); 
					// Any child whose value is neither 5 nor -1 sets avail to 0 and adds its
					// display name. For example, down children DB1 and Web2 give "Monitors down :
					// DB1, Web2". The loop keeps going so that every down child is listed.
					if(tmpAvail != 5 && tmpAvail != -1){
						avail = 0;//Don't break here, need to collect proper result.
						if (resourcesDown.length()>0) {
							resourcesDown = resourcesDown + ", ";
						}
						resourcesDown = resourcesDown+rs.getString("DISPLAYNAME");
					}
				}
				rs.close();
				
				AMThresholdApplier apply = new AMThresholdApplier();
				if(avail == 0){
					resourcesDown = "Monitors down : "+resourcesDown;
					apply.applyThreshold(camID, 2500, avail, pollingTimeStamp, resourcesDown);
				}else{
					apply.applyThreshold(camID, 2500, avail, pollingTimeStamp);
				}
			}
			// This insert runs whether or not any children exist, so each poll leaves one data row
			// for the monitor.
			String appaddquery = "insert into AM_ManagedObjectData values ("+camID+","+avail+","+health+","+responseTime+","+pollingTimeStamp+")";
			cp.executeUpdateStmt(appaddquery);
			return true;
	}
	/**
	 * Returns one entry per group in first-seen order. Each entry is a list of attribute lists.
	 * Element 0 of each attribute list is a Properties holding attrName, columnnames,
	 * thresholdpossibleattrids, resourceid, TableType, mbeanname and dctime. Later elements are
	 * row lists of values.
	 */
	public static List getScreenInfoForColumnarData(long screenID) throws Exception
	{
		Map attribIdVsDcTimeMap = getLatestCollectionTimes(screenID);
		// Each attribute's newest COLLECTIONTIME from the columnar data replaces the value from
		// getLatestCollectionTimes, keyed by the attribute ID as a string.
		ResultSet res = cp.executeQueryStmt("select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,max(COLLECTIONTIME) from AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES,AM_CAM_COLUMNAR_DATA,AM_CAM_DC_GROUPS where SCREENID="+screenID+" and AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and  AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID GROUP BY RESOURCEID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID");		
		while(res.next()){
			attribIdVsDcTimeMap.put(""+res.getInt(1),""+res.getLong(2));
		}
		res.close();
		/**
		 * now the data received from above collection time, put that into more something like a table
		 */
		Map mapOfTableTypes = getTableTypeMapingGroups();
		Map mBeanIDVsTableData = new HashMap();
		List listOfMBeanTables = new ArrayList();
		List finalResult = new ArrayList();
		ResultSet attrRs = null;
		try{
			/**
			 * time to get the attribute ids and group of the above
			 */		
			
			String query = "select AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID,AM_CAM_DC_ATTRIBUTES.GROUPID,ROWID,AM_CAM_DC_ATTRIBUTES.DISPLAYNAME,AM_CAM_DC_GROUPS.GROUPNAME,ca.DISPLAYNAME as PARENTDISPLAYNAME,AM_CAM_COLUMNAR_DATA.COLLECTIONTIME,VALUE,AM_CAM_DC_GROUPS.RESOURCEID,AM_CAM_DC_ATTRIBUTES.TYPE FROM AM_CAM_SCREEN_ATTRIBUTE_MAPPING,AM_CAM_DC_ATTRIBUTES,AM_CAM_COLUMNAR_DATA,AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES ca,AM_CAM_TABLE_COLUMN_MAPPER tcm WHERE SCREENID="+screenID+" and AM_CAM_SCREEN_ATTRIBUTE_MAPPING.ATTRIBUTEID=AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_CAM_DC_GROUPS.GROUPID and tcm.COLUMNATTRIBUTEID=AM_CAM_COLUMNAR_DATA.ATTRIBUTEID and ca.ATTRIBUTEID=tcm.TABLEATTRIBUTEID ORDER BY AM_CAM_DC_ATTRIBUTES.GROUPID,ROWID,AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME";
			
			attrRs = cp.executeQueryStmt(query);
			while(attrRs.next())
			{		
				
				/**
				 * get the row data for each attribute
				 */
				String attrID=attrRs.getInt(1)+"";
				String groupIdAsString=attrRs.getInt(2)+"";
				String rowID=attrRs.getInt(3)+"";
				String columnName=attrRs.getString(4);
				String mBeanName=attrRs.getString(5);
				String attrName=attrRs.getString(6);
				long dbDcTimeLong = attrRs.getLong(7);
				String value=attrRs.getString(8);
				int resourceID = attrRs.getInt(9);
				int attrType=attrRs.getInt(10);

				/**
				 * got all the data from the table, now see if it is the latest data at that time
				 * stamp that is maintained by attribIdVsDcTimeMap, for this attrID also do groups first, because
				 * for each group we need to display one table
				 */
				long dcTime = Long.parseLong((String)attribIdVsDcTimeMap.get(attrID));
				if(dbDcTimeLong==dcTime)
				{
					/**
					 * put this value into the table data kept for its group
					 */
					if(!listOfMBeanTables.contains(groupIdAsString))
					{
						listOfMBeanTables.add(groupIdAsString);
					}
					List oneTableDataList = (List)mBeanIDVsTableData.get(groupIdAsString);//this is the table
					if(oneTableDataList==null)
					{
						oneTableDataList = new ArrayList();
						mBeanIDVsTableData.put(groupIdAsString,oneTableDataList);
					}
					ArrayList attributeList=null;
					int size=oneTableDataList.size();
					// Matches the attribute list by the parent table's display name. Two tables in
					// one group with the same display name therefore merge into one list.
					for(int i=0; i<size; i++)
					{
						ArrayList temp = (ArrayList)oneTableDataList.get(i);//this is the attribute
						Properties tp=(Properties)temp.get(0);
						String eattrName=(String)tp.getProperty("attrName");
						if(eattrName.equals(attrName))
							attributeList=temp;
					}
					if(attributeList==null)
					{
						attributeList=new ArrayList();//this is the attribute
						oneTableDataList.add(attributeList);
					}
					
					/**
					 * the first element of the attribute list holds its properties:
					 * attribute name, column names, mbean name and collection time;
					 * create it if not present
					 */
					Properties mBeanProps = null;
					// An empty attribute list makes get(0) throw, and that is the point where the
					// Properties header is created and stored at index 0.
					try{
						mBeanProps = (Properties)attributeList.get(0);
					}catch(IndexOutOfBoundsException ie){
						mBeanProps = new Properties();
						mBeanProps.setProperty("attrName",attrName);
						attributeList.add(mBeanProps);
					}
					List columnsList = (List)mBeanProps.get("columnnames");
					if(columnsList==null)
					{
						columnsList = new ArrayList();
						mBeanProps.put("columnnames",columnsList);
					}
					if(!columnsList.contains(columnName))
						columnsList.add(columnName);
					
					List intColumnsList = (List)mBeanProps.get("thresholdpossibleattrids");
					if(intColumnsList==null)
					{
						intColumnsList = new ArrayList();
						mBeanProps.put("thresholdpossibleattrids",intColumnsList);
					}
					// Only columns of type 2 or 3 are listed as threshold candidates, each ID
					// once.
					if((attrType==3||attrType==2) && !intColumnsList.contains(attrID))
						intColumnsList.add(attrID);
					
					String resid = (String)mBeanProps.get("resourceid");
					// A missing resourceid means this is the first row seen for the attribute
					// list, so the resource ID and table type are set once. For SNMP resources,
					// the group's display name is looked up to replace mBeanName before it is
					// stored.
					if(resid==null)
					{
						mBeanProps.put("resourceid",resourceID+"");
						if("SNMP".equals(mapOfTableTypes.get(String.valueOf(resourceID)))){
								String queryForFixForDispNameinSNMPTables="select AM_CAM_DC_ATTRIBUTES.DISPLAYNAME from AM_CAM_DC_GROUPS,AM_CAM_DC_ATTRIBUTES where AM_CAM_DC_GROUPS.GROUPNAME= AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME and  AM_CAM_DC_ATTRIBUTES.ATTRIBUTENAME='"+mBeanName.replace("'", "''")+"';";
								ResultSet nameRs = cp.executeQueryStmt(queryForFixForDispNameinSNMPTables);
								  if(nameRs.next())
								     {mBeanName=nameRs.getString(1);}
								nameRs.close();
				
								mBeanProps.put("TableType","snmp table");
							}
							else{mBeanProps.put("TableType","jmx table");}
					}
					String name = (String)mBeanProps.get("mbeanname");
					if(name==null)
					{
						mBeanProps.put("mbeanname",mBeanName);
					}
					String dctime = (String)mBeanProps.get("dctime");
					if(dctime==null)
					{
						mBeanProps.put("dctime",dcTime+"");
					}
					List oneRowData=null;
					try{
						// The ROWID is used directly as the list index because index 0 holds the
						// Properties, so ROWID 1 lands at index 1. A ROWID past the end is
						// appended at the next free index; for example, ROWID 5 with a size of 2
						// goes to index 2.
						oneRowData=(List)attributeList.get(Integer.parseInt(rowID));
					}catch(IndexOutOfBoundsException ie){
						oneRowData=new ArrayList();
						attributeList.add(oneRowData);
					}
					// Values are appended in ATTRIBUTENAME order within each row, following the
					// query's ORDER BY.
					oneRowData.add(value);
					
				}
			}
			attrRs.close();
			/**
			 * now go through this list of tables and their data, and create the out put
			 */
		    for(int k=0;k<listOfMBeanTables.size();k++)
			{
				 finalResult.add(mBeanIDVsTableData.get(listOfMBeanTables.get(k)));				  
			}
			
		}catch(Exception exc){
			exc.printStackTrace();
			if(attrRs!=null){
				attrRs.close();
			}
			throw exc;
		}
		return finalResult;
	}  
	/**
	 * Maps each resource ID, as a string, to its managed object TYPE. The join returns one row per
	 * group, so a resource with several groups simply writes the same entry again.
	 */
	public static Map getTableTypeMapingGroups() throws Exception
	{
		Map map = new HashMap();
		String qry = "select AM_CAM_DC_GROUPS.RESOURCEID, AM_CAM_DC_GROUPS.GROUPID , AM_ManagedObject.TYPE, AM_ManagedObject.RESOURCENAME from AM_CAM_DC_GROUPS, AM_ManagedObject where AM_CAM_DC_GROUPS.RESOURCEID= AM_ManagedObject.RESOURCEID"; 
		ResultSet rs = cp.executeQueryStmt(qry);
			while(rs.next())
			{
				String duoValue=rs.getString("TYPE");
	      			map.put(rs.getString("RESOURCEID"),duoValue);
			}
			rs.close();
		return map;
	}
	
	/**
	 * Returns the IDs of the JMX notification profiles for the resource as strings. A database
	 * error is printed, and whatever IDs were gathered before it are returned.
	 */
	public static ArrayList getJMXNotificationListenersForResource(int resourceID){
		ArrayList list=new ArrayList(10);
		try{
		String query="select ID from AM_JMXNOTIFICATION_PROFILES where MBEANRESOURCEID="+resourceID+"";
		ResultSet rs = cp.executeQueryStmt(query);
		while(rs.next()){
			int notificationID=rs.getInt(1);
			list.add(""+notificationID);
		}
		rs.close();
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return list;
	}
}
