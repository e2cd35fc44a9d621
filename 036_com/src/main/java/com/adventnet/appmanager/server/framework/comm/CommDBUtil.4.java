/*
 * Clears and exports monitoring rows tied to a managed server. deleteAllData collects DELETE
 * statements for rows whose ID falls in the server's allotted range [minID, minID+RANGE), or whose
 * owner or server columns name that server, and then runs them as one batch. The synch methods
 * each build SELECT queries for rows above a caller-given ID threshold. Each query, the writer and
 * a target table name go to writeSQL. numericId normalises every ID string a caller passes before
 * it is put into a query. No method keeps state between calls.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.util.OEMUtil;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Holds only static methods and no instance state.
 */
public class CommDBUtil {
 

    /**
     * Returns 1 after the batch runs and the RCA snapshot is refreshed, or -404 if anything in the
     * outer try throws, including getConnection or the batch itself. Exceptions from the two
     * table-discovery queries are printed and skipped instead, so the batch still runs without
     * those tables' deletes.
     */
    public static int deleteAllData(int minID) throws Exception {
    ArrayList ps=new ArrayList();
    Connection con = null;
        System.out.println("Deleting data");
        int range=Constants.RANGE;
        // Every range delete below uses an inclusive lower and exclusive upper bound: with a range
        // of 1000 and minID 3000, IDs 3000 through 3999 are removed.
        int maxID = minID+range;
       	// This server index is derived from minID and is used for the tables keyed by SERVERID or
       	// MASID rather than by ID range.
       	int masId = com.adventnet.appmanager.util.EnterpriseUtil.getManagedServerIndex(minID);
	    

	// The owner name is the range's ordinal as text: minID 3000 with a range of 1000 gives "3". It
	// is matched against the OWNERNAME and WEBNMS columns. Integer division means a minID inside a
	// block, such as 3500, still gives "3".
	String ownerID =""+(minID/Constants.RANGE);
	   try {
        con = AMConnectionPool.getConnection();
	    // Statements are only collected into the list here. Nothing is sent until executeBatch
	    // near the end.
	    ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minID);
        ps.add("delete from AM_MAS_SERVER_EXT where SERVERID="+masId);   
	    ps.add("delete from Node where OWNERNAME='"+ownerID+"'");
	    ps.add("delete from IpAddress where OWNERNAME='"+ownerID+"'");
	    ps.add("delete from InetService where OWNERNAME='"+ownerID+"'");
	    ps.add("delete from SnmpNode where OWNERNAME='"+ownerID+"'");
	    ps.add("delete from SnmpInterface where OWNERNAME='"+ownerID+"'");
	    ps.add("delete from TopoObject where OWNERNAME='"+ownerID+"'");
	    ps.add("delete from CollectData where WEBNMS='"+ownerID+"'");
	    ps.add("delete from Network where OWNERNAME='"+ownerID+"'");
	    ps.add("delete from ManagedObject where OWNERNAME='"+ownerID+"'");
	    ps.add("delete from AM_HOLISTICAPPLICATION where HAID >="+minID+" "+" AND HAID <"+maxID);
	    ps.add("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >="+minID+" "+" AND RESOURCEID <"+maxID);
	    ps.add("delete from AM_PARENTCHILDMAPPER where PARENTID>="+minID+" "+" AND PARENTID <"+maxID);
	    ps.add("delete from AM_PARENTCHILDMAPPER where CHILDID>="+minID+" "+" AND CHILDID <"+maxID);
	    ps.add("delete from AM_ManagedObject where RESOURCEID>= "+minID+" "+" AND  RESOURCEID <"+maxID);	
	    ps.add("delete from AM_MinMaxAvgData where RESID>= "+minID+" "+" AND  RESID <"+maxID);
	    ps.add("delete from AM_MO_DowntimeData where RESID>= "+minID+" "+" AND  RESID <"+maxID);
	    ps.add("delete from AM_ManagedObjectHistoryData where RESID>= "+minID+" "+" AND  RESID <"+maxID);
	    // AM_ManagedObjectData rows are deleted only when the isIt360 flag is set.
	    if (com.adventnet.appmanager.util.Constants.isIt360)
	    	ps.add("delete from AM_ManagedObjectData where RESID>= "+minID+" "+" AND  RESID <"+maxID);
	    ps.add("delete from AM_EventHistoryData where RESID>= "+minID+" "+" AND  RESID <"+maxID);	
	    ps.add("delete from Alert where SOURCE>="+minID+" "+" AND  SOURCE<"+maxID);
	    ps.add("delete from Event where ID>="+minID+" "+" AND  ID <"+maxID);
	    ps.add("delete from AM_RCAMAPPER where PARENTRESOURCEID >="+minID+" "+" AND PARENTRESOURCEID <"+maxID);
	    ps.add("delete from AM_RCAMAPPER where CHILDRESOURCEID >="+minID+" "+" AND CHILDRESOURCEID <"+maxID);
	    ps.add("delete from AM_RCARULESMAPPER where RESOURCEID>="+minID+" "+" AND RESOURCEID <"+maxID);
	    ps.add("delete from AM_ATTRIBUTEACTIONMAPPER where ID>="+minID+" "+" AND  ID <"+maxID);
	    ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minID);
	    ps.add("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID>="+minID+" "+" AND HAID <"+maxID);
	    ps.add("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >="+minID+" "+" AND ATTRIBUTEID <"+maxID);
	    ps.add("delete from AM_ATTRIBUTES where ATTRIBUTEID >="+minID+" "+" AND ATTRIBUTEID <"+maxID);
	    ps.add("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID >="+minID+" "+" AND ATTRIBUTEID <"+maxID);
	    ps.add("delete from AM_CAM_DC_GROUPS where GROUPID >="+minID+" "+" AND GROUPID <"+maxID);
	    ps.add("delete from AM_CAM_SCREEN where SCREENID >="+minID+" "+" AND SCREENID <"+maxID);
	    ps.add("delete from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >="+minID+" "+" AND ATTRIBUTEID <"+maxID);
	    ps.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >="+minID+" "+" AND ATTRIBUTEID <"+maxID);
	    ps.add("delete from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >="+minID+" "+" AND TABLEATTRIBUTEID<"+maxID);
	    ps.add("delete from AM_ArchiverCAMConfig where ATTRIBUTEID >="+minID+" "+" AND ATTRIBUTEID <"+maxID);
	    ps.add("delete from AM_GMapCountryResourceRel where ID >="+minID+" "+" AND ID <"+maxID);
	    ps.add("delete from AM_GMapCountryCoord where ID>="+minID+" AND ID<"+maxID);
	    // Multi-table DELETE syntax removes resource-type rows whose type name matches a monitor
	    // type in the ID range. It skips the NWD subgroup and deletes only where AMCREATED is
	    // 'NO'.
	    ps.add( "delete AM_ManagedResourceType from AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ManagedResourceType.SUBGROUP !='NWD' and AM_MONITOR_TYPES.TYPEID >="+minID+" AND AM_MONITOR_TYPES.TYPEID <"+maxID+" and AMCREATED='NO'");
	    // This is kept after the join delete above, which looks up these AM_MONITOR_TYPES rows to
	    // find its targets.
	    ps.add("delete from AM_MONITOR_TYPES where MASID ="+masId+" and AMCREATED='NO'");	
	    ps.add("delete from AM_AssociatedExtDevices where RESID >="+minID+" "+" AND RESID <"+maxID);
	    ps.add("delete from AM_INTEGRATEDPRODUCTS where MASID="+masId);
	    ps.add("delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID >="+minID+" "+" AND RESOURCEID <"+maxID);
	    ps.add("delete from AM_ArchiverConfig where ATTRIBUTEID >="+minID+" "+" AND ATTRIBUTEID <"+maxID);
	    ps.add("delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >="+minID+" AND RESOURCEID <"+maxID);
	    ps.add("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID >="+minID+" AND PARENTID <"+maxID);
	    ps.add("delete from AM_WSM_Instance where ID >="+minID+" AND ID <"+maxID);
	    ps.add("delete from AM_PROBE_MODULES where MAS_ID="+masId);
	    ps.add("delete from AM_RBMAGENTDATA where AGENTID >="+minID+" AND AGENTID <"+maxID);
	    ps.add("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID >="+minID+" AND RESOURCEID <"+maxID);
	    ps.add("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID >="+minID+" AND AGENTID <"+maxID);
	    ps.add("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID >="+minID+" AND PARENTID <"+maxID);

