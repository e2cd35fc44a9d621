/*
 * Exports monitoring-database rows as incremental synchronisation data. Most methods normalise a
 * caller-supplied lower-bound ID or timestamp through numericId and then select only rows above
 * it. Each resulting SELECT is handed, with a target table name, to writeSQL along with the
 * caller's Writer, so repeating a call with the last synced value sends only newer rows. The
 * parent-child mapping and archived report tables are counted first and then read in 200000-row
 * pages. The class keeps no state, and within each method the order of calls sets the order of
 * output on the writer.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stateless holder of static export methods; each takes the output Writer first and passes
 * database or write failures to the caller, except in the caught blocks noted below.
 */
public class CommDBUtil
{
    /**
     * Copies topology rows for every managed object whose AM_ManagedObject.RESOURCEID exceeds
     * resID, one query per table, in a fixed order from ManagedObject through Network.
     */
    public static void synchMO(java.io.Writer writer,String resID) throws Exception{
		
		// Throws on a null or non-numeric id before any SQL is built, so only a parsed number is
		// spliced into the WHERE clauses below.
		resID = numericId(resID);
		// The index is embedded as a quoted literal column, so each exported row carries this
		// server's index as its OWNERNAME instead of the stored owner.
		String ownerName=""+EnterpriseUtil.getManagedServerIndex();
		String mo_cols=
			" NAME,ManagedObject.DISPLAYNAME,PARENTKEY,ManagedObject.TYPE,MANAGED,STATUS,FAILURETHRESHOLD,FAILURECOUNT"+
		",POLLINTERVAL,STATUSCHANGETIME,STATUSUPDATETIME,TESTER,UCLASS,CLASSNAME,WEBNMS,'"+ownerName+"' as OWNERNAME,STATUSPOLLENABLED,ISCONTAINER,ISGROUP"; 
		
		// Joining on both NAME and TYPE and restricting TYPE to Constants.serverTypes keeps only
		// managed objects of server types.
		String sql ="select "+mo_cols+" from ManagedObject,AM_ManagedObject where ManagedObject.NAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resID +" AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes;
		writeSQL(sql,writer,true,false,false,0,"ManagedObject");

		sql="select Node.NAME,ISROUTER,'"+ownerName+"' as OWNERNAME from Node, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=Node.NAME AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=Node.NAME"+
		         " AND AM_ManagedObject.RESOURCEID>" + resID;
		writeSQL(sql,writer,true,false,false,0,"Node");

	
		sql="select  NAME,PARENTNODE,PARENTNET,'"+ownerName+"' as OWNERNAME from IpAddress, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=IpAddress.NAME "+
				" AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"IpAddress");
		
		sql="select NAME,'"+ownerName+"' as OWNERNAME,INTERFACENAME,TARGETNAME,TARGETADDRESS,PORTNO,PROTOCOL,PROTOCOLVERSION,"+
		            "THRESHOLDNAME,APPLYTHRESHOLDOVER,TIMEOUT from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME "+
					" AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"InetService");

		sql="select NAME,HOSTNETMASK,SYSDESCR,SYSNAME,SYSOID,'"+ownerName+"' as OWNERNAME from SnmpNode, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpNode.NAME AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes+" AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"SnmpNode");
		
		sql="select NAME,HOSTNETMASK,IFINDEX,PHYSMEDIA,PHYSADDR,IFSPEED,IFDESCR,SYSOID,'"+ownerName+"' as OWNERNAME from "+ 
			"SnmpInterface, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpInterface.NAME "+
		" AND AM_ManagedObject.RESOURCEID>"+resID ;
		// Unlike the other tables here, SnmpInterface is written with the second boolean flag set
		// to true.
		writeSQL(sql,writer,true,true,false,0,"SnmpInterface");
		
		sql="select TopoObject.NAME,IPADDRESS,NETMASK,COMMUNITY,WRITECOMMUNITY,SNMPPORT,ISDHCP,BASEMIBS,'"+ownerName+"' as OWNERNAME,"+
			"VERSION,USERNAME,CONTEXTNAME,ISSNMP,ISNODE,ISNETWORK,ISINTERFACE from TopoObject, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=TopoObject.NAME "+
			"AND ManagedObject.NAME=TopoObject.NAME "+				
			" AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"TopoObject");
		
