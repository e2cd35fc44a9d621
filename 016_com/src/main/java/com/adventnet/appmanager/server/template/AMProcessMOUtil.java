/*
 * Creates, threshold-configures, renames and deletes process or service monitors that sit as
 * children under a server resource. createProcessMO builds the managed object, links it to its
 * parent server, adds attribute dependencies and, for processes, writes a host process row,
 * returning the new resource id that the other methods key their rows on.
 * associateThresholdToProcessMO batches threshold and action mappings per attribute and also
 * updates threshold caches. deleteProcessMO batches deletes across every per-resource table and
 * then reruns RCA for the parents. updateProcessMOName finds monitors through their template
 * process ids, batches the renames, and records matching literal SQL through EnterpriseUtil.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AMProcessMOUtil 
{
	/**
	 * templatetype 0 makes a Process and 1 a Service; any other value sets only the names.
	 * Exceptions are printed, not thrown, so -1 comes back only if the failure occurs before the
	 * id is read; a later failure still returns the created id.
	 */
	public static int createProcessMO(int serverid,String processname,String processarg,int templatetype)
	{
		int processid=-1;
		
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		
		try{
	        AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
	        // Make entry in Managed object table.
	        AMManagedObject ammo = new AMManagedObject();
	        ammo.setRESOURCENAME(processname);
	        ammo.setDISPLAYNAME(processname);
	        if(templatetype==0)
	        {
	        ammo.setType("Process");
	        ammo.setDESCRIPTION("Process Monitoring for System is added");
	        }
	        else if(templatetype==1)
	        {
	        // For a service the resource name becomes the argument while the display name stays
	        // processname.
	        ammo.setRESOURCENAME(processarg);
		    ammo.setType("Service");
	        ammo.setDESCRIPTION("Service Monitoring for System is added");
	        }
	        
	        dao.create(ammo);
	        // The id is only known after dao.create, and every following call needs it.
	        processid = ammo.getRESOURCEID();
       
        attributesAdder.addInterDependentAttributes(processid);
        DBUtil.insertParentChildMapper(serverid, processid);
       
        //This method should be invoked only after creating a resourceid for the resource
        attributesAdder.addDependentAttributes(serverid, processid);
        
        //need to add the compulsory entries for the attributes associated to the resource
        PreparedStatement ps = null;
        
        if(templatetype==0)
        {
        Connection con = null;
        con = AMConnectionPool.getConnection();
        // No column list is given, so the values must follow the table's own column order; the
        // sixth column is fixed to the literal 'Contains'.
        ps = con.prepareStatement("insert into AM_HOST_PROCESS_INFO values (?,?,?,?,?"+","+"'Contains')");
        try {
        ps.setInt(1,serverid);
        ps.setInt(2,processid);
        ps.setString(3,processname);
        ps.setString(4,processname);
        // Both a null argument and the text "null" are stored as an empty string.
        if(processarg==null){
        	ps.setString(5,"");
        }else{
        	if(processarg!= null && processarg.equals("null")){
        		ps.setString(5,"");
        	}else{
		        String modified = processarg;
		        modified = FormatUtil.findReplace(modified, "'", "'");
		        AMLog.debug("PROCESS ARG "+modified.length());
		        
		        ps.setString(5,modified);
        	}
		        
        }
        ps.executeUpdate();
        } finally {
        // The statement is closed even if the insert throws; the exception then reaches the outer
        // catch.
        ps.close();
        }
        
        }
        
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return processid;
	}
	/**
	 * attributethresholdmap keys are attribute id strings and values are HashMaps holding
	 * "thresholdid", "criticalactions", "warningactions" and "clearactions". When prepstmtarr is
	 * given, index 0 must be the threshold insert and index 1 the action insert, and the caller
	 * must execute the batches; otherwise the statements are obtained from the handler, executed
	 * and released here.
	 */
	public static void associateThresholdToProcessMO(int processid,Map attributethresholdmap,PreparedStatement[] prepstmtarr)
	{
		int processthresholdassnid=-1;
		int processactionassnid=-1;
		PreparedStatement processthresholdstmt=null;
		PreparedStatement processactionstmt=null;
		if(prepstmtarr!=null)
		{
			processthresholdstmt=prepstmtarr[0];
			processactionstmt=prepstmtarr[1];
		}
		else
		{
			String processthresholdassnqry = "insert into AM_ATTRIBUTETHRESHOLDMAPPER values(?,?,?)";
			String processactionassnqry = "insert into AM_ATTRIBUTEACTIONMAPPER values(?,?,?,?)";
			processthresholdassnid = AMPreparedStatementHandler.getInstance().getPSId(processthresholdassnqry); 
			processactionassnid = AMPreparedStatementHandler.getInstance().getPSId(processactionassnqry); 
			processthresholdstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processthresholdassnid);
			processactionstmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(processactionassnid);
		}
		AMLog.debug("ATTRIBUTE THRESHOLD MAP "+attributethresholdmap+" PROCID "+processid);
		Iterator thresholdactionItr = attributethresholdmap.keySet().iterator();
		try
		{
				while(thresholdactionItr.hasNext())
				{
							try
							{
							// The try is per attribute, so one bad entry is skipped while the rest
							// keep being batched.
							String attributeid = (String)thresholdactionItr.next();
							HashMap singleattributethresholdinfo = (HashMap)attributethresholdmap.get(attributeid);
							String thresholdid = (String)singleattributethresholdinfo.get("thresholdid");
							
							if(thresholdid != null)
							{
								//insert into Process Threshold Association
								processthresholdstmt.setInt(1, processid);
								processthresholdstmt.setString(2, attributeid);
								processthresholdstmt.setString(3, thresholdid);
								processthresholdstmt.addBatch();
								// Cache keys join the ids with an underscore, e.g. process 12 and
								// attribute 701 give "12_701".
								AMCacheHandler.setThresholdconfiguration(processid+"_"+attributeid, thresholdid);
								Constants.addThresholdEntry(String.valueOf(attributeid),String.valueOf(processid));
							}
							else
							{
								//if the attribute already had a threshold associated to it,they should be cleared if exists
								//there can be no warnings and criticals after the user has sent the thresholdid as null
								if(FaultUtil.getEventFromCache(processid+"_" +attributeid) != null)
								{
									//if the entity is already in alert then it should be removed
									String attribdetails[] = DBUtil.getAttributeDetails(attributeid);
									// The first detail is the attribute type; a non-numeric type
									// throws into the per-attribute catch, which also skips that
									// attribute's action rows.
									String attrtype = attribdetails[0];
									// attribute types 1 and 2 are left untouched
									if (Integer.parseInt(attrtype) != 1  && Integer.parseInt(attrtype) != 2){
									FaultUtil.deleteAlertsForEntity(processid+"_"+attributeid);
									}
									
								}
							}
							//insert into Process Critical Association
							List<String> criticalactions = (List)singleattributethresholdinfo.get("criticalactions");
							if(criticalactions != null)
							{
								 for(String criticalaction : criticalactions)
								 {
									 processactionstmt.setInt(1, processid);
									 processactionstmt.setString(2,attributeid);
									 processactionstmt.setString(4,criticalaction);
									 // Column 3 is the severity code: 1 for critical actions, 4
									 // for warning and 5 for clear; column 4 holds the action id.
									 processactionstmt.setInt(3, 1);
									 processactionstmt.addBatch();
								 }
							}
							//insert into Process Warning
							List<String> warningactions = (List)singleattributethresholdinfo.get("warningactions");
							if(warningactions != null)
							{
								 for(String warningaction : warningactions)
								 {
									 processactionstmt.setInt(1, processid);
									 processactionstmt.setString(2, attributeid);
									 processactionstmt.setString(4,warningaction );
									 processactionstmt.setInt(3, 4);
									 processactionstmt.addBatch();
								 }
							}
							//insert into Process Clear
							
							List<String> clearactions = (List)singleattributethresholdinfo.get("clearactions");
							if(clearactions != null)
							{
								 for(String clearaction : clearactions)
								 {
									 processactionstmt.setInt(1,processid);
									 processactionstmt.setString(2,attributeid);
									 processactionstmt.setString(4,clearaction);
									 processactionstmt.setInt(3, 5);
									 processactionstmt.addBatch();
								 }
							}
					
							
							}
							catch(Exception exc)
							{
								exc.printStackTrace();
							}
					
				}
				// Only statements created here are executed; with a caller-supplied array the rows
				// stay batched for the caller.
				if(prepstmtarr==null)
				{
				processthresholdstmt.executeBatch();
				processthresholdstmt.clearBatch();
				processactionstmt.executeBatch();
				processactionstmt.clearBatch();
				}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			if(prepstmtarr==null)
			{
			// The handler entries are removed in finally, so they are released even when a batch
			// fails.
			AMPreparedStatementHandler.getInstance().remove(processthresholdassnid);
			AMPreparedStatementHandler.getInstance().remove(processactionassnid);	
			}
			
		}
	}
	/**
	 * processidArr holds the ids of monitors to delete, and resourceidArr holds the parent ids
	 * whose RCA is recomputed. The return value reflects whether the single batch execution
	 * succeeded.
	 */
	public static boolean deleteProcessMO(Set<String> processidArr,Set<String> resourceidArr)
	{
		boolean deleted = true;
		Statement stmt = null;
		
		try {
			stmt = AMConnectionPool.getConnection().createStatement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		for(String rawprocessid :processidArr){
		try {
			// The id is trimmed and reparsed, e.g. " 0042 " becomes "42"; a non-numeric id throws,
			// so none of its deletes are batched.
			String processid = toNumericId(rawprocessid);
			
			stmt.addBatch("delete from AM_HOST_PROCESS_INFO where RESOURCEID="+ processid);
			stmt.addBatch("delete from AM_HOST_PROCESS_INSTANCE where RESOURCEID="+ processid);
			stmt.addBatch("delete from AM_HOST_PROCESS_CPUMEM where RESOURCEID="+ processid);
			stmt.addBatch("delete from AM_ManagedObject where RESOURCEID="+ processid);
			stmt.addBatch("delete from Event where SOURCE="+ processid);
			stmt.addBatch("delete from Alert where SOURCE="+ processid);
			// Mappings are removed where the process is either child or parent.
			stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID=" + processid + " OR PARENTID=" + processid);
			stmt.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID="+processid);
			stmt.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="+ processid);
			stmt.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID=" +processid);
			
			ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(processid);
			if (list != null) {
				for (String tableName : list) {
					// Archive tables key their rows by RESID rather than RESOURCEID.
					stmt.addBatch("delete from " + tableName	+ " where RESID=" + processid);
				}
			}
			

		}
			
		catch (Exception e) {
			deleted = false;
			e.printStackTrace();
		}
		}
		

		try {
			 // All deletes for all ids go through one statement as one batch.
			 stmt.executeBatch();
			 deleted=true;
				}
			catch (Exception e) {
				deleted = false;
				AMLog.fatal("HOSTRESOURCE : PROBLEM IN DELETING THE DATA IN THE HOST TABLES FOR PROCESS");
				e.printStackTrace();
			}finally{
				for(String resourceid : resourceidArr){
					// RCA runs for each parent in finally, so health is recomputed whether or not
					// the deletes succeeded.
					new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), Constants.getHealthIDforResourceID(resourceid), System.currentTimeMillis());
				}
			 try {
				  stmt.clearBatch();
				  stmt.close();
				}
				catch (Exception exc) {
				   exc.printStackTrace();
					}
				}
		return deleted;
	}
	
	/**
	 * modifiedprocessids is a comma-separated list of template process ids, and modifiedPinfo maps
	 * each one to a two-element array. For type 0, element 0 is the display and process name and
	 * element 1 is the command. For type 1, element 0 is the display name and element 1 is the
	 * resource name.
	 */
	public static void updateProcessMOName(int templatetype,String modifiedprocessids,Map<String, String[]> modifiedPinfo)
	{
		ResultSet procinfoset=null;
		PreparedStatement updatePNameHostInfoStmt=null;
		PreparedStatement updatePNameMOStmt=null;
		String updatePNameHostInfo=null;
		try
		{
			// The join lists every monitor created from the given templates as pairs of template
			// id and monitor id; the ids are normalised before being placed into the IN list.
			String currentPInfoQry = "select atpd.TEMPLATEPROCESSID,atma.PROCESSID from AM_TEMPLATE_PROCESS_DEFINITION atpd JOIN AM_TEMPLATE_MONITOR_ASSOCIATION atma on atpd.TEMPLATEPROCESSID=atma.TEMPLATEPROCESSID and atpd.TEMPLATEPROCESSID in ("+toNumericIdList(modifiedprocessids)+") JOIN AM_ManagedObject mo on atma.PROCESSID=mo.RESOURCEID";
			String updatePNameMO = "update AM_ManagedObject set DISPLAYNAME=?,RESOURCENAME=? where RESOURCEID=?";
			// Only processes have a host-info row, so for services this statement stays null and
			// only AM_ManagedObject is updated.
			if(templatetype==0)
				updatePNameHostInfo = "update AM_HOST_PROCESS_INFO set DISPLAYNAME=?,PROCESSNAME=?,COMMAND=? where RESOURCEID=?";
			if(updatePNameHostInfo!=null)
				updatePNameHostInfoStmt=AMConnectionPool.getConnection().prepareStatement(updatePNameHostInfo);
			updatePNameMOStmt=AMConnectionPool.getConnection().prepareStatement(updatePNameMO );
			procinfoset=AMConnectionPool.executeQueryStmt(currentPInfoQry); 
			while(procinfoset.next())
			{
				String templateprocessid = procinfoset.getString(1);
				String moprocessid = procinfoset.getString(2);
				String processdefn[] = (String[])modifiedPinfo.get(templateprocessid);
				// Rows whose template id has no entry in modifiedPinfo are skipped.
				if(processdefn!=null)
				{
					if(templatetype==0)
					{
						updatePNameHostInfoStmt.setString(1, processdefn[0]);
						updatePNameHostInfoStmt.setString(2, processdefn[0]);
						updatePNameHostInfoStmt.setString(3, processdefn[1]);
						updatePNameHostInfoStmt.setString(4, moprocessid);
						updatePNameHostInfoStmt.addBatch();
						updatePNameMOStmt.setString(1, processdefn[0]);
						updatePNameMOStmt.setString(2, processdefn[0]);
						updatePNameMOStmt.setString(3, moprocessid);
						updatePNameMOStmt.addBatch();
						// Quotes are doubled for the literal text, e.g. it's becomes it''s,
						// because the query is stored as a string rather than bound.
						String eeupdateQuery = "update AM_ManagedObject set DISPLAYNAME='"+escapeQuotes(processdefn[0])+"',RESOURCENAME='"+escapeQuotes(processdefn[0])+"' where RESOURCEID="+moprocessid;
			            EnterpriseUtil.addUpdateQueryToFile(eeupdateQuery);
					}
					else if(templatetype==1)
					{
						updatePNameMOStmt.setString(1, processdefn[0]);
						updatePNameMOStmt.setString(2, processdefn[1]);
						updatePNameMOStmt.setString(3, moprocessid);
						updatePNameMOStmt.addBatch();
						String eeupdateQuery = "update AM_ManagedObject set DISPLAYNAME='"+escapeQuotes(processdefn[0])+"',RESOURCENAME='"+escapeQuotes(processdefn[1])+"' where RESOURCEID="+moprocessid;
			            EnterpriseUtil.addUpdateQueryToFile(eeupdateQuery);
					}
				}
			}
			 // The host-info batch runs before the managed object batch, and only when that
			 // statement exists.
			 if(updatePNameHostInfoStmt!=null)
			 {
				 updatePNameHostInfoStmt.executeBatch();
			 }
			 updatePNameMOStmt.executeBatch();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				// Cleanup errors are only printed.
				AMConnectionPool.closeStatement(procinfoset);
				 if(updatePNameMOStmt!=null)
				{
					updatePNameMOStmt.clearBatch();
					updatePNameMOStmt.executeBatch();
					updatePNameMOStmt.close();
				}
				if(updatePNameHostInfoStmt!=null)
				{
					updatePNameHostInfoStmt.clearBatch();
					updatePNameHostInfoStmt.executeBatch();
					updatePNameHostInfoStmt.close();
				}
				
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value)
	{
		// Example: a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// normalises a numeric id so it can be placed in an SQL statement
	private static String toNumericId(String value)
	{
		// Example: "007" becomes "7". Non-numeric or out-of-range text throws
		// NumberFormatException.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	// normalises a comma separated list of numeric ids
	private static String toNumericIdList(String values)
	{
		// Example: "5, 9," becomes "5,9" because split drops trailing empty parts, but "5,,9"
		// throws, since the empty middle part cannot be parsed.
		StringBuilder sb = new StringBuilder();
		for (String value : values.split(","))
		{
			if (sb.length() > 0)
			{
				sb.append(',');
			}
			sb.append(toNumericId(value));
		}
		return sb.toString();
	}
	

}