	    // The external device tables are cleared only when OEMUtil.isRemove returns true for this
	    // key. The traffic tables below follow the same pattern with their own key.
	    if(OEMUtil.isRemove("enable.push.integ")){
		ps.add("delete from ExternalDeviceDetails where PRODUCTID >="+minID+" AND PRODUCTID <"+maxID);
	    	ps.add("delete from ExternalDeviceInterfaceDetails where PRODUCTID >="+minID+" AND PRODUCTID <"+maxID);
	    }
	    if(OEMUtil.isRemove("enable.it360.synchTrafficData")){
	    	ps.add("delete from NetflowRouters where PRODUCTID >="+minID+" AND PRODUCTID <"+maxID);
	    	ps.add("delete from NetflowInterfaces where PRODUCTID >="+minID+" AND PRODUCTID <"+maxID);
	    }
	 // code to delete data from Archiving Tables
	 try{
		 // Archive table names come from the data, so the number of extra deletes depends on how
		 // many attributes have archiving or reports enabled. DISTINCT yields one delete per
		 // table.
		 String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
		 ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
		 while(rs.next()){
			 String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
			 ps.add("delete from "+tableName+" where RESID >="+minID+" AND RESID <"+maxID);
		 }
		 AMConnectionPool.closeStatement(rs);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 
		 // code to delete data from MinMaxTables
		 try{
			 // Per-type min/max/avg tables are named from each TYPEID, so TYPEID 12 gives
			 // AM_12_MinMaxAvgData. Types are looked up by MASID equal to ownerID.
			 String sql = "select TYPEID from AM_MONITOR_TYPES"+
			 " where MASID="+ownerID;
			 ResultSet rs = AMConnectionPool.executeQueryStmt(sql);
			 while(rs.next()){
				 String typeId = rs.getString("TYPEID");
				 String tableName = "AM_"+typeId+"_MinMaxAvgData";
				 ps.add("delete from "+tableName+" where RESID >="+minID+" AND RESID <"+maxID);
			 }
			 AMConnectionPool.closeStatement(rs);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	    // Runs every collected statement. The RCA snapshot is refreshed only after the deletes
	    // have been issued.
	    AMBatchStmtExecutor.executeBatch(ps);
        FaultUtil.applyRCAForMonitorsSnapshot();
        return 1;
    
        } catch (Exception ex) {
        ex.printStackTrace();
        return -404;

        } 
        
    }
    
