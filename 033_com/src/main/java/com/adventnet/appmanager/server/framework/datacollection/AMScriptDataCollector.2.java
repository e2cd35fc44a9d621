package com.adventnet.appmanager.server.framework.datacollection;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpURLConnection;
import HTTPClient.URI;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Collects script or URL output for one monitor, stores the parsed attributes, raises
 * availability, health and response-time alerts, and reconciles the rows seen in the previous
 * poll.
 */
public class AMScriptDataCollector implements AMMonitorInf {
	protected String error_message = ""; //NO I18N
	protected int availabilityid = 2200;
	protected int healthid = 2201;
	protected int responsetimeid = 2202;
	/**
	 * Static, so one value is shared by every collector instance.
	 */
	protected static int globalSeverityid;
	protected long collectiontime = -1;
	protected long exit_code = 0;
	protected AMThresholdApplier thresholdobj = null;
	/**
	 * Cleared only after alertSet succeeds, so if alertSet throws, the names carry into the next
	 * call.
	 */
	private ArrayList<String> errorTableNames = new ArrayList<String>();
	protected long exit_code1 = 0;
	protected String serversite = "1"; //NO I18N
	protected String message = "";
	protected String alertException = ""; //NO I18N
	protected boolean scriptmessage = false;
	protected double responseTime = 0.0;
	protected int availability = 1;
	protected int health = 5;
	protected long startTime = -1;
	protected boolean connectException = false; //NO I18N
	protected boolean isTimedoutOccurs = false; //NO I18N
	/**
	 * Five minutes from construction: 1000 * 60 * 5 = 300000 ms.
	 */
	protected long nextpoll = System.currentTimeMillis() + (1000 * 60 * 5); //Default for next poll is after 5 minutes
	protected String scalar_numeric = "AM_Script_Numeric_Data";
	protected String custom_error_message = "am.datacollection.success"; //NO I18N
	protected String custom_error_code = "information";
	protected ArrayList custom_errors = new ArrayList();
	private String rcaMessage = ""; //NO I18N
	public HashMap rowMap = null; //NO I18N
	public Set retainRowtables = null; //NO I18N
	public String url=""; //NO I18N
	private boolean isGlobalseverity = false;
	private String scriptrow = "none"; //NO I18N
	protected ArrayList<Long> disabledRows = new ArrayList<Long>();

