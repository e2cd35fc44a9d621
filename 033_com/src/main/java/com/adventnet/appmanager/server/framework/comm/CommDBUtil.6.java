package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;

public class CommDBUtil {

	public static void synchMO(Writer writer,String resID)throws Exception{
		String ownerName = ""+EnterpriseUtil.getManagedServerIndex();
		Long resIDLong=null;
		try{
			resIDLong	= AMSecurityUtil.parseLong(resID);
		}
		catch(Exception e){
			e.printStackTrace();
			return;
		}
		String mo_cols = " NAME,ManagedObject.DISPLAYNAME,PARENTKEY,ManagedObject.TYPE,MANAGED,STATUS,FAILURETHRESHOLD,FAILURECOUNT,POLLINTERVAL,STATUSCHANGETIME,STATUSUPDATETIME,TESTER,UCLASS,CLASSNAME,WEBNMS,'"+ownerName+"' as OWNERNAME,STATUSPOLLENABLED,ISCONTAINER,ISGROUP";
		String sql = "select "+mo_cols+" from ManagedObject,AM_ManagedObject where ManagedObject.NAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resIDLong+" AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes;
		writeSQL(sql,writer,true,false,false,0,"ManagedObject");


		sql = "select Node.NAME,ISROUTER,'"+ownerName+"' as OWNERNAME from Node, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=Node.NAME AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=Node.NAME AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"Node");

		sql = "select  NAME,PARENTNODE,PARENTNET,'"+ownerName+"' as OWNERNAME from IpAddress, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=IpAddress.NAME  AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"IpAddress");

		sql = "select NAME,'"+ownerName+"' as OWNERNAME,INTERFACENAME,TARGETNAME,TARGETADDRESS,PORTNO,PROTOCOL,PROTOCOLVERSION,THRESHOLDNAME,APPLYTHRESHOLDOVER,TIMEOUT from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME  AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"InetService");

		sql = "select NAME,HOSTNETMASK,SYSDESCR,SYSNAME,SYSOID,'"+ownerName+"' as OWNERNAME from SnmpNode, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpNode.NAME AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes+" AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"SnmpNode");

		sql = "select NAME,HOSTNETMASK,IFINDEX,PHYSMEDIA,PHYSADDR,IFSPEED,IFDESCR,SYSOID,'"+ownerName+"' as OWNERNAME from SnmpInterface, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpInterface.NAME  AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,true,false,0,"SnmpInterface");

		sql = "select TopoObject.NAME,IPADDRESS,NETMASK,COMMUNITY,WRITECOMMUNITY,SNMPPORT,ISDHCP,BASEMIBS,'"+ownerName+"' as OWNERNAME,VERSION,USERNAME,CONTEXTNAME,ISSNMP,ISNODE,ISNETWORK,ISINTERFACE from TopoObject, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=TopoObject.NAME AND ManagedObject.NAME=TopoObject.NAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"TopoObject");

		sql = "select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS, 'conf/application/' AS DCXMLNAME, 'conf/application/' AS DCDTDNAME, 'false' AS ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT,'"+ownerName+"' as WEBNMS  from CollectData, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=CollectData.RESOURCENAME AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"CollectData");

		sql = "select NAME,DISCOVER,DISCOVERYSTATUS,'"+ownerName+"' as OWNERNAME,PARENTNETWORK,PARENTNETMASK from Network, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=Network.NAME  AND AM_ManagedObject.RESOURCEID>"+resIDLong;
		writeSQL(sql,writer,true,false,false,0,"Network");
		