	/**
	 * Parses and then reprints the value, so surrounding whitespace and leading zeros are dropped
	 * (" 007 " becomes "7"). Null, empty, non-numeric or out-of-range input throws before any
	 * query is built.
	 */
	private static String numericId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Issues nine selects, each joined to AM_ManagedObject on resource name and limited to
	 * RESOURCEID strictly greater than resID. A threshold of 500 therefore returns resources from
	 * 501 upward.
	 */
	public static void synchMO(Writer writer,String resID) throws Exception{
		resID = numericId(resID);
		// Every select below emits this local server index as a literal OWNERNAME or WEBNMS column
		// instead of the stored value.
		String ownerName = ""+com.adventnet.appmanager.util.EnterpriseUtil.getManagedServerIndex();
		String mo_cols=" NAME,ManagedObject.DISPLAYNAME,PARENTKEY,ManagedObject.TYPE,MANAGED,STATUS,FAILURETHRESHOLD,"+
		"FAILURECOUNT,POLLINTERVAL,STATUSCHANGETIME,STATUSUPDATETIME,TESTER,UCLASS,CLASSNAME,WEBNMS,'"+ownerName+"' as OWNERNAME,"+
		"STATUSPOLLENABLED,ISCONTAINER,ISGROUP"; 
		// The serverTypes value is spliced in as-is after IN, so it must already be a
		// parenthesised SQL list for the query to parse.
		String sql = "select "+mo_cols+" from ManagedObject,AM_ManagedObject "+
						"where ManagedObject.NAME=AM_ManagedObject.RESOURCENAME "+
						"AND AM_ManagedObject.TYPE=ManagedObject.TYPE "+
						"AND AM_ManagedObject.RESOURCEID>"+resID+
						" AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes;
		
		writeSQL(sql,writer,true,false,false,0,"ManagedObject");
		
		sql= "select Node.NAME,ISROUTER,'"+ownerName+"' as OWNERNAME from Node, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=Node.NAME "+
							"AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=Node.NAME"+
							" AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"Node");
		
		sql= "select  NAME,PARENTNODE,PARENTNET,'"+ownerName+"' as OWNERNAME from IpAddress, AM_ManagedObject "+
							"where AM_ManagedObject.RESOURCENAME=IpAddress.NAME "+
							" AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"IpAddress");
		
		sql="select NAME,'"+ownerName+"' as OWNERNAME,INTERFACENAME,TARGETNAME,TARGETADDRESS,PORTNO,PROTOCOL,PROTOCOLVERSION,THRESHOLDNAME,APPLYTHRESHOLDOVER,TIMEOUT from InetService, AM_ManagedObject "+
					"where AM_ManagedObject.RESOURCENAME=InetService.NAME "+
					" AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"InetService");

		sql="select NAME,HOSTNETMASK,SYSDESCR,SYSNAME,SYSOID,'"+ownerName+"' as OWNERNAME from SnmpNode, AM_ManagedObject "+
		"where AM_ManagedObject.RESOURCENAME=SnmpNode.NAME AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes+" AND AM_ManagedObject.RESOURCEID>"+resID ; 
		writeSQL(sql,writer,true,false,false,0,"SnmpNode");

		sql="select NAME,HOSTNETMASK,IFINDEX,PHYSMEDIA,PHYSADDR,IFSPEED,IFDESCR,SYSOID,'"+ownerName+"' as OWNERNAME from SnmpInterface, AM_ManagedObject "+
					"where AM_ManagedObject.RESOURCENAME=SnmpInterface.NAME "+
					" AND AM_ManagedObject.RESOURCEID>"+resID ;
		// Only this call passes true as the fourth writeSQL argument.
		writeSQL(sql,writer,true,true,false,0,"SnmpInterface");

		sql="select TopoObject.NAME,IPADDRESS,NETMASK,COMMUNITY,WRITECOMMUNITY,SNMPPORT,ISDHCP,BASEMIBS,'"+ownerName+"' as OWNERNAME,"+
							"VERSION,USERNAME,CONTEXTNAME,ISSNMP,ISNODE,ISNETWORK,ISINTERFACE from TopoObject, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=TopoObject.NAME AND "+
							"ManagedObject.NAME=TopoObject.NAME "+
							" AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resID ;
		writeSQL(sql,writer,true,false,false,0,"TopoObject");

		// DCXMLNAME and DCDTDNAME are replaced by the fixed 'conf/application/' path, and
		// CONFIGURED by 'false', rather than copied from the stored row.
		sql="select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS," +
        " 'conf/application/' AS DCXMLNAME, 'conf/application/' AS DCDTDNAME, CollectData.ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT,'"+
		ownerName+"' as WEBNMS " +
					" from CollectData, AM_ManagedObject, ManagedObject "+
					"where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND "+
					"ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=CollectData.RESOURCENAME"+
					" AND AM_ManagedObject.RESOURCEID>"+resID ;
		
		writeSQL(sql,writer,true,false,false,0,"CollectData");
		
		sql="select NAME,DISCOVER,DISCOVERYSTATUS,'"+ownerName+"' as OWNERNAME,PARENTNETWORK,PARENTNETMASK from Network, AM_ManagedObject "+
						"where AM_ManagedObject.RESOURCENAME=Network.NAME "+
						" AND AM_ManagedObject.RESOURCEID>"+resID ;
		writeSQL(sql,writer,true,false,false,0,"Network");
										
	}
                            