    /**
     * Returns the child row ids mapped under this parent. On any error it returns whatever was
     * read so far, possibly empty, and never null.
     */
    protected ArrayList<Long> getDisabledRows(int resourceid){
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList<Long> rows = new ArrayList<Long>();
        try{
            String qry = "select sr.ROWID from AM_SCRIPT_ROWS sr, AM_PARENTCHILDMAPPER pc where pc.CHILDID = sr.ROWID and pc.PARENTID= ?";  //NO I18N
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setLong(1,resourceid);
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                rows.add(rs.getLong("ROWID"));  //NO I18N
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return rows;
    }
	/**
	 * Exceptions are printed and not rethrown. A baseid of -1 or a QueryMonitor uses the insert
	 * overload without baseid.
	 */
	public void parseInsertOutput(String outputforcommand,HashMap toreturn,StringBuffer sbf,char delimiter,int baseid,int resourceid,Properties oldmos,String resourcetype){
		try{
			AMLog.debug("[AMScriptDataCollector ] [ parseInsertOutput]"); //NO I18N
			outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
			if(toreturn != null){
				if(baseid != -1 && !resourcetype.equals("QueryMonitor")){
					insertAttributes(resourceid,delimiter, toreturn, baseid);
				}
				else{
					insertAttributes(resourceid,delimiter, toreturn);
				}
			}
      AMLog.debug("outputforcommand for resid -->" + resourceid + " exit_code " + exit_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Order matters: parse, insert attributes, error-table alerts, availability and health alerts,
	 * dashboard message, then reconcile old rows.
	 */
	public void updateResponse(String opfile, char delimiter, int resourceid, Hashtable output,String resourcetype,int baseid,Properties oldmos,String amcreated,Properties oldmos_resid,boolean isScriptexecutionfailed,Properties oldmos_type){
		try{
			AMLog.debug("[ AMScriptDataCollector] [ UpdateResponse Function ]"); //NO I18N
			File opfilename = new File(opfile);
			String filecontent = null;
			HashMap ht = new HashMap();
			// Inline "scriptoutput" wins over the output file. With neither, an empty map is still
			// passed to insertAttributes.
			if(output.containsKey("scriptoutput")){ //NO I18N
				String outputforcommand = String.valueOf(output.get("scriptoutput")); //NO I18N
				StringBuffer sbf = new StringBuffer();
				outputParser(outputforcommand,ht,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);

			}else if(!opfile.equals("")){ //NO I18N
				AMLog.debug("Output file Exists for resource "+resourceid); //NO I18N
				ht = properties_fileparser(opfilename,delimiter,filecontent,resourceid,output,resourcetype,baseid,oldmos);
			}

			if(baseid != -1){
				insertAttributes(resourceid,delimiter, ht, baseid);
			}
			else{
				insertAttributes(resourceid,delimiter, ht);
			}
			try{
				alertSet(resourceid);
				errorTableNames.clear();
			}
			catch(Exception e){
				e.printStackTrace();
				AMLog.debug("Error while affecting health with error attribute "+ resourceid); //NO I18N
			}
			// Global severity alerting needs both the instance flag and the server setting;
			// otherwise normal alerting runs.
			if(isGlobalseverity && DBUtil.getServerConfigValueasBoolean("am.scriptmonitor.global.exceptionlist.enable")) {
				alertByGlobalSeverity(resourceid,isScriptexecutionfailed,alertException);
			}
			else {
				alertGeneration(resourceid,isScriptexecutionfailed);
			}              
			// The script's own error only replaces the dashboard message when the script actually
			// ran.
			if (this.error_message != null && !this.error_message.trim().equals("") && isScriptexecutionfailed == false) {
				// if script execution success then entering the script error message onto health dashboard only if there's an error to show.
				this.custom_error_message = this.error_message;
				this.custom_error_code = "error"; //NO I18N
			}
			if(isScriptexecutionfailed){
				isScriptexecutionfailed = false;
            }
			try{
				// For monitors created by the product, custom_errors holds the message at index 0
				// and the code at index 1. Each is applied only if present.
				if(amcreated.equals("YES")){
					if(this.custom_errors.size()>0)
						this.custom_error_message = (String)this.custom_errors.get(0);
					if(this.custom_errors.size()>1)
						this.custom_error_code = (String)this.custom_errors.get(1);
				}
			}catch(Exception exc){
				exc.printStackTrace();
			}
			// "NotAnError" suppresses the dashboard error update for this poll.
			if(!"NotAnError".equals(this.custom_error_message)) //NO I18N
				Constants.updateErrors( resourceid,this.custom_error_code,this.custom_error_message,startTime,nextpoll,-1,startTime);
			try {  
				int i = 0;
				int prevCount = 0;
				int delCount = 0;
				int presCount = 0;
				String todel = "";
				ArrayList<Long> absentMos = new ArrayList<Long>();
				ArrayList<Long> presentMos = new ArrayList<Long>();
				Map<Long,Long> resIdVsHealthId = new HashMap<Long,Long>();
				Map<String,Long> scriptTableTypeVsHealthId = new HashMap<String,Long>();
				if("Script Monitor".equals(resourcetype)) {
					scriptTableTypeVsHealthId = getTableHealthIdsofScriptMonitor(resourceid);
				}
				if(oldmos != null && oldmos.size() > 0) {
					Enumeration en = oldmos.propertyNames();
					while(en.hasMoreElements()) {
						try {
							String ele = (String)en.nextElement();
							String resid = oldmos_resid.getProperty(ele); 
							boolean retainMos = false;
							Properties retainRowProps = null;
							String resType = oldmos_type.getProperty(ele);
							if(retainRowtables != null) {
								retainMos = retainRowtables.contains(resType);
								retainRowProps = (Properties) rowMap.get(resType);
							}
							// Retained row types get their availability from rowMap and are never
							// deleted below, even when ABSENT.
							if(retainMos) {
								thresholdobj = new AMThresholdApplier();
								// Needs an integer "avail". Otherwise the exception is caught and
								// only this entry is skipped.
								int avail = Integer.parseInt(retainRowProps.getProperty("avail"));
								String rcaMessage = retainRowProps.getProperty("rcamsg");
								thresholdobj.applyThreshold(Integer.parseInt(resid), Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))), avail, System.currentTimeMillis(), FormatUtil.getString(rcaMessage));
							}
							long rowResid = Long.parseLong(resid);
							// Ids are joined with "','". For example, 11, 12, 13 becomes
							// "11','12','13".
							if(oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("ABSENT") && !retainMos) {
								if(i == 0) {
									todel = resid;
									i++;
								}
								else {
									todel = todel+"','"+resid;
								}
								// Disabled rows still count toward todel and delCount, but are
								// kept out of absentMos so unmanaging leaves them alone.
								if(!disabledRows.contains(rowResid))
									absentMos.add(rowResid);
								delCount++;
							}
							else if(oldmos.getProperty(ele) != null && oldmos.getProperty(ele).equals("PRESENT")) { //NO I18N
								if(!disabledRows.contains(rowResid)) {
									presentMos.add(rowResid);
									if("Script Monitor".equals(resourcetype)) { //NO I18N
										resIdVsHealthId.put(rowResid, scriptTableTypeVsHealthId.containsKey(resType)?scriptTableTypeVsHealthId.get(resType):Long.parseLong(AMAttributesCache.getHealthId(resType))); //NO I18N
									}
									else {
										resIdVsHealthId.put(rowResid, Long.parseLong(AMAttributesCache.getHealthId(resType))); //NO I18N
									}
								}
								presCount++;
							} 
						}
						catch(Exception exc){
							exc.printStackTrace();
						}
						// Counted even when the entry failed above, so prevCount can exceed
						// delCount + presCount.
						prevCount++;
					}
				}
				// Runs when rows are absent, or when the row action is unmanage or delete even
				// with nothing absent.
				if((todel != null && !todel.trim().equals("")) || "unmanage".equals(this.scriptrow) || "delete".equals(this.scriptrow) || "Delete Row".equals(this.scriptrow) || "Unmanage Row and Reset Status".equals(this.scriptrow)) { //NO I18N
					boolean delete = true;
					if((resourcetype.equals("WebsphereMQ") || resourcetype.equals("Microsoft MQ")) && Constants.mqdelrow.equals("false")) { //NO I18N
						delete = false;
					}
					// If every previous row is absent, none is present, exit code is 1 and
					// availability is 0, the rows are kept. For example, prevCount=3, delCount=3,
					// presCount=0. This way a failed run does not wipe out all existing rows.
					if(prevCount == delCount && presCount == 0 && this.exit_code == 1 && this.availability == 0) { //NO I18N
						delete = false;
					}
					// The unmanage actions never delete, whatever the delete flag says.
					if("unmanage".equals(this.scriptrow) || "Unmanage Row and Reset Status".equals(this.scriptrow)) { //NO I18N
						 this.unmanageOldScriptRows(resourceid, resourcetype, presentMos,absentMos,resIdVsHealthId);
					} else {
						if(delete) {
							ScheduleScriptDataCollection.deleteScriptRow(todel, true, String.valueOf(baseid), resourcetype, "");
						}
					}
					// Health is recomputed after the row changes and written over the stored row
					// for this collectiontime.
					int health = new AMRCAnalyser().applyRCA(resourceid, this.healthid,this.collectiontime);
					String qry = "update AM_ManagedObjectData set health="+health+" where resid="+resourceid+" and collectiontime="+this.collectiontime; //NO I18N
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(qry);
				}
			}
			catch(Exception exc){
				AMLog.fatal("##Exception##"+exc); //NO I18N
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Resets availability to 1 first. A non-empty alertException is matched against the configured
	 * clear, critical and warning lists. An empty one clears the global severity to 5.
	 */
	private void alertByGlobalSeverity(int resourceid, boolean isScriptexecutionfailed, String alertException) {
		availability = 1;
		if(alertException != null && !alertException.isEmpty()) {
			String enabled = DBUtil.getServerConfigValue("am.scriptmonitor.global.exceptionlist.enable");
			String clearAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.ClearException");
			String criticalAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.CriticalException");
			String warningAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.WarningException");
			if (enabled.equals("true")) {
				if (!isScriptexecutionfailed) {
					if (exit_code == 0) {
						if (serversite != null && serversite.equals("2")) { //NO I18N
							if (exit_code1 != 0) {
								error_message = "Problem in reading the output file";
							} else {
								error_message = ""; //NO I18N
							}
						}
					} else {
						if(alertException.indexOf("Exit code") != -1) { //NO I18N
							error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message,url});
						}
						else if(error_message.trim().equals("")) { //NO I18N
							error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text.url", new String[]{String.valueOf(exit_code),url});
						}
					}
				} else if(connectException){
					error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scripthost.connectexception.error");
					custom_error_message = error_message;
				} else if(isTimedoutOccurs) {
					error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message,url});
					custom_error_message = error_message;
				} else if(alertException.indexOf("Exit code") != -1) {
					error_message = com.adventnet.appmanager.util.FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message,url});
					custom_error_message = error_message;
				}
				if(this.healthid == 4301) {
					this.responsetimeid = 4303;
				}
				// A message supplied by the script overrides any message computed above.
				if (scriptmessage)
					error_message = message;
				// contains() only pre-filters on a substring. alertScriptByGlobalKey then requires
				// an exact match of one "|"-separated entry.
				if((!"".equals(clearAlert) || !"null".equals(clearAlert)) && clearAlert.contains(alertException)) {
					alertScriptByGlobalKey(resourceid, error_message, clearAlert, "clear");
				}
				if((!"".equals(criticalAlert) || !"null".equals(criticalAlert)) && criticalAlert.contains(alertException)) {
					alertScriptByGlobalKey(resourceid, error_message, criticalAlert, "critical");
				}
				if((!"".equals(warningAlert) || !"null".equals(warningAlert)) && warningAlert.contains(alertException)) {
					alertScriptByGlobalKey(resourceid, error_message, warningAlert, "warning");
				}
			}
		}
		else {
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			String rcMessage = FormatUtil.getString("eum.dc.errorcode.7010");  //NO I18N
			applyThreshold.applyThreshold(resourceid, globalSeverityid, 5L, collectiontime, rcMessage.toString());
		}
		try {
			if(this.availability == 1){
				error_message = "";
			}
			thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime,error_message);
			thresholdobj.applyThreshold(resourceid,responsetimeid,responseTime,collectiontime);
		} catch(Exception ex){
			ex.printStackTrace();
		}
		int health = new AMRCAnalyser().applyRCA(resourceid, healthid,collectiontime);
		// An RCA result of -1 is stored as health 5.
		if(health == -1)
			health = 5;
		PreparedStatement ps = null;
		String query = "";
		try{
			// Positional insert: resid, availability, health, response time, collectiontime. The
			// order must match the table's columns.
			query = "insert into AM_ManagedObjectData values(?,?,?,?,?)";  //NO I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			ps.setLong(2, availability);
			ps.setLong(3, health);
			// Fractional response time is truncated. For example, 12.9 is stored as 12.
			ps.setLong(4, (long)responseTime);
			ps.setLong(5, collectiontime);
			ps.executeUpdate();
			query = "insert into "+scalar_numeric+ " values(?,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			ps.setLong(2, responsetimeid);
			// Response time fills both value columns of the numeric table.
			ps.setLong(3, (long)responseTime);
			ps.setLong(4, (long)responseTime);
			ps.setLong(5, collectiontime);
			ps.executeUpdate();
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alertByGlobalSeverity Exception in query execution"+e.getMessage());
		} finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Severity maps to 1 for critical, 4 for warning and 5 for clear. Nothing is applied unless
	 * alertException equals one "|"-separated entry of value, or if the severity is unknown.
	 */
	private void alertScriptByGlobalKey(int resourceid, String erromsg,String value, String severity) {
		try {
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			boolean result = false;
			String arrOfStr[] = value.split("\\|");
			for(String error : arrOfStr) {
				if(error.equals(this.alertException)) {
					result = true;
				}
			}
			if (result && "critical".equals(severity)) {
				applyThreshold.applyThreshold(resourceid, globalSeverityid, 1L, this.collectiontime,this.error_message);
			} else if (result && "warning".equals(severity)) {
				applyThreshold.applyThreshold(resourceid, globalSeverityid, 4L, this.collectiontime,this.error_message);
			} else if (result && "clear".equals(severity)) {
				applyThreshold.applyThreshold(resourceid, globalSeverityid, 5L, this.collectiontime,this.error_message);
			}              
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alert empty row" + e.getMessage()+"Resourceid"+resourceid+"error"+e.getMessage()); //NO I18N
		}
	}
	/**
	 * Maps each table's resource type to its health attribute (TYPE = 2). With duplicate types,
	 * the last row read wins.
	 */
	private Map<String,Long> getTableHealthIdsofScriptMonitor(int resourceid) {
		Map<String,Long> typeHealthids = new HashMap<String,Long>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String query = "select RESOURCETYPE,ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID in (select dc.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES dc,AM_SCRIPT_TABLES st WHERE dc.GROUPID = st.TABLEID and dc.TYPE = 2 and st.SCRIPTID = ?)"; //NO I18N
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				typeHealthids.put(rs.getString("RESOURCETYPE"), rs.getLong("ATTRIBUTEID")); //NO I18N
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return typeHealthids;
	}
	
	/**
	 * Absent rows move from DCSTARTED 1 to 5, and their RCA links and alerts are dropped. Present
	 * rows move from 5 back to 1 and are relinked. Rows in any other state are untouched.
	 */
	private void unmanageOldScriptRows(int resourceid, String parentResourcetype,ArrayList<Long> presentMos, ArrayList<Long> absentMos, Map<Long,Long> resIdVsHealthId) {
		PreparedStatement ps = null;
		try{
			if(absentMos.size()>0) {
				String  mos = absentMos.toString();
				// Strips the brackets for the IN list. For example, "[11, 12]" becomes "11, 12".
				mos = mos.substring(1, mos.length()-1);
				AMLog.debug("Script/Custom Monitor:Manage/Unmanage rows:Resourceid:"+resourceid+" Rows unmanaged:"+mos);
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DCSTARTED = 5 WHERE DCSTARTED = 1 AND RESOURCEID in (" + mos+")"); //NO I18N
				ps.executeUpdate(); 
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=? AND CHILDRESOURCEID in ("+mos+")"); //NO I18N
				ps.setLong(1, resourceid);
				ps.executeUpdate(); //NO I18N
				for(long resid:absentMos){
					FaultUtil.deleteAlertsForResource(String.valueOf(resid));
				}
			}
			if(presentMos.size()>0) {
				long parentHealthId = Long.parseLong(AMAttributesCache.getHealthId(parentResourcetype)); //NO I18N
				String  mos = presentMos.toString();
				mos = mos.substring(1, mos.length()-1);
				AMLog.debug("Script/Custom Monitor:Manage/Unmanage rows:Resourceid:"+resourceid+" Rows Managed:"+mos);
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DCSTARTED = 1 WHERE DCSTARTED = 5 AND RESOURCEID in (" + mos+")"); //NO I18N
				ps.executeUpdate(); 
				 //Checking if rows already associated with parent through RCAMapper.
				ArrayList<String> resIdsForRCA = DBUtil.getRowsForSingleColumn("select mo.RESOURCEID from AM_ManagedObject mo left join AM_RCAMAPPER r on mo.RESOURCEID=r.CHILDRESOURCEID and r.PARENTRESOURCEID = "+resourceid+" where mo.RESOURCEID in ("+ mos+") and r.CHILDRESOURCEID is null"); //NO I18N
				if(resIdsForRCA.size()>0) {
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER(PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES (?,?,?,?)"); //NO I18N
					for(String resid : resIdsForRCA) {
						ps.setLong(1, resourceid);
						ps.setLong(2, parentHealthId);
						ps.setLong(3, Long.parseLong(resid));
						ps.setLong(4, resIdVsHealthId.get(Long.parseLong(resid)));
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Network failures come back as "script_availability=1" and "script_message=..." lines, so
	 * they are parsed like script output. Any other error returns an empty string.
	 */
	protected String getDatafromURL(Properties props){
		String text="";
		String url = props.getProperty("Url");
		try{
			HttpURLConnection connection = null;
			URI uri = null;
			try{
				uri = new URI(url);
				HTTPResponse rsp = null;
				HTTPConnection con = new HTTPConnection(url);
				rsp = con.Get(uri.getPathAndQuery());
				text = rsp.getText();
				// Ensures the last line of the response ends with a newline.
				text = text+"\n";
			}catch(UnknownHostException ee){
				text = text + "script_availability=1\n";
				text = text + "script_message=Host Unavailable\n";
			}catch(NoRouteToHostException nre){
				text = text + "script_availability=1\n";
				text = text + "script_message=Host cannot be reached\n";
			}catch(InterruptedIOException soc){
				text = text + "script_availability=1\n";
				text = text + "script_message=Connection Timed Out. Increase the time out level\n";
			}catch(ConnectException e){
				text = text + "script_availability=1\n";
				text = text + "script_message=Url cannot be reached\n";
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return text;
	}
	protected Properties getExistingResources(String resourceid){
		// Delegates with false as the second argument.
		return getExistingResources(resourceid, false);
	}
}
