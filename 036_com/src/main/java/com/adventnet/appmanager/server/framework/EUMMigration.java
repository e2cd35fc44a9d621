/*
 * Moves the monitors of an upgraded installation onto the EUM parent/child layout, driven by
 * run(). A row named isEumMappingsValidated in AM_GLOBALCONFIG gates the work. A fresh start only
 * writes that row. An upgrade that lacks it validates the EUM mappings and writes the row. Off the
 * admin server it then renumbers RBM agent ids, moves Ping Monitor and MAIL-server settings into
 * AM_ARGS tables, and gives each unmapped Ping, mail, LDAP, DNS and RBM monitor a new EUM parent.
 * Most steps log and swallow their own exceptions, so later steps still run.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.stringutils.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class EUMMigration implements Runnable{
/**
 * Collects, as strings, the ids of new parent monitors whose child monitor was unmanaged. It is
 * static, so entries from every call accumulate for the life of the class.
 */
private static ArrayList unManageMon = new ArrayList(); 
/**
 * Set from AM_GLOBALCONFIG by isEumMigrationDone(), which returns it. It is public and static, so
 * it holds the last value read, shared across instances.
 */
public static boolean eumMigrationDone = false;
/**
 * Runs in this order: fresh-start check, flag check, validation (which writes the flag), then the
 * three migration steps on non-admin servers. Each migration step has its own try, so a failure in
 * one does not stop the next.
 */