        //----------- Methods relating to Geo Map-------------------              
        
      
public static void synchGMapCountry(Writer writer,String mgID) throws Exception{
                
                // Selects IDs strictly above mgID. The query text is printed only after writeSQL
                // returns.
                String sql= "select * from AM_GMapCountryResourceRel where ID >"+numericId(mgID);
                writeSQL(sql,writer,"AM_GMapCountryResourceRel");
		System.out.println("the sql:"+sql);

        }
 
 public static void synchGMapLocation(Writer writer,String mgID) throws Exception{
                String sql1 ="";
		// Same threshold rule as the country relation query above, applied to the coordinate
		// table.
		sql1="select * from AM_GMapCountryCoord where ID >"+numericId(mgID);
                writeSQL(sql1,writer,"AM_GMapCountryCoord");
        }

        //----------------------------End-----------------------------------------------

        

        
	public static void synchAMMO(Writer writer,String resID) throws Exception{
		// LIKE '%TEMPLATE' excludes any TYPE ending in TEMPLATE, so template entries are never
		// selected.
		String sql="select * from AM_ManagedObject where RESOURCEID >"+numericId(resID)+" AND TYPE NOT LIKE '%TEMPLATE'";
		writeSQL(sql,writer,"AM_ManagedObject");
	}

	/**
	 * Selects applications whose HAID is strictly above the normalised threshold.
	 */
	public static void synchAMHA(Writer writer,String ID) throws Exception{//InitialSETUP_AM HOLISTICAPPLICATION Table synchronization
		String sql="select * from AM_HOLISTICAPPLICATION where HAID >"+numericId(ID);
		writeSQL(sql,writer,"AM_HOLISTICAPPLICATION");
	}