		boolean key= DBUtil.getGlobalConfigValueasBoolean("am.hostdetails.synch.isfirst");
		try{
			sql = "SELECT b.* FROM AM_ManagedObject a INNER JOIN HostDetails b ON a.RESOURCENAME = b.RESOURCENAME WHERE RESOURCEID >"+(key?resIDLong.longValue():EnterpriseUtil.RANGE);
			writeSQL(sql, writer, "HostDetails");
			if(!key){
				DBUtil.insertOrUpdateGlobalConfigValue("am.hostdetails.synch.isfirst","true");
			}
		}catch(Exception e){
			AMLog.logSyncErr("CommDBUtil :: synchMO() exception occurred while get HostDetails row ",e);
		}
	}

	public static void synchDiscoveryDetails(Writer writer,String discID)throws Exception{
		String sql = "select * from DISCOVERYINFO where DISCOVERYID >"+AMSecurityUtil.parseLong(discID);
		writeSimpleSQL(sql,writer,"DISCOVERYINFO");
	}
	public static void synchDiscoveryScanDetails(Writer writer,String discID)throws Exception{
		String sql = "select * from DISCOVERYSCANDETAILS where DISCOVERYID >"+AMSecurityUtil.parseLong(discID);
		writeSimpleSQL(sql,writer,"DISCOVERYSCANDETAILS");
	}
	public static void synchADMDiscoveryInfoTable(Writer writer,String infoID)throws Exception{
		String sql = "select * from ADMDISCOVERYINFO where INFOID >"+AMSecurityUtil.parseLong(infoID);
		writeSimpleSQL(sql,writer,"ADMDISCOVERYINFO");
	}
	
	public static void synchDiscoveryToCredentialMapping(Writer writer,String connId)throws Exception{
		String sql = "select * from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID >"+AMSecurityUtil.parseLong(connId);
		writeSimpleSQL(sql,writer,"DISCOVERYTOCREDENTIALMAPPING");
	}
	public static void synchDiscoveredDevicesInfoDetails(Writer writer,String connId)throws Exception{
		String sql = "select * from DISCOVEREDDEVICESINFO where MODTIME >"+AMSecurityUtil.parseLong(connId);
		writeSimpleSQL(sql,writer,"DISCOVEREDDEVICESINFO");
	}
	public static void synchDiscoveredServicesInfoDetails(Writer writer,String connId)throws Exception{
		String sql = "select * from DISCOVEREDSERVICESINFO where SERVICE_RESID >"+AMSecurityUtil.parseLong(connId);
		writeSimpleSQL(sql,writer,"DISCOVEREDSERVICESINFO");
	}

	public static void synchGMapCountry(Writer writer,String mgID)throws Exception{
		String sql = "select * from AM_GMapCountryResourceRel where ID >"+AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql,writer,"AM_GMapCountryResourceRel");
	}
	
	public static void synchGMapLocation(Writer writer,String mgID)throws Exception{
		String sql = "select * from AM_GMapCountryCoord where ID >"+AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql,writer,"AM_GMapCountryCoord");
	}

	private static void synchMLAnomaly( Writer sw, String mgID){
		Long mgIDLong = null;
		try{
			mgIDLong = AMSecurityUtil.parseLong(mgID);
		}
		catch(Exception e){
			e.printStackTrace();
			return;
		}
		String sql = "select * from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID >"+mgIDLong; 
		writeSimpleSQL(sql, sw, "AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER" );		
	}
	
	public static void synchAMMO(Writer writer,String resID)throws Exception {
		Long resIDLong = AMSecurityUtil.parseLong(resID);
		String sql = "select * from AM_ManagedObject where RESOURCEID >"+resIDLong;
		if(!DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")){
			sql="select * from AM_ManagedObject where (RESOURCEID >"+resIDLong+" or RESOURCEID in (select TYPEID from AM_MONITOR_TYPES where AMCREATED='YES'))";
			DBUtil.insertIntoGlobalConfig("am.managed.server.template.Id.Synched", "true");
		}
		writeSQL(sql,writer,"AM_ManagedObject");
	}

	public static void synchAMHA(Writer writer,String resID)throws Exception {
		String sql = "select * from AM_HOLISTICAPPLICATION where HAID >"+AMSecurityUtil.parseLong(resID);
		writeSQL(sql,writer,"AM_HOLISTICAPPLICATION");
	}

	public static void synchAMHA_EXT(Writer writer,String resID)throws Exception {
		String sql = "select * from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >"+AMSecurityUtil.parseLong(resID);
		writeSimpleSQL(sql,writer,"AM_HOLISTICAPPLICATION_EXT");
	}


	public static void synchAnnotations(Writer writer,String lastModTime) throws Exception
	{
		String sql="select * from ANNOTATION where ENTITY in (select distinct(ENTITY) from ANNOTATION where MODTIME >"+AMSecurityUtil.parseLong(lastModTime)+")";
		writeSQL(sql, writer, false, false, false, 0, "ANNOTATION");
	}

	public static void synchExtProdIntegTables(Writer writer, String extDeviceRID, String extInterfaceRID ) throws Exception {

		String query1 = "select * from ExternalDeviceDetails where RID >"+AMSecurityUtil.parseLong(extDeviceRID);
		writeSQL(query1, writer, true,false,true,0,"ExternalDeviceDetails");

		String query2 = "select * from ExternalDeviceInterfaceDetails where RID >"+AMSecurityUtil.parseLong(extInterfaceRID);
		writeSQL(query2, writer, true,false,false,0,"ExternalDeviceInterfaceDetails");

	}


	public static void synchTrafficInfo( Writer writer) throws Exception
	{
		String query1 = "select * from NetflowRouters";
		writeSQL(query1, writer, "NetflowRouters");

		String query2 = "select * from NetflowInterfaces";
		writeSQL(query2, writer, "NetflowInterfaces");
	}
	
	public static void syncMASDefaultMonitors(Writer writer,String monitorCount, String serverId) throws Exception 
	{
		int count = com.adventnet.appmanager.util.Constants.getCurrentNativeMonitors();
		if(monitorCount!=null)
		{
			if(Integer.valueOf(monitorCount).intValue() != count)
			{
				writer.write("update AM_GLOBALCONFIG set VALUE='"+count+"' where name='am.diagnostics.mas.nativemonitors."+serverId+"';\n");
			}
		}
		else
		{
			writer.write("insert into AM_GLOBALCONFIG values ('am.diagnostics.mas.nativemonitors."+serverId+"','"+count+"');\n");
		}
		syncMASDefaultMonitorsId(monitorCount, serverId);
	}
	
	public static void syncMASDefaultMonitorsId(String monitorCount, String serverId)
	{
		try
		{
			ArrayList defaultId = com.adventnet.appmanager.util.Constants.getNative_ids();
			String name = "am.diagnostics.mas.ids.nativemonitors."+serverId;
			String value = "0";
			if(defaultId!=null)
			{
				value = defaultId.toString();
			}
			if(monitorCount!=null)
			{
				EnterpriseUtil.addUpdateQueryToFile("update AM_GLOBALCONFIG set VALUE=? where NAME=?", new String[]{value,name},new String[]{"string","string"});
			}
			else
			{
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_GLOBALCONFIG values (?,?)", new String[]{name,value}, new String[]{"string","string"});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void synchAttributesDependency(Writer writer,String alottedRangeForThisMAS)throws Exception {
		Long alottedRangeForThisMASLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
		String sql = "select PARENTID,CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID >"+alottedRangeForThisMASLong+ " or CHILDID >"+alottedRangeForThisMASLong;
		writeSQL(sql,writer,true, false,false,0,"AM_ATTRIBUTESDEPENDENCY");
	}

	public static void synchWSMInstance(Writer writer,String maxID) throws Exception{
		String sql = "select * from AM_WSM_Instance where ID > "+AMSecurityUtil.parseLong(maxID);
		writeSimpleSQL(sql,writer,"AM_WSM_Instance");
	}

	public static void synchAMMOParentChildMapper(Writer writer,String resID,boolean tempSynchReportsNow,String alottedRangeForThisMAS,boolean newlyAdded) throws Exception {
		AMLog.logSyncDebug("Synching parentchild mapper : the resid:"+resID);
		String sql = null;
	
		Long alottedRangeForThisMASLong = null;
		Long resIDLong =null;
		try{
			alottedRangeForThisMASLong	= AMSecurityUtil.parseLong(alottedRangeForThisMAS);
			resIDLong	= AMSecurityUtil.parseLong(resID);
		}
		catch(Exception e)
			{
			e.printStackTrace();
				return;
			}
		if (!tempSynchReportsNow && !newlyAdded)
		{
			sql = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+resIDLong;
			AMLog.logSyncDebug("the am_parentchildmapper query:"+sql);
			writeSQL(sql,writer,false,false,true,0,"AM_PARENTCHILDMAPPER");
		}
		else
		{
			try
			{
				String selectQuery = "select count(*) as COUNT from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+resIDLong;
				AMLog.logSyncDebug("the selectQuery:"+selectQuery);
				int totalCount = 0;
				ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
				if (rs.next())
				{
		
					totalCount = rs.getInt("COUNT");
				}
				AMConnectionPool.closeStatement(rs);
				int previousCount = 0;
				int limitCount = 200000;
				int temp = 0;
				
				AMLog.logSyncDebug("the previousCount:"+previousCount);
				AMLog.logSyncDebug("the totalCount:"+totalCount);
				
				while (previousCount < totalCount)
				{
					if (temp == 0)
					{
						String sql1 = null;
						if(totalCount < limitCount)
						{
							 sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+alottedRangeForThisMASLong;
						}
						else
						{
							 sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+alottedRangeForThisMASLong;
							sql1 = DBQueryUtil.getTopNValues(sql1, "200000");
						}
						writeSQL(sql1, writer, true,false,true,0, "AM_PARENTCHILDMAPPER");
						temp = 1;
						previousCount += limitCount;
					}
					else
					{
						String sql2=null;	
						if(totalCount - previousCount < limitCount)
						{
						 sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+alottedRangeForThisMASLong;
						 DBQueryUtil.getInBetweenValues(sql2, previousCount, totalCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
						 
						}
						else
						{
							sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+alottedRangeForThisMASLong;
						}
						writeSQL(sql2, writer, true,false,true,0, "AM_PARENTCHILDMAPPER");
						previousCount += limitCount;
						DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
					}
				}
			}
			catch (Exception e)
			{
				AMLog.logSyncErr("Exception while synching parentchild mapper", e);
			}
		}
	}

	
	public static void synchRCA(Writer writer,String resID,boolean tempSynchReportsNow,String alottedRangeForThisMAS,boolean newlyAdded) throws Exception {
		
	
		String sql = null;
		if(!tempSynchReportsNow && !newlyAdded){		
			sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > "+AMSecurityUtil.parseLong(resID);
			writeSQL(sql,writer,"AM_RCAMAPPER");
		}
		else{			
			sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > "+AMSecurityUtil.parseLong(alottedRangeForThisMAS);
			writeSQL(sql,writer,true,false,false,0,"AM_RCAMAPPER");
		}
	}

	public static void synchAMMOData(Writer writer,String latestCollectionTime) throws Exception {

		latestCollectionTime = String.valueOf(AMSecurityUtil.parseLong(latestCollectionTime));
		String selectQuery = "select count(*) as COUNT from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
		int totalCount = 0;
		ResultSet rs = AMConnectionPool.executeQueryStmt(selectQuery);
		if (rs.next())
		{

			totalCount = rs.getInt("COUNT");
		}
		AMConnectionPool.closeStatement(rs);
		int previousCount = 0;
		int limitCount = 200000;
		int temp = 0;


		while (previousCount < totalCount)
		{
			if (temp == 0)
			{
				String sql=null;
				if(totalCount< limitCount)
				{
					 sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
					 sql =DBQueryUtil.getTopNValues(sql, totalCount);
				}
				else
				{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
					sql = DBQueryUtil.getTopNValues(sql, "200000");
				}
				writeSimpleSQL(sql, writer, "AM_ManagedObjectData");
				temp = 1;
				previousCount += limitCount;
			}
			else
			{
				String sql=null;
				if(totalCount - previousCount < limitCount)
				{
				 sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
				sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "COLLECTIONTIME");
				}
				else
				{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >"+latestCollectionTime;
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "COLLECTIONTIME");
				}
				writeSimpleSQL(sql, writer, "AM_ManagedObjectData");
				previousCount += limitCount;
			}

		}
	}
	
	private static void synchDiagnosticsAnnotation(Writer sw, String time) throws Exception{
		String sql ="select * from DIAGNOSTICSANNOTATION where TIME >"+AMSecurityUtil.parseLong(time) + " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false, false, 0, "DIAGNOSTICSANNOTATION");
		
	}
	
	private static void synchDiagnosticsEvent(Writer sw, String time) throws Exception{
		String sql ="select * from DIAGNOSTICSEVENT where TIME >"+AMSecurityUtil.parseLong(time) + " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false, false, 0, "DIAGNOSTICSEVENT");
		
	}
	private static void synchDiagnosticsAlert(Writer sw, String time) throws Exception{
		String sql ="select * from DIAGNOSTICSALERT where TIME >"+AMSecurityUtil.parseLong(time) + " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false, false, 0, "DIAGNOSTICSALERT");
		
	}	
	
}