public void run(){
	try{
		// On a fresh start there is nothing to migrate. Writing the flag now makes every later
		// start skip both validation and migration.
		if(NmsUtil.isFreshStart())
		{
			AMLog.debug("This is a fresh APM installation, hence no need of doing EUM Migration");
			//insert the property into AM_GLOBALCONFIG so that for all the fresh installation 
			//EUM migration and validation will not happen
			insertGlobaConfig();
			return;
		}
		// This is false when the flag row is absent, or when the query fails before the static
		// field was ever set.
		if(!isEumMigrationDone())
		{
			AMLog.debug("Going to validate EUMMigration for the build version : "+FormatUtil.getString("product.build.number"));
			validateEumMappings();
			if(!EnterpriseUtil.isAdminServer()) {
				// validateEumMappings writes the isEumMappingsValidated flag before returning, so
				// the steps below go by the value read before the validation.
				if(!eumMigrationDone) {
					// The wait gives up once temp_count reaches 360. It sleeps 500 ms at counts 1
					// to 359, so it waits at most 359 × 0.5 = 179.5 seconds, and migration then
					// goes ahead anyway.
					int temp_count=1;
					while(!MonitorsAdder.isCmdone()){
						if(temp_count==360){
							break;
						}
						try{
							Thread.sleep(500);
						}
						catch(Exception exc){
							AMLog.debug("caught in Exception 1");
							exc.printStackTrace();
						}
						temp_count++;
					}
					try{
						// Agent ids are renumbered before parents are created, because createMo
						// maps children to the agent id
						// EnterpriseUtil.getDistributedStartResourceId(), which this step frees.
						updateAgentID();
					}catch(Exception e){e.printStackTrace();}
					try{
						// Ping and mail settings must be in their AM_ARGS tables before
						// migrateToEUMType, because createMo copies each child's arguments from
						// AM_ARGS_<baseid>.
						migrateEUMResources();
					}catch(Exception e){e.printStackTrace();}
					
					AMLog.debug("MonitorsAdder.isCmdone::"+MonitorsAdder.isCmdone());
					try{
						migrateToEUMType();
					}catch(Exception e){e.printStackTrace();}
				}
			}
		}
	}catch(Exception e){e.printStackTrace();}
	
}

	/**
	 * Only acts when some AM_RBMDATA row already uses the distributed start resource id as its
	 * AGENTID. It then shifts every agent id up by one in AM_RBMDATA, AM_RBMAGENTDATA and
	 * AM_RBMAGENTSCHEDULE, records each resource's agent in AM_RESOURCE_AGENT_MAPPING, and inserts
	 * the local agent.
	 */
	public void updateAgentID() {
		try{
			// The id is concatenated straight into the SQL, so it must be numeric text. A match
			// means the start id collides with an existing agent.
			String checkQuery = "select AGENTID from AM_RBMDATA where AGENTID="+EnterpriseUtil.getDistributedStartResourceId();
			AMConnectionPool.getInstance();
			boolean needMigration = false;
			ResultSet rs = AMConnectionPool.executeQueryStmt(checkQuery);
			if(rs.next()) {
				needMigration = true;
			}
			rs.close();
			if(needMigration) {
				// AM_RBMDATA is updated without an ordering clause. Every row is shifted by one,
				// whatever its current value.
				String dataUpQry = "update AM_RBMDATA set AGENTID=AGENTID+1";
				AMConnectionPool.executeUpdateStmt(dataUpQry);
				// Descending order moves the highest id first, so if AGENTID is unique no row
				// lands on an id another row still holds. SQL Server's UPDATE takes no ORDER BY,
				// hence the plain form there. PostgreSQL takes none either and checks the key row
				// by row, so there the ids pass through their negatives.
				String query = "update AM_RBMAGENTDATA set AGENTID=AGENTID+1 order by AGENTID desc";
				if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql"))
					query = "update AM_RBMAGENTDATA set AGENTID=(AGENTID+1)";
				else if("pgsql".equals(System.getProperty("am.dbserver.type"))) {
					AMConnectionPool.executeUpdateStmt("update AM_RBMAGENTDATA set AGENTID=-AGENTID");
					// Worked example on PostgreSQL: agent 5 first becomes -5, and 1 - (-5) gives
					// 6. Because no negative value meets a positive one, no intermediate step
					// repeats an id.
					query = "update AM_RBMAGENTDATA set AGENTID=1-AGENTID";
				}
				AMConnectionPool.executeUpdateStmt(query);
				//update the RESOURCE_AGENT_MAPPING with the agentids and resourceids
				query = "select RESOURCEID,AGENTID from AM_RBMDATA";
				ResultSet rst = AMConnectionPool.executeQueryStmt(query);
				// Keyed by resource id as text. If one resource has several AM_RBMDATA rows, the
				// last row read wins and that resource gets one mapping row.
				HashMap idVsAgent = new HashMap();
				int resid = 0;
				int aId=0; 
				while(rst.next()) {
					resid = rst.getInt(1);
					aId = rst.getInt(2);
					idVsAgent.put(""+resid,""+aId);
				}
				rst.close();
				for (Iterator it = idVsAgent.keySet().iterator(); it.hasNext();) {
					try{
						Object key = it.next();
						Object val = idVsAgent.get(""+key);
						// A fresh RELATIONSHIPID is fetched for each insert. A failing insert is
						// logged and the loop moves on to the next resource.
						int nextRowId = NewMonitorUtil.getNextTableId("AM_RESOURCE_AGENT_MAPPING", "RELATIONSHIPID");
						String insertQry = "insert into AM_RESOURCE_AGENT_MAPPING (RELATIONSHIPID,RESOURCEID,AGENTID) values ("+nextRowId+","+key+","+val+")";
						AMConnectionPool.executeUpdateStmt(insertQry);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				query = "update AM_RBMAGENTSCHEDULE set AGENTID=AGENTID+1 order by AGENTID desc";
				// Here PostgreSQL takes the plain UPDATE, like SQL Server, without the negation
				// steps used for AM_RBMAGENTDATA.
				if(System.getProperty("am.dbserver.type") != null && (System.getProperty("am.dbserver.type").equals("mssql") || System.getProperty("am.dbserver.type").equals("pgsql")))
					query = "update AM_RBMAGENTSCHEDULE set AGENTID=(AGENTID+1)";
				AMConnectionPool.executeUpdateStmt(query);
				// Every schedule row is reset to INITIATED, not only the rows that were
				// renumbered.
				query = "update AM_RBMAGENTSCHEDULE set STATUS='INITIATED'";
				AMConnectionPool.executeUpdateStmt(query);
				AMLog.debug("EUM MIGRATION INSERT LOCAL AGENT AFTER updateAgentID");
				// Runs last, after the existing agents have been moved off the start id.
				DBUtil.insertLocalAgentinDB();
			}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Finds Ping Monitor and MAIL-server resources that have no row yet in their type's AM_ARGS
	 * table. It groups them by type as id → {ID, Name} and hands each group to its converter. It
	 * then stamps the LDAP and DNS argument tables.
	 */
	private void migrateEUMResources() throws SQLException{
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		AMLog.debug("Inside migrateEUMResources");
		String types[]={"Ping Monitor","MAIL-server"}; 
        int bid=0;
        String condition = ""; //NO I18N
        // 'NONE' seeds the IN list so the SQL stays valid when neither type has a base id; the
        // query then matches type 'NONE' only.
        String typeStr = "'NONE'"; //NO I18N
        for(int i=0;i<types.length;i++) {
			bid=NewMonitorUtil.getBaseId(types[i]);
			if(bid!= -1) {
				// Example: if Ping Monitor resolves to base id 5 and MAIL-server to -1, the query
				// ends "TYPE in('NONE','Ping Monitor') and RESOURCEID NOT IN (select RESOURCEID
				// from AM_ARGS_5)".
				condition = condition+" and RESOURCEID NOT IN (select RESOURCEID from AM_ARGS_"+bid+")"; //NO I18N
                typeStr = typeStr+",'" + types[i]+"'"; //NO I18N
			}
		}
		String query="select RESOURCEID,RESOURCENAME,TYPE from AM_ManagedObject where TYPE in("+typeStr+") "+condition;
		try {
			AMLog.debug("eumquery::"+query);
            rs = AMConnectionPool.executeQueryStmt(query);
			HashMap restypeVsIds = new HashMap();
			HashMap idVsValues = new HashMap();
            Properties argsValues = new Properties();
			// Builds a map from type to (resource id → Properties). Name holds RESOURCENAME, not
			// the display name. Both branches fill the entry the same way; the else branch only
			// starts a new inner map for a type's first row.
			while(rs.next()) {
				String restype = rs.getString("TYPE"); //NO I18N
				String id = rs.getString("RESOURCEID"); //NO I18N
				String name = rs.getString("RESOURCENAME"); //NO I18N
                argsValues = new Properties();
				if(restypeVsIds.containsKey(restype)) {
                    //get the values of that type which are already added and update the id and Name
                    idVsValues = (HashMap)restypeVsIds.get(restype);
                    argsValues.setProperty("ID",id); //NO I18N
                    argsValues.setProperty("Name",name); //NO I18N
                    idVsValues.put(id,argsValues);
                }	
				else {
                    //First Resource of that type fetched
                    idVsValues = new HashMap();
                    argsValues.setProperty("ID",id); //NO I18N
                    argsValues.setProperty("Name",name); //NO I18N
                    idVsValues.put(id,argsValues);
    			}
    			restypeVsIds.put(restype,idVsValues);
			}
			AMLog.debug("[ Types Going to Migrate into Conf Based ]"+restypeVsIds);
			// Ping is converted before mail. Each converter gets only the ids of its own type.
			if(restypeVsIds.containsKey("Ping Monitor")) { //NO I18N
                idVsValues=(HashMap)restypeVsIds.get("Ping Monitor"); //NO I18N
                convertPingToConf(idVsValues);
			}
			if(restypeVsIds.containsKey("MAIL-server")) { //NO I18N
                idVsValues=(HashMap)restypeVsIds.get("MAIL-server"); //NO I18N
                convertMailToConf(idVsValues);
			}
            // Runs whether or not either converter ran.
            updateArgumentsTable();
		}
        catch(Exception e) {
            e.printStackTrace();
			AMLog.debug("caught in Exception 5");
		}
        finally {
            if(rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Stamps the UT column with the current time in milliseconds on every row of the AM_ARGS
     * tables for LDAP Server and DNSMonitor. A type whose base id is -1 is skipped. A failed
     * update is printed and the next type is still tried.
     */
    public void updateArgumentsTable() throws SQLException{ //just update the UT column 
    	try{
        String types[] = {"LDAP Server", "DNSMonitor"}; //NO I18N
        int bid=0;
        AMConnectionPool.getInstance();
        for(int i=0;i<types.length;i++) {
            bid=NewMonitorUtil.getBaseId(types[i]);
            if(bid!= -1) {
                String tableName = "AM_ARGS_" + bid; //NO I18N
                // The update has no WHERE clause, so all rows of the table get the same timestamp.
                String updateQuery = "update "+tableName+" set UT='"+Long.toString(System.currentTimeMillis())+"'"; //NO I18N
                try {
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        }catch(Exception e){}
    }
    
	/**
	 * For each mail resource in idVsValues, batches one positional insert into the MAIL-server
	 * AM_ARGS table and one into AM_ScriptArgs. The data comes from the mail, SMTP and POP
	 * configuration tables. The two batches run separately, so one failing leaves the other's rows
	 * in place.
	 */
	@SuppressWarnings("unchecked")
	public void convertMailToConf(HashMap idVsValues) throws SQLException
    {
		AMConnectionPool cp=AMConnectionPool.getInstance();
        //add the values of it to the corresponding tables  
        Properties argsValues = new Properties();
		ResultSet rs = null;
        // Only the map's keys are used to build the WHERE condition; their Properties are read
        // later for the script name.
        List ids = new ArrayList(idVsValues.keySet());
		AMLog.debug("Inside convertMailToConf");
		AMLog.debug("idVsValues::"+idVsValues);
        int baseid = NewMonitorUtil.getBaseId("MAIL-server");
		AMLog.debug("baseid::"+baseid);
		String tableName = "AM_ARGS_"+baseid;
		PreparedStatement ps = null,ps1=null;
        try{
            // The POP columns are wrapped in COALESCE with '' because of the left join. A mail
            // monitor with no POP row then yields empty strings instead of NULL, and popenabled
            // becomes "".
            String query = "select AM_ManagedObject.RESOURCEID as ID,AM_ManagedObject.DISPLAYNAME as Name,"+"AM_SMTPServerConfig.HOST as Host,AM_MailServerConfig.EMAILID as emailid,"+"AM_SMTPServerConfig.PORT as smtpPort,COALESCE(AM_SMTPServerConfig.USERNAME,'') as smtpUserName,"+"COALESCE(AM_SMTPServerConfig.PASSWORD,'') as smtpPassword,"+"COALESCE(AM_POPServerConfig.ID,'') as popenabled,"+"COALESCE(AM_POPServerConfig.HOST,'') as popHost,"+"COALESCE(AM_POPServerConfig.PORT,'') as popPort,"+"COALESCE(AM_POPServerConfig.USERNAME,'' )as username,COALESCE(AM_POPServerConfig.PASSWORD,'')as password,"+"AM_MailServerConfig.TESTMESSAGE as mailMsg,ManagedObject.POLLINTERVAL as pollinterval"+" from AM_MailServerConfig"+" join AM_SMTPServerConfig on AM_SMTPServerConfig.ID=AM_MailServerConfig.SMTPID"+" join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_MailServerConfig.RESID"+" join ManagedObject on AM_ManagedObject.RESOURCENAME=ManagedObject.NAME" +" left outer join AM_POPServerConfig on AM_MailServerConfig.POPID=AM_POPServerConfig.ID" +" where "+DBUtil.getCondition("AM_MailServerConfig.RESID",new Vector(ids)); //NO I18N
						rs=AMConnectionPool.executeQueryStmt(query);
						// Both inserts are positional, so the order of the values set below must
						// match the table's column order.
						ps=cp.getConnection().prepareStatement("insert into "+tableName+" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
						ps1=cp.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
            while(rs.next()) {
							String resId = rs.getString("ID"); //NO I18N
                // The query is already limited to the map's ids; this check keeps the Properties
                // lookup from returning null.
                if(idVsValues.containsKey(resId)) {
                    argsValues = (Properties)idVsValues.get(resId);
									ps.clearParameters();
									ps.setString(1,resId);
									ps.setString(2,rs.getString("Host")); //NO I18N
									ps.setString(3,"False"); //NO I18N
									ps.setString(4,"");
									ps.setString(5,rs.getString("smtpPort")); //NO I18N
									ps.setString(6,rs.getString("emailid")); //NO I18N
                    // SMTP authentication is marked True only when a non-empty SMTP user name
                    // exists. Otherwise the user name and password columns are blank.
                    if(rs.getString("smtpUserName")!=null && !rs.getString("smtpUserName").equals("")) { //NO I18N
										ps.setString(7,"True"); //NO I18N
										ps.setString(8,rs.getString("smtpUserName")); //NO I18N
										ps.setString(9,rs.getString("smtpPassword")); //NO I18N
                    }
                    else {
										ps.setString(7,"False"); //NO I18N
										ps.setString(8,""); //NO I18N
										ps.setString(9,""); //NO I18N
                    }
                    // POP counts as disabled when the coalesced POP ID is "", "false" or "0". Any
                    // other value marks it True and puts "1" in the next column.
                    if(rs.getString("popenabled").equals("false")||rs.getString("popenabled").equals("0")||rs.getString("popenabled").equals("")) { //NO I18N
										ps.setString(10,"False"); //NO I18N
										ps.setString(11,"");
                    }
                    else {
										ps.setString(10,"True"); //NO I18N
										ps.setString(11,"1");
                    }
									ps.setString(12,rs.getString("popHost")); //NO I18N
									ps.setString(13,"False"); //NO I18N
									ps.setString(14,"");
									ps.setString(15,rs.getString("popPort")); //NO I18N
									ps.setString(16,rs.getString("username")); //NO I18N
									ps.setString(17,rs.getString("password")); //NO I18N
									ps.setString(18,rs.getString("mailMsg")); //NO I18N
									ps.setString(19,"25"); //NO I18N
									ps.setString(20,"False"); //NO I18N
									ps.setString(21,Long.toString(System.currentTimeMillis())); //NO I18N
									ps.addBatch();

									// The script row takes RESOURCENAME from the map as its name,
									// and the query's DISPLAYNAME as its column 8.
									ps1.clearParameters();
									ps1.setInt(1,Integer.parseInt(resId));
									ps1.setString(2,argsValues.getProperty("Name")); //NO I18N
									ps1.setString(3,"");
									ps1.setString(4,"");
									ps1.setString(5,"="); //NO I18N
									ps1.setInt(6,120);
									ps1.setString(7,""); //NO I18N
									ps1.setString(8,rs.getString("Name")); //NO I18N
									// A poll interval that is not an integer throws here. Control
									// then leaves the loop for the outer catch, and neither batch
									// is executed.
									ps1.setInt(9,Integer.parseInt(rs.getString("pollinterval")));
									ps1.setString(10,""); //NO I18N
									ps1.setString(11,""); //NO I18N
									ps1.setString(12,""); //NO I18N
									ps1.addBatch();
                }
            }
						try{
							// The args batch runs and is closed before the script batch, so a
							// failure in it does not stop the script rows.
							ps.executeBatch();
						}
						catch(Exception e){
							e.printStackTrace();
							AMLog.debug("caught in Mail 3");
						}
            finally{
						ps.close();
            }
						try{
							ps1.executeBatch();
						}
						catch(Exception e){
			        e.printStackTrace();
							AMLog.debug("caught in Mail 4");
						}
            finally{
							ps1.close();
					   }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            rs.close();
        }
    }

	/**
	 * Attaches TIMEOUT and POLLINTERVAL from AM_PING to each Ping Monitor entry. For every id it
	 * then inserts an args row, an AM_ScriptArgs row and three AM_RCAMAPPER rows. Last, it copies
	 * all AM_PINGDATA history into the script numeric data table under four attribute ids.
	 */
	@SuppressWarnings("unchecked")
	public void convertPingToConf(HashMap idVsValues) throws SQLException
    {
        //Get Ping Values from AM_PING
		AMConnectionPool cp=AMConnectionPool.getInstance();
        Properties argsValues = new Properties(); 
        String pingQuery="select RESOURCEID,TIMEOUT,POLLINTERVAL  from AM_PING"; //NO I18N
        ResultSet rs1=null;
        AMLog.debug("PingQuery::"+pingQuery);
        try {
            rs1=AMConnectionPool.executeQueryStmt(pingQuery);
            // Reads every AM_PING row but keeps only those whose id is in the map. The other rows
            // are only logged.
            while(rs1.next()) {
                String resId = rs1.getString("RESOURCEID"); //NO I18N
                String timeout = rs1.getString("TIMEOUT"); //NO I18N
                String pollInterval = rs1.getString("POLLINTERVAL"); //NO I18N
                if(idVsValues.containsKey(resId)) {
                    argsValues = (Properties)idVsValues.get(resId);
                    argsValues.setProperty("TimeOut",timeout); //NO I18N
                    argsValues.setProperty("PollInterval",pollInterval); //NO I18N
                }
				AMLog.debug("argsValues::"+argsValues);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
			AMLog.debug("caught in Exception 2");
        }
    
        finally {
            rs1.close();
        }
        //insert the custom mon into the argsTable
        int baseid = NewMonitorUtil.getBaseId("Ping Monitor");
		AMLog.debug("baseid::"+baseid);
        String tableName = "AM_ARGS_"+baseid;
        Iterator it = idVsValues.keySet().iterator();
		PreparedStatement ps = null;
        // Each id has its own try. A failure leaves that id's earlier inserts in place and moves
        // on to the next id.
        while(it.hasNext()) {
        try{
			String id = (String)it.next();
            argsValues = (Properties)idVsValues.get(id);
            String insertquery = "insert into "+tableName+"(RESOURCEID,HostName,Timeout,isParent,UT) values(?,?,?,?,?)"; //NO I18N
			AMLog.debug("insertquery::"+insertquery);
			PreparedStatement argsPs = cp.getConnection().prepareStatement(insertquery);
			try {
				argsPs.setString(1,id);
				argsPs.setString(2,String.valueOf(argsValues.getProperty("Name"))); //NO I18N
				// An id with no AM_PING row has no TimeOut, so String.valueOf stores the text
				// "null". Its missing PollInterval then makes parseInt throw, which skips its
				// script and RCA rows.
				argsPs.setString(3,String.valueOf(argsValues.getProperty("TimeOut"))); //NO I18N
				argsPs.setString(4,"false"); //NO I18N
				argsPs.setString(5,Long.toString(System.currentTimeMillis()));
				argsPs.executeUpdate();
			}
			finally {
				argsPs.close();
			}
			// The delimiter "=" and the 120 in column 6 match the values the mail path writes to
			// AM_ScriptArgs.
			ps=cp.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1,Integer.parseInt(id));
			ps.setString(2,argsValues.getProperty("Name")); //NO I18N
			ps.setString(3,"");
			ps.setString(4,"");
			ps.setString(5,"="); //NO I18N
			ps.setInt(6,120);
			ps.setString(7,""); //NO I18N
			ps.setString(8,argsValues.getProperty("Name")); //NO I18N
			ps.setInt(9,Integer.parseInt(argsValues.getProperty("PollInterval"))); //NO I18N
			ps.setString(10,""); //NO I18N
			ps.setString(11,""); //NO I18N
			ps.setString(12,""); //NO I18N
			ps.executeUpdate();
			// RCA mappings from attribute 9001 to attributes 9891, 9889 and 9890
			final String insertintoRCAMapper1="insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values ("+id+",9001,"+id+",9891)";
			AMConnectionPool.executeUpdateStmt(insertintoRCAMapper1);
			final String insertintoRCAMapper2="insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values ("+id+",9001,"+id+",9889)";
			AMConnectionPool.executeUpdateStmt(insertintoRCAMapper2);
			final String insertintoRCAMapper3="insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values ("+id+",9001,"+id+",9890)";
			AMConnectionPool.executeUpdateStmt(insertintoRCAMapper3);
        }
        catch(Exception e) { 
            e.printStackTrace();
			AMLog.debug("caught in Exception 3");
        }
        finally{
					if(ps != null) ps.close();
        }
    }
    // The history copy runs after and apart from the per-id loop. Its INSERT … SELECT has no
    // filter, so every AM_PINGDATA row is copied, whichever resources were in the map.
    tableName = "AM_Script_Numeric_Data_"+baseid;
    cp=AMConnectionPool.getInstance();
	Statement toinsert=cp.getConnection().createStatement();
    // Each statement turns one AM_PINGDATA column into rows under a fixed attribute id. VALUE and
    // ORIGINAL_VALUE get the same number, and COLLECTIONTIME is kept.
    String insertatt1="insert into "+tableName+"(ATTRIBUTEID,RESOURCEID,VALUE,ORIGINAL_VALUE,COLLECTIONTIME)(select '9002' as ATTRIBUTEID,RESOURCEID,PACKLOSS_PERCENT,PACKLOSS_PERCENT,COLLECTIONTIME from AM_PINGDATA)"; //NO I18N
    String insertatt2="insert into "+tableName+"(ATTRIBUTEID,RESOURCEID,VALUE,ORIGINAL_VALUE,COLLECTIONTIME)(select '9889' as ATTRIBUTEID,RESOURCEID,PACK_SENT,PACK_SENT,COLLECTIONTIME from AM_PINGDATA)"; //NO I18N
    String insertatt3="insert into "+tableName+"(ATTRIBUTEID,RESOURCEID,VALUE,ORIGINAL_VALUE,COLLECTIONTIME)(select '9890' as ATTRIBUTEID,RESOURCEID,PACK_RCVD,PACK_RCVD,COLLECTIONTIME from AM_PINGDATA)"; //NO I18N
    String insertatt4="insert into "+tableName+"(ATTRIBUTEID,RESOURCEID,VALUE,ORIGINAL_VALUE,COLLECTIONTIME)(select '9003' as ATTRIBUTEID,RESOURCEID,RTT,RTT,COLLECTIONTIME from AM_PINGDATA)"; //NO I18N
    try {
		toinsert.addBatch(insertatt1);
		toinsert.addBatch(insertatt2);
		toinsert.addBatch(insertatt3);
		toinsert.addBatch(insertatt4);
		toinsert.executeBatch();
    }
    catch(Exception e) {
        e.printStackTrace();
		AMLog.debug("caught in Exception 4");
    }
    finally {
		toinsert.clearBatch();
		toinsert.close();
    }
    
    }

    /**
     * Gives each eligible monitor its own EUM parent. A monitor is eligible when it is neither a
     * child nor a parent in AM_EUM_PARENTCHILD_MAPPING. Because each new parent adds such a
     * mapping, a second run skips monitors already converted.
     */
    public static void migrateToEUMType() {
        try {
			String qry = "select RESOURCEID,RESOURCENAME,TYPE,DISPLAYNAME from AM_ManagedObject where TYPE in('Ping Monitor','MAIL-server','LDAP Server','DNSMonitor') and "+
			" RESOURCEID NOT IN (select CHILDID from AM_EUM_PARENTCHILD_MAPPING) and RESOURCEID NOT IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING)";
            // Ping, mail, LDAP and DNS monitors are converted only when Constants.isIt360 is
            // false. RBM monitors below are converted in both cases.
            if(!Constants.isIt360) {
				AMConnectionPool.getInstance();
				ResultSet rst = AMConnectionPool.executeQueryStmt(qry);
				ArrayList resids = new ArrayList();
				Properties displayNames = new Properties();
				String resType = "";
				// resids keeps the ids for the loop. resType takes column 2, which is
				// RESOURCENAME, and the "-Local" display names go only into the log.
				while(rst.next()) {
					resids.add(""+rst.getInt(1));
					resType = rst.getString(2);
					String dname = rst.getString("DISPLAYNAME")+"-Local";
					displayNames.setProperty(""+rst.getInt(1),dname);
				}
				AMLog.debug("[ Total No of Monitor Going to Convert to EUMTYPE : "+resids.size()+"] RESOIDS : "+resids+" displayNames : "+displayNames);
				// Each id has its own try, so one failed parent does not stop the rest.
				for(int i=0;i<resids.size();i++) {
					try {
						createParentMonitor(""+resids.get(i));
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Migrating rbm monitors
			qry = "select RESOURCEID,RESOURCENAME,TYPE from AM_ManagedObject where TYPE in('RBM') and "+
			" RESOURCEID NOT IN (select CHILDID from AM_EUM_PARENTCHILD_MAPPING) and RESOURCEID NOT IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING)";
			AMConnectionPool.getInstance();
			ResultSet rstRBM = AMConnectionPool.executeQueryStmt(qry);
			ArrayList residsRBM = new ArrayList();
			while(rstRBM.next()) {
				residsRBM.add(""+rstRBM.getInt(1));
			}
			AMLog.debug("[ Total No of RBM Monitor Going to Convert to EUMTYPE : "+residsRBM.size()+"] RESOIDS : "+residsRBM);
			// RBM monitors go through createRBMParentMonitor, which builds the parent through the
			// DAO and not through createMo.
			for(int j=0;j<residsRBM.size();j++) {
				try {
					createRBMParentMonitor(""+residsRBM.get(j));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			// Migration for RBM Monitors ends here
		}
        catch(Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Creates an EUM parent for one child monitor by reading its display name, type and poll
	 * interval, then handing off to createMo. If the child's type has no AM_MONITOR_TYPES row,
	 * getClass returns null and no parent is made.
	 */
	public static void createParentMonitor(String cResid) {
		AMLog.debug("MIGRATION OF Normal to  EUM STARTED");
        AMConnectionPool.getInstance();
		    String montype = "SilverStream";
			String basetype = "Script Monitor"; 
			String haid = null; //NO I18N
			String amcreated="YES"; //NO I18N
			String dcclass = "com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector"; //NO I18N
			String dctype="JAVACLASS"; //NO I18N
			int baseid = -1,resourceid=-1;
			String displayname = "";
			PreparedStatement ps = null;			
			int parent_resourceid = -1;
			String isAgentEnabled = "NO";
      ResultSet rst=null;
			try{
                // If the child has no AM_ManagedObject row, montype stays "SilverStream" and the
                // display name stays empty.
                rst = AMConnectionPool.executeQueryStmt("select * from AM_ManagedObject where RESOURCEID="+cResid+""); //NO I18N
                if(rst.next()){
                 displayname = rst.getString("DISPLAYNAME");
                 montype = rst.getString("TYPE");
                }
				int poll_interval=60;
                rst.close();
                // The poll interval defaults to 60 when the child has no AM_ScriptArgs row.
                rst = AMConnectionPool.executeQueryStmt("select POLLINTERVAL from AM_ScriptArgs where RESOURCEID="+cResid+""); //NO I18N
                if(rst.next()){
								poll_interval = rst.getInt("POLLINTERVAL");
                }
				String pollinterval = poll_interval+""; //NO I18N
				Properties props = getClass(montype);
				if(props!=null) {
				   amcreated = props.getProperty("amcreated"); //NO I18N
				   dcclass = props.getProperty("dcclass"); //NO I18N
				   dctype = props.getProperty("dctype"); //NO I18N
				   ArrayList args = NewMonitorUtil.getArgsforConfMon(montype);
				   boolean dcsucess = true;
				   try{
					   // baseid stays -1 when the type has no AM_ManagedResourceType row. createMo
					   // would then read and write AM_ARGS_-1.
					   String qry1 = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCETYPE='"+montype+"'"; //NO I18N
						 ResultSet rs = AMConnectionPool.executeQueryStmt(qry1);
						 if(rs.next()){
								baseid = rs.getInt(1);
						 }
                         rs.close();
				   }
				   catch(Exception exc){
					   exc.printStackTrace();
				   }
					isAgentEnabled = "YES";//Agent to be enabled;
					boolean isCheckAuthenEnable=true;
					AMLog.debug("[ EUM Migration ][ Creating Parent Monitor ]");
					// The parent's agent is the distributed start resource id, the id
					// updateAgentID frees earlier in run().
					int agentId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
					AMLog.debug("EUM MIGRATION ===> "+baseid+"  "+props+" ----- "+args);
					// isParent is true, so the collector gets the parent data collector class. The
					// -1 parent id is replaced inside createMo.
					parent_resourceid = createMo(cResid,displayname,montype,poll_interval,baseid,basetype,amcreated,dcclass,dctype,dcsucess,args,true,-1,agentId);//creating MO for the parent monitor
					// Only the id is recorded here. createMo also writes the AM_UnManagedNodes row
					// for the same unmanaged child.
					if(DataCollectionControllerUtil.isUnManaged(cResid)) {
					unManageMon.add(""+parent_resourceid);
					}
				}
			}
			catch(Exception exc){
				AMLog.debug("Exception e---------->"+exc.getMessage());
				exc.printStackTrace();
			}
			finally {
				try {rst.close();} catch(Exception exc) {}
			}
	}
    
    /**
     * Creates an RBM parent for one RBM child through AMManagedObjectDao. It then moves the
     * child's group places to the parent and writes the parent-child mappings. No
     * AM_RESOURCE_AGENT_MAPPING row is written on this path.
     */
    public static void createRBMParentMonitor(String cResid) {
        try {
            AMConnectionPool.getInstance();
            String qry = "select RESOURCEID,DISPLAYNAME,DESCRIPTION from AM_ManagedObject where RESOURCEID="+cResid;
            ResultSet rst = AMConnectionPool.executeQueryStmt(qry);
            String displayName = "";
            String scriptName = "";
            String description = "";
            if(rst.next()) {
                displayName = rst.getString(2);
                // The script name defaults to the display name, and the AM_RBMDATA SCRIPT value
                // replaces it when present.
                scriptName = rst.getString(2);
                description = rst.getString(3);
            }
            rst.close();
            qry = "select SCRIPT from AM_RBMDATA where RESOURCEID="+cResid;
            rst = AMConnectionPool.executeQueryStmt(qry);
            if(rst.next()) {
                scriptName = rst.getString(1);
            }
            rst.close();
            int parentId = -1;
            // With an empty display name no parent is created, parentId stays -1, and nothing
            // further happens for this child.
            if(displayName != null && !displayName.equals("")) {
                AMLog.debug("Creating NEW RBM Parent Monitor for "+cResid);
				AMManagedObjectDao eumdao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject eumammo = new AMManagedObject();
				// The resource name joins the display name and script name with no separator. For
				// example, display name "Login" and script "login.txt" give "Loginlogin.txt".
				eumammo.setRESOURCENAME(displayName+""+scriptName);
				eumammo.setType("RBM");
				eumammo.setDISPLAYNAME(displayName);
				eumammo.setDESCRIPTION(description);
				eumdao.create(eumammo);
				parentId = eumammo.getRESOURCEID();
				AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
				adder.addEUMParentInterDependentAttributes(parentId);
				adder.addEUMDependentAttributes(parentId,Integer.parseInt(cResid));
            }
            if(parentId != -1) {
				// Group membership is moved before the mapping rows are written.
				updateIntoMonitorGroup(cResid,""+parentId);
				AMLog.debug("Adding EUM Dependencies for resid : "+parentId);
        int nextRowId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
				String ampc_entry = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextRowId+","+parentId+","+cResid+")";
				AMConnectionPool.executeUpdateStmt(ampc_entry);
				nextRowId = NewMonitorUtil.getNextTableId("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID");
        String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+cResid+")";
        // The EUM mapping insert is also written to the update file, but the AM_PARENTCHILDMAPPER
        // insert is not.
        EnterpriseUtil.addUpdateQueryToFile(insertQry);
        AMConnectionPool.executeUpdateStmt(insertQry);
				String pType = DBUtil.getResourceType(""+parentId);
        // Applies RCA to the parent's availability and health attributes, looked up from the cache
        // by the parent's resource type.
        new AMRCAnalyser().applyRCA(parentId,Integer.parseInt(AMAttributesCache.getAvailabilityId(pType)),System.currentTimeMillis(),true,true,1);
        new AMRCAnalyser().applyRCA(parentId,Integer.parseInt(AMAttributesCache.getHealthId(pType)),System.currentTimeMillis(),true,false,2);
				// For an unmanaged child, the parent id is only added to unManageMon; no
				// AM_UnManagedNodes row is written on this path.
				if(DataCollectionControllerUtil.isUnManaged(cResid)) {
					unManageMon.add(""+parentId);
				}
            }
            
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
  /**
   * Looks up the first AM_MONITOR_TYPES row whose TYPENAME matches the type through LIKE. It
   * returns its AMCREATED, DCCLASS and DCTYPE, or null when there is no row or the query fails.
   */
  public static Properties getClass(String type){
    AMConnectionPool.getInstance();
    Properties p = null;
	try{
		// Because LIKE is used, any % or _ in the type acts as a wildcard, and only the first
		// matching row is used.
		String qry = "SELECT AMCREATED,DCTYPE,DCCLASS FROM AM_MONITOR_TYPES WHERE TYPENAME LIKE '"+type+"'"; //NO I18N
		ResultSet rs = AMConnectionPool.executeQueryStmt(qry);
		if(rs.next()){
			p = new Properties();
			p.setProperty("amcreated",rs.getString("AMCREATED")); //NO I18N
			p.setProperty("dcclass",rs.getString("DCCLASS")); //NO I18N
			p.setProperty("dctype",rs.getString("DCTYPE")); //NO I18N
		}
        rs.close();
	}
	catch(Exception exc){
		exc.printStackTrace();
	}
	return p;
  }

  /**
   * Builds the parent monitor for child cResid. It creates the managed object, moves group places,
   * copies the child's AM_ARGS row, and adds an AM_ScriptArgs row, dependencies and the agent and
   * parent-child mappings. It then schedules a collector, applies RCA and marks the parent
   * unmanaged if the child is. It returns the new id, or -1 if creation threw first.
   */
  public static int createMo(String cResid,String displayname,String montype,int poll_interval,int baseid,String basetype,String amcreated,String dcclass,String dctype,boolean dcsucess,ArrayList args,boolean isParent,int parentId,int agentId) {
    /*creating MO*/
			int resourceid = -1;
			PreparedStatement ps=null;
      ResultSet rs = null;
      AMConnectionPool cp=AMConnectionPool.getInstance();
			Connection con=null;
			try{
              // The parent is created with the child's display name as both its name and display
              // name, and with the child's type.
              resourceid = NewMonitorUtil.mocreate(displayname,displayname,montype);
              // The parentId argument is overwritten here, so whatever the caller passed is
              // ignored.
              parentId = resourceid;
              updateIntoMonitorGroup(cResid,""+parentId); 
              // Reads at most one AM_ARGS row of the child. With no row, values stays empty and
              // every argument is written as empty text.
              rs=AMConnectionPool.executeQueryStmt("select * from AM_ARGS_"+baseid+" where RESOURCEID="+cResid);
              ResultSetMetaData rsmt = rs.getMetaData();
              int colCount  = rsmt.getColumnCount();
              HashMap values = new HashMap();
              String colName="",colValue=""; //NO I18N
              if(rs.next()) {
                for(int i=1;i<=colCount;i++) {
                  colName = rsmt.getColumnName(i);
                  // Concatenating with "" turns SQL NULL into the text "null", which the next
                  // check resets to "". A real stored value "null" is emptied the same way.
                  colValue = ""+rs.getString(i); //NO I18N
                  if(colValue == null || colValue.equals("null")) { //NO I18N
                    colValue = "";
                  }
                  values.put(colName,colValue);
                } 
              }
              rs.close();
              AMLog.debug("VVVVVVVVVVVV : "+values);
              // If this throws, control goes to the outer catch. Every step below is skipped while
              // the created id is still returned.
              insertArgumentsforResource(values,args,resourceid,baseid);
				String argsasstring = "";
				String delimiter = "="; //NO I18N
				try {
				  // The delimiter stays "=" when the lookup fails.
				  delimiter = NewMonitorUtil.getDelimiterforType(baseid);
				}
				catch(Exception exc) {
				  exc.printStackTrace();
				}
				ps = cp.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
				ps.setInt(1,resourceid);
				ps.setString(2,displayname);
				ps.setString(3,argsasstring);
				ps.setString(4,"");
				ps.setString(5,delimiter);
				ps.setInt(6,120);
				ps.setString(7,""); //NO I18N
				ps.setString(8,displayname);
				ps.setInt(9,poll_interval);
				ps.setString(10,""); //NO I18N
				ps.setString(11,""); //NO I18N
				ps.setString(12,""); //NO I18N
				ps.executeUpdate();
                AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
                adder.addEUMParentInterDependentAttributes(resourceid);
                // The dependencies link parent and child, and parentId already equals the new
                // resource id at this point.
                adder.addEUMDependentAttributes(parentId,Integer.parseInt(cResid));
                try{
                  if(parentId != -1) {
					        AMLog.debug("Adding EUM Dependencies for resid : "+resourceid);
                  int nextRowId = NewMonitorUtil.getNextTableId("AM_RESOURCE_AGENT_MAPPING", "RELATIONSHIPID");
									// The agent mapping is for the child, not the parent, and both
									// this insert and the EUM mapping insert are written to the
									// update file.
									String insertQry = "insert into AM_RESOURCE_AGENT_MAPPING (RELATIONSHIPID,RESOURCEID,AGENTID) values ("+nextRowId+","+cResid+","+agentId+")";
                  AMConnectionPool.executeUpdateStmt(insertQry);
                  EnterpriseUtil.addUpdateQueryToFile(insertQry);
                  nextRowId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER", "RELATIONSHIPID");
									String ampc_entry = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values("+nextRowId+","+parentId+","+cResid+")";
									AMConnectionPool.executeUpdateStmt(ampc_entry);
                  nextRowId = NewMonitorUtil.getNextTableId("AM_EUM_PARENTCHILD_MAPPING","RELATIONSHIPID"); //NO I18N
                  insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+cResid+")";
                  AMConnectionPool.executeUpdateStmt(insertQry);
                  EnterpriseUtil.addUpdateQueryToFile(insertQry);
									}
                AM_KeyValueDataCollector amkv=null;
                Properties p = DataCollectionControllerUtil.getAttributeProps(montype);
								AMLog.debug("The newly created custom monitor type====>"+montype);
								AMLog.debug("The newly created baseid====>"+baseid);
			          // Parents always take the parent data collector class, whatever dcclass
			          // getClass supplied.
			          if(isParent) {
                  AMLog.debug("Parent DC So Dc class ser");
				          dcclass = "com.adventnet.appmanager.server.framework.datacollection.EUMParentDataCollector"; //NO I18N
			          }
                amkv= new AM_KeyValueDataCollector(String.valueOf(resourceid),displayname,montype,basetype,baseid,p,amcreated,dcclass,dctype);
			          // The collector first runs about one second from now on the KeyValue_Monitor
			          // scheduler. It is registered in AMScriptProcess.resid_instance under the
			          // parent id.
			          Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis()+1000); //NO I18N
			          AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
			          AMLog.debug("Entry made in the datacollector hashtable..."); //NO I18N
			          AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);
								AMLog.debug("Datacollection Triggering completed");
								String pType = DBUtil.getResourceType(""+resourceid); 
                // Applies RCA to the parent's availability and health attributes, which are looked
                // up by the parent's stored type.
                new AMRCAnalyser(true).applyRCA(resourceid,Integer.parseInt(AMAttributesCache.getAvailabilityId(pType)),System.currentTimeMillis(),true,true,1);
                new AMRCAnalyser(true).applyRCA(resourceid,Integer.parseInt(AMAttributesCache.getHealthId(pType)),System.currentTimeMillis(),true,false,2);
				// An unmanaged child makes its new parent unmanaged too.
				if(DataCollectionControllerUtil.isUnManaged(cResid)) {
				updateMonitorState(""+resourceid);
				}
                }
                catch(Exception exc) {
                AMLog.debug("Exception e1111---------->"+exc.getMessage());
                exc.printStackTrace();
                } 
        finally {
            try {ps.close();} catch(Exception exc){}
        }
	    }
	    catch(Exception e){
		  e.printStackTrace();
	    } 
		return resourceid;
  }

	/**
	 * Puts the new parent pResid into every monitor group in the child's chain of HAI parents,
	 * then removes the child from those groups. For example, child 10 in group 500 inside group
	 * 400 gives the list [500, 400]. The parent is added to both groups, and the 400/10 and 500/10
	 * rows are deleted.
	 */
	public static void updateIntoMonitorGroup(String cResid,String pResid) {
        try{
            AMConnectionPool.getInstance();
            Vector moList = new Vector();
            // getParentMGs fills moList from the direct group upward.
            getParentMGs(moList,cResid);
            if(moList.size()>0){
                for(int i=0;i<moList.size();i++){
                    String haid = ""+moList.elementAt(i);
					String[] resources = {String.valueOf(pResid)};
					    Vector forUpdate = new Vector();
              // The display name passed is not used by that method. forUpdate collects the insert
              // statements so they can be written to the update file.
              updateManagedApplicationResources(haid,"xyz",resources,null,forUpdate);
                if(forUpdate != null) {
                    for(int j = 0; j< forUpdate.size();j++) {
                        EnterpriseUtil.addUpdateQueryToFile(forUpdate.get(j)+"");
                    }
                }
                try{
                    // Both delete strings remove the same parent/child pair, and each one is
                    // written to the update file after it runs.
                    String query = "delete from AM_PARENTCHILDMAPPER "+" where AM_PARENTCHILDMAPPER." +"PARENTID=" +haid +" and AM_PARENTCHILDMAPPER." +"CHILDID=" +cResid; //NO I18N
                    String query1 = "delete from AM_PARENTCHILDMAPPER"+" where AM_PARENTCHILDMAPPER." +"PARENTID=" +haid +" and AM_PARENTCHILDMAPPER." +"CHILDID=" +cResid; //NO I18N
                                      AMConnectionPool.executeUpdateStmt(query);
                    EnterpriseUtil.addUpdateQueryToFile(query);
                    AMConnectionPool.executeUpdateStmt(query1);
                    EnterpriseUtil.addUpdateQueryToFile(query1);
				}
                catch(Exception exp){
                    exp.printStackTrace();
			    }
            }
        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one AM_ARGS_<baseid> row for resourceid. It takes the column names from args.get(0)
	 * and their values from values, quoted for the database type named in am.dbserver.type.
	 */
	public static void insertArgumentsforResource(HashMap values,ArrayList args,int resourceid,int baseid){
		new Properties();
    AMConnectionPool.getInstance();
    ArrayList args_name = (ArrayList)args.get(0);
    // Example with the names Host and Port: "`" grows to "`Host`,`Port`,`" and the final trim
    // gives "`Host`,`Port`". On SQL Server, "[" grows to "[Host],[Port],[" and trims to
    // "[Host],[Port]".
    String fullargs = "`"; //NO I18N
    if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql"))  //NO I18N
      fullargs = "["; //NO I18N
    String arg_values = "";
    for(int i=0;i<args_name.size();i++){
        if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) //NO I18N
				    fullargs = fullargs + args_name.get(i)+"],["; //NO I18N
        else
        fullargs = fullargs + args_name.get(i)+"`,`"; //NO I18N    
        // Password values go through DBQueryUtil.encode and are appended without added quotes. A
        // missing password becomes the text "null" before encoding.
        if(((String)args_name.get(i)).equalsIgnoreCase("Password")){ //NO I18N
			String password = ""+values.get((String)args_name.get(i)); //NO I18N
			arg_values = arg_values + DBQueryUtil.encode(password)+",";
		}
        else if(((String)args_name.get(i)).equalsIgnoreCase("isParent")){ //NO I18N
			// Whatever the child stored, the isParent argument is always written as 'true'.
			String isParent = "true"; //NO I18N
            arg_values = arg_values + "'"+isParent+"',"; //NO I18N
        }
        else{
            // Names are looked up exactly as given, so a name whose case differs from the column
            // label read in createMo becomes ''.
            String temp = values.get((String)args_name.get(i))!=null?""+values.get((String)args_name.get(i)):""; //NO I18N
            if(System.getProperty("am.dbserver.type") != null && System.getProperty("am.dbserver.type").equals("mssql")) //NO I18N
            {
                // SQL Server escapes a quote by doubling it, so O'Hare becomes 'O''Hare'.
                temp = temp.replaceAll("'", "''"); //NO I18N
            }
            else
            {
                // Backslashes are doubled before quotes are escaped, so the backslash added for a
                // quote is not doubled again. O'Hare becomes 'O\'Hare'.
                temp = StrUtil.findReplace(temp,"\\","\\\\"); //NO I18N
                temp = StrUtil.findReplace(temp,"'","\\'"); //NO I18N
            }
            arg_values = arg_values + "'"+temp+"',"; //NO I18N
        } 
     }
		// Removes the trailing opener and the trailing comma. An empty name list makes this
		// substring throw, and the throw is not caught here.
		fullargs = fullargs.substring(0,fullargs.length()-2);	
      	arg_values = arg_values.substring(0,arg_values.length()-1);
		String qry= "insert into AM_ARGS_"+baseid+ "(RESOURCEID,"+fullargs+") values("+resourceid+","+arg_values+")"; //NO I18N
		AMLog.debug("uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu :"+qry);
		AMLog.debug("The insertArgumentsforResource===>"+qry);
		try{
        AMConnectionPool.executeUpdateStmt(qry);
		}
		catch(Exception exc) {
			exc.printStackTrace();
		}
	}
	/**
	 * Recursively adds to mOlist the HAI group holding resourceid, then the group holding that
	 * group, and so on up the chain.
	 */
	public static void getParentMGs(Vector mOlist,String resourceid){
		try{
			AMConnectionPool.getInstance();
			ResultSet hasChildrenRes=AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.PARENTID from AM_PARENTCHILDMAPPER,AM_ManagedObject "+
							" where AM_PARENTCHILDMAPPER.PARENTID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE='HAI' and AM_PARENTCHILDMAPPER.CHILDID="
							+resourceid);
			// Only the first matching group at each level is followed, so a monitor in two groups
			// produces a single chain. A cycle of groups would recurse without end.
			if(hasChildrenRes.next()) {
				String chResId=hasChildrenRes.getString(1);
				mOlist.add(chResId);
				hasChildrenRes.close();
				getParentMGs(mOlist,chResId);
			}
			else{
				hasChildrenRes.close();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
  /**
   * Adds each distinct resource to the group applicationname and records the equivalent insert SQL
   * in vect. It adds dependencies, touches the group's modified date and applies RCA to the group.
   * It returns 1 on success, the SQL error code on SQLException, or -404 on any other exception.
   */
  public static int updateManagedApplicationResources(String applicationname,String displayname, String[] resourcesArg,String pollinterval,Vector vect) 
        throws SQLException
    {
        Connection con=null;
        PreparedStatement ps=null;
    try {
        AMConnectionPool cp=AMConnectionPool.getInstance();
        con=cp.getConnection();
        Vector resources=new Vector();
      // Duplicates in resourcesArg are dropped, and a null array gives no resources.
      for(int i=0;resourcesArg!=null && i<resourcesArg.length ;i++){
                    if(!resources.contains(resourcesArg[i])) {
                        resources.add(resourcesArg[i]);    
                    }
        }

      long id;
      Vector skipped = new Vector();
		String query = ""; //NO I18N
			for(int i=0  ;i<resources.size();i++){
            String resource=(String)resources.get(i);
            // When the target is a site and the resource already belongs to one, the resource is
            // skipped for both the mapping and the dependencies.
            if(DBUtil.isSiteId(applicationname) && DBUtil.isChildAlreadyAdded(resource)){
            	 AMLog.debug(resource +"is already added to a Site. So Will not be added again to a different site.");
            	skipped.add(resource);
            	continue;
            }
          // applicationname and each resource must be numeric text, or parseInt throws and control
          // reaches the -404 branch.
          id=DBUtil.insertParentChildMapper(Integer.parseInt(applicationname),Integer.parseInt(resource));
		      if(vect != null) {
		    	 	query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "+id+","+applicationname+","+resource+" )"; //NO I18N
		    	 	vect.add(query);
		      }    
      }
            
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
        for(int i=0 ;i<resources.size();i++){
          if(!skipped.contains(resources.get(i))){
        	  adder.addDependentAttributes(Integer.parseInt(applicationname),Integer.parseInt((String)resources.get(i)));
          }
        }
        AMConnectionPool.getInstance();
        AMConnectionPool.executeUpdateStmt("update AM_HOLISTICAPPLICATION set modifieddate="+System.currentTimeMillis()+" where haid="+applicationname);//NO I18N
		EnterpriseUtil.addUpdateQueryToFile("update AM_HOLISTICAPPLICATION set modifieddate="+System.currentTimeMillis()+" where haid="+applicationname); //NO I18N

        // RCA is applied to the group itself on attributes 17 and 18.
        new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),17,System.currentTimeMillis(),true,true,1);
	    new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),18,System.currentTimeMillis(),true,false,2);
            try{
                    // Only the admin server records the edit in DowntimeScheduleUtil.
                    if(EnterpriseUtil.isAdminServer())
                    {
                            DowntimeScheduleUtil.updateMASSYNCHDETAILS(applicationname,"edit");
                    }
            }catch(Exception ee)
            {
                    ee.printStackTrace();
            }
		return 1;
        }
        catch(SQLException se) {
			// Setting vect to null below changes only the local parameter, so the caller's vector
			// keeps any queries added before the failure.
			con.rollback();
			se.printStackTrace();
			vect = null;
			return se.getErrorCode();
        } 
        catch(Exception e) {
            e.printStackTrace();
			con.rollback();
			vect = null;
			return -404;
        }
        finally {
            try {
                if(ps!=null) ps.close();
            }
            catch(Exception ee) {
                ee.printStackTrace();
            }
        }
    }
	/**
	 * Adds resid to AM_UnManagedNodes, updates its downtime data, writes the insert to the update
	 * file, and reloads the managed and unmanaged node lists from the database.
	 */
	public static void updateMonitorState(String resid){
        try{
         AMConnectionPool.getInstance();
	 AMConnectionPool.executeUpdateStmt("insert into AM_UnManagedNodes values("+resid+")");
   	 DataCollectionControllerUtil.updateAM_MO_DowntimeDataOld(resid);
         EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values("+resid+")"); //NO I18N
                            try {
		    // The node lists are refreshed after the insert so they include resid. A failure here
		    // is logged on its own, and the insert stays in place.
		    DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
		    DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
		}catch(Exception exc) {
		    exc.printStackTrace();
		}
        }catch(Exception e1){
            e1.printStackTrace();
        }
    }
     /**
     * Method to add an entry to the GlobalConfig Table.
     */
    private void insertGlobaConfig() {
    	// The row written here is what isEumMigrationDone() looks for. A failed insert is only
    	// printed, and the next start then repeats validation and migration.
    	try {
			AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values('isEumMappingsValidated','true')");  
    	} catch(Exception e){
    		e.printStackTrace();
    	}
	}
    
    /**
     * Method to check if the EUM mappings validation has been done or not.
     * @return true or false
     */
    public static boolean isEumMigrationDone() {
		// Any row named isEumMappingsValidated counts as done, whatever its value.
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME = 'isEumMappingsValidated'");
			// The static field is set only when the query succeeds; on an exception it keeps its
			// earlier value.
			eumMigrationDone = rs.next();
		} catch(Exception e){
			e.printStackTrace();
		} finally { AMConnectionPool.closeStatement(rs); }
    	return eumMigrationDone;
	}

    /**
     * Method to validate the EUM related mappings when upgraded from earlier builds.
     */
    private void validateEumMappings() {
        // On the admin server the three EUM mapping tables are emptied in one batch. Other servers
        // renumber relationship ids and add missing RCA rows. Either way the flag row is inserted
        // afterwards, even if these steps failed.
        if(EnterpriseUtil.isAdminServer()) {
        	Statement stmt = null;
			try {
				stmt = AMConnectionPool.getConnection().createStatement();
				stmt.addBatch("delete from AM_RESOURCE_AGENT_MAPPING");
				stmt.addBatch("delete from AM_EUM_PARENTCHILD_MAPPING");
				stmt.addBatch("delete from AM_EUMAGENT_DOWNTIMEDATA");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					stmt.clearBatch();
					stmt.close();
				} catch(SQLException e){
					e.printStackTrace();
				}
			}
		} else {
            try {
            	// Runs before validateRcaMapping; each step catches nothing itself except the
            	// shared catch here.
            	validateAndUpdateRelIds();
            	validateRcaMapping();
 			} catch(Exception e) {
 				e.printStackTrace();
 			}
		}
        //insert this value into AM_GLOBALCONFIG, so that this happens only during upgrade
        insertGlobaConfig();
    }
    
    /**
     * Method to validate and update the RELATIONSHIPID Number of RESOURCE_AGENT_MAPPING,
     * EUM_PARENTCHILD_MAPPING and EUMAGENT_DOWNTIMEDATA table.
     */
    private void validateAndUpdateRelIds()
    {
    	// Offsets relationship ids by the server's index times 50000000. For example, index 3
    	// gives 150000000, so row 7 becomes 150000007.
    	long relationId = EnterpriseUtil.getManagedServerIndex() * 50000000;
    	AMLog.debug("RELATIONID is : "+relationId);
		Statement stmt = null;
		try{
			stmt = AMConnectionPool.getConnection().createStatement();
			// Every existing row in the three tables is shifted by the same offset.
			stmt.addBatch("update AM_RESOURCE_AGENT_MAPPING set RELATIONSHIPID=(RELATIONSHIPID+"+relationId+")");
			stmt.addBatch("update AM_EUM_PARENTCHILD_MAPPING set RELATIONSHIPID=(RELATIONSHIPID+"+relationId+")");
			stmt.addBatch("update AM_EUMAGENT_DOWNTIMEDATA set RELATIONSHIPID=(RELATIONSHIPID+"+relationId+")");
			// Each table then gets a row at exactly the offset value, with -1 placeholders (agent
			// id 0 in the resource-agent row).
			stmt.addBatch("insert into AM_RESOURCE_AGENT_MAPPING(RELATIONSHIPID,RESOURCEID,AGENTID) values("+relationId+",-1,0)");
			stmt.addBatch("insert into AM_EUM_PARENTCHILD_MAPPING(RELATIONSHIPID,PARENTID,CHILDID) values("+relationId+",-1,-1)");
			stmt.addBatch("insert into AM_EUMAGENT_DOWNTIMEDATA(RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,TYPE,REASONID) values("+relationId+",-1,-1,-1,-1,-1)");
			stmt.executeBatch();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			try {
				if(stmt != null) {
					stmt.clearBatch();
					stmt.close();
				}
			}catch(Exception e){e.printStackTrace();}
		}
	}
    
    /**
     * Method to validate whether the RCAMapping entries are enabled
     * for the monitors added as part of migration.
     */
	private void validateRcaMapping() {
		AMLog.debug("isRcaMappingsValidated called");
        // Finds Ping Monitor children in EUM mappings that have no AM_PING row but do have
        // AM_RCAMAPPER rules as child. DISTINCT includes PARENTID, so a child under two parents
        // yields two rows and two sets of inserts.
        String selQry = "SELECT DISTINCT rules.CHILDRESOURCEID,mo.DISPLAYNAME,map.PARENTID from AM_ManagedObject mo,AM_EUM_PARENTCHILD_MAPPING map,AM_RCAMAPPER rules "+
                " where mo.type='Ping Monitor' "+
                " and mo.RESOURCEID=map.CHILDID" +
                " and mo.RESOURCEID not in (select RESOURCEID from AM_PING)" +
                " and  mo.RESOURCEID=rules.CHILDRESOURCEID"; //NO I18N
		ResultSet selQryRs = null;
		PreparedStatement rcaMapperPs=null;
		PreparedStatement scriptArgsPs=null;
		PreparedStatement updateParentArgsPs=null;
		ArrayList<PreparedStatement> psList=null;
		try{
			scriptArgsPs=AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs values (?,?,?,?,?,?,?,?,?,?,?,?)");
			updateParentArgsPs=AMConnectionPool.getConnection().prepareStatement("update AM_ScriptArgs set pollinterval=? where resourceid =?");
			rcaMapperPs=AMConnectionPool.getConnection().prepareStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID," +
        			"PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values (?, ?, ?, ?)");
			// All three statements are batched and not run until the loop ends, so a failing row
			// aborts only the batch it belongs to.
			selQryRs = AMConnectionPool.executeQueryStmt(selQry);
			while(selQryRs.next()) {
				int resId = selQryRs.getInt("CHILDRESOURCEID");
				String monitorName = selQryRs.getString("DISPLAYNAME");
                int parentId = selQryRs.getInt("PARENTID");
				scriptArgsPs.setInt(1,resId);
                scriptArgsPs.setString(2,monitorName);
                scriptArgsPs.setString(3,"");
                scriptArgsPs.setString(4,"");
                scriptArgsPs.setString(5,"=");
                scriptArgsPs.setInt(6,120);
                scriptArgsPs.setString(7,"");
                scriptArgsPs.setString(8,monitorName);
                // Both the new child script row and its parent's existing row get a poll interval
                // of 300.
                scriptArgsPs.setInt(9,300);
                scriptArgsPs.setString(10,"");
                scriptArgsPs.setString(11,"");
                scriptArgsPs.setString(12,"");
                scriptArgsPs.addBatch();
                AMLog.debug("UPDATED PARENT ID IS : "+parentId+" and childid is : "+resId);
                // Update the poll intervals of parent
                updateParentArgsPs.setInt(1,300);
                updateParentArgsPs.setInt(2,parentId);
                updateParentArgsPs.addBatch();
				// These are the same three self-mappings from attribute 9001 that
				// convertPingToConf writes for a new ping resource.
				rcaMapperPs.setInt(1,resId);
				rcaMapperPs.setInt(2,9001);
				rcaMapperPs.setInt(3,resId);
				rcaMapperPs.setInt(4,9891);
				rcaMapperPs.addBatch();
				rcaMapperPs.setInt(1,resId);
				rcaMapperPs.setInt(2,9001);
				rcaMapperPs.setInt(3,resId);
				rcaMapperPs.setInt(4,9889);
				rcaMapperPs.addBatch();
				rcaMapperPs.setInt(1,resId);
				rcaMapperPs.setInt(2,9001);
				rcaMapperPs.setInt(3,resId);
				rcaMapperPs.setInt(4,9890);
				rcaMapperPs.addBatch();
			}
            // Runs the batches in this order: script rows, parent updates, RCA rows.
            psList=new ArrayList<PreparedStatement>();
			psList.add(scriptArgsPs);
            psList.add(updateParentArgsPs);
			psList.add(rcaMapperPs);
			executeCloseAndClearPs(psList);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(selQryRs);
		}
	}
	
	/**
	 * Executes, clears and closes each statement in list order. Each statement has its own try, so
	 * a failing batch is logged and the remaining statements still run and close.
	 */
	private void executeCloseAndClearPs(ArrayList<PreparedStatement> psList
			)
	{
		try
		{
			for(PreparedStatement ps: psList)
			{
				try
				{
					ps.executeBatch();
				}
				catch(Exception ex1)
				{
					ex1.printStackTrace();
				}
				finally
				{
					try
					{
						ps.clearBatch();
						ps.close();
					}
					catch(Exception ex2)
					{
						ex2.printStackTrace();
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
	}

	/**
	 * Calls createParentMonitor for one fixed resource id directly, outside run() and without the
	 * flag check or wait.
	 */
	public static void main(String arg[]) {
		EUMMigration.createParentMonitor("10000062");
	}
}