		// DCXMLNAME and DCDTDNAME are sent as the fixed path 'conf/application/' and CONFIGURED as
		// the string 'false', whatever is stored; the index goes into a column named WEBNMS rather
		// than OWNERNAME.
		sql="select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, "+
		    "CollectData.CONFIGCLASS, CollectData.DCCLASS, 'conf/application/' AS DCXMLNAME,"+
		    " 'conf/application/' AS DCDTDNAME, CollectData.ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT,'"+ownerName+"' as WEBNMS "+     
			" from CollectData, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME "+
			" AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=CollectData.RESOURCENAME"+
			" AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"CollectData");

		sql="select NAME,DISCOVER,DISCOVERYSTATUS,'"+ownerName+"' as OWNERNAME,PARENTNETWORK,PARENTNETMASK from Network, AM_ManagedObject where "+
	        "AM_ManagedObject.RESOURCENAME=Network.NAME "+
			" AND AM_ManagedObject.RESOURCEID>"+resID;
		writeSQL(sql,writer,true,false,false,0,"Network");	
	}
    /**
     * Sends map country-to-resource rows whose ID is above mgID.
     */
    public static void synchGMapCountry(java.io.Writer writer,String mgID) throws Exception{  
         mgID = numericId(mgID);
         String sql ="select * from AM_GMapCountryResourceRel where ID >" + mgID;
		writeSQL(sql,writer,"AM_GMapCountryResourceRel");
        // The query is printed to standard output only after it has been written.
        System.out.println("the sql:"+sql);
	}
    /**
     * Sends map country coordinate rows whose ID is above mgID.
     */
    public static void synchGMapLocation(java.io.Writer writer,String mgID) throws Exception{// For GoogleMap
         mgID = numericId(mgID);
         String sql1 ="select * from AM_GMapCountryCoord where ID >" + mgID;
		writeSQL(sql1,writer,"AM_GMapCountryCoord");
	}

	public static void synchAMMO(java.io.Writer writer,String resID) throws Exception{
		
		resID = numericId(resID);
		// LIKE '%TEMPLATE' drops any type ending in TEMPLATE, so template entries are never
		// exported.
		String sql ="select * from AM_ManagedObject where RESOURCEID >" + resID+ " AND TYPE NOT LIKE '%TEMPLATE'";	
		writeSQL(sql,writer,"AM_ManagedObject");
	}
	
	public static void synchAMHA(java.io.Writer writer,String resID) throws Exception{
		resID = numericId(resID);
		String sql ="select * from AM_HOLISTICAPPLICATION where HAID >" + resID;		
		writeSQL(sql,writer,"AM_HOLISTICAPPLICATION");
	}
	
	public static void synchAMHA_EXT(java.io.Writer writer,String resID) throws Exception{
		resID = numericId(resID);
		String sql ="select * from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >" + resID;		
		writeSQL(sql,writer,"AM_HOLISTICAPPLICATION_EXT");
	}  
	
	/**
	 * The inner joins match on NAME, so a device or interface row is exported only when a managed
	 * object of that name has a RESOURCEID above maxresID.
	 */
	public static void synchExtProdIntegTables(java.io.Writer writer, String maxresID) throws Exception{
		maxresID = numericId(maxresID);
		String query1 = "select ExternalDeviceDetails.* from ExternalDeviceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME=ExternalDeviceDetails.NAME where AM_ManagedObject.RESOURCEID > " + maxresID;
		writeSQL(query1,writer,"ExternalDeviceDetails");
		
		String query2 = "select ExternalDeviceInterfaceDetails.* from ExternalDeviceInterfaceDetails inner join AM_ManagedObject on AM_ManagedObject.RESOURCENAME=ExternalDeviceInterfaceDetails.NAME where AM_ManagedObject.RESOURCEID > " + maxresID;
		writeSQL(query2,writer,"ExternalDeviceInterfaceDetails");
	}

	/*
	 * this  function synch Traffic monitoring  related tables 
	 */
    public static void synchTrafficInfo(java.io.Writer writer) throws Exception {
		// No ID filter is applied: both Netflow tables are sent in full on every call, routers
		// before interfaces.
		String query1 = "select * from NetflowRouters"; //NO I18N
		writeSQL(query1, writer, "NetflowRouters"); //NO I18N

		String query2 = "select * from NetflowInterfaces"; //NO I18N
		writeSQL(query2, writer, "NetflowInterfaces"); //NO I18N
	}
	/*
	 * this  function synch custom Attributes 
	 */
	public static void synchAttributesDependency(java.io.Writer writer, String alottedRangeForThisMAS) throws Exception{
		alottedRangeForThisMAS = numericId(alottedRangeForThisMAS);
		// The OR includes a dependency when either end is above the range; for a range of 1000, a
		// row with PARENTID 5 and CHILDID 1200 is sent.
		String sql ="select PARENTID,CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID >" + alottedRangeForThisMAS+ " or CHILDID >" + alottedRangeForThisMAS;	
		writeSQL(sql,writer,true,false,false,0,"AM_ATTRIBUTESDEPENDENCY");
	}
	
	/*
	 * This function synch synthetic Transcation related tables
	 */
	public static void synchWSMInstance(java.io.Writer writer, String maxID) throws Exception{
		maxID = numericId(maxID);
		String sql ="select ID,OPERATIONID,HASREPORT from AM_WSM_Instance where ID > "+maxID;
		// Only the three listed columns are exported.
		writeSQL(sql,writer,"AM_WSM_Instance");
	}
	 
	/*
	 * Synchronizing the relationship between the manged objects
	 */
	 
    public static void synchAMMOParentChildMapper(java.io.Writer writer, String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception{
		
		System.out.println("the resid:"+resID);
		String sql =null;	
		
		if(tempSynchReportsNow || newlyAdded){
			
		   try{ 	
			// Both ids are parsed inside the try, so a bad value here is printed by the catch
			// below rather than thrown to the caller.
			resID = numericId(resID);
			alottedRangeForThisMAS = numericId(alottedRangeForThisMAS);
			// The count filters RELATIONSHIPID by resID, while the page queries below filter by
			// alottedRangeForThisMAS.
			String selectQuery="select count(*) as COUNT from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>"+resID+ " AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+" or  AM_ManagedObject.TYPE='HAI')";			
			System.out.println("the selectQuery:"+selectQuery);
			int totalCount=0;	 
		    ResultSet rs=AMConnectionPool.executeQueryStmt(selectQuery);  
			  // A count query returns a single row; if none comes back, totalCount stays 0 and the
			  // loop below writes nothing.
			  if(rs.next())
			  {
			     totalCount=rs.getInt("COUNT");		  
			  
			  }
			  AMConnectionPool.closeStatement(rs);
			 int previousCount=0;
			 int limitCount=200000;			 
			 int temp=0;
			System.out.println("the previousCount:"+previousCount);
			System.out.println("the totalCount:"+totalCount);
			// Example for 450000 rows: first pass takes the top 200000 and previousCount becomes
			// 200000. Second pass has 250000 left (not below the limit), so it passes (200000,
			// 200000). Third pass has 50000 left, so it passes (400000, 450000). previousCount
			// then reaches 600000 and the loop stops.
			while(previousCount<totalCount){
		      // temp marks the first pass, which pages by row count from the top instead of by a
		      // RELATIONSHIPID range.
		      if(temp==0){
					String sql1 =null;
					// When everything fits in one page, the query is left unlimited and the loop
					// ends after this pass, because previousCount becomes 200000, which is at
					// least totalCount.
					if(totalCount<limitCount){				
						sql1 ="select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>"+alottedRangeForThisMAS+ " AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+" or  AM_ManagedObject.TYPE='HAI')";						
			        } else {
						sql1 ="select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>"+alottedRangeForThisMAS+ " AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+" or  AM_ManagedObject.TYPE='HAI')";
						sql1=DBQueryUtil.getTopNValues(sql1,"200000");
			        }					
					writeSQL(sql1,writer,true,false,true,0,"AM_PARENTCHILDMAPPER");
					temp=1;
				    previousCount += limitCount;
					
					continue;
				}
			  String sql2 =null;		
			  // On the last partial page, the end argument becomes totalCount instead of
			  // limitCount.
			  if((totalCount-previousCount)<limitCount){
			    sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>"+alottedRangeForThisMAS+ " AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+" or  AM_ManagedObject.TYPE='HAI')";			 
			  sql2=DBQueryUtil.getInBetweenValues(sql2,previousCount,totalCount,"AM_PARENTCHILDMAPPER.RELATIONSHIPID");				   
			    
			  }else {
			    sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>"+alottedRangeForThisMAS+ " AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+" or  AM_ManagedObject.TYPE='HAI')";			 
			    sql2=DBQueryUtil.getInBetweenValues(sql2,previousCount,limitCount,"AM_PARENTCHILDMAPPER.RELATIONSHIPID");
			  } 
			  writeSQL(sql2,writer,true,false,true,0,"AM_PARENTCHILDMAPPER");
			  previousCount += limitCount;
			  DBQueryUtil.getInBetweenValues(sql2,previousCount,limitCount,"AM_PARENTCHILDMAPPER.RELATIONSHIPID");
			  
			 }//end of while
			 }//end of try	 
		     catch(Exception e){
			  e.printStackTrace();
			 }	 
		     
		}else{
			// Incremental path: a single unpaged query written with the first flag false, unlike
			// the paged queries.
			resID = numericId(resID);
			sql ="select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID AND RELATIONSHIPID>"+resID+ " AND (AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.resourceTypes+" or  AM_ManagedObject.TYPE='HAI')";
	        writeSQL(sql,writer,false,false,true,0,"AM_PARENTCHILDMAPPER");
						
		}	    	
	}
	 
	/**
	 * *Updating RCA table
	 */
	public static void synchRCA(java.io.Writer writer, String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded ) throws Exception{
		// Only the id used by the chosen branch is parsed, so a malformed value in the other
		// parameter is never checked.
		if(tempSynchReportsNow || newlyAdded){
			alottedRangeForThisMAS = numericId(alottedRangeForThisMAS);
		}else{
			resID = numericId(resID);
		}
		
		String sql =null;	
	    if(tempSynchReportsNow || newlyAdded)
		{
	    // Both branches take RCA mappings with PARENTRESOURCEID below 9 and a child above the
	    // bound. Only the full-sync branch uses the six-argument writeSQL form.
	    sql ="select * FROM AM_RCAMAPPER where PARENTRESOURCEID < 9 AND CHILDRESOURCEID > "+alottedRangeForThisMAS; 
		writeSQL(sql,writer,true,false,false,0,"AM_RCAMAPPER");
		}else{
		sql ="select * FROM AM_RCAMAPPER where PARENTRESOURCEID < 9 AND CHILDRESOURCEID > "+resID;	
		writeSQL(sql,writer,"AM_RCAMAPPER");
		}
		// These four queries run on every call, are not limited by any id, and each passes a
		// different integer as the fifth writeSQL argument.
		sql ="select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(7080,7081)";
		writeSQL(sql,writer,true,false,false,8,"AM_RCAMAPPER");	
		
		sql ="select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(7070,7071)";
		writeSQL(sql,writer,true,false,false,7,"AM_RCAMAPPER");
		
		sql ="select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(3700,3701)";
		writeSQL(sql,writer,true,false,false,9,"AM_RCAMAPPER");
		
		sql ="select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(7053,7052)";		
		writeSQL(sql,writer,true,false,false,10,"AM_RCAMAPPER");
			
	} 

	/**
	 * * Synchronizing the History Reports Table
	 */

	public static void synchReportsTableData(java.io.Writer writer, String lastArchivedTime, List admintableList) throws Exception{
		lastArchivedTime = numericId(lastArchivedTime);
		// Maps table name to its count of new rows; tableList keeps the discovery order for the
		// export loop.
		Hashtable table= new Hashtable();
		ArrayList<String> tableList=new ArrayList<>();
		String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
		ResultSet rs=AMConnectionPool.executeQueryStmt(sql);
		while(rs.next()){
			String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
			// AM_MinMaxAvgData is never exported by this method.
			if(!tableName.equals("AM_MinMaxAvgData")){
				try{
					String selectQuery = "select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+lastArchivedTime;

					int totalCount=0;
					ResultSet rs1=AMConnectionPool.executeQueryStmt(selectQuery);

					if(rs1.next()){
						totalCount=rs1.getInt("COUNT");
						table.put(tableName,totalCount);
					}

					AMConnectionPool.closeStatement(rs1);
					tableList.add(tableName);
				}catch (Exception e){
					System.out.println("Enterprise :  Table "+ tableName +" doen't Exist" );
				}
			}
		}
		AMConnectionPool.closeStatement(rs);

		for(String tableName: tableList){
			int totalCount = 0;
			if(table.get(tableName)!=null) {
				totalCount = (Integer)table.get(tableName);
			}
			try{
				// The lookup uses the lower-cased name, so admintableList must hold lower-case
				// names or the create statement will be written for tables that already exist.
				if(!admintableList.contains(tableName.toLowerCase())){
					// The DDL is written straight to the writer, ending in ";\n", ahead of the
					// table's data. Its primary key is ARCHIVEDTIME, RESID, DURATION and
					// ATTRIBUTEID.
					String query = "create table "+tableName+" (ARCHIVEDTIME BIGINT,RESID integer not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,FIFTHMINUTE BIGINT DEFAULT -1,TENTHMINUTE BIGINT DEFAULT -1,FIFTEENTHMINUTE BIGINT DEFAULT -1,TWENTYTHMINUTE BIGINT DEFAULT -1,TWENTYFIFTHMINUTE BIGINT DEFAULT -1,THIRTYTHMINUTE BIGINT DEFAULT -1,THIRTYFIFTHMINUTE BIGINT DEFAULT -1,FORTYTHMINUTE BIGINT DEFAULT -1,FORTYFIFTHMINUTE BIGINT DEFAULT -1,FIFTYTHMINUTE BIGINT DEFAULT -1,FIFTYFIFTHMINUTE BIGINT DEFAULT -1,SIXTYTHMINUTE BIGINT DEFAULT -1,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n"; //NOI18N
					writer.write(query);
					System.out.println("CREATING NEW TABLE "+tableName);
				}
			}catch(Exception exc){
				AMLog.fatal( "Table creation failed for table "+tableName+" with msg "+exc.getMessage()); //No I18N
				exc.printStackTrace();
			}

			int previousCount=0;
			int limitCount=200000;			 
			int temp=0;
			// Paging follows the mapper export above but pages by ARCHIVEDTIME. For 150000 rows,
			// the single pass asks for the top 150000 through the int overload; larger tables use
			// "200000" and then ranges.
			while(previousCount<totalCount){
				if(temp==0){
					String selectSql=null;
					if(totalCount<limitCount){		
						selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchivedTime;
						selectSql=DBQueryUtil.getTopNValues(selectSql,totalCount);
					} else {
						selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchivedTime;
						selectSql=DBQueryUtil.getTopNValues(selectSql,"200000");
					}
					writeSQL(selectSql,writer,tableName);
					temp=1;
					previousCount += limitCount;

					continue;
				}
				String selectSql=null;
				if((totalCount-previousCount)<limitCount){
					selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchivedTime;
					selectSql=DBQueryUtil.getInBetweenValues(selectSql,previousCount,totalCount,"ARCHIVEDTIME");

				}else {
					selectSql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchivedTime;
					selectSql=DBQueryUtil.getInBetweenValues(selectSql,previousCount,limitCount,"ARCHIVEDTIME");
				}
				writeSQL(selectSql,writer,tableName);
				previousCount += limitCount;
			}
		}
	}

	/**
	 * Parses the trimmed text as a long and returns its decimal form, so " 007 " becomes "7" and
	 * "-5" stays "-5". A null value, empty text or digits beyond the long range throw instead.
	 */
	private static String numericId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	
}
