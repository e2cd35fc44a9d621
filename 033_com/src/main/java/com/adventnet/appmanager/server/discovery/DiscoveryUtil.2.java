package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.rediscovery.RediscoveryThread;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.cli.CLISession;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.eum.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryUtil {

//------------------------- Port Details -----------------			
	
	public Properties getPortsForThisDiscoveryID(String discoveryID)
	{
		   ResultSet rs=null;
		Properties portProps=new Properties();
		PreparedStatement ps=null;
		try{
		ps = AMConnectionPool.getPreparedStatement("select DISCOVERYDETAILS from DISCOVERYINFO where DISCOVERYID =?");
		// A non-numeric id throws here, and empty properties are returned.
		ps.setLong(1, Long.parseLong(discoveryID));
		rs=ps.executeQuery();
		while(rs.next())
		{
			String discoveryDetails=rs.getString("DISCOVERYDETAILS");
			JSONObject jsonDetails = new JSONObject(discoveryDetails);
			JSONObject portDetails = jsonDetails.getJSONObject("portDetails");
			Iterator<String> keys =  portDetails.keys();
			while(keys.hasNext())
				{
				String key = keys.next();
				String val=null;
				val = portDetails.getString(key);
				// Whitespace is removed so the value splits cleanly on commas when merged with the
				// defaults.
				val=val.replaceAll("\\s+","");
				portProps.setProperty(key, val);
		   		}
		}
	}
	catch(Exception ex)
		   {
			ex.printStackTrace();
			return portProps;
		   }
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}

return portProps;		
	}

	/**
	 * Returns empty properties when the file cannot be read.
	 */
	public Properties getDefaultPortDetails()
	{
		String confFilePath = NmsUtil.AIM_ROOT+"conf"+File.separator+"discovery"+File.separator+"defaultPorts.properties";
		Properties prop = new Properties();
		try
		{
			prop.load(new FileInputStream(new File(confFilePath)));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return prop;
	}
	
	public JSONObject getScheduleDetails(long discoveryID)
	{
		// When the lookup returns null, the exception below is caught and an empty object is
		// returned.
		JSONObject discoveryDetails = getDiscoveryDetailsJSON(discoveryID);
		JSONObject scheduleDetails = new JSONObject();
		try
		{
			scheduleDetails.put("scheduleDetails", discoveryDetails.getJSONObject("scheduleDetails"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return scheduleDetails;
		
	}
	
	public void updateProperties(String discoveryID) 
	{
		Properties defaultProp = getDefaultPortDetails();
		Properties discProp = getPortsForThisDiscoveryID(discoveryID);
		List<String> list1 = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		try
		{
			Enumeration e = discProp.propertyNames();
			while(e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				String defaultVal = defaultProp.getProperty(key);
				String discVal = discProp.getProperty(key);
				// Every key in the discovery ports must also exist in the defaults; a missing one
				// throws here and the file is not rewritten.
				list1 = Arrays.asList(defaultVal.split(","));
				list2 = Arrays.asList(discVal.split(","));

				// Merging through a HashSet drops duplicate ports but keeps no order. Example:
				// default "80,443" and discovery "443,8080" give those three ports in any order.
				Set<String> set = new HashSet<String>(list1);
				set.addAll(list2);
				List<String> allList = new ArrayList<String>(set);
				String allValue = allList.toString();
				// Strips the brackets of the list's "[a, b]" form; the next line removes the
				// spaces after the commas.
				allValue = allValue.substring(1, allValue.length()-1);
				allValue=allValue.replaceAll("\\s+","");
				defaultProp.setProperty(key,allValue);
			}
			String confFilePath = NmsUtil.AIM_ROOT+"conf"+File.separator+"discovery"+File.separator+"defaultPorts.properties";
			FileOutputStream out = new FileOutputStream(confFilePath);
			try {
				defaultProp.store(out, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}finally{
				try {
					out.close();
					AMLog.logDiscoveryInfo("Properties file Updated");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.logDiscoveryInfo("Properties file Updation Failed");
			ex.printStackTrace();
		}
			
	}

	
	
	
//------------------------------------ OS Details -------------------------------------	

	public String getOSForCLIModeDevices(Properties credProps, long resourceID){
		
		// Anything not recognised in the uname output is reported as Linux.
		String os="Linux";
		String cmdToExecute = "uname -a";
		String cmdOutput = getCommandOutput(credProps,cmdToExecute);
		cmdOutput=cmdOutput.toLowerCase();
		// Linux is tested first, so output naming both Linux and another system counts as Linux.
		os=cmdOutput.indexOf("linux")!=-1?"Linux":(cmdOutput.indexOf("aix")!=-1 || cmdOutput.indexOf("aixserver")!=-1)?"AIX":(cmdOutput.indexOf("hp-ux")!=-1 || cmdOutput.indexOf("hpuxserv")!=-1)?"HP-UX":cmdOutput.indexOf("freebsd")!=-1?"FreeBSD":"Linux";
		
		return os;
	}
	
	/**
	 * Returns null when no session opens or the command fails. prompt and timeout must be present
	 * in the properties, and timeout must be an integer.
	 */
	public String getCommandOutput(Properties hostProperties, String cmdToExecute){
		String output=null;
		CLISession sess= null;
		try
		{
			sess=CLITelnetHandler.getInstance().getNewSession(hostProperties);
			if(sess != null){
				output = CLITelnetHandler.getInstance().getOutput(hostProperties.getProperty("prompt"), cmdToExecute, Integer.parseInt(  hostProperties.getProperty("timeout")), sess);
				sess.close();
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally{
			try
			{
				// Runs even after the close above; a second close or a null session throws, and
				// that is caught here.
				sess.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return output;
	}
	
	
	public String frameURLForStartDiscovery(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/startDiscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}

	public String frameURLForgetDiscoveryStatus(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/getDiscoveryStatusDetails", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForStopDiscovery(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/stopDiscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	
	public String frameURLForgetDeleteDiscovery(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/deleteDiscoveryDetails", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	public String frameURLForRediscovery(String masHost, String masPort){
		
		String url = String.format("https://%s:%s/AppManager/Discovery/startRediscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForDisableScheduleDiscovery(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/disableScheduleRediscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForScheduleRediscovery(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/scheduleRediscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	
	public String frameURLForGettingDevicesJSON(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/getDevicesJSON", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForGettingVMsInESXHost(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/getVMsInESXHost", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForGettingAppsForServers(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/getAppsInServer", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForAddingDevicesInVMDiscovery(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/addSelectedServersForVMDiscovery", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	public String frameURLForAddingDevices(String masHost, String masPort){
		String url = String.format("https://%s:%s/AppManager/Discovery/addSelectedServers", Util.getLiteralAddress(masHost), masPort);
		return url;
	}
	
	
	public long updateDiscoveryDetailsInDB(JSONObject discoveryObject){
		long discoveryID = -1;
		try
		{
			discoveryID = discoveryObject.getLong("discoveryID");	
			JSONObject discoveryObjectClone=null;
			discoveryObjectClone = discoveryObject;
			
			String discoveryDetails = discoveryObjectClone.toString();
			PreparedStatement ps = null;
			try
			{
				ps = AMConnectionPool.getPreparedStatement("UPDATE DISCOVERYINFO set DISCOVERYDETAILS=? where DISCOVERYID = ?");
				ps.setString(1, discoveryObject.toString());
				ps.setLong(2, discoveryID);
				ps.executeUpdate();
				// The file gets a literal copy of the statement, while the database write above
				// uses bound parameters.
				EnterpriseUtil.addUpdateQueryToFile("UPDATE DISCOVERYINFO set DISCOVERYDETAILS='"+escapeSQLLiteral(discoveryDetails)+"' where DISCOVERYID = "+discoveryID);
			}
			catch(Exception e2)
			{
				e2.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			// Runs even when the update above failed, because that failure is caught inside.
			deleteFromDiscoveryToCredentialTable(discoveryID);
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		
		// Stays -1 when the object has no discoveryID.
		return discoveryID;
		
	}
	/**
	 * The copy written to the file is built by string concatenation, so quotes are doubled. MySQL
	 * also treats a backslash in a literal as an escape, so backslashes are doubled first there.
	 */
	private static String escapeSQLLiteral(String value){
		if(value == null){
			return null;
		}
		String escaped = value;
		if(DBQueryUtil.isMysql()){
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}
public void deleteFromDiscoveryToCredentialTable(long discoveryID){
		try {
			AMConnectionPool.executeUpdateStmt("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE DISCOVERYID="+discoveryID);
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM DISCOVERYTOCREDENTIALMAPPING WHERE DISCOVERYID="+discoveryID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean handleDiscoveryScanDetailsTable(long discoveryID, String discoveryCateg){
		// Only "edit" and "rediscovery" update the existing row; any other value, including null,
		// adds a new one.
		if("edit".equalsIgnoreCase(discoveryCateg) || "rediscovery".equalsIgnoreCase(discoveryCateg)){
			updateDiscoveryScanDetailsTable(discoveryID);
		}
		else{
			addToDiscoveryScanDetailsTable(discoveryID);
		}
		return true;
	}
	public void updateDestAppId(){
		String destAppIDUpdateQuery=null;
		try{
			if(DBQueryUtil.isMssql()){
				// Each dialect copies the source app id and type of the row whose source IP and
				// port match this row's destination.
				destAppIDUpdateQuery="update adm1 set DESTINATIONAPPID=adm2.SOURCEAPPID,DESTINATIONTYPE=adm2.SOURCETYPE from ADMDISCOVERYINFO as adm1,ADMDISCOVERYINFO as adm2 where adm1.DESTINATIONIP=adm2.SOURCEIP and adm1.DESTINATIONPORT=adm2.SOURCEPORT and adm2.SOURCEAPPID!='-1'";
		}
		else if (DBQueryUtil.isPgsql()){
			destAppIDUpdateQuery="update ADMDISCOVERYINFO  as adm1 set DESTINATIONAPPID=adm2.SOURCEAPPID,DESTINATIONTYPE=adm2.SOURCETYPE from ADMDISCOVERYINFO as adm2 where adm1.DESTINATIONIP=adm2.SOURCEIP and adm1.DESTINATIONPORT=adm2.SOURCEPORT and adm2.SOURCEAPPID!='-1'";
		}
		else
		{
			destAppIDUpdateQuery="UPDATE ADMDISCOVERYINFO adm1, ADMDISCOVERYINFO adm2 SET adm1.DESTINATIONAPPID = adm2.SOURCEAPPID,adm1.DESTINATIONTYPE=adm2.SOURCETYPE WHERE adm1.DESTINATIONIP = adm2.SOURCEIP AND  adm1.DESTINATIONPORT=adm2.SOURCEPORT AND adm1.SOURCEAPPID!= '-1'";
		}
			AMLog.logDiscoveryInfo("Updating Destination AppId ==>"+destAppIDUpdateQuery);
			AMConnectionPool.executeUpdateStmt(destAppIDUpdateQuery);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	public boolean deleteDiscoveryDetails(long discoveryID){
		 boolean isDeleted=true;
		 String query ="";
		 // The scheduler is stopped before any delete, whatever the outcome.
		 new RediscoveryThread(false).stopScheduler(String.valueOf(discoveryID));
		if(!DBQueryUtil.isMysql()){
			try{
				 query="delete from DISCOVERYINFO where DISCOVERYID='"+discoveryID+"'";
				 AMConnectionPool.executeUpdateStmt(query);
				 stopSchedulers(discoveryID);
				 clearIDFromInstanceMap(discoveryID);
			} catch(Exception e){
				isDeleted=false;
				e.printStackTrace();
			}
		if(isDeleted){
			EnterpriseUtil.addUpdateQueryToFile(query);
			AMLog.logDiscoveryInfo("Deleted Discovery Details. discoveryID :"+discoveryID);
		}}
		else{
			
			// On MySQL the child rows are removed first in one batch, then the DISCOVERYINFO row.
			ArrayList<String> ps=new ArrayList<String>();
			String q1="delete from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID ="+discoveryID;
			String q2="delete from DISCOVERYSCANDETAILS where DISCOVERYID ="+discoveryID;
			String q3="delete from DISCOVEREDDEVICESINFO where DISCOVERYID ="+discoveryID;
			String q4="delete from DISCOVEREDSERVICESINFO where DISCOVERYID ="+discoveryID;
			ps.add(q1);
			ps.add(q2);
			ps.add(q3);
			ps.add(q4);

				try {
					AMBatchStmtExecutor.executeBatch(ps);
				} catch (Exception e1) {
					isDeleted=false;
					e1.printStackTrace();
				}
				if(isDeleted){
					query="delete from DISCOVERYINFO where DISCOVERYID="+discoveryID;
					try {
						AMConnectionPool.executeUpdateStmt(query);
					} catch (SQLException e) {
						isDeleted=false;
						e.printStackTrace();
					}
					// The file copies are written only after every delete succeeded, so the file
					// never lists a partial delete.
					if(isDeleted){
						EnterpriseUtil.addUpdateQueryToFile(q1);
						EnterpriseUtil.addUpdateQueryToFile(q2);
						EnterpriseUtil.addUpdateQueryToFile(q3);
						EnterpriseUtil.addUpdateQueryToFile(q4);
						EnterpriseUtil.addUpdateQueryToFile(query);
						AMLog.logDiscoveryInfo("Deleted Discovery Details. discoveryID :"+discoveryID);
					}
				}
			}
		// The stored devices JSON is removed only after the database rows are gone.
		if(isDeleted){
			deleteDiscoveredDevicesJSON(discoveryID);
		}
		return isDeleted;
	}
	
	public boolean stopDiscovery(long discoveryID){
		 try
		  {
			  stopSchedulers(discoveryID);
			  invokeCancelDiscoveryInDiscoveryInstance(discoveryID);
			  clearIDFromInstanceMap(discoveryID);
			  long currTime = System.currentTimeMillis();
			  // endtime is stored as epoch milliseconds.
			  String updateQuery = "update DISCOVERYSCANDETAILS set endtime='"+currTime+"', scansummary='Discovery Canceled by the User.' where discoveryid="+discoveryID;
			  try
			  {
				  AMConnectionPool.executeUpdateStmt(updateQuery);
				  EnterpriseUtil.addUpdateQueryToFile(updateQuery);
				  // True only when the scan-details row update succeeds.
				  return true;
			  }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
				  return false;
			  }
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		  return false;
	}
	
	/**
	 * Returns the next run time in epoch milliseconds, or -1 when scheduleType, discoveryID, hours
	 * or min is missing or unparsable.
	 */
	public long scheduleTimeGeneration(JSONObject scheduleTimeDetails){
		 long scheduledTimeMsec = -1;
		 try{
		  String scheduleType = scheduleTimeDetails.getString("scheduleType");
		  long discoveryID = scheduleTimeDetails.getLong("discoveryID");
		  String hours = scheduleTimeDetails.getString("hours");
		  String min = scheduleTimeDetails.getString("min");
		  int day=0;
		  int date=0;
		  int fieldName =Calendar.DATE;
		  int increment =1;
		  Calendar cal = Calendar.getInstance();
		  cal.setTime(new Date());
		  cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
		  cal.set(Calendar.MINUTE, Integer.parseInt(min));
		  cal.set(Calendar.SECOND,0);
		  // forces the calendar to recompute its fields before further field changes
		  cal.getTimeInMillis();
		  long currentTime = System.currentTimeMillis();
		  try
		  {
			if("weekly".equalsIgnoreCase(scheduleType)){
				day=scheduleTimeDetails.getInt("day");
				increment = 7;
				// day uses Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday.
				cal.set(Calendar.DAY_OF_WEEK, day);
			}
			else if("monthly".equalsIgnoreCase(scheduleType)){
				fieldName = Calendar.MONTH;
				increment = 1;
				date = scheduleTimeDetails.getInt("date");
				cal.set(Calendar.DATE, date);
				String currentMonth = new SimpleDateFormat("MMMM").format(cal.getTime());;
			// In January a day above 28, or day 31 in any month, is advanced in days rather than
			// months. Example: day 31 with a 28-day February gives 0 + 28 = 28 days per step.
			if( ("January".equalsIgnoreCase(currentMonth) && date>28) || date==31 ){
					Calendar nextMonthCal = Calendar.getInstance();
					nextMonthCal.set(Calendar.MONTH, Calendar.FEBRUARY);
					// Measures the length of February of the current year, since nextMonthCal
					// starts from the current time.
					int noOfDaysInNextMonth = nextMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
					increment = (31-date)+noOfDaysInNextMonth;
					fieldName = Calendar.DATE;
				}
			}
			scheduledTimeMsec=cal.getTimeInMillis();
				AMLog.logDiscoveryInfo("scheduledTime:"+scheduledTimeMsec);
				// Steps forward until the time is no longer in the past; a time equal to now is
				// kept as is.
				while(currentTime>scheduledTimeMsec)
				{
					cal.add(fieldName,increment);
					cal.getTime();
					scheduledTimeMsec=cal.getTimeInMillis();
					AMLog.logDiscoveryInfo("scheduledTime for next rediscovery:"+scheduledTimeMsec+" for discovery:"+discoveryID);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return scheduledTimeMsec;
			}
	
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
		return scheduledTimeMsec;
	}
	
	/**
	 * Fills in hours, min and day or date in the form scheduleTimeGeneration reads, and returns
	 * the same object it was given.
	 */
	public JSONObject getScheduleTimeDetailsFromScheduledTime(JSONObject scheduleDetails){
		Calendar scheduledCal = Calendar.getInstance();
		int day=0;
		int date=0;
		try {
			Date scheduledDate = new Date(scheduleDetails.getLong("scheduledTime"));
			String scheduleType = scheduleDetails.getString("scheduleType");
			scheduledCal.setTime(scheduledDate);
			// Hours and minutes are stored as strings, because scheduleTimeGeneration reads them
			// with getString.
			String hours = String.valueOf(scheduledCal.get(Calendar.HOUR_OF_DAY));
			String min= String.valueOf(scheduledCal.get(Calendar.MINUTE));
			scheduleDetails.put("hours", hours);
			scheduleDetails.put("min", min);
			if("weekly".equalsIgnoreCase(scheduleType)){
				day = scheduledCal.get(Calendar.DAY_OF_WEEK);
				scheduleDetails.put("day", day);
			}
			else if("monthly".equalsIgnoreCase(scheduleType)){
				date = scheduledCal.get(Calendar.DATE);
				scheduleDetails.put("date", date);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return scheduleDetails;
	}
	
	public void updateScheduleDetails(long discoveryID, JSONObject scheduleTimeDetails){
		try {
			// A null result makes the put below throw; that is caught and nothing is saved.
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			try {
				details.put("scheduleDetails", scheduleTimeDetails);
				updateDiscoveryDetails(details);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateDiscoveryDetails(JSONObject discoveryDetails){
		PreparedStatement ps = null;
		try{
			long discoveryID=discoveryDetails.getLong("discoveryID");
			ps = AMConnectionPool.getPreparedStatement("update DISCOVERYINFO set DISCOVERYDETAILS=? where DISCOVERYID = ?");
			ps.setString(1, discoveryDetails.toString());
			ps.setLong(2, discoveryID);
			ps.executeUpdate();
			// As with updateDiscoveryDetailsInDB, the file receives an escaped literal copy of the
			// bound update.
			EnterpriseUtil.addUpdateQueryToFile("update DISCOVERYINFO set DISCOVERYDETAILS='"+escapeSQLLiteral(discoveryDetails.toString())+"' where DISCOVERYID="+discoveryID);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	public boolean disableScheduleDiscovery(long discoveryID, JSONObject scheduleDetails){
		boolean isDisabled=false;
		try {
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			details.put("scheduleDetails", scheduleDetails);
			// The scheduler is stopped before the stored details are saved. The return value comes
			// only from updateScheduleDiscoveryTime.
			new RediscoveryThread(false).stopScheduler(String.valueOf(discoveryID));
			updateDiscoveryDetails(details);
			isDisabled=updateScheduleDiscoveryTime(discoveryID, -1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isDisabled;
	}
	
	/**
	 * Returns null when no row matches; with several rows the last one wins.
	 */
	public JSONObject getDiscoveryDetailsJSON(long discoveryID){
		JSONObject details=null;
		String query="select DISCOVERYDETAILS from DISCOVERYINFO where discoveryid="+discoveryID;
		ResultSet rs=null;
		try{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				details=new JSONObject(rs.getString("DISCOVERYDETAILS"));
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return details;
	}
	
	
}