	/**
	 * Uses the same strict threshold as synchAMHA, applied to RESOURCEID of the extension table.
	 */
	public static void synchAMHA_EXT(Writer writer,String ID) throws Exception{//InitialSETUP_AM HOLISTICAPPLICATION_EXT Table synchronization
		String sql="select * from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >"+numericId(ID);
		writeSQL(sql,writer,"AM_HOLISTICAPPLICATION_EXT");
	}
	
	public static void synchExtProdIntegTables(Writer writer,String maxresID) throws Exception{
			maxresID = numericId(maxresID);
			// Device rows are selected by joining on name to resources above the threshold, since
			// these tables are not filtered by an ID of their own.
			String query1 ="select ExternalDeviceDetails.* from ExternalDeviceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME=ExternalDeviceDetails.NAME where AM_ManagedObject.RESOURCEID > "+maxresID;
			writeSQL(query1,writer,"ExternalDeviceDetails");
			String query2 ="select ExternalDeviceInterfaceDetails.* from ExternalDeviceInterfaceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME=ExternalDeviceInterfaceDetails.NAME where AM_ManagedObject.RESOURCEID > "+maxresID;
			writeSQL(query2,writer,"ExternalDeviceInterfaceDetails");
	}
	
	/**
	 * Takes no threshold, so every row of both traffic tables is selected on each call.
	 */
	public static void synchTrafficInfo(Writer writer) throws Exception{
		String query1 = "select * from NetflowRouters";
		writeSQL(query1,writer,"NetflowRouters");
		String query2 = "select * from NetflowInterfaces";
		writeSQL(query2,writer,"NetflowInterfaces");
	}
	public static void synchAttributesDependency(Writer writer, String alottedRangeForThisMAS) throws Exception{
		alottedRangeForThisMAS = numericId(alottedRangeForThisMAS);
		// OR selects a dependency when either end is above the threshold: parent 10 with child 600
		// and threshold 500 is included.
		String sql ="select PARENTID,CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID >"+alottedRangeForThisMAS+" or CHILDID >"+alottedRangeForThisMAS;
		writeSQL(sql, writer, true, false, false,0, "AM_ATTRIBUTESDEPENDENCY");
	}
	public static void synchWSMInstance(Writer writer, String maxID) throws Exception{
		// Only ID, OPERATIONID and HASREPORT are selected, for rows with ID above the threshold.
		String sql ="select ID,OPERATIONID,HASREPORT from AM_WSM_Instance where ID > "+numericId(maxID);
		writeSQL(sql, writer,"AM_WSM_Instance");
	}
}
